/*
 * Builds a Renderer document from an HTML string by walking its tokens and inserting text,
 * paragraph formats, anchors, images, horizontal rules and tables at a running insertion offset.
 * The constructor fixes that offset and, when it lies inside existing content, records whether it
 * sits at a paragraph's start, last character or middle. readHeaderText then copies everything
 * before the BODY start tag into a text buffer, and parseUntilBody consumes the rest up to the
 * BODY end tag. Tags with a non-zero id go through handleTag, which changes shared flags
 * (pendingFlush, canBreak, font fields, list and table state), while flushPendingText builds each
 * new paragraph format and inserts the newline before it. Other tags and comments are attached to
 * the open table or kept as placeholder items.
 */
package com.bratano.html;

import com.beldarex.document.Anchor;
import com.beldarex.document.Element;
import com.beldarex.document.ElementList;
import com.beldarex.document.FontSpec;
import com.beldarex.document.FontStyle;
import com.beldarex.document.FontTable;
import com.beldarex.document.HashPropertyMap;
import com.beldarex.document.HorizontalRule;
import com.beldarex.document.ImageElement;
import com.beldarex.document.ImageElement2;
import com.beldarex.document.ParagraphFormat;
import com.beldarex.document.PropertyMap;
import com.beldarex.document.Renderer;
import com.beldarex.document.ResolvedStyle;
import com.beldarex.document.Table2;
import com.beldarex.document.UnsupportedImageElement;
import com.bratano.config.AppletHost;
import com.bratano.ui.ControlBar;
import com.jw.util.ColorNames;
import com.jw.util.ImageLoader;
import com.jw.util.TextUtils;
import com.jw.util.UrlCodec;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import netscape.security.PrivilegeManager;

public class HtmlRenderer
 
	 {
	protected AppletHost	appContext			= null;
	/**
	 * Raw markup read before the BODY start tag by readHeaderText, returned by getText.
	 */
	private String 				textBuffer 	       	= new String();
	/**
	 * Text after the index reported by TextUtils.bodyEndIndex, set in the constructor and returned
	 * by getRemainder; stays empty when the constructor's check fails.
	 */
	private String 				remainder 	       	= new String();
	private Reader 				reader;
	private HtmlTokenizer		tokenizer;
	private HtmlTag				currentTag 			= null;
	/**
	 * Holds tags pushed by the branch of handleTag that calls parseFont; each closing pops one and
	 * hands it to applyFontAttributes.
	 */
	private Stack 				tagStack 	       	= new Stack();
	/**
	 * Indexed by the size number 0 to 7; parseFont handles out-of-range indexes itself.
	 */
	public static Vector		fontSizes 			= new Vector();
	/**
	 * Set while the block opened by handleTag's monospaced-face branch is active; like
	 * preformatted, it makes each source line its own paragraph in parseUntilBody.
	 */
	private boolean				monospaced         	= false;
	/**
	 * True when the next content must first call flushPendingText to open a paragraph; starts true
	 * so the first content opens one, and the constructor clears it when inserting after offset 0.
	 */
	private boolean				pendingFlush 		= true;
	/**
	 * Insertion offset into the document; each insertion advances it by the number of characters
	 * or items it adds.
	 */
	private int 					position			= 0;
	/**
	 * Set to 1 when flushPendingText steps position back for an insertion that began at a
	 * paragraph start; added to position at the end of parseUntilBody.
	 */
	int							extraOffset 		= 0;
	final static int 				STATE_NONE 		= 0;
	final static int 				STATE_START 		= 1;
	final static int 				STATE_MIDDLE 		= 2;
	final static int 				STATE_END 		= 3;
	/**
	 * Copy of the paragraph format at the insertion point, taken on the first flush of a
	 * mid-paragraph insertion; parseUntilBody applies it after the closing newline.
	 */
	ParagraphFormat			lineBreakElement 	= null;
	/**
	 * Where the insertion offset fell in its paragraph; read and reset by the first
	 * flushPendingText, and also reset by the first text token.
	 */
	int 						breakState 		= STATE_NONE;
	/**
	 * Same value as breakState at construction but never reset, so parseUntilBody can still decide
	 * at the end whether to add a closing newline.
	 */
	int 						breakMode 			= STATE_NONE;
	/**
	 * Directory, with trailing slash and forward slashes, used to resolve relative image sources
	 * when the base is not an http URL.
	 */
	private String			 	baseDirectory;
	/**
	 * From context.getLabel(); when non-null it is prepended to image URLs whose host differs from
	 * the code base host.
	 */
	String 					urlPrefix 			= null;
	private boolean 			baseIsHttp 		= false;
	private URL				httpBaseUrl;
	protected URL				documentBaseUrl 	= null;
	protected URL 				codeBaseUrl 		= null;
	/**
	 * Open list kinds as "ul", "ol" or "al"; the top entry picks the marker type of a new list
	 * item, and an empty stack restores paragraph spacing.
	 */
	protected Stack 			listStack	       	= new Stack();
    private boolean				finished			= true;
	Renderer document;
	ParagraphFormat currentElement;
//
//  Tag processing state flags
//
	int indent 						= 0;
	/**
	 * Raised by 40 only in the branch that also raises indent without touching listStack; lists
	 * change indent alone.
	 */
	int blockIndent 					= 0;
	/**
	 * Offset where the latest paragraph format was set; equality with position means that
	 * paragraph is still empty and can be restyled in place.
	 */
	int anchorPosition 				= 0;
	/**
	 * True from an anchor start tag with href or name until its close or the next
	 * flushPendingText; text is then added through addTextFragment.
	 */
	boolean inAnchor 					= false;
	String anchorHref 				= null;
	String anchorTarget 				= null;
	String anchorName 				= null;
	/**
	 * Position at the anchor start, compared on close to detect an anchor with no content.
	 */
	int anchorStart;
	URL codeBase;
	/**
	 * Latest item of the current anchor; passed to later fragments and images so they join the
	 * same link.
	 */
	Anchor lastNode 					= null;
	boolean inCenter 					= false;
	/**
	 * True when center alignment came from an align attribute, false when it came from an
	 * enclosing centering block; applyAlignment only drops the latter.
	 */
	boolean centered 					= false;
	/**
	 * Whether flushPendingText may insert a newline at a non-zero position; content insertions set
	 * it, and flushes in preformatted or monospaced mode clear it so back-to-back flushes do not
	 * stack newlines.
	 */
	boolean canBreak 					= true;
	/**
	 * Spacing given to new paragraph formats: 0 inside lists, otherwise
	 * appContext.getParagraphSpace().
	 */
	int lineSpacing;
	ControlBar settings 				= null;
	int currentLine;
	int lastLine;
	protected boolean 			preformatted 	= false;
	/**
	 * Makes the next flushPendingText insert a newline even at offset 0; set by empty text at
	 * offset 0 in preformatted or monospaced mode and by a table line at offset 0.
	 */
	boolean pendingBreak			= false;
	boolean resumed 					= false;
	boolean firstLine 					= true;
	/**
	 * Position when a list item started; if unchanged on close, the item got no content and is
	 * given a line.
	 */
	int savedPosition 					= 0;
	HtmlTag listTag;
	HtmlTag styleTag;
	HtmlTag savedAnchor;
	Table2 currentTable				= null;
	Table2.Row currentRow				= null;
	Table2.Cell currentCell			= null;
	boolean inTable					= false;
	/**
	 * Count of table start tags seen while a table is already open; those nested tables with their
	 * rows and cells are kept as placeholder items, not structure.
	 */
	int tableDepth 					= 0;
	/**
	 * When true, tag and comment text between table parts goes to the table or row through
	 * tryAddToTable; cleared by any text, any dispatched tag and while a cell is open.
	 */
	boolean textAllowed 				= true;
	/**
	 * True when the insertion offset was inside an existing table at construction.
	 */
	boolean inExistingTable 				= false;
//
//  Initialize style context
//
	private FontTable						styleContext;
	/**
	 * Style code passed to new paragraph formats and styles; blocks that set another code restore
	 * 15 when they close.
	 */
	private byte 						fontStyle 				= 15;
	private String 						fontFace 				= FontStyle.DEFAULT_NAME;
	private Integer 						fontSize 				= FontStyle.DEFAULT_SIZE;
	private Boolean 						boldStyle 				= FontStyle.DEFAULT_ITALIC;
	private Boolean 						italicStyle 			= FontStyle.DEFAULT_UNDERLINE;
	private Boolean 						underlineStyle 			= FontStyle.DEFAULT_BOLD;
	private Color 						fontColor 				= FontStyle.DEFAULT_COLOR;
	public static String 		 		monospacedFace 			= new String("Monospaced");
	ResolvedStyle							currentStyle;
	ElementList.Alignment							alignment 				= ElementList.Alignment.none;
	ElementList.ListType                           blockType 				= ElementList.ListType.normal;
//
//  Point sizes for the HTML font sizes 0 to 7
//
	public static final int FONT_SIZE_0 = 0;
	public static final int FONT_SIZE_1 = 10;
	public static final int FONT_SIZE_2 = 12;
	public static final int FONT_SIZE_3 = 14;
	public static final int FONT_SIZE_4 = 18;
	public static final int FONT_SIZE_5 = 22;
	public static final int FONT_SIZE_6 = 30;
	public static final int FONT_SIZE_7 = 46;

	static {
		fontSizes.addElement(new Integer(FONT_SIZE_0));
		fontSizes.addElement(new Integer(FONT_SIZE_1));
		fontSizes.addElement(new Integer(FONT_SIZE_2));
		fontSizes.addElement(new Integer(FONT_SIZE_3));
		fontSizes.addElement(new Integer(FONT_SIZE_4));
		fontSizes.addElement(new Integer(FONT_SIZE_5));
		fontSizes.addElement(new Integer(FONT_SIZE_6));
		fontSizes.addElement(new Integer(FONT_SIZE_7));
	}
	

  	/**
  	 * Dispatches currentTag by id. In most branches the first block runs for any non-end tag and
  	 * the second for end tags or whenever isStartTag() is true, so a tag passing both tests gets
  	 * its opening and closing effects in one call. Ids not listed do nothing.
  	 */
  	void handleTag() {
		
    	switch (currentTag.getTagId()) {
    		case 14:
    			if (!currentTag.isEndTag()) {
    				// Remembering the start lets the close detect an item that received no
    				// content.
    				savedPosition = position;
    				listTag = currentTag;
    				pendingFlush = true;
    				canBreak = true;
  					// The marker type comes from the innermost open list; with no open list
  					// blockType keeps its value.
  					if (!listStack.empty()) {
						String top = (String)listStack.peek();
						if (top.equals("ul"))
  							blockType = ElementList.ListType.bullet;
  						else if (top.equals("ol"))
  							blockType = ElementList.ListType.numbered;
  						else if (top.equals("al"))
  							blockType = ElementList.ListType.alphabet;
  						// List items use zero spacing; the closing branch restores paragraph
  						// spacing.
  						lineSpacing = 0;
   					}
 				}
 				if (currentTag.isEndTag() || currentTag.isStartTag()){
 					// An item that added nothing still gets its own line through flushPendingText.
 					if (listTag != null && savedPosition == position) {
 						flushPendingText();
 					}
 					pendingFlush = true;
					lineSpacing = appContext.getParagraphSpace();
    				blockType = ElementList.ListType.normal;
 					listTag = null;
 				}
 				return;
 			case 21:
 				// Switches to the monospaced face and code block type; styleTag is kept so
 				// flushPendingText copies its attributes onto code paragraphs, and the closing
 				// branch restores the default font and normal block type.
 				if (!currentTag.isEndTag()) {
			    	resetFont();
					fontStyle = 15;
    				fontFace = monospacedFace;
    				blockType = ElementList.ListType.code;
    				monospaced = true;
    				styleTag = currentTag;
				}
				if (currentTag.isEndTag() || currentTag.isStartTag()) {
					resetFont();
					pendingFlush = true;
					blockType = ElementList.ListType.normal;
    				fontStyle = 15;
		    		monospaced = false;
    				styleTag = null;
 				}
 				return;
    		case 12:
    			if (!currentTag.isEndTag()) {
					// Each nesting level adds 40 to the indent.
					indent += 40;
					lineSpacing = 0;
					listStack.push("ul");
				}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
    				// On close the block type returns to code or normal according to monospaced,
    				// and paragraph spacing returns only once the outermost list has closed.
    				if (monospaced)
    					blockType = ElementList.ListType.code;
    				else    					blockType = ElementList.ListType.normal;
    				if (!listStack.empty()) {
    					listStack.pop();
    					indent -= 40;
    				}
    				if (listStack.empty())
    					lineSpacing = appContext.getParagraphSpace();
    			}
    			return;
    		case 13:
    			if (!currentTag.isEndTag()) {
					indent += 40;
  					lineSpacing = 0;
  					String type = null;
  					if (currentTag.hasAttribute("type")) {
  						type = currentTag.getAttribute("type");
  					}
  					// A type attribute of "a" in any case pushes "al" for letter markers; anything
  					// else, including no type, pushes "ol".
  					if (type != null && type.equalsIgnoreCase("a")) {
  						listStack.push("al");
  					}else {
						listStack.push("ol");
  					}
				}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				if (monospaced)
    					blockType = ElementList.ListType.code;
    				else    					blockType = ElementList.ListType.normal;
    				if (!listStack.empty()){
   						listStack.pop();
   						indent -= 40;
   						
    				}
   					if (listStack.empty())
   						lineSpacing = appContext.getParagraphSpace();
    			}
    			return;
    		case 20:
    			// Only start tags insert a rule; end tags are ignored.
    			if (!currentTag.isEndTag())
    				addHorizontalRule();
    			return;
    		case 17:
    			if (!currentTag.isEndTag()) {
    				startAnchor();
				}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				if (inAnchor) {
    					// An anchor that enclosed no content but has a non-empty name is given an
    					// icon item through addEmbeddedIcon.
    					if (anchorStart == position && anchorName != null && !anchorName.equals("") ) {
    						addEmbeddedIcon();
    					}
    					lastNode = null;
    					anchorHref = null;
    					anchorName = null;
    					anchorTarget = null;
						inAnchor = false;
    					savedAnchor = null;
    					return;
  					}
  					// Reached only when no anchor is open: the tag is kept as a placeholder item.
  					addTagElement();
    			}
    			return;    				
    		case 15:
    			if (!currentTag.isEndTag()) {
    				// A pending paragraph is opened before the image so the image lands in it.
    				if (pendingFlush) {
	  					pendingFlush = false;
 						flushPendingText();
 						if (preformatted || monospaced)
 							canBreak = false;
   					}
    				loadImage();
    			}
    			return;
    		case 18:
    			if (!currentTag.isEndTag()) {
    				if (pendingFlush) {
	  					flushPendingText();
 					}
    				// A carriage return is added as text inside the current paragraph rather than
    				// opening a new one.
    				addText("\r");
    				if (preformatted || monospaced)
    					canBreak = false;
 				}
    			return;
    		case 1:
    			// Branches for ids 1 to 7 share one pattern: reset the font, set a style code,
    			// open a block with pendingFlush cleared so startBlock's flush is not repeated,
    			// and on close restore code 15, request a paragraph for following content and
    			// rebuild currentStyle.
    			fontStyle = 15;
    			resetFont();
				if (!currentTag.isEndTag()) {
	    			pendingFlush = false;
    				startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
    				pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 2:
    	    	resetFont();
				if (!currentTag.isEndTag()) {
    				// fontStyle is set before startBlock because flushPendingText reads it when
    				// building the new format.
    				fontStyle = 0;
					pendingFlush = false;
     				startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
    				fontStyle = 15;
   					pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 3:
    	    	resetFont();
				if (!currentTag.isEndTag()) {
   					fontStyle = 1;
					pendingFlush = false;
    	 			startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
    				fontStyle = 15;
   					pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 4:
    	    	resetFont();
				if (!currentTag.isEndTag()) {
   					fontStyle = 2;
					pendingFlush = false;
     				startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
    				fontStyle = 15;
    				pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 5:
    	    	resetFont();
				if (!currentTag.isEndTag()) {
   					fontStyle = 3;
					pendingFlush = false;
     				startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				fontStyle = 15;
   					pendingFlush = true;
     				createStyle();
    			}
    			return;
    		case 6:
    	    	resetFont();
				if (!currentTag.isEndTag()) {
   					fontStyle = 4;
					pendingFlush = false;
    	 			startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				fontStyle = 15;
   					pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 7:
    	    	resetFont();
				if (!currentTag.isEndTag()){
   					fontStyle = 5;
      				pendingFlush = false;
      				startBlock();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				fontStyle = 15;
   					pendingFlush = true;
    				createStyle();
    			}
    			return;
    		case 9:
				if (!currentTag.isEndTag()){
   					// The flag set here is read by the next ResolvedStyle built in addText,
   					// addTextFragment or flushPendingText, and the close puts back the FontStyle
   					// value held in the field initializer.
   					boldStyle = Boolean.TRUE;
      			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				boldStyle = FontStyle.DEFAULT_ITALIC;
    			}
    			return;
    		case 10:
				if (!currentTag.isEndTag()){
   					italicStyle = Boolean.TRUE;
      			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				italicStyle = FontStyle.DEFAULT_UNDERLINE;
    			}
    			return;
    		case 11:
				if (!currentTag.isEndTag()){
   					underlineStyle = Boolean.TRUE;
      			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				underlineStyle = FontStyle.DEFAULT_BOLD;
    			}
    			return;
    		case 19:
				if (!currentTag.isEndTag()){
					// Entering a centering block restyles the empty current paragraph as centered
					// or opens a new one; leaving it settles the alignment through applyAlignment.
					inCenter = true;
					markBlockStart();
      			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				inCenter = false;
    				applyAlignment();
    			}
    			return;
   		case 8:
    			if (!currentTag.isEndTag())	{
    				// The tag is pushed so its close knows which attributes it set; parseFont
    				// applies face, size and color at once.
    				tagStack.push(currentTag);
    				parseFont();
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()) {
  					if (!tagStack.empty()) {
  						applyFontAttributes((HtmlTag)tagStack.pop());
    				}
    			}
    			return;
   		case 16:
    			if (!currentTag.isEndTag()) {
    				// Adds 40 to both indent and blockIndent; the close subtracts only while
    				// indent is positive, so an extra close cannot make indent negative.
    				indent += 40;
    				blockIndent += 40;
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				if (indent > 0) {
    					indent -= 40;
    					blockIndent -= 40;
    				}
    			}
    			return;
   		case 22:
    			// When appContext.isDirty() is false every table tag is kept as a placeholder.
    			// Otherwise the first start builds a Table2, a start seen while one is open only
    			// raises tableDepth and stays a placeholder, and its close lowers it again.
    			if (!appContext.isDirty()) {
    				addTagElement();
    				return;
    			}else if (!currentTag.isEndTag()) {
    				if (currentTable == null) {
    					pendingFlush = true;
    					startTable();
    				}else {
    					tableDepth++;
    					addTagElement();
    				}
    			}if (currentTag.isEndTag() || currentTag.isStartTag()){
    				if (tableDepth > 0) {
    					tableDepth--;
    					addTagElement();
    					return;
    				}
   					// A table closed with no rows is given a paragraph through flushPendingText
   					// before the table state is cleared.
   					if (currentTable != null && currentTable.getRowCount() == 0) {
   							flushPendingText();
   					}
    				pendingFlush = true;
    				currentTable = null;
    				currentRow = null;
    				currentCell = null;
    				inTable = false;
     				canBreak = true;
     				textAllowed = true;
    			}
    			return;
   		case 23:
    			// Rows follow the same rules: placeholders when not dirty or nested, otherwise a
    			// new row; closing a row with no cells still flushes a line.
    			if (!appContext.isDirty()) {
    				addTagElement();
    				return;
    			}else if (!currentTag.isEndTag()) {
    				if (tableDepth > 0) {
    					addTagElement();
    				}else {
    					pendingFlush = true;
    					startTableRow();
    				}
    			}
    			if (currentTag.isEndTag() || currentTag.isStartTag()){
    				if (tableDepth > 0) {
    					addTagElement();
    					return;
    				}
   					if (currentRow != null && currentRow.cellCount() == 0) {
   						flushPendingText();
   					}
    				currentRow = null;
    				currentCell = null;
    				pendingFlush = true;
    				textAllowed = true;
    			}
    			return;
  		case 24:
    			// Cell kind 0 for this id and 1 for the next, stored on the cell through setTag.
    			startTableCell(0);
    			return;
  		case 25:
    			startTableCell(1);
    			return;
    		default:
    			break;

    	}
    }

	/**
	 * Shared handler for both cell ids. Closing clears currentCell and sets textAllowed, so
	 * following markup is again eligible for tryAddToTable; a cell that got no lines is given one
	 * first.
	 */
	void startTableCell(int tag) {
		if (!appContext.isDirty()) {
			addTagElement();
			return;
		}else if (!currentTag.isEndTag()) {
			if (tableDepth > 0) {
				addTagElement();
			}else {
				pendingFlush = true;
				startCell(tag);
			}
		}if (currentTag.isEndTag() || currentTag.isStartTag()){
			if (tableDepth > 0) {
				addTagElement();
				return;
			}
			if (currentCell != null && currentCell.lineCount() == 0) {
				flushPendingText();
			}
			currentCell = null;
			pendingFlush = true;
			textAllowed = true;
		}
	}
	
	/**
	 * Opens a kind-0 cell, creating the row and, through startTableRow, the table if needed, for
	 * content arriving in a table with no open cell.
	 */
	void ensureCell() {
		startCell(0);
	}

	/**
	 * Consumes tokens until the BODY end tag or end of input, then adds any closing newline and
	 * settles position. Returns true only when the BODY end tag was seen. finished is set on both
	 * normal and exceptional exit, and exceptions are rethrown.
	 */
	public boolean parseUntilBody() throws Exception{
		
		int tokenType;
		int current;
		String rawText;
		
		try{
			boolean bodyExists = false;
			tokens:
			while ((tokenType = tokenizer.nextToken()) != -1) {
				tokenType = tokenizer.getTokenType();
				// In preformatted or monospaced mode each change of source line requests a new
				// paragraph, except on the first line in preformatted mode; lastLine then advances
				// in flushPendingText.
				if (preformatted || monospaced) {
					currentLine = tokenizer.getLine();
					if (currentLine != lastLine && !(preformatted && firstLine)) {
						pendingFlush = true;
					}
					if (firstLine) {
						lastLine = currentLine;
						firstLine = false;
					}
				}
    			switch (tokenType) {
    				case -2:   			     		
 			    		rawText = tokenizer.getText().toString();
    			    	// Entities are decoded and non-breaking spaces become ordinary spaces
    			    	// before insertion.
    			    	rawText = HtmlTokenizer.decodeEntities(rawText);
    			    	rawText = rawText.replace('\u00A0', ' ');
     					// Empty text on the same source line in those modes is dropped, so it
     					// neither opens a paragraph nor clears textAllowed.
     					if (rawText.length() == 0 && lastLine == currentLine && (preformatted || monospaced)) 
    						break;
    					textAllowed = false;
  						// A token whose raw text is exactly one space does not trigger the pending
  						// flush.
  						if (pendingFlush && !tokenizer.getText().toString().equals(" ")) {
   							pendingFlush = false;
  							flushPendingText();
  						}
						// After the first text the insertion-point split no longer applies to
						// later flushes.
						breakState = STATE_NONE;
						if (rawText.length() != 0) {
							if (!inAnchor) {
								addText(rawText);
							}
							else {
								addTextFragment(rawText);
							}
						} else if (position == 0 && (preformatted || monospaced)) {
							// Empty text at offset 0 in line-preserving mode leaves a request for
							// a leading newline.
							pendingBreak = true;
						}
						break;
    				case -3:
 						currentTag = new HtmlTag();
    					HtmlTokenizer.parseTagBody(tokenizer.getText(), currentTag);
   					    // Only the BODY end tag stops the loop; the labelled break leaves both the
   					    // switch and the while.
   					    if (currentTag.getTagName().equalsIgnoreCase("BODY") && currentTag.isEndTag())
   					    {
  					    	bodyExists =  true;
    						break tokens;
    					}
    					// Tags with id 0 are not dispatched; they go to the open table if
    					// tryAddToTable accepts them, otherwise they become placeholder items
    					// holding the tag text.
    					if (currentTag.getTagId() != 0) {
    						textAllowed = false;
    						int state = STATE_NONE;
    						handleTag();
   						} else {
    						if (!tryAddToTable(currentTag.toString())) {
    							addTagElement();
    						}
    					}
    					break;
    				case -4:
    					// Comments are rebuilt with their delimiters and handled like id-0 tags.
    					String comment = new String("<!--"+tokenizer.getText().toString()+"-->");
    					if (!tryAddToTable(comment)) {
    						addRawText(comment);
    					}
    					break;
    				default:
    					break;
    			}
			}
			// current is the last document index, so current > position means content exists after
			// the insertion point.
			current = document.getCount()-1;
			// A closing newline is added when insertion began at offset 0 or mid-paragraph and
			// either content follows with a paragraph pending, or the document holds a single item
			// with a pending break; an open cell with no lines always gets one.
			if (((breakMode == STATE_NONE || breakMode == STATE_MIDDLE) && ((current > position && pendingFlush) || (position == 0 && current == 0 && pendingFlush && pendingBreak))) ||
				(currentCell != null && currentCell.lineCount() == 0)) {
    			document.hasStyle(position, "\n", currentStyle);
    			position++;
	    		// The new line is registered with the cell when inserting into an existing table
	    		// or when the cell is still empty.
	    		if ((inExistingTable && currentCell != null) || (currentCell != null && currentCell.lineCount() == 0))
	    			currentCell.insertLine(document.getElementAt(position));
   		    	// For a mid-paragraph insertion the text after the new line gets the format copied
   		    	// in flushPendingText.
   		    	if (lineBreakElement != null)
					document.setElement(position, lineBreakElement);
    		}
    		if (resumed) {
    			document.clear();
    		}
			Table2 table = document.getPart(position-1);
			// If the part just before position is a table not ending in a newline, one is inserted
			// after it and given the document's current element.
			if (table != null && document.getCharAt(table.getEnd()-1) != '\n') {
				document.hasStyle(position, "\n", currentStyle);
   				position++;
   				document.setElement(position, document.getCurrentElement());
			}
    		// position is then offset by document.getPosition() and by extraOffset, which adds
    		// back the step taken for a paragraph-start insertion.
    		position += document.getPosition();
    		position += extraOffset;
			finished = true;
			return bodyExists;
		}catch(Exception e){
			finished = true;
		    throw e;
		}
	}
	
	/**
	 * Rebuilds currentStyle from the present font fields; newlines inserted later by hasStyle read
	 * it.
	 */
	void createStyle() {
		currentStyle = new ResolvedStyle(styleContext, fontStyle, fontFace, fontSize, boldStyle, italicStyle, underlineStyle, fontColor);
	}

    public String getRemainder(){
    	return remainder;
    }
	

	/**
	 * Inserts anchor text with the anchor's href, target and name, passing Boolean.TRUE in the
	 * slot addText fills from underlineStyle. The first fragment (lastNode null) receives
	 * savedAnchor's attributes, and each fragment becomes lastNode for the next. Example: "ab"
	 * then "c" at 10 move position to 12 then 13, lastNode being the item at 11 then 12.
	 */
	void addTextFragment(String text) {
		ResolvedStyle style = new ResolvedStyle(styleContext, fontStyle, fontFace, fontSize, boldStyle, italicStyle, Boolean.TRUE, fontColor);
		document.setDocumentParts(text, anchorHref, anchorTarget, anchorName, style, position, lastNode);
		if (savedAnchor != null && lastNode == null)
			((Anchor)document.getItemAt(position)).getAttributes().putAll(savedAnchor.getFilteredAttributes()); 
		position += text.length();
		lastNode = (Anchor)document.getItemAt(position-1);
		canBreak = true;
	}
	
    /**
     * Keeps markup that is not laid out as one UnsupportedImageElement holding the tag text and
     * the object at position, taking one position. A pending paragraph is opened first. If a step
     * throws, the exception is swallowed and position is not advanced.
     */
    void addTagElement() {
    	Object object;
     	if (pendingFlush) {
      		pendingFlush = false;
       		flushPendingText();
      		if (preformatted || monospaced)
      			canBreak = false;
    	}
    	try {
    		object = document.getObjectAt(position);
    		UnsupportedImageElement element = new UnsupportedImageElement(appContext.getApplet(), currentTag.toString(), object);
   			document.setItem(position, element);
  			position++;
    	}catch(Exception e){
    	}
    }
    
	/**
	 * An empty current paragraph gets its format replaced by a centered one; otherwise a new
	 * paragraph is opened with blockType forced to normal for that flush only, and canBreak is
	 * cleared so the next flush adds no further newline.
	 */
	void markBlockStart() {
		if (anchorPosition == position) {
			currentElement = ElementList.createStyledElement(blockType, fontStyle, ElementList.Alignment.center, indent, 0, blockIndent, 0, 0, anchorPosition, 0);
  			document.setElement(anchorPosition,  currentElement);
  		}else if (anchorPosition < position) {
  			ElementList.ListType savedType = blockType;
  			blockType = ElementList.ListType.normal;
 			flushPendingText();
			blockType = savedType;
   			canBreak = false;
		}
	}
	
    /**
     * Each attribute the closing tag had set (face, size, color) is put back to its FontStyle
     * default, not to an enclosing tag's value.
     */
    void applyFontAttributes(HtmlTag tag) {
    	if (tag.hasAttribute("face"))
    		fontFace = FontStyle.DEFAULT_NAME;
    	if (tag.hasAttribute("size"))
    		fontSize = FontStyle.DEFAULT_SIZE;
    	if (tag.hasAttribute("color"))
    		fontColor = FontStyle.DEFAULT_COLOR;
    }
    
    /**
     * True for ids 1 to 7, those of handleTag's block branches; flushPendingText copies such a
     * tag's attributes onto the new paragraph.
     */
    boolean isHeadingLevel(int id) {
    	if (id != 1 && id != 2 && id != 3 && id != 4 && id != 5 && id != 6 && id != 7) 
    		return false;
    	return true;
    }
    
    /**
     * Attaches markup found in a table but outside any cell. Before any row it goes to the last
     * row as a prefix, or to the table if that throws; inside a row it goes to the last cell as
     * extra text, or to the row as a suffix if that throws. Returns false, leaving the caller to
     * insert it, outside a table, with a cell open, or when textAllowed is false.
     */
    boolean tryAddToTable(String text) {
    	if (textAllowed && inTable && currentCell == null)  {
    		if (currentRow == null) {
    			try {
    				currentTable.getLastRow().appendPrefix(text);
    			}catch(Exception e){
    				currentTable.addTableText(text);
    			}
    		}else{
      			try {
     				currentRow.getLastCell().appendExtraText(text);
     			}catch(Exception e){
    				currentRow.appendSuffix(text);
     			}
    		}
    		return true;
    	}
    	return false;
    }
   
	public boolean getFinished() {
		return finished;
	}

	/**
	 * Copies raw source up to and including the BODY start tag into textBuffer, adding "\r\n"
	 * whenever the tokenizer's line number changes. Returns true at the BODY start tag and false
	 * if input ends first; the tokenizer is left positioned for parseUntilBody. finished stays
	 * false unless an exception occurs.
	 */
	public boolean readHeaderText() throws Exception{
		
		int tokenType;
		boolean bodyExists = false;
		
		
		try	{
			lastLine = tokenizer.getLine();
			textBuffer = "";
			finished = false;
			while ((tokenType = tokenizer.nextToken()) != -1) {
				tokenType = tokenizer.getTokenType();
				if ((currentLine = tokenizer.getLine()) != lastLine) {
					textBuffer += "\r\n";
					lastLine = currentLine;
				}
	    		switch (tokenType){
  					case -2:
			    		textBuffer += tokenizer.getText().toString();
  						break;
		    		case -3:
						textBuffer += "<"+tokenizer.getText().toString()+">";
						currentTag = new HtmlTag();
  					    HtmlTokenizer.parseTagBody(tokenizer.getText(), currentTag);
						if (currentTag.getTagName().equalsIgnoreCase("BODY") && !currentTag.isEndTag())
							return true;
    					break;
					case -4:
						textBuffer += "<!--"+tokenizer.getText().toString()+"-->";
    					break;
				}
  			}
  			return bodyExists;
		}catch(Exception e){
			finished = true;
		    throw e;
		}
    }

	public int getPosition() {
		return position;
	}

	/**
	 * Closes the reader only after parsing has finished and the reader reports ready; an
	 * IOException is ignored. finished is set either way.
	 */
	public void close() {
		try {
			if (finished && reader.ready()) {
				reader.close();
			}
		}catch (IOException e){
		}
		finished = true;
	}

	/**
	 * Opens any pending paragraph first so the anchor starts in it. An anchor with neither href
	 * nor name becomes a placeholder item; otherwise href is URL-decoded, falling back to the raw
	 * attribute if decoding throws.
	 */
	void startAnchor() {
		anchorStart = position;
		if (pendingFlush) {
			pendingFlush = false;
    		flushPendingText();
   		}
   		if (!currentTag.hasAttribute("href") && !currentTag.hasAttribute("name")) {
   			addTagElement();
		}else {
			try {
				anchorHref = UrlCodec.decode(currentTag.getAttribute("href"));
	    	}catch(Exception e){
	   			anchorHref = currentTag.getAttribute("href");
	    	}
	    	anchorTarget = currentTag.getAttribute("target");
	    	anchorName = currentTag.getAttribute("name");
    		inAnchor = true;
    		savedAnchor = currentTag;
    	}
	}

	void addHorizontalRule() {
		Element element;
     	if (pendingFlush)
  			flushPendingText();
  		// Inserts a rule through document.setStyleAt using a freshly built style, then copies the
  		// tag's attributes onto the rule item.
  		currentStyle = new ResolvedStyle(styleContext, fontStyle, fontFace, fontSize, boldStyle, italicStyle, underlineStyle, fontColor);
		element = document.setStyleAt(position, currentStyle);
		int offset = 0;
		// When the returned element ends at 2 the rule item sits one past position. Example:
		// position 5 and getEnd() 2 read the rule at 6 and move position to 7.
		if (element.getEnd() == 2) {
			offset = 1;
		}
 		HorizontalRule rule = (HorizontalRule)document.getItemAt(position+offset);
  		rule.putAll(currentTag.getFilteredAttributes());
		position += element.getEnd();
   		canBreak = true;
	}
   
	/**
	 * Resolves src to a URL, loads and optionally scales the image, waits for it, and inserts one
	 * image item at position. Unset or unparseable width, height and border keep 0, 0 and -1. An
	 * image that fails to load is replaced by a placeholder icon marked not visible.
	 */
	void loadImage() {
       Image image = null;
       int  width = 0;
       int  height = 0;
       int border = -1;
       String alt = null;
       
       // If the PrivilegeManager class or call fails, appContext is switched off so later images
       // skip the attempt.
       if (appContext.isEnabled()) {
         	try {
         		Class.forName ("netscape.security.PrivilegeManager");
         		PrivilegeManager.enablePrivilege("UniversalConnect");
         	} catch (ClassNotFoundException e) {
    			appContext.setEnabled(false);
         	} catch (Exception e) {
    			appContext.setEnabled(false);
         	} 
		}
   		try {
   			if (currentTag.hasAttribute("width")) {
    			width = currentTag.getIntAttribute("width");
   			}
    	} catch (Exception e) {
		}
   		try {
   			if (currentTag.hasAttribute("height")) {
    			height = currentTag.getIntAttribute("height");
   			}
    	} catch (Exception e) {
		}
   		try {
   			if (currentTag.hasAttribute("border")) {
    			border = currentTag.getIntAttribute("border");
   			}
    	} catch (Exception e) {
		}
   		if (currentTag.hasAttribute("alt")) {
    			alt = currentTag.getAttribute("alt");
   		}
   		
		if (currentTag.hasAttribute("src")) {
    		String text = null;
   			try {
   				text = UrlCodec.decode(currentTag.getAttribute("src"));
   			}catch(Exception e){
   				text = currentTag.getAttribute("src");
   			}
  	  		URL url = null;
  	  		URL imageUrl = null;
  	  		boolean absolute = false;
   		    		
	    	try{
	    		// A source whose first four characters are "http" in any case is absolute; with
	    		// urlPrefix set and a host other than the code base host, the fetch URL is the
	    		// prefix plus the source while url keeps the source.
	    		if (text.length() > 4 && text.substring(0,4).toLowerCase().startsWith("http")) {
			    	url = new URL(text);
			    	String auxText = text;
					if (urlPrefix != null) {
		  		   		if (!codeBase.getHost().equalsIgnoreCase(url.getHost()))
							auxText = urlPrefix+text;
	   	  		   	}
			    	imageUrl = new URL(auxText);
			    	absolute = true;
			    }
			    // Relative sources resolve against documentBaseUrl, then codeBaseUrl, then
			    // httpBaseUrl for an http base, and otherwise against baseDirectory as a file URL.
			    if (!absolute) {
				    if (baseIsHttp) {
						if (this.documentBaseUrl == null && this.codeBaseUrl == null) 
							url = new URL(httpBaseUrl,text);
						else if (this.documentBaseUrl != null)
							url = new URL(this.documentBaseUrl,text);
						else
							url = new URL(this.codeBaseUrl,text);
	    		    	String auxText = url.toString();
						if (urlPrefix != null && !codeBase.getHost().equalsIgnoreCase(url.getHost()))
							auxText = urlPrefix+auxText;
					    imageUrl = new URL(auxText);
				   	}else {
				   		url = new URL(new URL("file", "", baseDirectory), text);
				   		imageUrl = url;
			   		}
			    }
			    if (url != null) {
		   			image = Toolkit.getDefaultToolkit().getImage(imageUrl);
		   			// When only one dimension is given the other is read from the image; getWidth
		   			// and getHeight return -1 while unknown, and getScaledInstance keeps the
		   			// aspect ratio for a negative size. Example: width 200 with no height scales
		   			// to 200 by -1 if the height is not yet known.
		   			if ((width > 0 || height > 0) && image != null) {
		   				int scaledWidth = width;
		   				int scaledHeight = height;
		   				if (width <= 0) {
		   					scaledWidth = image.getWidth(null);
		   				}else if (height <= 0){
		   					scaledHeight = image.getHeight(null);
		   				}
		   				Image scaledImage = image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_DEFAULT);
		   				image = scaledImage;
		   			}
		   			MediaTracker mediaTracker = new MediaTracker(appContext.getApplet());
		   			mediaTracker.addImage(image, 0);
		   			// waitForAll blocks until loading completes or fails, so the size check below
		   			// sees the final state.
		   			mediaTracker.waitForAll();
		   		}
		    }catch(Exception e){
		    	// A failure before url is set abandons the image with nothing inserted; after that
		    	// the placeholder path below still runs.
		    	if (url == null)
		    		return;
		    }
	    	try {
	    		boolean visible = true;
		   		if (image == null || image.getWidth(null) < 0) {
		   			image = ImageLoader.loadImageWithBorder(appContext.getApplet(), "icons/unknownimage.gif", width, height);
		   			visible = false;
		   		}
	   			// Outside an anchor the document builds the item; inside one an ImageElement2 is
	   			// linked to the anchor's href, target and lastNode and becomes lastNode, taking
	   			// savedAnchor's attributes when it is the anchor's first item.
	   			if (!inAnchor) {
	   				ImageElement element = document.createImageElement(position, image, url, text, width, height, alt, border);
	   				element.setVisible(visible);
			   		element.putAll(currentTag.getFilteredAttributes());
	   		   		canBreak = true;
	   			}else {
	   				Object object = document.getObjectAt(position);
	   				ImageElement2 element = new ImageElement2(image, object, url, text, width, height, border, alt,anchorHref, anchorTarget, lastNode, null);
	   				element.setName(anchorName);
	   				element.setVisible(visible);
    				if (savedAnchor != null && lastNode == null)
    					element.getAttributes().putAll(savedAnchor.getFilteredAttributes());
			   		element.putAll(currentTag.getFilteredAttributes());
					lastNode = element;
	   				document.setItem(position, element);
	  		   		canBreak = true;
	   			}
	   		   	// Each inserted image takes exactly one position.
	   		   	position++;
	    	}catch(Exception e){
	    	}
		}
	}
	
	/**
	 * Ends a centering block: a center alignment at position that did not come from an align
	 * attribute is dropped, then an empty paragraph is restyled in place with the current
	 * alignment, or a non-empty one is followed by a new normal-type paragraph.
	 */
	void applyAlignment() {
		if (document.getAlignmentAt(position) == ElementList.Alignment.center && !centered) 
			alignment = ElementList.Alignment.none;
		if (anchorPosition == position) {
			currentElement = ElementList.createStyledElement(blockType, fontStyle, alignment, indent, 0, blockIndent, 0, 0, anchorPosition, 0);
  			document.setElement(anchorPosition,  currentElement);
  		}else if (anchorPosition < position) {
  			ElementList.ListType savedType = blockType;
  			blockType = ElementList.ListType.normal;
 			flushPendingText();
			blockType = savedType;
   			canBreak = false;
		}
	}
	
	/**
	 * Opens a paragraph at position: picks spacing and alignment, inserts a newline when allowed,
	 * ends any anchor, handles the split of an existing paragraph on the first flush, and installs
	 * a fresh format built from the block fields.
	 */
	void flushPendingText() {
		String align = new String("left");

		// Paragraph spacing is restored except for list items, which keep the zero spacing set
		// when the item started.
		if (!(blockType == ElementList.ListType.bullet || blockType == ElementList.ListType.numbered || blockType == ElementList.ListType.alphabet)){
			lineSpacing = appContext.getParagraphSpace();
		}
		// An align attribute on the current tag wins: left, center or right, anything else none;
		// center also sets centered.
		if (currentTag != null && currentTag.hasAttribute("align")) {
	 		align = currentTag.getAttribute("align");
	 		if (align.equalsIgnoreCase("left"))
    	 		alignment = ElementList.Alignment.left;
   	 		else if (align.equalsIgnoreCase("center")) {
    	 		alignment = ElementList.Alignment.center;
    	 		centered = true;
      	 	}else if (align.equalsIgnoreCase("right"))
    	 		alignment = ElementList.Alignment.right;
    	 	else
    	 		alignment = ElementList.Alignment.none;
  		} else if (currentTag != null) {
  			// Without an align attribute an enclosing centering block centers the paragraph
  			// outside tables; otherwise alignment is cleared, except that a tag with id 19 leaves
  			// it unchanged.
  			if (inCenter && !inTable) {
   				alignment = ElementList.Alignment.center;
  				centered = false;
  			}else if (currentTag.getTagId() != 19)
   				alignment = ElementList.Alignment.none;
   		} else if (currentTag == null) {
  			if (inCenter && !inTable) {
   				alignment = ElementList.Alignment.center;
  				centered = false;
   			}else
   				alignment = ElementList.Alignment.none;
  		}
   		// The newline is skipped at offset 0 unless pendingBreak is set, and skipped whenever
   		// canBreak is false.
   		if ((position > 0 && canBreak) || pendingBreak) {
    		document.hasStyle(position, "\n", currentStyle);
   			position++;
   			pendingBreak = false;
  		}
		// Anchor state is cleared, so an anchor never continues into the next paragraph.
		savedAnchor = null;
 		anchorHref = null;
		anchorName = null;
		anchorTarget = null;
		inAnchor = false;
		lastNode = null;
		int offset = 0;
   		// First flush of an insertion at a paragraph start: position steps back by one and
   		// extraOffset records the 1 to add back at the end; inside an existing table the cell line
   		// is taken one further on.
   		if (breakState == STATE_START) {
    		position--;
    		extraOffset = 1;
    		breakState = STATE_NONE;
    		if (inExistingTable)
    			offset = 1;
   		}else if (breakState == STATE_MIDDLE) {
    		// First flush of a mid-paragraph insertion: the format at position is copied so
    		// parseUntilBody can reapply it after the inserted content.
    		lineBreakElement = ElementList.copyElement(document.getElementAt(position), 0, 1);
    		breakState = STATE_NONE;
   		}
    	currentElement = ElementList.createStyledElement(blockType, fontStyle, alignment, indent, 0, blockIndent, 0, lineSpacing, position, 0);
 	 	if (currentTag != null && isHeadingLevel(currentTag.getTagId()))
	  		((PropertyMap)currentElement).putAll(currentTag.getFilteredAttributes());
	  	if (listTag != null && lineSpacing == 0)
	  		currentElement.getAttributes().putAll(listTag.getFilteredAttributes());
 	 	if (styleTag != null && blockType == ElementList.ListType.code) 
 	 		currentElement.getProperties().putAll(styleTag.getFilteredAttributes());
		// Old properties at position are cleared before the new format replaces it.
		HashPropertyMap.clear((PropertyMap)document.getElementAt(position));
		document.setElement(position,  currentElement);
 		currentStyle = new ResolvedStyle(styleContext, fontStyle, fontFace, fontSize, boldStyle, italicStyle, underlineStyle, fontColor);
		// Marks this paragraph's start so markBlockStart and applyAlignment can tell whether
		// anything was added since.
		anchorPosition = position;
    	canBreak = true;
    	lastLine = currentLine;
   		// Inside a table the paragraph becomes a line of the open cell, creating one if needed; at
   		// offset 0 a leading newline is requested for the next flush.
   		if (inTable) {
   			if (currentCell == null)
   				ensureCell();
   			currentCell.insertLine(document.getElementAt(position+offset));
   			if (position == 0) 
   				pendingBreak = true;
   		}
	}

	/**
	 * Resets face, size, the three Boolean flags and color to the FontStyle values; fontStyle is
	 * left to the caller.
	 */
	void resetFont() {
    	fontFace = FontStyle.DEFAULT_NAME;
    	fontSize = FontStyle.DEFAULT_SIZE;
    	boldStyle = FontStyle.DEFAULT_ITALIC;
    	italicStyle = FontStyle.DEFAULT_UNDERLINE;
    	underlineStyle = FontStyle.DEFAULT_BOLD;
    	fontColor = FontStyle.DEFAULT_COLOR;	
	}

	
	/**
	 * Starts a row in the open table, creating the table if none is open; a previous cell with no
	 * lines is given one first. Attributes are copied only when the current tag has id 23, the id
	 * whose handleTag branch calls this method.
	 */
	void startTableRow() {
		textAllowed = true;
   		if (currentCell != null && currentCell.lineCount() == 0) {
   			flushPendingText();
   		}
   		currentCell = null;
		if (currentTable == null) {
			startTable();
		}
		currentRow = currentTable.addRow();
 		if (currentTag != null && currentTag.getTagId() == 23) {
			currentRow.putAll(currentTag.getFilteredAttributes());
		}
	}
	
	/**
	 * Creates a Table2 from the tag's width, border, cellpadding and cellspacing and registers it
	 * as a document part. A width that fails parseSizeValue is dropped, leaving it null.
	 */
	void startTable() {
		textAllowed = true;
		String width = null;
		try {
			if (currentTag.hasAttribute("width"))
				try {
					width = parseSizeValue(currentTag.getAttribute("width"));
				}catch(Exception e){
				}
		}catch(Exception e){
		}
		FontSpec attributes = new FontSpec(width, currentTag.getAttribute("border"), 0, 0, null, null, currentTag.getAttribute("cellpadding"), currentTag.getAttribute("cellspacing"), null, null, null);
		currentTable  = new Table2(document, attributes);
 		if (currentTag != null && currentTag.getTagId() == 22)
 			currentTable.putAll(currentTag.getFilteredAttributes());
		document.addPart(currentTable);
		inTable = true;
	}

	/**
	 * Applies face, size and color from currentTag; size is an index into fontSizes starting from
	 * 3.
	 */
	void parseFont() {
		if (currentTag.hasAttribute("face"))
			fontFace = currentTag.getAttribute("face");
		if (currentTag.hasAttribute("size")) {
			int size = 3;
			try {
				size = currentTag.getIntAttribute("size");
				// Negative numbers are taken relative to 3: "-2" gives index 1, which is 10
				// points.
				if (size < 0)
					size += 3;
			}catch(Exception e){
				// relative sizes such as "+1" or "-2" are taken from the default size 3
				String value = currentTag.getAttribute("size");
				if (value.length() == 1)
					size = 3;
				// Example: "+2" gives index 5, which is 22 points.
				if (value.startsWith("+"))
					size = 3 + Integer.parseInt(value.substring(1, 2));
				else if (value.startsWith("-"))
					size = 3 - Integer.parseInt(value.substring(1, 2));
			}
			try {
				fontSize = (Integer)fontSizes.elementAt(size);
			}catch(ArrayIndexOutOfBoundsException e){
				// Indexes past 7 use 46 and any other bad index 10: 9 gives 46, while "-5" gives
				// -2 and so 10.
				if (size > 7)
					fontSize = new Integer(46);
				else
					fontSize = new Integer(10);
			}
		}
		if (currentTag.hasAttribute("color")) {
			fontColor = ColorNames.parseColor(currentTag.getAttribute("color"));
			// A null result from ColorNames.parseColor falls back to the default color.
			if (fontColor == null)
				fontColor = FontStyle.DEFAULT_COLOR;
		}
	}
	
	/**
	 * Opens a cell of the given kind in the current row, starting a row first if none is open.
	 * textAllowed is cleared so content goes into the cell instead of tryAddToTable. Width and
	 * height failing parseSizeValue stay null; a bgcolor that parses becomes the background.
	 */
	void startCell(int tag) {
		if (currentRow == null) {
			startTableRow();
		}
		textAllowed = false;
   		if (currentCell != null && currentCell.lineCount() == 0) {
   			flushPendingText();
   		}
		canBreak = true;
 		String width = null;
		String height = null;
		Color backgroundColor = null;
		try {
			if (currentTag.hasAttribute("width"))
				try {
					width = parseSizeValue(currentTag.getAttribute("width"));
				}catch(Exception e){
				}
			if (currentTag.hasAttribute("height"))
				try {
					height = parseSizeValue(currentTag.getAttribute("height"));
				}catch(Exception e){
				}
			if (currentTag.hasAttribute("bgcolor"))
				backgroundColor = ColorNames.parseColor(currentTag.getAttribute("bgcolor"));
		}catch(Exception e){
		}
		// addNewCell takes height before width.
		currentCell = currentRow.addNewCell(height, width);
		currentCell.setTag(tag);
		if (currentTag != null && (currentTag.getTagId() == 24 || currentTag.getTagId() == 25)) {
 			currentCell.putAll(currentTag.getFilteredAttributes());
		}
		if (backgroundColor != null) {
			currentCell.setBackground(backgroundColor);
		}
	}

	/**
	 * Inserts plain text with a style built from the current font fields and advances position by
	 * its length.
	 */
	void addText(String text) {
		currentStyle = new ResolvedStyle(styleContext, fontStyle, fontFace, fontSize, boldStyle, italicStyle, underlineStyle, fontColor);
		document.hasStyle(position, text, currentStyle);
		position += text.length();
		canBreak = true;
	}

	/**
	 * Validates a size attribute and returns it unchanged, percent sign included. Any negative
	 * number fails, and percentages over 100 fail. Example: "50%" returns "50%", while "150%",
	 * "-5" and "abc" throw.
	 */
	String parseSizeValue(String value) throws Exception {
		String size = new String(value);
		boolean percent = false;
		if (value.endsWith("%")) {
			size = new String(value.substring(0,value.lastIndexOf("%")));
			percent = true;
		}
		int intSize = Integer.parseInt(size);
		if (percent && intSize > 100 || intSize < 0) 
			throw new Exception();
		return value;
	}
	

	/**
	 * Passes -1, which leaves resumed false and starts insertion at offset 0.
	 */
	public HtmlRenderer(AppletHost context, String base, 
		   String html, Renderer document) throws Exception 
	{
		this(context, base, html, document, -1);
 	}

	/**
	 * Prepares to insert html into document at end, or at 0 when end is negative, and resolves the
	 * base for image sources. With null or empty html it returns early with finished false, before
	 * the tokenizer is created.
	 */
	public HtmlRenderer(AppletHost context, String base, String html, Renderer document, int end) 
	 {
		this.document = document;
		appContext = context;
		if (end != -1) {
			resumed = true;
		}
		position = (end >= 0) ? end : 0;
		anchorPosition = position;
	 	ParagraphFormat element = this.document.getElementAt(position);
		// Inserting after existing text: no paragraph is opened up front, the style code of the
		// paragraph at position is inherited, and breakState records whether position is that
		// paragraph's start, last character or interior.
		if (position > 0) {
			pendingFlush = false;
			fontStyle = element.getStyle();
			if ((element.getStart()) == position) {
				breakState = STATE_START;
				breakMode = STATE_START;
			}else if ((element.getEnd() - 1) == position) {
				breakState = STATE_END;
				breakMode = STATE_END;
			}else {
				breakState = STATE_MIDDLE;
				breakMode = STATE_MIDDLE;
			}
		}
		urlPrefix = context.getLabel();
	 	settings = context.getMenu();
	 	lastLine = 0;
	 	if (html == null || html.length() == 0) {
	 				finished = false;
		 			return;
	 	}else {
			// If position lies in a table, parsing continues inside the row and cell containing
			// it.
			currentTable = this.document.getPart(position);
			if (currentTable != null) {
				currentRow = currentTable.rowContaining(position);
				currentCell = currentRow.cellAtColumn(position);
				textAllowed = false;
				inTable = true;
				inExistingTable = true;
			}
			reader = new StringReader(html);
			// remainder takes the text after bodyEndIndex when that index lies past the body start
			// or is followed by "</".
			int start = TextUtils.bodyStartIndex(html);
			int end2 = TextUtils.bodyEndIndex(html);
			if (end2 > start || html.startsWith("</",end2+1)) {
				remainder = html.substring(end2+1);
			}
		}
		boolean absolute = false;
		// In text mode the whole input is treated as preformatted, and the tokenizer is told so.
		preformatted = context.isTextMode();
		tokenizer = new HtmlTokenizer(reader, preformatted);
		codeBase = context.getApplet().getCodeBase();
		styleContext = context.getPage();
		currentStyle = new ResolvedStyle(styleContext, (byte) 15, FontStyle.DEFAULT_NAME, FontStyle.DEFAULT_SIZE, FontStyle.DEFAULT_ITALIC, FontStyle.DEFAULT_UNDERLINE, 
				FontStyle.DEFAULT_BOLD, FontStyle.DEFAULT_COLOR);
		String name = context.getEdition();
		if (name != null && !name.equals(""))
			try {
				documentBaseUrl = new URL(name);
			} catch (Exception e) {
			}
		name = context.getImageRoot();
		if (name != null && !name.equals(""))
			try {
				codeBaseUrl = new URL(name);
			} catch (Exception e) {
			}
		// An empty base gives an http URL with empty host and file as the last fallback for
		// relative sources.
		if (base == null || base.length() == 0) {
			try {
				this.httpBaseUrl = new URL("http","","");
				baseIsHttp = true;
			} catch (Exception e) {
			}
		}else{
	 		// A base whose first four characters are "http" is parsed as a URL after turning
	 		// backslashes into slashes; if that fails it is used as a file path.
	 		if (base.length() > 4 && base.substring(0,4).toLowerCase().startsWith("http")) {
				baseIsHttp = true;
			  	try {
			  			base = base.replace('\\','/');
					    this.httpBaseUrl = new URL(base);
					    absolute = true;
			 	} catch (Exception e) {
			 	}
			}
			try	{
			 	if (!absolute){
					baseIsHttp = false;
					// For a file base the directory part is kept with a trailing separator in
					// forward-slash form. Example: "/data/docs/page.html" gives "/data/docs/".
					baseDirectory = new File(base).getAbsolutePath();
					baseDirectory = baseDirectory.substring(0, baseDirectory.lastIndexOf(File.separatorChar)+1);
					baseDirectory = baseDirectory.replace('\\', '/');
				}
		   	} catch (Exception  e) {
		   	}
		}
    }

	/**
	 * Opens a block paragraph: outside lists blockType returns to normal, canBreak is forced so
	 * the flush adds a newline after existing content, and in preformatted or monospaced mode
	 * canBreak is then cleared so the next flush adds none.
	 */
	void startBlock() {
   		if (listStack.empty())
   			blockType = ElementList.ListType.normal;
    	canBreak = true;
		flushPendingText();
    	if (preformatted || monospaced)
    	    canBreak = false;
 }

	public boolean isClosed() {
		return finished;
	}
	
	public String getText(){
 		return textBuffer;
    }
	
	/**
	 * Inserts an icon for an anchor that enclosed no content by replacing currentTag with an img
	 * tag for icons/eb.gif under the code base, running loadImage while the anchor is still open,
	 * and marking the inserted item with 'b'. Any failure is ignored.
	 */
	void addEmbeddedIcon() {
  		try {
  			currentTag = new HtmlTag();
  			currentTag.validateName("img");
  			currentTag.putAttribute("src", (new URL(codeBase, "icons/eb.gif")).toString());
  			loadImage();
  			((ImageElement2)document.getItemAt(position-1)).setChar('b');
    	}catch(Exception e){
    	}
 	}
	
	/**
	 * Works like addTagElement on given text, used for comments, except that exceptions are not
	 * caught here.
	 */
	void addRawText(String text) {
		Object object;
     	if (pendingFlush) {
  			pendingFlush = false;
      		flushPendingText();
      		if (preformatted || monospaced)
      			canBreak = false;
     	}
  		object = document.getObjectAt(position);
  		UnsupportedImageElement element = new UnsupportedImageElement(appContext.getApplet(), text, object);
 		document.setItem(position, element);
 		position++;
	}
    }
