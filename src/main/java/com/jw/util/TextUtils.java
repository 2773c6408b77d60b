/*
 * Converts text between LF, CR and CRLF line breaks, finds where an HTML body's content starts and
 * ends, and loads text from an http URL or a local file. toCrlf calls normalizeToLf first, so
 * every break becomes a single LF before it is widened to CRLF. When the host allows it, loadText
 * asks for the Netscape connect privilege. While it reads, it shows the host's
 * ExportImportProgress item as loading, unless another operation already holds that item.
 */
package com.jw.util;

import com.bratano.config.AppletHost;
import com.bratano.ui.ControlBar;
import com.bratano.ui.ProgressBar;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

public class TextUtils {

	/**
	 * Inserts a CR before each LF that has no CR before it, so "a\nb\r\nc" becomes "a\r\nb\r\nc".
	 * Empty text, or text made only of LFs, has no tokens and comes back unchanged.
	 */
	public static String addCarriageReturns(String stack) {


		StringBuffer result = new StringBuffer();
		StringTokenizer tk = new StringTokenizer(stack, "\n");
		int currentPosition = 0;
		int startCrPos = 0;

		if (tk.countTokens() == 0) {
			result.append(stack);
		} else {
			while ((startCrPos = stack.indexOf('\n', currentPosition)) != -1) {
				result.append(stack.substring(currentPosition, startCrPos));
				// a '\n' already preceded by '\r' is kept as is
				if (startCrPos > stack.length() - 1 || (startCrPos > 0 && stack.charAt(startCrPos - 1) == '\r'))
					;
				else
					result.append("\r");
				currentPosition = startCrPos + 1;

			}
			if (currentPosition < stack.length())
				result.append(stack.substring(currentPosition));

		}
		return result.toString();



	}

	/**
	 * Returns the index just before the first "</body", matched in any case, so "<p></body>" gives
	 * 2. It returns -1 when the tag is absent and also when the tag starts at index 0.
	 */
	public static int bodyEndIndex(String html) {
		int result = -1;
		int startIdx = -1;
		String lcHtml = new String(html).toLowerCase();

		if ((startIdx = lcHtml.indexOf("</body")) != -1)
			result = startIdx - 1;


		return result;

	}

	/**
	 * Returns the index of the first body character after the opening tag's '>'. For "<body>\r\nX"
	 * the '>' is at 5, the CRLF is skipped and 8 is returned. It returns -1 when there is no tag
	 * or no '>'.
	 */
	public static int bodyStartIndex(String html) {
		int result = -1;
		int startIdx = -1;
		String lcHtml = new String(html).toLowerCase();
		if ((startIdx = lcHtml.indexOf("<body")) != -1) {
			result = lcHtml.indexOf('>', startIdx + 5);
			if (result >= 0) {

				// skip the tag's closing '>' and one following line break
				if (lcHtml.startsWith("\r\n", result + 1)) {
					result += 3;
				} else if (lcHtml.startsWith("\r", result + 1) || lcHtml.startsWith("\n", result + 1)) {
					result += 2;

				} else {
					result++;
				}

			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;

	}

	public static String loadText(AppletHost host, String url) throws Exception {
		// A null encoding makes the reader use the platform's default charset.
		return loadText(host, url, null);
	}

	public static String loadText(AppletHost host, String url, String encoding) throws Exception {

		boolean loadOver = false, progressSkip = false;
		Reader reader = null;
		URL newUrl = null;
		StringBuffer htmlS = new StringBuffer();

		// A failed privilege request disables the host, so later calls no longer attempt it.
		if (host.isEnabled()) {
			try {
				Class.forName("netscape.security.PrivilegeManager");
				PrivilegeManager.enablePrivilege("UniversalConnect");

			} catch (ClassNotFoundException cnf) {
				host.setEnabled(false);

			} catch (Exception ex) {
				host.setEnabled(false);

			}
		}
		ControlBar cb = host.getMenu();
		if (cb != null) {

			// Only a call that finds the indicator idle takes it over. progressSkip stops this
			// call from clearing an indicator that another operation owns.
			if (((Integer) cb.getItemValue("ExportImportProgress")).intValue() == ProgressBar.STATE_IDLE) {
				cb.setItemValue("ExportImportProgress", "loading");
			} else {
				progressSkip = true;
			}

		}


		try {
			// Matches http and https in any case. Backslashes become slashes so that Windows-style
			// paths form a valid URL.
			if (url.length() > 4 && url.substring(0, 4).toLowerCase().startsWith("http")) {
				url = url.replace('\\', '/');
				newUrl = new URL(url);
				if (encoding != null) {
					reader = new InputStreamReader(newUrl.openStream(), encoding);
				} else {
					reader = new InputStreamReader(newUrl.openStream());
				}
				loadOver = true;

				int bytesRed = 0, offSet = 0;

				char[] buff = new char[1024];
				try {
					while ((bytesRed = reader.read(buff)) != -1) {
						htmlS.append(buff, 0, bytesRed);
					}
				} catch (Exception ex) {
					// a read failure with an explicit encoding is retried with the default one
					if (encoding != null) {
						if (cb != null && progressSkip == false) {
							cb.setItemValue("ExportImportProgress", null);
						}

						// The retry uses the default charset. The reader that failed is still
						// closed by this call's finally block.
						return loadText(host, url);
					}
					throw ex;
				}
			}

			if (loadOver == false) {
				// local file: the URL's path
				newUrl = new URL(url);
				// Non-http URLs are read as local files, by the path of the URL.
				File tmpFile = new File(URLDecoder.decode(newUrl.getPath().replace("+", "%2B"), "UTF-8"));
				char[] buf = new char[1024];
				reader = new FileReader(tmpFile);
				int charsRed;
				while ((charsRed = reader.read(buf)) != -1) {
					htmlS.append(buf, 0, charsRed);
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			// Runs on success and on failure, so an indicator this call set is always reset to
			// null.
			if (cb != null && progressSkip == false) {
				cb.setItemValue("ExportImportProgress", null);
			}
		}

		return htmlS.toString();

	}

	/**
	 * Normalizing first turns CR, LF and CRLF breaks alike into one CRLF each, so "a\rb\nc"
	 * becomes "a\r\nb\r\nc".
	 */
	public static String toCrlf(String txt) {
		String crlf = normalizeToLf(txt);
		StringTokenizer st = new StringTokenizer(crlf, "\n");
		StringBuffer result = new StringBuffer();
		int startCrPos = 0;
		int currentPosition = 0;
		if (st.countTokens() != 0) {

			while ((startCrPos = crlf.indexOf('\n', currentPosition)) != -1) {
				result.append(crlf.substring(currentPosition, startCrPos)).append("\r\n");
				currentPosition = startCrPos + 1;

			}
			if (currentPosition < crlf.length())
				result.append(crlf.substring(currentPosition));

		} else {
			result.append(crlf);
		}
		return result.toString();
	}

	/**
	 * Removes each CR and puts an LF in its place when the CR stands alone, so "a\rb\r\nc" becomes
	 * "a\nb\nc". A CR at the very end is dropped without an LF, and text made only of CRs comes
	 * back unchanged.
	 */
	public static String normalizeToLf(String txt) {
		StringTokenizer st = new StringTokenizer(txt, "\r");
		StringBuffer result = new StringBuffer();
		int startCrPos = 0;
		int currentPosition = 0;

		if (st.countTokens() != 0) {
			while ((startCrPos = txt.indexOf('\r', currentPosition)) != -1) {
				result.append(txt.substring(currentPosition, startCrPos));
				if (startCrPos < txt.length() - 1 && txt.charAt(startCrPos + 1) != '\n')
					result.append("\n");
				currentPosition = startCrPos + 1;

			}
			if (currentPosition < txt.length())
				result.append(txt.substring(currentPosition));

		} else {
			result.append(txt);
		}
		return result.toString();

	}

}
