package com.jw.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UrlCodec {

	static final String unsafe = " \"<>\\^`{|}";

	/**
	 * Escapes as %XX the UTF-8 bytes of every character that may not stand in a URL. Reserved
	 * characters such as '/', '?', '&', '#' and an existing '%' stay as they are.
	 */
	public static String encode(String s) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > ' ' && c < 127 && unsafe.indexOf(c) < 0) {
				result.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
			byte[] bytes = s.substring(i, end).getBytes(StandardCharsets.UTF_8);
			i = end - 1;
			for (int j = 0; j < bytes.length; j++)
				result.append('%').append(Integer.toHexString((bytes[j] & 0xff) | 0x100).substring(1).toUpperCase());
		}
		return result.toString();
	}

	/**
	 * Undoes %XX escapes read as UTF-8; a '+' stays a '+'. A malformed escape throws
	 * IllegalArgumentException.
	 */
	public static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	/**
	 * The path of target relative to the directory of base, with its query and reference. A
	 * target on another protocol, host or port keeps its full form.
	 */
	public static String relativize(URL base, URL target) {
		if (base == null || !base.getProtocol().equalsIgnoreCase(target.getProtocol())
				|| !base.getHost().equalsIgnoreCase(target.getHost()) || base.getPort() != target.getPort())
			return target.toExternalForm();
		String dir = base.getPath().substring(0, base.getPath().lastIndexOf('/') + 1);
		String path = target.getPath();
		int common = 0;
		for (int i = 0; i < dir.length() && i < path.length() && dir.charAt(i) == path.charAt(i); i++) {
			if (dir.charAt(i) == '/')
				common = i + 1;
		}
		StringBuffer result = new StringBuffer();
		for (int i = common; i < dir.length(); i++) {
			if (dir.charAt(i) == '/')
				result.append("../");
		}
		result.append(path.substring(common));
		if (target.getQuery() != null)
			result.append('?').append(target.getQuery());
		if (target.getRef() != null)
			result.append('#').append(target.getRef());
		return result.toString();
	}
}
