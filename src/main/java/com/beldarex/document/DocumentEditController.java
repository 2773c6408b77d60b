/*
 * Turns toolbar commands and canvas key events into edits of the editor's page set. The
 * constructor copies the page set's current character and paragraph formats into charStyle and
 * paragraphStyle. registerListeners then attaches the key handler to the session canvas, binds
 * inner listener objects to groups of command names, and hooks a CaretListener to the caret model.
 * Most edits follow one order: if caret.isRunning(), remove the range from caret value over caret
 * maximum; change the page set; render the returned Element; stop blinking; move the caret; render
 * again with the other flags; restart blinking. setKeyListening detaches the key handler around
 * modal dialogs, so typing does not reach the document while they are open.
 */
package com.beldarex.document;

import com.bratano.editor.ExportTextArea;
import com.bratano.editor.TableView;
import com.bratano.editor.ValueEvent;
import com.bratano.editor.ValueListener;
import com.bratano.editor.ValueModel;
import com.bratano.ui.CommandEvent;
import com.bratano.ui.ControlBar;
import com.bratano.ui.FiredListener;
import com.bratano.ui.FontStyleDialog;
import com.bratano.ui.ImageButton;
import com.bratano.ui.MessageDialog;
import com.bratano.ui.ProgressBar;
import com.bratano.ui.SpellCheckDialog;
import com.bratano.ui.SymbolDialog;
import com.bratano.ui.TabPanel;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.event.LayoutModel;
import com.bratano.config.AppletHost;
import com.jw.util.LayoutUtil;
import com.jw.util.TextUtils;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <p><code>DocumentEditController</code> handles all key and most command events for
 * the editor.  the class registers itself with an editor instance so that it receives
 * keyboard events from the editor's canvas, and instantiates handlers for general
 * commands issued from the toolbars.</p>
 */
public class DocumentEditController {
	
	/**
	 * Dispatches the three clipboard commands by exact, case-sensitive name. Cut and copy act only
	 * while caret.isRunning(). Paste is always attempted, because pasteClipboard does its own
	 * range check.
	 */
	protected class ClipboardCommand implements FiredListener {
		public void eventFired(final CommandEvent event) {
			// All three clipboard commands do nothing while editor.isVerbose() is true.
			if (editor.isVerbose())
				return;
			if(event.getCommand().equals("CmdCut")) {
				if (caret.isRunning())
					cutSelection();
			}
			else if(event.getCommand().equals("CmdCopy")) {
				if (caret.isRunning())
					copySelection();
			}
			else if(event.getCommand().equals("CmdPaste"))
				pasteClipboard();
		}
	}
	
	/**
	 * Applies paragraph formatting for the alignment and list commands and for CmdParagraphStyle.
	 * Unlike most listeners here, it has no isVerbose or range guard.
	 */
	protected class ParagraphStyleCommand implements FiredListener {
		public void eventFired(final CommandEvent event) {
			Element element = null;
			// Refreshes the shared paragraphStyle from the bookmark on every event, sized by
			// editor.getParagraphSpace(). InsertKeyAction and insertChar pass this field to
			// appendCharAt, so later typing also picks up the new value.
			paragraphStyle = editor.getBookmark().getParagraphFormat(editor.getParagraphSpace());
			
			// Only CmdParagraphStyle, matched ignoring case, puts the bookmark's paragraph style
			// onto the paragraph at the caret and applies it with applyStyleRange. Every other
			// command routed here applies paragraphStyle through applyStyle over caret value and
			// caret maximum.
			if(event.getCommand().equalsIgnoreCase("CmdParagraphStyle")) {
				final ParagraphFormat paragraph = editor.getPageSet().getElementAt(caret.getValue());
				paragraph.setStyle(editor.getBookmark().getParagraphStyle());
				element = editor.getPageSet().applyStyleRange(paragraph, caret.getValue(), caret.getMaximum());
			}
			else
				element = editor.getPageSet().applyStyle(paragraphStyle, caret.getValue(), caret.getMaximum());
			// The element is rendered with (true, false, false) before blinking stops and with
			// (false, true, true) after. caret.reset() and a full session refresh follow, so the
			// caret and view are rebuilt from the changed page set.
			editor.getSession().renderPage(element, true, false, false);
			editor.getSession().getCaret().stopBlinking(true);
			editor.getSession().renderPage(element, false, true, true);
			caret.reset();
			editor.getSession().refresh();
		}
	}
	
	protected class IndentCommand implements FiredListener {
		public void eventFired(final CommandEvent event) {
			if (editor.isVerbose())
				return;
			// Each indent command shifts by 40 units. Only CmdDecindent, ignoring case, gives -40;
			// CmdIncindent and any other name give +40.
			final String command = event.getCommand();
			int step = 40;
			if (command.equalsIgnoreCase("CmdDecindent")) {
				step = -40;
			}
			changeIndent(step);
		}
	}
	
	/**
	 * Keeps the color chooser state between events, so one FontCommand instance serves all six
	 * font commands. colorDialog is built once, on the first CmdColorSelect, from
	 * colorDialogParams. Later events only reset its attributes.
	 */
	protected class FontCommand implements FiredListener {
		ImageButton colorButton = null;
		boolean changed = false;
		Point colorPopupLocation = new Point();
		Color defaultColor = new Color(0xffffff);
		Color selectedColor = null;
		TabPanel styleMode = null;
		CustomDialogWrapper colorDialog;
		Hashtable colorDialogParams = new Hashtable();
		
		public void eventFired(final CommandEvent event) {
			String name = null;
			int size = 0;
			boolean isBold = false;
			boolean isItalic = false;
			boolean isUnderline = false;
			Color colour = null;
			
			// Each command sets exactly one of the six inputs and leaves the others null, 0 or
			// false. For example, CmdFontBold yields FontStyle(null, 0, true, false, false, null),
			// which applyRange below combines with charStyle. CmdFontSelect puts the literal
			// "valid" into name.
			if (event.getCommand().equals("CmdFontSelect"))
				name = new String("valid");
			if (event.getCommand().equals("CmdFontSize"))
				size = 1;
			if (event.getCommand().equals("CmdFontBold"))
				isBold = true;
			if (event.getCommand().equals("CmdFontItalic"))
				isItalic = true;
			if (event.getCommand().equals("CmdFontUnderline"))
				isUnderline = true;
			// The color popup opens just below the button. If the button's screen position is
			// (300, 40) and its height is 24, the location is (300, 64).
			if (event.getCommand().equals("CmdColorSelect")) {
				colour = Color.white;
				colorButton = (ImageButton)event.getSource();
				colorButton.mouseExited(null);
				colorPopupLocation.x = colorButton.getLocationOnScreen().x;
				colorPopupLocation.y = colorButton.getLocationOnScreen().y + colorButton.getSize().height;
				Object colorValue = colorButton.getValue();
				// A String button value, such as the "Automatic" stored below, is replaced by the
				// page background color before it goes into the dialog as the starting color.
				if (colorValue instanceof String)
					colorValue = editor.getPageSet().getBackgroundColor();
				
				if (colorDialog == null)
					colorDialog = editor.getToolbar().createColorChooserDialog(colorDialogParams);
				colorDialog.setAttribute("location", colorPopupLocation);
				colorDialog.setAttribute("standardcolors", editor.getColors());
				colorDialog.setAttribute("customcolors", editor.getPages());
				colorDialog.setAttribute("automaticcolorenabled", Boolean.TRUE);
				colorDialog.setAttribute("customcolorsenabled", editor.getTrialFlag());
				colorDialog.setAttribute("color", colorValue);
				// Key listening is off for the whole dialog and is turned back on afterwards,
				// whether the dialog was accepted or not.
				setKeyListening(false);
				if (colorDialog.doDialog()) {
					final Object color = colorDialog.getAttribute("color");
					// A null color from an accepted dialog is stored on the button as the string
					// "Automatic", which the next open turns back into the background color.
					colorButton.setValue((color == null) ? "Automatic" : color);
				}
				// With the trial flag set, the custom colors list is written back to the editor
				// even if the dialog was cancelled.
				if (editor.getTrialFlag())
					editor.setPages((Vector)colorDialog.getAttribute("customcolors"));
				setKeyListening(true);
			}
			
			final FontStyle style = new FontStyle(name, size, isBold, isItalic, isUnderline, colour);
			// charStyle is reloaded from the bookmark on every font command, including
			// CmdColorSelect after its dialog.
			charStyle = editor.getBookmark().getCharFormat();
			// Setting styleDirty lets the next caret move copy the font found at the caret into
			// charStyle.
			caretListener.styleDirty = true;
			// The style is applied only while caret.isRunning(). Otherwise the command just
			// updates charStyle and the dirty flag.
			if (caret.isRunning()) {
				Element element = editor.getPageSet().applyRange(caret.getValue(), caret.getMaximum(), charStyle, style);
				editor.getSession().renderPage(element, true, false, false);
				editor.getSession().getCaret().stopBlinking(true);
				editor.getSession().renderPage(element, false, true, true);
				caret.reset();
			}
		}
	}
	
	/**
	 * Caches table defaults taken from applet parameters. Rows and columns start at 2, and the
	 * three size strings start as null. loadTableParameters fills them once, on first use.
	 */
	protected class TableCommand implements FiredListener {
		boolean defaultsLoaded = false;
		String overallWidth;
		String cellWidth;
		String rowHeight;
		int rowCount = 2;
		int columnCount = 2;
		
		/**
		 * Accepts a whole number with an optional trailing percent sign. It returns the input
		 * string unchanged, not the stripped number. For example, "50%" and "300" come back as
		 * given, "120%" throws because percentages above 100 are refused, and "abc" throws
		 * NumberFormatException.
		 */
		String parseDimension(final String value) throws Exception {
			String dimension = new String(value);
			boolean isPercent = false;
			
			if (value.endsWith("%")) {
				dimension = new String(value.substring(0, value.lastIndexOf("%")));
				isPercent = true;
			}
			
			final int fixedDimension = Integer.parseInt(dimension);
			if (isPercent && fixedDimension > 100)
				throw new Exception();
			return value;
		}
		
		/**
		 * <p>shows the table dialog, prefilled from the table parameters,
		 * and inserts a table with the chosen properties at the caret</p>
		 */
		private void insertTableWithDialog() {
			// With a running caret whose range is outside isInRange, the dialog is not shown at
			// all.
			if (caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
				return;
			
			try {
				loadTableParameters();
				
				final Hashtable attributes = new Hashtable();
				final Hashtable tableAttributes = new Hashtable();
				final Hashtable cellAttributes = new Hashtable();
				
				// The dialog is prefilled with width only when a TABLE_OVERALLWIDTH value passed
				// parseDimension. Border 1, padding 1 and spacing 2 are fixed.
				if (overallWidth != null) tableAttributes.put("width", overallWidth);
				tableAttributes.put("border", "1");
				tableAttributes.put("cellpadding", "1");
				tableAttributes.put("cellspacing", "2");
				
				attributes.put("tableproperties", tableAttributes);
				// Counts go in as strings and are parsed back from the dialog's colcount and
				// rowcount attributes below.
				attributes.put("colcount", "" + columnCount);
				attributes.put("rowcount", "" + rowCount);
				
				if (cellWidth != null) cellAttributes.put("width", cellWidth);
				if (rowHeight != null) cellAttributes.put("height", rowHeight);
				
				attributes.put("cellproperties", cellAttributes);
				
				final CustomDialogWrapper dialog = editor.getToolbar().createInsertTableDialog(attributes);
				if(dialog != null) {
					if(dialog.doDialog()) {
						// The range check runs again once the dialog returns, so the caret state
						// at insertion time decides whether anything is removed or inserted.
						if (caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
							return;
						
						if (caret.isRunning()) {
							final Element originalElement = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
							caret.setValue(caret.getValue());
							editor.getSession().renderPage(originalElement, true, false, false);
						}
						
						Hashtable outerParams = (Hashtable)dialog.getAttribute("tableproperties");
						Hashtable innerParams = (Hashtable)dialog.getAttribute("cellproperties");
						// The cached counts are the fallback. If colcount parses but rowcount
						// fails, the parsed column count is kept and the row count stays at the
						// default.
						int cellCount = columnCount;
						int rowCount2 = rowCount;
						
						try {
							cellCount = Integer.parseInt((String)dialog.getAttribute("colcount"));
							rowCount2 = Integer.parseInt((String)dialog.getAttribute("rowcount"));
						}
						catch (Exception e){}
						
						// FontSpec takes the dialog values by position, in this fixed order. The
						// keys used here are skipped when the remaining attributes are copied
						// below.
						final FontSpec rowInit = new FontSpec((String)outerParams.get("width"), (String)outerParams.get("border"),
							cellCount, rowCount2, (String)innerParams.get("width"), (String)innerParams.get("height"),
							(String)outerParams.get("cellpadding"), (String)outerParams.get("cellspacing"),
							(String)innerParams.get("valign"), (String)outerParams.get("bgcolor"),
							(String)outerParams.get("bordercolor"));
						
						final Element tableElement = editor.getPageSet().insertTable(caret.getValue(), rowInit);
						
						// Table properties other than width, border, cellpadding, cellspacing,
						// bgcolor and bordercolor go onto the table with put. Cell properties
						// other than width, height and valign go to setCellAttribute. For example,
						// an "align" key in tableproperties reaches table.put("align", value).
						final Table2 table = editor.getPageSet().getPart(caret.getValue());
						if (table != null) {
							Enumeration strings = outerParams.keys();
							String s;
							while (strings.hasMoreElements()) {
								s = (String)strings.nextElement();
								if (!s.equalsIgnoreCase("width") && !s.equalsIgnoreCase("border") &&
									!s.equalsIgnoreCase("cellpadding") && !s.equalsIgnoreCase("cellspacing") &&
									!s.equalsIgnoreCase("bgcolor") && !s.equalsIgnoreCase("bordercolor")) {
									table.put(s, (String)outerParams.get(s));
								}
							}
							
							strings = innerParams.keys();
							while (strings.hasMoreElements()) {
								s = (String)strings.nextElement();
								if (!s.equalsIgnoreCase("width") && !s.equalsIgnoreCase("height") &&
									!s.equalsIgnoreCase("valign")) {
									table.setCellAttribute(s, (String)innerParams.get(s));
								}
							}
						}
						
						editor.getSession().renderPage(tableElement, true, false, false);
						editor.getSession().getCaret().stopBlinking(true);
						// The caret moves from its step by the inserted element's end offset. This
						// is the same pattern insertTableDirect uses.
						caret.setValueAnimated(caret.getStep()+tableElement.getEnd(), true);
						editor.getSession().renderPage(tableElement, false, true, true);
						editor.getSession().getCaret().startBlinking();
					}
				}
			}
			catch(final Exception exception) {
				// Any exception, including a null property table from the dialog, is only printed.
				// Changes already made to the page set stay in place.
				exception.printStackTrace();
			}
		}
		
		/**
		 * <p>handles the table insert commands</p>
		 */
		public void eventFired(final CommandEvent event) {
			// Busy state and key listening bracket both table commands, so the dialog and the
			// direct insert both run with keys detached.
			if (editor.isVerbose())
				return;
			editor.setBusy(true);
			setKeyListening(false);
			if(event.getCommand().equals("CmdInsertTableWithDialog")) {
				((ImageButton)event.getSource()).mouseExited(null);
				insertTableWithDialog();
			}
			else if(event.getCommand().equals("CmdInsertTable"))
				insertTableDirect();
			setKeyListening(true);
			editor.setBusy(false);
		}
		/**
		 * <p>inserts a table into the document using columns and rows indicated by
		 * <b>TABLE_NUMCOLS</b> and <b>TABLE_NUMROWS</b> applet parameters,
		 * with a width indicated by <b>TABLE_OVERALLWIDTH</b>.</p>
		 */
		private void insertTableDirect() {
			// Unlike the dialog path, this removes a running range before loading the parameters.
			// It then uses the cached sizes with border "1", padding "1", spacing "2" and null
			// valign, bgcolor and bordercolor.
			if (caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
				return;
			
			Element tableElement = null;
			if (caret.isRunning()) {
				tableElement = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
				caret.setValue(caret.getValue());
				editor.getSession().renderPage(tableElement, true, false, false);
			}
			try {
				loadTableParameters();
				
				final FontSpec rowInit = new FontSpec(overallWidth, "1", columnCount, rowCount,
					cellWidth, rowHeight, "1", "2", null, null, null);
				tableElement = editor.getPageSet().insertTable(caret.getValue(), rowInit);
				
				editor.getSession().renderPage(tableElement, true, false, false);
				editor.getSession().getCaret().stopBlinking(true);
				caret.setValueAnimated(caret.getStep()+tableElement.getEnd(), true);
				editor.getSession().renderPage(tableElement, false, true, true);
				editor.getSession().getCaret().startBlinking();
			}
			catch(final Exception exception) {
				exception.printStackTrace();
			}
		}
		/**
		 * <p>loads table parameters from the applet parameters</p>
		 */
		protected boolean loadTableParameters() {
			// Parameters are read only on the first call. defaultsLoaded becomes true even when a
			// value was missing or failed to parse, so the return value is always true and a bad
			// value just leaves that default in place.
			if(!defaultsLoaded) {
				String temp = editor.getApplet().getParameter("TABLE_NUMROWS");
				
				// A null or empty parameter keeps the current default. An unparseable count is
				// ignored the same way.
				if(temp != null && temp.length() != 0) {
					try{
						rowCount = Integer.parseInt(temp);
					}
					catch(final Exception e){}
				}
				
				temp = editor.getApplet().getParameter("TABLE_NUMCOLS");
				
				if(temp != null && temp.length() != 0) {
					try{
						columnCount = Integer.parseInt(temp);
					}
					catch(final Exception e){}
				}
				
				temp = editor.getApplet().getParameter("TABLE_OVERALLWIDTH");
				
				// Each size parameter goes through parseDimension. A rejected value such as "150%"
				// leaves the field null, so that size is left out of the dialog and of FontSpec.
				if(temp != null && temp.length() != 0) {
					try {
						overallWidth = parseDimension(temp);
					}
					catch(final Exception e) {}
				}
				
				temp = editor.getApplet().getParameter("TABLE_ROWHEIGHT");
				
				if(temp != null && temp.length() != 0) {
					try {
						rowHeight = parseDimension(temp);
					}
					catch(final Exception e) {}
				}
				
				temp = editor.getApplet().getParameter("TABLE_COLWIDTH");
				
				if(temp != null && temp.length() != 0) {
					try {
						cellWidth = parseDimension(temp);
					}
					catch(final Exception e) {}
				}
				defaultsLoaded = true;
			}
			return defaultsLoaded;
		}
	}
	
	/**
	 * Handles new, open, HTML insert, picture insert and special character commands. docMode and
	 * documentLoader are fetched once by ensureInitialized and then reused. specialCharDialog and
	 * ownerFrame are created on first use.
	 */
	protected class FileInsertCommand implements FiredListener {
		Dialog specialCharDialog = null;
		Frame ownerFrame = null;
		protected String label = new String();
		protected TabPanel docMode;
		protected ExportTextArea documentLoader;
		protected boolean initialized = false;
		protected final int ONE = 1;
		protected final int TWO = 2;
		protected final int THREE = 3;
		
		/**
		 * handles the file and insert commands
		 */
		public void eventFired(final CommandEvent event) {
			if (editor.isVerbose())
				return;
			
			// Page-set isReady() gates document changes here, in insertContent and in loadDocument.
			// When it is false, or the fields cannot be initialized yet, the command only beeps.
			if (editor.getPageSet().isReady() && ensureInitialized()) {
				editor.setBusy(true);
				// One empty attribute table and a null dialog are handed to the helpers. Each
				// helper creates its own dialog from that table.
				final Hashtable attributes = new Hashtable();
				final CustomDialogWrapper dialog = null;
				final String command = event.getCommand();
				// CmdFileNew is the only command here whose source is not cast to ImageButton
				// unconditionally. For it the cast happens only while editor.isNewDocumentDialog().
				if (!command.equals("CmdFileNew"))
					((ImageButton)event.getSource()).mouseExited(null);
				
				// equalsIgnoreCase also matches the spelling CmdInsertHTML used when the listener
				// is registered.
				if (command.equalsIgnoreCase("CmdFileOpen") ||
					command.equalsIgnoreCase("CmdInsertHtml")) {
					loadFromDialog(attributes, dialog, command);
				}
				else if (command.equals("CmdFileNew")) {
					if (editor.isNewDocumentDialog())
						((ImageButton)event.getSource()).mouseExited(null);
					
					// For status id 0 a new document is made through newDocument(false), which may
					// ask for confirmation. For id 1 the confirmation dialog decides whether the
					// loader content is cleared to empty strings. Other ids do nothing.
					if (docMode.getSelectedId() == 0) {
						editor.setRunning(true);
						newDocument(false);
						editor.setRunning(false);
					}
					else if (docMode.getSelectedId() == 1) {
						final CustomDialogWrapper confirmDialog =
								editor.getToolbar().createNewDocumentDialog();
						boolean confirm = true;
						if (editor.isNewDocumentDialog())
							confirm = confirmDialog.doDialog();
						editor.setRunning(true);
						if (confirm)
							documentLoader.setContent("", "");
						editor.setRunning(false);
					}
				}
				else if (command.equals("CmdInsertPicture")) {
					// A picture is inserted only when the position at the caret is neither IMAGE
					// nor LINKED_IMAGE. Otherwise the command ends quietly, without a beep.
					final ElementType type = editor.getPageSet().getStyleType(caret.getValue());
					if (type != ElementType.IMAGE && type != ElementType.LINKED_IMAGE) {
						setKeyListening(false);
						insertImageFromDialog(attributes, dialog, command);
						setKeyListening(true);
					}
				}
				else if (command.equals("CmdSpecialChar")) {
					setKeyListening(false);
					showSpecialCharDialog();
					setKeyListening(true);
				}
				
				editor.setBusy(false);
				// The expiry time is refreshed to the current time after every command that passes
				// the ready and initialization check.
				editor.setExpiryTime(System.currentTimeMillis());
			}
			else
				Toolkit.getDefaultToolkit().beep();
		}
		
		/**
		 * tries to initialize several objects required for insertion,
		 * based on preset state flags
		 */
		protected boolean ensureInitialized() {
			// Initialization succeeds when a status panel exists and either a loader exists or the
			// editor is not busy. Once it succeeds it is never re-checked, so later changes to
			// getStatus or getLoader are not seen.
			if(!initialized) {
				docMode = editor.getStatus();
				documentLoader = editor.getLoader();
				
				if (docMode != null && documentLoader != null)
					initialized = true;
				else if (docMode != null && documentLoader == null && !editor.isBusy())
					initialized = true;
			}
			return initialized;
		}
		
		/**
		 * asks for a url and opens or inserts the document found there
		 */
		private void loadFromDialog(final Hashtable attributes, CustomDialogWrapper dialog,
			final String command) {
			attributes.put("url", "http://");
			if (command.equalsIgnoreCase("CmdFileOpen"))
				dialog = editor.getToolbar().createOpenFileDialog(attributes);
			else if (command.equalsIgnoreCase("CmdInsertHtml")) {
				attributes.put("insert", "true");
				dialog = editor.getToolbar().createInsertHtmlDialog(attributes);
			}
			
			// A command other than open or HTML insert leaves dialog null, and nothing happens.
			if (dialog != null) {
				if (dialog.doDialog()) {
					editor.setRunning(true);
					editor.getMenu().setItemValue("ExportImportProgress", "loading");
					final String url = (String)dialog.getAttribute("url");
					try {
						// The address is resolved against the applet's document base, so a
						// relative entry such as "docs/page.html" becomes an address beside the
						// hosting page, while an absolute URL is used unchanged.
						final URL theURL = new URL(editor.getApplet().getDocumentBase(), url);
						// Status id 0 opens or inserts through this controller. Id 1 only handles
						// open, loading text through documentLoader, so an HTML insert in that
						// mode does nothing.
						if (docMode.getSelectedId() == 0) {
							if (command.equalsIgnoreCase("CmdFileOpen")) {
								openDocument(theURL.toString());
							}
							else if (command.equalsIgnoreCase("CmdInsertHtml"))
								insertDocument(theURL.toString());
						}
						else if (docMode.getSelectedId() == 1) {
							if (command.equalsIgnoreCase("CmdFileOpen"))
								documentLoader.loadText(theURL.toString());
						}
					}
					catch(final Exception exception) {
						// A failed load is only printed. The progress item is cleared and running
						// is reset afterwards in every case.
						exception.printStackTrace();
					}
					editor.getMenu().setItemValue("ExportImportProgress", null);
					editor.setRunning(false);
				}
			}
		}
		
		private void showSpecialCharDialog() {
			// The symbol dialog is built once. ownerFrame falls back to a new Frame so that
			// centering always has an owner.
			if (specialCharDialog == null) {
				ownerFrame = editor.getFrame();
				if (ownerFrame == null)
					ownerFrame = new Frame();
				specialCharDialog = new SymbolDialog(editor);
			}
			
			// A dialog that is still showing is hidden first, then packed and centered again, so
			// each command reopens it in a fresh position.
			if (specialCharDialog.isVisible())
				specialCharDialog.setVisible(false);
			
			specialCharDialog.pack();
			LayoutUtil.centerOnComponent(ownerFrame, specialCharDialog);
			specialCharDialog.setVisible(true);
		}
		
		/**
		 * inserts the image chosen in the insert image dialog and applies
		 * the remaining dialog attributes to it.
		 */
		private void insertImageFromDialog(final Hashtable attributes, CustomDialogWrapper dialog,
			final String command) {
			// docStyleIndex records the caret step before insertion, so the image's position can
			// be looked up afterwards. Width and height default to -1 and border to 0 when the
			// dialog leaves them empty.
			int docStyleIndex = 0;
			try {
				dialog = editor.getToolbar().createInsertImageDialog(attributes);
				// A missing or cancelled dialog returns before setRunning(true), so the final
				// setRunning(false) is skipped when running was never set.
				if (dialog == null || !dialog.doDialog())
					return;
				
				editor.setRunning(true);
				
				docStyleIndex = caret.getStep();
				int width = -1;
				int height = -1;
				int border = 0;
				
				String str = (String)dialog.getAttribute("width");
				
				if(str != null && str.length() != 0) {
					// A non-numeric width, height or border throws here. The empty catch below
					// then skips the insert, and running is still reset.
					width = Integer.parseInt(str);
				}
				
				str = (String)dialog.getAttribute("height");
				
				if(str != null && str.length() != 0) {
					height = Integer.parseInt(str);
				}
				
				str = (String)dialog.getAttribute("border");
				
				if(str != null && str.length() != 0) {
					border = Integer.parseInt(str);
				}
				
				str = (String)dialog.getAttribute("src");
				
				if (str != null && str.length() != 0) {
					insertImage(
						(String)dialog.getAttribute("src"), null, null,
						(String)dialog.getAttribute("alt"), border, width, height);
				}
				
				// Once an IMAGE sits at the recorded index, every other dialog attribute,
				// including alt and border, is stored on it. Host keys such as frame and applet
				// and the values already used, src, width and height, are excluded.
				if(editor.getPageSet().getStyleType(docStyleIndex) == ElementType.IMAGE) {
					final ImageElement image = (ImageElement)editor.getPageSet().getItemAt(docStyleIndex);
					Enumeration strings = dialog.getAttributes();
					String s;
					
					while(strings.hasMoreElements()) {
						s = (String)strings.nextElement();
						if(!s.equalsIgnoreCase("frame") && !s.equalsIgnoreCase("applet") &&
							!s.equalsIgnoreCase("langbase") && !s.equalsIgnoreCase("windowsetting") &&
							!s.equalsIgnoreCase("application") && !s.equalsIgnoreCase("edit") &&
							!s.equalsIgnoreCase("src") && !s.equalsIgnoreCase("width") &&
							!s.equalsIgnoreCase("height"))
							image.put(s, (String)dialog.getAttribute(s));
					}
				}
			}
			catch(final Exception exception){
			}
			
			editor.setRunning(false);
		}
	}
	
	/**
	 * Handles hyperlink, bookmark and text insert commands. charType is kept in a field because
	 * insertBookmark reads the value set by the event that called it.
	 */
	protected class LinkCommand implements FiredListener {
		ElementType charType;
		public void eventFired(final CommandEvent event) {
			// This range check comes before the isVerbose check, so an out-of-range selection
			// returns even in that mode.
			if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
				return;
			
			if (editor.isVerbose())
				return;
			
			((ImageButton)event.getSource()).mouseExited(null);
			editor.setBusy(true);
			setKeyListening(false);
			// charType is read at the caret value before branching. Only the href and bookmark
			// branches depend on it.
			charType = editor.getPageSet().getStyleType(caret.getValue());
			
			if (event.getCommand().equalsIgnoreCase("CmdHref") &&
				charType != ElementType.ANCHOR && charType != ElementType.LINKED_IMAGE) {
				final String hrefValue = editor.getPageSet().getStringAt(caret.getValue());
				// A link is only created where the caret has no existing href and is not on a
				// ANCHOR or LINKED_IMAGE run. Only then is the event consumed.
				if (hrefValue == null || hrefValue.equals("")) {
					insertHyperlink();
					event.consume();
				}
			}
			else if (event.getCommand().equalsIgnoreCase("CmdBookmark") &&
				charType != ElementType.ANCHOR && charType != ElementType.LINKED_IMAGE) {
				// A bookmark is added only when the caret has no existing title. The event is
				// consumed only in that case.
				final String anchorValue = editor.getPageSet().getTitleAt(caret.getValue());
				if (anchorValue == null || anchorValue.equals("")) {
					insertBookmark();
					event.consume();
				}
			}
			else if (event.getCommand().equalsIgnoreCase("CmdInsertText"))
				insertTextFromDialog();
			setKeyListening(true);
			editor.setBusy(false);
		}
		
		/**
		 * inserts the text from the insert text dialog at the caret
		 */
		public void insertTextFromDialog() {
			final Hashtable params = new Hashtable();
			final CustomDialogWrapper dialog =
					editor.getToolbar().createInsertTextDialog(params);
			if(dialog != null) {
				if(dialog.doDialog()) {
					Element element = null;
					final String s = (String)dialog.getAttribute("text");
					
					// An empty string ends here, after the dialog closed, with nothing removed.
					if (s.equals(""))
						return;
					
					// The running range is removed only when it is inside isInRange. An
					// out-of-range selection is left and the text goes in at the caret step.
					if (caret.isRunning() && editor.getPageSet().isInRange(
						caret.getValue(), caret.getValue() + caret.getMaximum())) {
						element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
						caret.setValue(caret.getValue());
						editor.getSession().renderPage(element, true, false, false);
					}
					
					if ((Boolean)dialog.getAttribute("textmode"))
						insertTextAt(caret.getStep(), s);
					else
						insertContent("http://", s);
				}
			}
		}
		
		/**
		 * creates a new link using the link dialog from toolbar
		 */
		public void insertHyperlink() {
			// Every failure, including a null charStyle field or a failed page-set call, is
			// swallowed, and running is reset after the try.
			try {
				final Hashtable params = new Hashtable();
				params.put("href", "http://");
				final CustomDialogWrapper dialog = editor.getToolbar().createInsertHyperlinkDialog(params);
				if (dialog == null || !dialog.doDialog())
					return;
				
				editor.setRunning(true);
				final String url = (String)dialog.getAttribute("href");
				final String target = (String)dialog.getAttribute("target");
				final String name = (String)dialog.getAttribute("name");
				
				// The link style copies charStyle's font, size, bold, italic and color, forces
				// underline to TRUE, and takes its style from the paragraph at the caret.
				final ResolvedStyle style = new ResolvedStyle(
					editor.getPageSet().getFontTable(),
					editor.getPageSet().getElementAt(caret.getValue()).getStyle(),
					charStyle.getFontNameRaw(),
					charStyle.getSizeObject(),
					charStyle.getBoldObject(),
					charStyle.getItalicFlag(),
					Boolean.TRUE,
					charStyle.getColor());
				final int start = caret.getValue();
				Element link = null;
				
				if (caret.isRunning()) {
					link = editor.getPageSet().appendLink(start, caret.getMaximum(), url, target);
					caret.setValue(caret.getValue());
				}
				else
					link = editor.getPageSet().addHyperlink(url, url, target, style, start);
				
				// Dialog attributes other than the host keys and href, target and name are copied
				// onto the Anchor at the start position, but only if that position now reads
				// ANCHOR or LINKED_IMAGE.
				final ElementType linkType = editor.getPageSet().getStyleType(start);
				if (linkType == ElementType.ANCHOR || linkType == ElementType.LINKED_IMAGE) {
					final Anchor anchor = (Anchor)editor.getPageSet().getItemAt(start);
					final Enumeration strings = dialog.getAttributes();
					while (strings.hasMoreElements()) {
						final String s = (String)strings.nextElement();
						if (!s.equalsIgnoreCase("frame") && !s.equalsIgnoreCase("applet") &&
							!s.equalsIgnoreCase("langbase") && !s.equalsIgnoreCase("windowsetting") &&
							!s.equalsIgnoreCase("application") && !s.equalsIgnoreCase("edit") &&
							!s.equalsIgnoreCase("href") && !s.equalsIgnoreCase("target") &&
							!s.equalsIgnoreCase("name")) {
							anchor.setAttribute(s, (String)dialog.getAttribute(s));
						}
					}
				}
				editor.getSession().renderPage(link, true, false, false);
				editor.getSession().getCaret().stopBlinking(true);
				// The caret moves from its current value by the link element's end offset.
				caret.setValueAnimated(caret.getValue()+link.getEnd(), true);
				editor.getSession().renderPage(link, false, true, true);
				editor.getSession().getCaret().startBlinking();
			}
			catch(final Exception exception){
			}
			editor.setRunning(false);
		}
		
		/**
		 * inserts a bookmark anchor at the caret
		 */
		public void insertBookmark() {
			// Start and length are captured before the dialog, so the anchor covers the range
			// selected when the command began.
			final int start = caret.getValue();
			int length = caret.getMaximum();
			
			final Hashtable params = new Hashtable();
			final CustomDialogWrapper dialog = editor.getToolbar().createInsertBookmarkDialog(params);
			if(dialog != null) {
				if(dialog.doDialog()) {
					final String anchorValue = (String)dialog.getAttribute("name");
					Element link = null;
					// With an empty selection, an icon image resolved against the applet code base
					// is inserted and its item gets the character 'b'. The length becomes 1 so
					// that the anchor link covers the icon. If the URL cannot be built, the
					// relative path is used as given.
					if (length == 0) {
						// an empty selection gets a bookmark icon to carry the anchor
						String imageSource = "icons/eb.gif";
						try {
							final URL url = new URL(editor.getApplet().getCodeBase(), imageSource);
							imageSource = url.toString();
						}
						catch (final Exception e) {
						}
						
						link = editor.getPageSet().appendImage(start, imageSource, 0, 0, null, 0);
						editor.getPageSet().getItemAt(start).setChar('b');
						length = 1;
						editor.getSession().renderPage(link, true, false, false);
					}
					// Uses charType from the triggering event, not a fresh read after the icon
					// insert.
					if (charType != ElementType.ANCHOR && charType != ElementType.LINKED_IMAGE)
						link = editor.getPageSet().appendLink(start, length, (String)null, (String)null);
					
					caret.setValue(start);
					// The anchor name is written at the start position after the caret is moved
					// there.
					editor.getPageSet().setString(start, anchorValue);
					final ElementType linkType = editor.getPageSet().getStyleType(start);
					if (linkType == ElementType.ANCHOR || linkType == ElementType.LINKED_IMAGE) {
						final Anchor anchor = (Anchor)editor.getPageSet().getItemAt(start);
						final Enumeration strings = dialog.getAttributes();
						while (strings.hasMoreElements()) {
							final String s = (String)strings.nextElement();
							if (!s.equalsIgnoreCase("frame") && !s.equalsIgnoreCase("applet") &&
								!s.equalsIgnoreCase("langbase") && !s.equalsIgnoreCase("windowsetting") &&
								!s.equalsIgnoreCase("application") && !s.equalsIgnoreCase("edit") &&
								!s.equalsIgnoreCase("name")) {
								anchor.setAttribute(s, (String)dialog.getAttribute(s));
							}
						}
					}
					
					// link stays null only when appendLink was skipped or returned null and no
					// icon was added. Then only a render with a null element runs, and the caret
					// is not animated.
					if (link != null) {
						editor.getSession().renderPage(link, true, false, false);
						editor.getSession().getCaret().stopBlinking(true);
						caret.setValueAnimated(start+link.getEnd(), true);
						editor.getSession().renderPage(link, false, true, true);
						editor.getSession().getCaret().startBlinking();
					}
					else {
						editor.getSession().renderPage(null, false, true, true);
					}
				}
			}
		}
	}
	
	/**
	 * inserts html page at the caret
	 */
	public void insertContent(final String url, final String content) {
		// Returns without change when a running range falls outside isInRange or when the page set
		// is not ready. Null url or null or empty content also do nothing.
		if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		
		if (!editor.getPageSet().isReady())
			return;
		
		if(url != null && content != null && content.length() != 0) {
			final ControlBar controlBar = editor.getMenu();
			// When the progress item already reports ProgressBar.STATE_ACTIVE, this method neither
			// sets nor clears it, leaving that to whoever set it. getItemValue must return an
			// Integer here.
			final boolean fullMode = ((Integer)controlBar.getItemValue("ExportImportProgress")).intValue() == ProgressBar.STATE_ACTIVE;
			if (!fullMode)
				controlBar.setItemValue("ExportImportProgress", "loading");
			Element element = null;
			
			if (caret.isRunning()) {
				element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
				caret.setValue(caret.getValue());
				editor.getSession().renderPage(element, true, false, false);
			}
			
			try {
				// The markup is parsed and inserted at the caret step. caret.reset() runs before
				// the second render, so the caret is rebuilt from the new content.
				element = editor.getPageSet().addAttributeInt(url, content, caret.getStep());
				
				editor.getSession().renderPage(element, true, false, false);
				// Blinking is stopped and restarted only while the page is shown.
				if (editor.getSession().isPageShown())
					editor.getSession().getCaret().stopBlinking(true);
				
				caret.reset();
				editor.getSession().renderPage(element, false, true, true);
				if (editor.getSession().isPageShown())
					editor.getSession().getCaret().startBlinking();
			}
			catch (final Exception e) {
				// On failure, element is either the removed range or null. Only a non-null one is
				// rendered again, and the exception is not passed on.
				if (element != null)
					editor.getSession().renderPage(element, true, false, false);
			}
			
			if (!fullMode)
				controlBar.setItemValue("ExportImportProgress", null);
			System.gc();
		}
	}
	
	/**
	 * inserts a link with the given text, target and font at the index
	 */
	public void insertTextWithStyle(final int docStyleIndex, final String text, final String href,
		final String target, final FontStyle font) {
		// A null text does nothing. Otherwise the caret advances by the text's length from its
		// step, not from docStyleIndex.
		if (text != null) {
			final Element element = editor.getPageSet().addHyperlink(text, href, target, font, docStyleIndex);
			editor.getSession().renderPage(element, true, false, false);
			editor.getSession().getCaret().stopBlinking(true);
			caret.setValueAnimated(caret.getStep()+text.length(), true);
			editor.getSession().renderPage(element, false, true, true);
			editor.getSession().getCaret().startBlinking();
		}
	}
	
	/**
	 * adds an image, optionally hyperlinked, to the document
	 */
	public void insertImage(final String source, final String href,
		final String target, final String alt, final int border, final int width, final int height) {
		
		// A running range is removed before the image goes in. If appendImage returns null, the
		// method returns with that range already removed.
		if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		
		Element imageElement = null;
		
		if (caret.isRunning()) {
			imageElement = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
			caret.setValue(caret.getValue());
			editor.getSession().renderPage(imageElement, true, false, false);
		}
		
		imageElement = editor.getPageSet().appendImage(caret.getStep(), source, width, height, alt, border);
		
		if (imageElement == null)
			return;
		
		// The image takes one position, so the optional link covers exactly one position at the
		// caret step, and the caret then advances by 1.
		if (href != null && href.length() != 0) {
			editor.getPageSet().appendLink(caret.getStep(), 1, href, target);
		}
		editor.getSession().renderPage(imageElement, true, false, false);
		if (editor.getSession().isPageShown())
			editor.getSession().getCaret().stopBlinking(true);
		caret.setValueAnimated(caret.getStep()+1, true);
		// showPageFocused replaces the second renderPage that the other insert paths use.
		editor.getSession().showPageFocused(imageElement, false);
		if (editor.getSession().isPageShown())
			editor.getSession().getCaret().startBlinking();
	}
	
	/**
	 * loads the content at the address and replaces the current document with it
	 */
	public void openDocument(final String address) throws Exception {
		// Loading uses the editor's encoding. Any load or parse exception is passed to the caller.
		final String content = TextUtils.loadText(editor, address, editor.getEncoding());
		loadDocument(address, content);
	}
	
	/**
	 * <p>replaces current document with content indicated by <code>content</code> parameter.</p>
	 * @param url url of new content
	 */
	public void loadDocument(final String url, final String content) throws Exception {
		// A page set that is not ready makes this a silent no-op. Only both arguments being null
		// stops it; a single null is passed on to addAttribute.
		if (!editor.getPageSet().isReady())
			return;
		
		if(url == null && content == null)
			return;
		
		final ControlBar controlBar = editor.getMenu();
		try {
			// newDocument(true) never asks for confirmation, so it returns true and the old
			// content is always cleared before the new content is added.
			if (newDocument(true)) {
				final boolean fullMode = ((Integer)controlBar.getItemValue("ExportImportProgress")).intValue() == ProgressBar.STATE_ACTIVE;
				if (!fullMode)
					controlBar.setItemValue("ExportImportProgress", "loading");
				
				// The caret stays disabled during the load and is enabled again on both the
				// success path and the failure path.
				editor.getSession().setCaretEnabled(false);
				final Element element = editor.getPageSet().addAttribute(url, content);
				editor.getSession().renderPage(element, true, false, false);
				editor.getSession().getCaret().stopBlinking(true);
				editor.getSession().renderPage(element, false, true, true);
				// Marking the style dirty lets the next caret move pick up the loaded document's
				// font.
				caretListener.styleDirty = true;
				caret.reset();
				if (!fullMode)
					controlBar.setItemValue("ExportImportProgress", null);
				editor.getSession().setCaretEnabled(true);
			}
		}
		catch (final Exception e) {
			// On failure the progress item is cleared even if it was already active, then the
			// exception is rethrown, so the System.gc call is skipped.
			e.printStackTrace();
			editor.getSession().setCaretEnabled(true);
			controlBar.setItemValue("ExportImportProgress", null);
			
			throw e;
		}
		System.gc();
	}
	
	/**
	 * loads the content at the url and inserts it at the caret.
	 */
	public void insertDocument(final String url) throws Exception {
		// Loads with the editor's encoding and inserts at the caret through insertContent's
		// guards.
		final String content = TextUtils.loadText(editor, url, editor.getEncoding());
		insertContent(url, content);
	}
	
	/**
	 * The host editor gives access to the page set, session, toolbars and applet. Every other
	 * collaborator is reached through it.
	 */
	protected AppletHost editor = null;
	
	/**
	 * Set in registerListeners from editor.getCache(). handleDeleteKey reads isEmpty from it and
	 * changeIndent reads getSize2.
	 */
	protected LayoutModel view = null;
	
	/**
	 * the caret model holds endpoint values for selecting a range of text in the view.
	 */
	protected ValueModel caret = null;

	// set to make the key listener ignore the next typed event
	protected boolean keyConsumed = false;
	
	/**
	 * key handlers for insert and overwrite mode, selected by <code>modeIndex</code>.
	 */
	protected KeyAction[] keyActions = { new InsertKeyAction(), new OverwriteKeyAction() };
	
	/**
	 * modeIndex indexes keyActions: INSERT_MODE 0 and OVERWRITE_MODE 1. The Insert key toggles
	 * between them.
	 */
	final protected int INSERT_MODE = 0;
	final protected int OVERWRITE_MODE = 1;
	protected int modeIndex = 0;
	
	/**
	 * The current typing formats. The constructor, CaretListener, FontCommand and
	 * ParagraphStyleCommand update them, and insert paths pass them into the page set.
	 */
	protected ParagraphFormat paragraphStyle = null;
	protected FontStyle charStyle = null;
	
	/**
	 * Turns a typed character into an insert at the caret value. A key char of 0 is ignored.
	 */
	class InsertKeyAction extends KeyAction {
		public void handleKey(final KeyEvent event) {
			if (caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
				return;
			
			char keyChar = event.getKeyChar();
			// Carriage return is first normalized to newline. Shift+Enter then becomes '\r', so
			// plain Enter inserts '\n' and Shift+Enter inserts '\r'.
			if (keyChar == '\r')
				keyChar = '\n';
			
			FontStyle style = null;
			ParagraphFormat styleView = null;
			Element element = null;
			
			if (keyChar != 0) {
				style = charStyle;
				styleView = paragraphStyle;
				
				if (keyChar == '\n' && event.isShiftDown())
					keyChar = '\r';
				
				if (caret.isRunning()) {
					element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
					caret.setValue(caret.getValue());
					editor.getSession().renderPage(element, true, false, false);
				}
				
				element = editor.getPageSet().appendCharAt(caret.getValue(), keyChar, style, styleView);
				
				editor.getSession().renderPage(element, true, false, false);
				
				// After a newline, the last paragraph in the returned element is checked. If its
				// style byte is 1, it is set to 15 and reapplied over one position. Outside code
				// lists, that position also gets applyRange with an all-null FontStyle and a fixed
				// one.
				if (keyChar == '\n') {
					final ParagraphFormat[] paragraph = element.getContents();
					final ParagraphFormat startLine = paragraph[paragraph.length - 1];
					if (startLine.getStyle() == 1) {
						startLine.setStyle((byte)15);
						final Element startPara = editor.getPageSet().applyStyleRange(startLine, startLine.getStart(), 1);
						if (startLine.getListType() != ElementList.ListType.code) {
							editor.getPageSet().applyRange(startLine.getStart(), 1, new FontStyle(
								null,
								null,
								null,
								null,
								null,
								null),
								new FontStyle(
								"valid", new Integer(12), new Boolean(true), new Boolean(true), new Boolean(true), Color.black));
						}
						editor.getSession().renderPage(startPara, true, false, false);
					}
				}
				
				editor.getSession().getCaret().stopBlinking(true);
				// The caret advances one position from its step after the character goes in.
				caret.setValueAnimated(caret.getStep()+1, true);
				editor.getSession().renderPage(element, false, true, true);
				editor.getSession().getCaret().startBlinking();
			}
		}
	}
	
	/**
	 * Writes over the character at the caret. It hands the event to the insert action when
	 * caret.isRunning(), at the last position (getLength() - 1), when typing a newline, or when
	 * the character under the caret is a newline.
	 */
	class OverwriteKeyAction extends KeyAction {
		public void handleKey(final KeyEvent event) {
			final int cursor = caret.getValue();
			// oldChar is read before the key is normalized. For a page-set length of 20, a cursor
			// at 19 falls back to insert mode.
			final char oldChar = editor.getPageSet().getCharAt(cursor);
			FontStyle style = null;
			ParagraphFormat styleView = null;
			Element element = null;
			char keyChar = event.getKeyChar();
			if (keyChar == '\r')
				keyChar = '\n';
			
			if (keyChar != 0) {
				style = charStyle;
				styleView = paragraphStyle;
				
				if (caret.isRunning()) {
					keyActions[INSERT_MODE].handleKey(event);
					return;
				}
				else if (cursor == editor.getPageSet().getLength() - 1 || keyChar == '\n' || oldChar == '\n') {
					keyActions[INSERT_MODE].handleKey(event);
					return;
				}
				else {
					// Only the character style is passed; paragraphStyle is not used in overwrite.
					element = editor.getPageSet().appendCharStyle(cursor, keyChar, style);
				}
				editor.getSession().renderPage(element, true, false, false);
				editor.getSession().getCaret().stopBlinking(true);
				caret.setValueAnimated(caret.getStep()+1, true);
				editor.getSession().renderPage(element, false, true, true);
				editor.getSession().getCaret().startBlinking();
			}
		}
	}
	
	/**
	 * The common type of the two typing modes, so keyTyped can dispatch through keyActions by
	 * index.
	 */
	abstract class KeyAction {
		public abstract void handleKey(final KeyEvent event);
	}
	
	/**
	 * A single handler instance, so that setKeyListening can remove the same object it added.
	 */
	protected KeyHandler keyListener = new KeyHandler();
	/**
	 * Assigned in registerListeners. FontCommand and loadDocument set its styleDirty flag
	 * directly.
	 */
	CaretListener caretListener = null;
	
	protected class KeyHandler implements KeyListener {
		/**
		 * Typed characters are dropped while the page is hidden, after a press that set
		 * keyConsumed, or for the Escape character. Anything else goes to the action for the
		 * current mode.
		 */
		public void keyTyped(final KeyEvent event) {
			if (!editor.getSession().isPageShown())
				return;
			if (keyConsumed)
				return;
			if (event.getKeyChar() == KeyEvent.VK_ESCAPE) {
				keyConsumed = true;
				return;
			}
			
			keyActions[modeIndex].handleKey(event);
		}
		
		/**
		 * Decides for each press whether the following keyTyped should insert. Navigation,
		 * deletion, tab and shortcuts are handled here.
		 */
		public void keyPressed(final KeyEvent event) {
			if (!editor.getSession().isPageShown())
				return;
			keyConsumed = false;
			if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
				keyConsumed = true;
				return;
			}
			
			// The Insert key, with no modifiers, flips the typing mode and updates the typeMode
			// item on the control bar.
			if (!event.isAltDown() && !event.isControlDown() && !event.isShiftDown()) {
				switch (event.getKeyCode()) {
					case KeyEvent.VK_INSERT:
						modeIndex = (modeIndex == INSERT_MODE) ?
							OVERWRITE_MODE : INSERT_MODE;
						if (modeIndex == INSERT_MODE)
							editor.getMenu().setItemValue("typeMode", "INSERT");
						else
							editor.getMenu().setItemValue("typeMode", "OVERWRITE");
						keyConsumed = true;
						break;
				}
			}
			
			// Without Alt or Control, the branch below handles deletion and tab and then returns
			// at the end. keyConsumed stays false unless a case set it, so ordinary characters are
			// inserted by keyTyped.
			if (!event.isAltDown() && !event.isControlDown()) {
				try {
					// A key char of 0 means only the Delete key code is handled here, and
					// keyConsumed is not set.
					if (event.getKeyChar() == 0x0 && !event.isControlDown() &&
						!event.isShiftDown() && !event.isAltDown()) {
						switch (event.getKeyCode()) {
							case KeyEvent.VK_DELETE:
								handleDeleteKey(event);
								break;
						}
					}
					else {
						switch (event.getKeyChar()) {
							// Backspace falls through to the DELETE case. handleDeleteKey branches
							// on the key code, so each key still gets its own behavior.
							case '\b':
								
							case KeyEvent.VK_DELETE:
								handleDeleteKey(event);
								keyConsumed = true;
								return;
							case '\t':
								// An out-of-range selection breaks out of the switch with
								// keyConsumed still false, so the tab character then goes to the
								// key action.
								if (caret.isRunning() &&
									!editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
									break;
								final Table2 table = editor.getPageSet().getPart(caret.getValue());
								if (table == null) {
									Element element = null;
									// Outside a table, a tab inserts four spaces in the font found
									// at the caret step, after removing any in-range selection.
									String tabValue = "    ";
									if (caret.isRunning() && editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum())) {
										element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
										caret.setValue(caret.getValue());
										editor.getSession().renderPage(element, true, false, false);
									}
									element = editor.getPageSet().appendStyledText(
										caret.getStep(), tabValue, editor.getPageSet().getFontAt(caret.getStep()));
									editor.getSession().renderPage(element, true, false, false);
									editor.getSession().getCaret().stopBlinking(true);
									caret.setValueAnimated(caret.getStep()+tabValue.length(), true);
									editor.getSession().renderPage(element, false, true, true);
									editor.getSession().getCaret().startBlinking();
									keyConsumed = true;
									return;
								}
								
								// Inside a table, any selection is collapsed and the caret jumps,
								// without animation, to the position endColumn() reports for the
								// current cell.
								if (caret.isRunning())
									caret.setValue(caret.getValue());
								
								// inside a table the tab key moves to the next cell
								int topIndex = table.cellAt(caret.getValue()).endColumn();
								
								editor.getSession().getCaret().stopBlinking(true);
								caret.setValueAnimated(topIndex, false);
								editor.getSession().renderPage(null, false, true, true);
								editor.getSession().getCaret().startBlinking();
								
								keyConsumed = true;
								return;
						}
					}
				}
				catch(final ArrayIndexOutOfBoundsException e) {
				}
				// Only index errors from the page set are swallowed. Other exceptions leave this
				// method.
				return;
			}
			else if (event.isControlDown() && !event.isAltDown()) {
				// Control shortcuts: C copies, X cuts, V pastes, R refreshes the session. Cut and
				// copy need a running caret.
				switch (event.getKeyCode()) {
					case KeyEvent.VK_C:
						if (caret.isRunning())
							copySelection();
						break;
					case KeyEvent.VK_R:
						editor.getSession().refresh();
						break;
					case KeyEvent.VK_V:
						pasteClipboard();
						break;
					case KeyEvent.VK_X:
						if (caret.isRunning())
							cutSelection();
						break;
					default:
				}
			}
			// Any press with Control or Alt ends here marked as consumed, so its typed character
			// never reaches the document.
			keyConsumed = true;
		}
		
		public void keyReleased(final KeyEvent event) {
		}
	}
	
	/**
	 * Listeners are created before caret and view are assigned further down. They read those
	 * fields only when events arrive.
	 */
	protected void registerListeners() {
		//key events
		editor.getSession().getCanvas().addKeyListener(keyListener);
		
		FileInsertCommand fileListener = new FileInsertCommand();
		editor.getDisplay().addCommandListener("CmdFileNew", fileListener);
		editor.getDisplay().addCommandListener("CmdFileOpen", fileListener);
		editor.getDisplay().addCommandListener("CmdInsertPicture", fileListener);
		editor.getDisplay().addCommandListener("CmdInsertHTML", fileListener);
		editor.getDisplay().addCommandListener("CmdSpecialChar", fileListener);
		
		ClipboardCommand clipListener = new ClipboardCommand();
		editor.getDisplay().addCommandListener("CmdCut", clipListener);
		editor.getDisplay().addCommandListener("CmdCopy", clipListener);
		editor.getDisplay().addCommandListener("CmdPaste", clipListener);
		
		ParagraphStyleCommand paraListener = new ParagraphStyleCommand();
		editor.getDisplay().addCommandListener("CmdParaLeft", paraListener);
		editor.getDisplay().addCommandListener("CmdParaCenter", paraListener);
		editor.getDisplay().addCommandListener("CmdParaRight", paraListener);
		editor.getDisplay().addCommandListener("CmdUnOrderedList", paraListener);
		editor.getDisplay().addCommandListener("CmdOrderedList", paraListener);
		editor.getDisplay().addCommandListener("CmdAlphabetList", paraListener);
		editor.getDisplay().addCommandListener("CmdParagraphStyle", paraListener);
		
		IndentCommand indentListener = new IndentCommand();
		editor.getDisplay().addCommandListener("CmdDecindent", indentListener);
		editor.getDisplay().addCommandListener("CmdIncindent", indentListener);
		
		FontCommand fontListener = new FontCommand();
		editor.getDisplay().addCommandListener("CmdFontSelect", fontListener);
		editor.getDisplay().addCommandListener("CmdFontSize", fontListener);
		editor.getDisplay().addCommandListener("CmdFontBold", fontListener);
		editor.getDisplay().addCommandListener("CmdFontItalic", fontListener);
		editor.getDisplay().addCommandListener("CmdFontUnderline", fontListener);
		editor.getDisplay().addCommandListener("CmdColorSelect", fontListener);
		
		LinkCommand linkListener = new LinkCommand();
		editor.getDisplay().addCommandListener("CmdHref", linkListener);
		editor.getDisplay().addCommandListener("CmdBookmark", linkListener);
		editor.getDisplay().addCommandListener("CmdInsertText", linkListener);
		
		editor.getDisplay().addCommandListener("CmdHr", new HorizontalRuleCommand());
		
		editor.getDisplay().addCommandListener("CmdProperties", new PropertiesCommand());
		
		// Spell checking is wired only when the editor has a path, which SpellCheckCommand
		// resolves against the code base to load its properties.
		if (editor.getPath() != null)
			editor.getDisplay().addCommandListener("CmdSpellCheck", new SpellCheckCommand());
		
		TableCommand tableListener = new TableCommand();
		editor.getDisplay().addCommandListener("CmdInsertTableWithDialog", tableListener);
		editor.getDisplay().addCommandListener("CmdInsertTable", tableListener);
		
		view = editor.getCache();
		caret = editor.getHandler();
		// The caret listener is created and kept in caretListener in the same step, so other code
		// can set its styleDirty flag.
		caret.addValueListener(caretListener = new CaretListener());
		
		// Pushes the initial character and paragraph formats from the constructor to the bookmark.
		editor.getBookmark().applyFormat(charStyle, paragraphStyle);
	}
	
	/**
	 * Runs the spell check dialog. spellingSession is loaded on the first use and reused. If
	 * loading fails it stays null, so the next command tries again.
	 */
	protected class SpellCheckCommand implements FiredListener {
		protected PropSpellingSession spellingSession = null;
		public void eventFired(final CommandEvent event) {
			if (editor.isVerbose())
				return;
			editor.setBusy(true);
			final String command = event.getCommand();
			final ControlBar controlBar = editor.getMenu();
			
			((ImageButton)event.getSource()).mouseExited(null);
			if(command.equalsIgnoreCase("CmdSpellCheck")) {
				Frame parentFrame = editor.getFrame();
				
				if (parentFrame == null)
					parentFrame = new Frame();
				
				// A page set with a count of 1 goes straight to the completion message without
				// loading a session.
				if (editor.getPageSet().getCount() == 1) {
					final Component messageDialog = new MessageDialog(editor,
						editor.getLanguage().getString("SPELLCHECKDIALOGTITLE"),
						editor.getLanguage().getString("COMPLETE"));
					messageDialog.setVisible(false);
					LayoutUtil.centerOnComponent(parentFrame, messageDialog);
					messageDialog.setVisible(true);
					editor.setBusy(false);
					return;
				}
				
				if (spellingSession == null) {
					try {
						controlBar.setItemValue("ExportImportProgress", "loading");
						// The properties are read from the editor path resolved against the code
						// base. The stream is closed even when load throws.
						final InputStream validationStream = new URL(
							editor.getApplet().getCodeBase(), editor.getPath()).openStream();
						final Properties validationProps = new Properties();
						try {
							validationProps.load(validationStream);
						}
						finally {
							validationStream.close();
						}
						
						spellingSession = new PropSpellingSession(validationProps, editor.getApplet().getCodeBase());
					}
					catch (final Exception e) {
						controlBar.setItemValue("ExportImportProgress", null);
						e.printStackTrace();
						editor.setBusy(false);
						return;
					}
				}
				
				try {
					// The word source reads the page set through this controller. The option value
					// is passed through unchanged from the session.
					final DocumentWordParser source = new DocumentWordParser(
						editor.getSession(), DocumentEditController.this, editor.getPageSet(),
						((SpellingSession)spellingSession).getOption(4096));
					
					final SpellCheckDialog dialog = new SpellCheckDialog(editor, spellingSession, source,
						spellingSession.comparator, spellingSession.userLexicons);
					dialog.defaultOffset = spellingSession.minSuggestDepth;
					dialog.setVisible(false);
					LayoutUtil.centerOnComponent(parentFrame, dialog);
					dialog.setVisible(true);
					controlBar.setItemValue("ExportImportProgress", null);
					// Unless the dialog was cancelled, the caret moves to getCount() - 1 through
					// setCaretPosition, which ignores positions outside its valid range, and the
					// completion message is shown.
					if (!dialog.wasCancelled()) {
						setCaretPosition(editor.getPageSet().getCount() - 1, true);
						final Component messageDialog = new MessageDialog(editor,
							editor.getLanguage().getString("SPELLCHECKDIALOGTITLE"),
							editor.getLanguage().getString("COMPLETE"));
						messageDialog.setVisible(false);
						LayoutUtil.centerOnComponent(parentFrame, messageDialog);
						messageDialog.setVisible(true);
					}
				}
				catch (final Exception e) {
					controlBar.setItemValue("ExportImportProgress", null);
					e.printStackTrace();
				}
			}
			editor.setBusy(false);
		}
	}
	
	/**
	 * Places an element at the caret with setStyleAt and charStyle after removing any selection.
	 * The caret then advances by the element's end offset.
	 */
	protected class HorizontalRuleCommand implements FiredListener {
		public void eventFired(final CommandEvent event) {
			if (caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
				return;
			
			if (editor.isVerbose())
				return;
			Element element = null;
			if (caret.isRunning()) {
				element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
				caret.setValue(caret.getValue());
				editor.getSession().renderPage(element, true, false, false);
			}
			element = editor.getPageSet().setStyleAt(caret.getValue(), charStyle);
			editor.getSession().renderPage(element, true, false, false);
			editor.getSession().getCaret().stopBlinking(true);
			caret.setValueAnimated(caret.getStep()+element.getEnd(), true);
			editor.getSession().renderPage(element, false, true, true);
			editor.getSession().getCaret().startBlinking();
		}
	}
	
	protected class PropertiesCommand implements FiredListener {
		/**
		 * The properties dialog and its owner are created on the first command and reused
		 * afterwards.
		 */
		FontStyleDialog propertiesDialog = null;
		Frame propertiesOwner = null;
		public void eventFired(final CommandEvent event) {
			if (editor.isVerbose())
				return;
			editor.setBusy(true);
			
			setKeyListening(false);
			((ImageButton)event.getSource()).mouseExited(null);
			
			if (propertiesDialog == null) {
				propertiesOwner = editor.getFrame();
				propertiesDialog = new FontStyleDialog(editor,
					editor.getLanguage().getString("DEFAULT_PROPERTIES"));
			}
			
			final FontTable fontTable = editor.getPage();
			
			// The dialog starts from the editor's font table and the page set's foreground and
			// default colors.
			propertiesDialog.load(fontTable,
				editor.getPageSet().getForeground(),
				editor.getPageSet().getDefaultColor());
			propertiesDialog.setVisible(false);
			LayoutUtil.centerOnComponent(propertiesOwner, propertiesDialog);
			propertiesDialog.show();
			
			// When the dialog reports cancelled once show returns, key listening and busy state
			// are restored and nothing is changed.
			if (propertiesDialog.isCancelled()) {
				setKeyListening(true);
				editor.setBusy(false);
				return;
			}
			
			final FontStyle setting = propertiesDialog.defaultStyle();
			
			// Font name, size and color come from the dialog's default style. Link and background
			// colors come from the dialog, with fixed 0 and false arguments.
			editor.getPageSet().setTableStyle(setting.getFontName(), setting.getSize(),
				0, false, setting.getFontColor(),
				propertiesDialog.getLinkColor(),
				propertiesDialog.getBackgroundColor());
			
			// A BLOCK element covering positions from getCharCount() to getCount() is rendered, so
			// all content picks up the new settings. The session background is set between the two
			// renders.
			final Element newStyleElement =
				new Element(
				editor.getPageSet().getCharCount(), editor.getPageSet().getCount(),
				editor.getPageSet().getElements(editor.getPageSet().getCharCount(), editor.getPageSet().getCount()),
				Element.BLOCK);
			
			editor.getSession().renderPage(newStyleElement, true, false, false);
			editor.getSession().getCaret().stopBlinking(true);
			editor.getSession().setBackground(editor.getPageSet().getDefaultColor());
			editor.getSession().renderPage(newStyleElement, false, true, true);
			caret.reset();
			
			setKeyListening(true);
			editor.setBusy(false);
		}
	}
	
	/**
	 * Removes characters for Backspace and Delete. The range check uses the caret value and
	 * maximum even without a selection.
	 */
	protected void handleDeleteKey(final KeyEvent event) {
		if (!editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		
		int startValue = caret.getValue();
		
		switch (event.getKeyCode()) {
			case KeyEvent.VK_BACK_SPACE:
				// With no selection, Backspace at getCharCount() is consumed and does nothing.
				// Otherwise startValue steps back one position before falling into the delete
				// logic.
				if (!caret.isRunning()) {
					if (startValue == editor.getPageSet().getCharCount()) {
						keyConsumed = true;
						return;
					}
					final Table2 column2 = editor.getPageSet().getPart(startValue);
					
					// At the first position of a table cell, when the previous cell's spanLength
					// is not 1, Backspace steps back one extra. For example, caret 10 becomes 8
					// instead of 9.
					if (column2 != null && column2.cellAt(startValue).getStartColumn() == startValue) {
						keyConsumed = true;
						Table2.Cell cell = column2.cellAt(startValue - 1);
						Table2 previousTable;
						
						if (cell == null && (previousTable = editor.getPageSet().getPart(startValue - 1)) != null)
							cell = previousTable.cellAt(startValue - 1);
						if (cell != null && cell.spanLength() != 1)
							startValue--;
					}
					startValue--;
				}
				// backspace continues as a delete at the previous position
			case KeyEvent.VK_DELETE: {
				// The length is 1, or the selection maximum when caret.isRunning(). The last
				// position (getLength() - 1) is never deleted.
				int newEnd = 1;
				if (startValue != editor.getPageSet().getLength() - 1) {
					if (caret.isRunning()) {
						newEnd = caret.getMaximum();
						caret.setValue(startValue);
					}
					
					// The next caret stop forward from startValue widens the deletion when it is
					// farther away than the current length.
					final int adjustedNewEnd = caret.nextValue(startValue, true);
					
					if (!view.isEmpty()) {
						if (editor.getPageSet().getStyleType(startValue) == ElementType.RAW_TAG) {
							final int newIndex = caret.nextValue(startValue, false);
							// A RAW_TAG position is never deleted on its own. The start moves back
							// to the previous caret stop and the length grows by the same
							// distance. For example, startValue 10, newIndex 8 and newEnd 1 become
							// startValue 8 and newEnd 3.
							newEnd += startValue - newIndex;
							startValue = newIndex;
						}
						if (adjustedNewEnd != startValue) {
							// The new length is the gap plus the old length, only when the gap is
							// larger. For example, start 5, next stop 8 and length 1 give 3 + 1 =
							// 4, while a selection length of 6 stays 6.
							newEnd = (adjustedNewEnd-startValue > newEnd) ? adjustedNewEnd-startValue+newEnd : newEnd;
						}
					}
					final Element affectedElement = editor.getPageSet().removeRange(startValue, newEnd);
					
					editor.getSession().renderPage(affectedElement, true, false, false);
					
					// When the removal spans more than one paragraph, the first paragraph's style
					// is reapplied over one position and rendered, so the merged paragraph takes
					// its format.
					if (affectedElement.getContents().length > 1) {
						final Element paragraph = editor.getPageSet().applyStyleRange(affectedElement.getContents()[0],
							affectedElement.getContents()[0].getStart(), 1);
						editor.getSession().renderPage(paragraph, true, false, false);
					}
					
					editor.getSession().getCaret().stopBlinking(true);
					// When the character before the new caret position is RAW_TAG, the caret goes
					// to the caret stop before it. If that stop is 0, it takes the next stop
					// forward instead, so the caret never rests at 0 this way.
					if(!view.isEmpty() && startValue!=0 && editor.getPageSet().getStyleType(startValue-1) == ElementType.RAW_TAG) {
						startValue = caret.nextValue(startValue-1, false);
						if (startValue == 0) {
							startValue = caret.nextValue(startValue, true);
						}
					}
					caret.setValueAnimated(startValue, true);
					editor.getSession().renderPage(affectedElement, false, true, true);
					// The caret is enabled again after each delete that reaches this point.
					caret.setEnabled(true);
					return;
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Follows caret moves to keep charStyle and paragraphStyle in step with the text under the
	 * caret. It does nothing while caret.isRunning().
	 */
	protected class CaretListener implements ValueListener {
		protected boolean styleDirty = false;
		public void valueChanged(final ValueEvent event) {
			final int startOffset = event.getValue();
			// insideLink is true when the caret sits just after a ANCHOR or LINKED_IMAGE run but not on
			// one.
			final boolean insideLink = startOffset != editor.getPageSet().getCharCount() &&
				(editor.getPageSet().getStyleType(startOffset) != ElementType.LINKED_IMAGE && editor.getPageSet().getStyleType(startOffset) != ElementType.ANCHOR) &&
				(editor.getPageSet().getStyleType(startOffset - 1) == ElementType.LINKED_IMAGE || editor.getPageSet().getStyleType(startOffset - 1) == ElementType.ANCHOR);
			
			// Style is taken from the character before the caret, except after a newline, at
			// getCharCount(), or just after a link. For example, with "ab|c" at offset 2, index 1
			// ('b') is used.
			int index = (insideLink) ? startOffset :
				((startOffset != editor.getPageSet().getCharCount()) ?
				((editor.getPageSet().getCharAt(startOffset - 1) == '\n') ?
				startOffset :
				startOffset - 1) :
				startOffset);
			
			FontStyle font = null;
			
			// Just after a link, name, size and color come from the caret position, bold and
			// italic come from the link character before it, and underline is left null.
			if (insideLink) {
				final FontStyle tempFont = editor.getPageSet().getFontAt(startOffset);
				final Boolean isBold = new Boolean(editor.getPageSet().getFontAt(startOffset - 1).isBold());
				final Boolean isItalic = new Boolean(editor.getPageSet().getFontAt(startOffset - 1).isItalic());
				font = new FontStyle(tempFont.getFontNameRaw(), tempFont.getSizeObject(),
					isBold, isItalic, null, tempFont.getColor());
			}
			
			if (font == null)
				font = editor.getPageSet().getFontAt(index);
			
			final ParagraphFormat paragraph = editor.getPageSet().getElementAt(startOffset);
			
			if (!caret.isRunning()) {
				// charStyle is replaced only when the fonts differ, styleDirty is set, and the
				// caret sits on a CHARACTER, PLACEHOLDER or ANCHOR position. The bookmark shows
				// the new font before charStyle takes a clone of it.
				if (!font.matchesAttributes(charStyle)) {
					if (editor.getPageSet().getStyleType(startOffset) == ElementType.CHARACTER ||
						editor.getPageSet().getStyleType(startOffset) == ElementType.PLACEHOLDER ||
						editor.getPageSet().getStyleType(startOffset) == ElementType.ANCHOR) {
						if (styleDirty) {
							editor.getBookmark().applyFormat(font, null);
							charStyle = (FontStyle)font.clone();
							styleDirty = true;
						}
					}
				}
				
				// Any paragraph that differs replaces paragraphStyle with a copy spanning the
				// paragraph's own start and end.
				if (!paragraph.sameAs(paragraphStyle)) {
					editor.getBookmark().applyFormat(null, paragraph);
					paragraphStyle = ElementList.copyElement(paragraph, paragraph.getStart(), paragraph.getEnd());
				}
			}
		}
	}
	
	public DocumentEditController(final AppletHost source) {
		editor = source;
		// The format fields work on a clone and a copy, so both exist before registerListeners
		// hands them to the bookmark.
		charStyle = (FontStyle)editor.getPageSet().getFontInfo().clone();
		paragraphStyle = ElementList.copyElement(editor.getPageSet().getCurrentElement(),
			editor.getPageSet().getCurrentElement().getStart(),
			editor.getPageSet().getCurrentElement().getEnd());
		// Listener registration has to follow the format setup, because it ends by applying those
		// formats.
		registerListeners();
	}
	
	
	//action handlers
	protected boolean isBlockedAt(final int index) {
		return false;
	}
	
	/**
	 * When the static flavor is still null, a throwaway instance is built with null arguments
	 * before copying. The copied range is then deleted from the caret value over the caret
	 * maximum.
	 */
	protected void cutSelection() {
		if (JwDocumentSelection.flavor == null)
			new JwDocumentSelection(null, null);
		copySelection();
		deleteFromCaret(caret.getMaximum());
	}
	
	protected void copySelection() {
		// The page set builds the transfer object for the selected range. A NullPointerException
		// from the clipboard setter is ignored, and focus goes back to the session view.
		final JwDocumentSelection transfer = editor.getPageSet().getSelection(caret.getValue(), caret.getMaximum());
		try {
			editor.getSettings().setClipboardContents(transfer);
		}
		catch (final NullPointerException e) {
		}
		((TableView)editor.getSession()).requestFocus();
	}
	
	protected void changeIndent(final int change) {
		// A caret with no selection still covers one position, so the paragraph at the caret is
		// always included.
		final ParagraphFormat[] elements = editor.getPageSet().getElements(caret.getValue(),
			(caret.getMaximum() == 0) ? 1 : caret.getMaximum());
		ParagraphFormat paragraph = null;
		ParagraphFormat newParagraph = null;
		Element element = null;
		for (int i = 0; i < elements.length; i++) {
			paragraph = elements[i];
			newParagraph = ElementList.copyElement(elements[i], elements[i].getStart(), elements[i].getEnd());
			
			// A paragraph changes only if its space-before stays at 0 or more and before plus
			// after is less than the view width minus twice the change. With width 600 and change
			// 40, before 80 and after 80 give 160 < 520, so both become 120.
			if  (paragraph.getSpaceBefore() + change >= 0 &&
				 paragraph.getSpaceBefore() + paragraph.getSpaceAfter() < view.getSize2().width - 2*change) {
				if (paragraph.getListType() == ElementList.ListType.normal) {
					newParagraph.setSpaceBefore(paragraph.getSpaceBefore() + change);
					newParagraph.setSpaceAfter(paragraph.getSpaceAfter() + change);
				}
				else {
					newParagraph.setSpaceBefore(paragraph.getSpaceBefore() + change);
					if (newParagraph.getSpaceBefore() == 0) {
						newParagraph.setListType(ElementList.ListType.normal);
						newParagraph.setRightIndent(editor.getParagraphSpace());
					}
				}
				element = editor.getPageSet().applyStyle(newParagraph, paragraph.getStart(), paragraph.getEnd()-paragraph.getStart());
				editor.getSession().renderPage(element, true, false, false);
			}
		}
		editor.getSession().getCaret().stopBlinking(true);
		editor.getSession().renderPage(null, false, true, true);
		caret.reset();
	}
	
	protected void pasteClipboard() {
		if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		// The static flavor is made available the same way as in cutSelection before the clipboard
		// is read.
		if (JwDocumentSelection.flavor == null)
			new JwDocumentSelection(null, null);
		
		final Transferable content = editor.getSettings().getClipboardContents();
		CharElement[] elements = null;
		ParagraphFormat[] styleViews = null;
		
		Element newTextElement = null;
		String contentValue = null;
		int textLength = 0;
		
		try {
			// The document flavor is preferred. Its char elements are cloned and its paragraphs
			// copied before Anchor.copyAttributes runs on the copies. Otherwise plain string data
			// is used.
			if(content.isDataFlavorSupported(JwDocumentSelection.flavor)) {
				CharElement[] charElements = ((JwDocumentSelection)content).getCharElements();
				elements = new CharElement[charElements.length];
				for(int i=0; i<charElements.length; i++) {
					elements[i] = (CharElement)charElements[i].clone();
				}
				Anchor.copyAttributes(elements);
				ParagraphFormat[] styleViews1;
				styleViews1 = ((JwDocumentSelection)content).getParagraphs();
				styleViews = new ParagraphFormat[styleViews1.length];
				for(int i=0; i<styleViews1.length; i++)
					styleViews[i] = ElementList.copyElement(
					styleViews1[i], styleViews1[i].getStart(), styleViews1[i].getEnd());
				
				textLength = elements.length;
			}
			else if(content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				contentValue = (String)content.getTransferData(DataFlavor.stringFlavor);
				textLength = contentValue.length();
			}
		}
		catch(final UnsupportedFlavorException e){
			return;
		}
		catch(final IOException e){
			return;
		}
		catch(final NullPointerException e) {
			return;
		}
		
		if(caret.isRunning()) {
			newTextElement = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
			caret.setValue(caret.getValue());
			editor.getSession().renderPage(newTextElement, true, false, false);
		}
		
		// Plain text is added with appendString. Rich content is laid out and then the paragraph
		// at the caret is restyled; if more than one paragraph came in, the paragraph at the last
		// inserted position is restyled too.
		if(contentValue!=null) {
			newTextElement = editor.getPageSet().appendString(caret.getValue(), contentValue);
			editor.getSession().renderPage(newTextElement, true, false, false);
		}
		else if(elements!=null && styleViews!=null) {
			newTextElement = editor.getPageSet().layoutElements(caret.getValue(), elements, styleViews);
			editor.getSession().renderPage(newTextElement, true, false, false);
			Element paragraph = editor.getPageSet().applyStyleRange(editor.getPageSet().getElementAt(caret.getValue()),
				editor.getPageSet().getElementAt(caret.getValue()).getStart(), editor.getPageSet().getElementAt(caret.getValue()).getEnd()-editor.getPageSet().getElementAt(caret.getValue()).getStart());
			editor.getSession().renderPage(paragraph, true, false, false);
			if(newTextElement.getContents().length > 1) {
				paragraph = editor.getPageSet().applyStyleRange(editor.getPageSet().getElementAt(caret.getValue()+newTextElement.getEnd()-1),
					editor.getPageSet().getElementAt(caret.getValue()+newTextElement.getEnd()-1).getStart(), editor.getPageSet().getElementAt(caret.getValue()+newTextElement.getEnd()-1).getEnd()-editor.getPageSet().getElementAt(caret.getValue()+newTextElement.getEnd()-1).getStart());
				editor.getSession().renderPage(paragraph, true, false, false);
			}
		}
		editor.getSession().getCaret().stopBlinking(true);
		// The caret advances by the number of pasted characters or elements from its step.
		caret.setValueAnimated(caret.getStep()+textLength, true);
		editor.getSession().renderPage(newTextElement, false, true, true);
		editor.getSession().getCaret().startBlinking();
	}
	
	/**
	 * Surrounds a selection with two one-position items. It requires a running caret and non-null
	 * prefix and suffix.
	 */
	public void wrapSelection(final String prefix, final String suffix) {
		if (!caret.isRunning() || prefix == null || suffix == null)
			return;
		
		// Start and end are taken before the selection is collapsed and the range set, so both
		// inserts use the original bounds.
		final int start = caret.getValue();
		final int end = caret.getMaxValue();
		caret.setValue(caret.getValue());
		caret.setRange(start, end);
		editor.getSession().renderPage(null, false, true, true);
		
		// Each marker is an UnsupportedImageElement laid out with a one-position copy of the
		// paragraph at its spot. The one-element arrays are reused for the suffix.
		final CharElement[] element = new CharElement[1];
		element[0] = new UnsupportedImageElement(editor.getApplet(), prefix, editor.getPageSet().getObjectAt(start));
		final ParagraphFormat[] paragraph = new ParagraphFormat[1];
		paragraph[0] = ElementList.copyElement(editor.getPageSet().getElementAt(start), 0, 1);
		final Element prefixElement = editor.getPageSet().layoutElements(start, element, paragraph);
		editor.getSession().renderPage(prefixElement, true, false, false);
		
		// The suffix goes at end + 1, one past the captured end, after the prefix has already been
		// inserted at start.
		element[0] = new UnsupportedImageElement(editor.getApplet(), suffix, editor.getPageSet().getObjectAt(end+1));
		paragraph[0] = ElementList.copyElement(editor.getPageSet().getElementAt(end+1), 0, 1);
		final Element suffixElement = editor.getPageSet().layoutElements(end+1, element, paragraph);
		editor.getSession().renderPage(suffixElement, true, false, false);
		
		editor.getSession().getCaret().stopBlinking(true);
		editor.getSession().renderPage(prefixElement, false, true, true);
		editor.getSession().renderPage(suffixElement, false, true, true);
		editor.getSession().getCaret().startBlinking();
	}
	
	public boolean newDocument(final boolean isTyping) {
		final CustomDialogWrapper confirmDialog = editor.getToolbar().createNewDocumentDialog();
		boolean confirm = true;
		// Confirmation is asked only for a command that is not a load and only while
		// editor.isNewDocumentDialog(). The result tells loadDocument whether to go on.
		if (!isTyping && editor.isNewDocumentDialog())
			confirm = confirmDialog.doDialog();
		
		if (confirm) {
			// Clears the page set, removes anything left beyond position 0, and reapplies the
			// current paragraph style and a fixed font over the single remaining position.
			editor.getPageSet().clear();
			if (editor.getPageSet().getCount() > 1) {
				if (caret.isRunning())
					caret.setValue(0);
				final Element removed = editor.getPageSet().removeRange(0, editor.getPageSet().getCount() - 1);
				editor.getSession().renderPage(removed, true, false, false);
			}
			final Element paragraphElement = editor.getPageSet().applyStyle(editor.getPageSet().getCurrentElement(), 0, 1);
			editor.getSession().renderPage(paragraphElement, true, false, false);
			final Element fontElement = editor.getPageSet().applyRange(0, 1, editor.getPageSet().getFontInfo(),
				new FontStyle("valid", 1, true, true, true, Color.white));
			editor.getSession().renderPage(fontElement, true, false, false);
			if (editor.getSession().isPageShown())
				editor.getSession().getCaret().stopBlinking(true);
			// The caret returns to 0, animated only while the page is shown. caret.reset() then
			// rebuilds it, and the cut, copy and table commands are updated for an empty document.
			caret.setValueAnimated(0, editor.getSession().isPageShown());
			editor.getSession().showPageFocused(fontElement, false);
			caret.reset();
			((TableView)editor.getSession()).updateCutCopyState();
			((TableView)editor.getSession()).updateInsertTableCommands(false);
			System.gc();
		}
		return confirm;
	}
	
	public void deleteFromCaret(final int length) {
		deleteRange(caret.getValue(), length);
	}
	
	/**
	 * Uses the same range guard as the insert paths, then removes the range and resets the caret.
	 */
	public void deleteRange(final int start, final int length) {
		if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		final Element element = editor.getPageSet().removeRange(start, length);
		if (caret.isRunning())
			caret.setValue(caret.getValue());
		
		editor.getSession().renderPage(element, true, false, false);
		editor.getSession().getCaret().stopBlinking(true);
		editor.getSession().renderPage(element, false, true, true);
		caret.reset();
		((TableView)editor.getSession()).requestFocus();
	}
	
	/**
	 * A null font makes insertStyledText use the page set's plain appendString.
	 */
	public void insertTextAt(final int docStyleIndex, final String textToInsert) {
		insertStyledText(docStyleIndex, textToInsert, null);
	}
	
	public void insertStyledText(final int docStyleIndex, final String textToInsert, final FontStyle font) {
		// A null or empty string does nothing. The caret advances by the text length from its
		// step, whatever docStyleIndex was.
		if(textToInsert!=null && !textToInsert.equals("")) {
			Element element = null;
			if (font == null)
				element = editor.getPageSet().appendString(docStyleIndex, textToInsert);
			else
				element = editor.getPageSet().appendStyledText(docStyleIndex, textToInsert, font);
			editor.getSession().renderPage(element, true, false, false);
			editor.getSession().getCaret().stopBlinking(true);
			caret.setValueAnimated(caret.getStep()+textToInsert.length(), true);
			editor.getSession().renderPage(element, false, true, true);
			editor.getSession().getCaret().startBlinking();
		}
	}
	
	/**
	 * The programmatic counterpart of InsertKeyAction. It uses charStyle and paragraphStyle at the
	 * caret step, with none of the newline handling, and blinks only while the page is shown.
	 */
	public void insertChar(final char c) {
		if(caret.isRunning() && !editor.getPageSet().isInRange(caret.getValue(), caret.getValue() + caret.getMaximum()))
			return;
		Element element = null;
		if (caret.isRunning()) {
			element = editor.getPageSet().removeRange(caret.getValue(), caret.getMaximum());
			caret.setValue(caret.getValue());
			editor.getSession().renderPage(element, true, false, false);
		}
		
		element = editor.getPageSet().appendCharAt(caret.getStep(), c, charStyle, paragraphStyle);
		
		editor.getSession().renderPage(element, true, false, false);
		if (editor.getSession().isPageShown())
			editor.getSession().getCaret().stopBlinking(true);
		caret.setValueAnimated(caret.getStep() + 1, true);
		editor.getSession().renderPage(element, false, true, true);
		if (editor.getSession().isPageShown())
			editor.getSession().getCaret().startBlinking();
	}
	
	public String getHtml() {
		// Returns the page set's text serialization of the current document.
		return editor.getPageSet().getText();
	}
	
	public void setCaretPosition(final int index, final boolean animate) {
		// Only positions from getCharCount() up to but not including getLength() are accepted.
		// With 3 and 50, index 2 and index 50 are ignored and 49 is used.
		final int pageInfoIndex = editor.getPageSet().getCharCount();
		final int endIndex = editor.getPageSet().getLength();
		
		if (index < pageInfoIndex || index >= endIndex)
			return;
		
		if (caret.isRunning()) {
			caret.setValue(caret.getValue());
			// A selection is collapsed and the canvas repainted at once before the caret moves.
			editor.getSession().getCanvas().paint(editor.getSession().getCanvas().getGraphics());
		}
		editor.getSession().getCaret().stopBlinking(true);
		caret.setValueAnimated(index, animate);
		editor.getSession().renderPage(null, false, true, true);
		// startBlinking runs only for an animated move, matching the flag passed to setValueAnimated.
		if (animate)
			editor.getSession().getCaret().startBlinking();
	}
	
	//keyboard methods
	public void setKeyListening(final boolean enableListener) {
		// Enabling adds the key listener, makes the session interactive and focuses the selected
		// status component. Any exception is swallowed, so steps done before a failure stay done.
		try {
			if(enableListener) {
				editor.getSession().getCanvas().addKeyListener(keyListener);
				editor.getSession().setInteractive(true);
				editor.getStatus().getSelectedComponent().requestFocus();
			}
			else {
				editor.getSession().getCanvas().removeKeyListener(keyListener);
				editor.getSession().setInteractive(false);
			}
		}
		catch (final Exception e) {
		}
	}
	
}
