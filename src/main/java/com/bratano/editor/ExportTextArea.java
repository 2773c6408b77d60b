package com.bratano.editor;

import com.bratano.ui.EditorToolbar;

import java.io.FileWriter;

/**
 * Implements a text area and extracts text from an exported
 * page set.
 */
public class ExportTextArea extends java.awt.TextArea
{

	/**
	 * The reference to Application interface
	 */
	com.bratano.config.AppletHost context;
	/**
	 * Specifies whether the text is wrapped to the Html format
	 */
	boolean wrapped;
	/**
	 * The odriginal prefix
	 */
	String prefix = new String();
	/**
	 * The original suffix
	 */
	String suffix = new String();
	/**
	 * The original text
	 */
	String originalText = new String();

	String savedHeader = new String();

	/**
	 * The page set title
	 */
	String title = new String();

	int counter = 0;

	/**
	 * The default html prefix
	 */
	String htmlPrefix = new String("<html>\n<body>\n");
	/**
	 * The default html suffix
	 */
	String htmlSuffix = new String("</body>\n</html>");

	/**
	*	Indicates if text loaded
	 */
	 boolean initialized = false;

	 String osName;
		/**
		 * Acquire the focus and start text export from the page set unless
		 * the mode is 1. No effect if there is no display.
		 */
		public void requestFocus() {
			super.requestFocus();
			// Until a display exists, each call returns before exporting; initialized is set only
			// once.
			if (!initialized) {
				if (context.getDisplay() == null) {
					return;
				} else {
					initialized = true;
				}
			}
			// Outside mode 1, every focus request exports again and replaces the area's text. The
			// display must be an EditorToolbar.
			if (context.getStatus().getSelectedIndex() != 1) {
				((EditorToolbar)context.getDisplay()).disableCommands();
				exportText();
			}

		}

		/**
		 * Set the text and the title, splitting off the html wrapper
		 * if the text is wrapped.
		 */
		public void setContent(String str, String text)
		{
			prefix = "";
			suffix = "";

			if (wrapped)
			{
				int bodyStart = com.jw.util.TextUtils.bodyStartIndex(text);
				int bodyEnd = com.jw.util.TextUtils.bodyEndIndex(text);
				// bodyEnd is the inclusive index of the last body character. With bodyStart 12 and
				// bodyEnd 40, the prefix is 0..11, the body is 12..40 and the suffix starts at 41.
				// originalText is not updated here, so isModified still compares against the last
				// export.
				if (bodyEnd > bodyStart && bodyStart > 0)
				{
					prefix = text.substring(0, bodyStart);
					suffix = text.substring(bodyEnd + 1);
					text = text.substring(bodyStart, bodyEnd + 1);
				}
			}

			if (osName.equalsIgnoreCase("linux"))
			{
				text = com.jw.util.TextUtils.normalizeToLf(text);
			}
			else if (osName.toLowerCase().startsWith("mac"))
			{
				text = com.jw.util.TextUtils.addCarriageReturns(text);
			}

			setText(text);
			title = str;
		}


		public void clearContent()
		{
			// These stay null until the next setContent or exportText assigns them.
			prefix = null;
			suffix = null;
			originalText = null;

			savedHeader = null;
			title = null;

			setText("");
		}

		/**
		 * Specifies whether the text has been modified.
		 *
		 * @return	true if the text has been modified, false otherwise
		 */
		public boolean isModified() {
			if (getText().equals(originalText))
				return false;
			else
				return true;
		}

		/**
		 * ExportTextArea constructor.
		 *
		 * @param context the interface providing access to the application
		 */
		public ExportTextArea(com.bratano.config.AppletHost context, boolean wrapped, int style)
		{

			super("", 0, 0, style);
			this.context = context;
			this.wrapped = wrapped;
			osName = System.getProperty("os.name");
		}

		/**
		 * Get the title of the exported page set.
		 *
		 * @return the title of the exported page set
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * Load a text file previously saved from the page set.
		 *
		 */

		public void loadText(String fileName) throws Exception
		{
			String str = com.jw.util.TextUtils.loadText(context, fileName,
												  context.getEncoding());
			setContent(fileName, str);
		}

		public String buildText()
		{
			String out = null;
			if (wrapped)
			{
				// An empty prefix or suffix falls back to the default html wrapper. The output is
				// always converted to CRLF, whatever the platform.
				if (prefix.length() == 0)
					prefix = htmlPrefix;
				if (suffix.length() == 0)
					suffix = htmlSuffix;
				out = new String(prefix + getText() + suffix);
			}
			else
			{
				out = new String(getText());
			}

			out = com.jw.util.TextUtils.toCrlf(out);

			return out;
		}

		/**
		 * Save content of the area to a file. A file that cannot be opened or written throws.
		 *
		 */
		public void saveToFile(String fileName) throws java.io.IOException
		{
			String out = buildText();
			FileWriter writer = new FileWriter(fileName);
			try
			{
				writer.write(out);
			}
			finally
			{
				writer.close();
			}
		}

		public void reset()
		{
			clearContent();
			context = null;
		}

		/**
		 * Fills the area with the title and text of the current page set.
		 * No effect if the page set is not loaded.
		 */
		protected void exportText()
		{
			// This returns before the progress property is set, so there is nothing to clear.
			if (!context.getPageSet().isLoaded())
				return;

			context.getMenu().setItemValue("ExportImportProgress", "export");

			// copy elements into text area
			prefix = "";
			suffix = "";
			title = context.getPageSet().getTitle();
			originalText = context.getPageSet().formatString(title, false, false);

			if (wrapped)
			{
				int bodyStart = com.jw.util.TextUtils.bodyStartIndex(originalText);
				int bodyEnd = com.jw.util.TextUtils.bodyEndIndex(originalText);
				// Unlike setContent, a body starting at index 0 is accepted. bodyStart equal to
				// bodyEnd + 1 means an empty body.
				if (bodyEnd > bodyStart)
				{
					prefix = originalText.substring(0, bodyStart);
					suffix = originalText.substring(bodyEnd + 1);
					originalText = originalText.substring(bodyStart, bodyEnd + 1);
				}
				else if (bodyStart == bodyEnd + 1)
				{
					originalText = "";
				}
			}

			if (osName.equalsIgnoreCase("linux"))
			{
				originalText = com.jw.util.TextUtils.normalizeToLf(originalText);
			}
			else if (osName.toLowerCase().startsWith("mac"))
			{
				originalText = com.jw.util.TextUtils.addCarriageReturns(originalText);
			}

			setText(originalText);
			// This re-reads the area so isModified compares against exactly what getText returns,
			// not the string passed in.
			originalText = getText();

			context.getMenu().setItemValue("ExportImportProgress", null);
		}
}
