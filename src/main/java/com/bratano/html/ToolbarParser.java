/*
 * Reads an XML toolbar description into a Vector of Hyperlink items for icons, choices, separators
 * and row ends. The constructor loads the whole text; parse walks its tokens, sending tags to
 * openTag or closeTag and text to setValue. These methods share a state number, a stack of open
 * states, and fields such as paramName, value, url, target and className that gather one item's
 * data until its tag closes. Structural errors are thrown as LicenseException with one of two
 * fixed messages.
 */
package com.bratano.html;

import com.bratano.config.AppletHost;
import com.jw.util.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ToolbarParser {

    protected Reader reader;
    
    protected HtmlTokenizer tokenizer;
    
    /** Most recently detected tag element.*/
    protected XmlTag currentElement = null;
    
    /**
     * Holds the state numbers of the open tags; closeTag pops it and takes the next state from the
     * new top.
     */
    protected Stack tagStack = new Stack();

    /** Current state of the parse.*/
    protected int state = STATE_ROOT;

    /** Supported tags and their identifies */
    protected static Hashtable TOOLBAR_TAGS = new Hashtable();

    protected Vector items;
    
    /**
     * Cleared when the loaded text is null or empty, which makes parse return null.
     */
    protected boolean valid = true;
    
    protected String paramName;
	
    protected String value;
	
	protected boolean enabled;
	
	protected String url;
	
	protected String target;
	
	protected String className;
	
    /**
     * Set once the outermost tag closes; parse rejects any token that arrives after that.
     */
    public static final int STATE_NONE = -1; 

    public static final int STATE_ROOT = 0; 
    public static final int STATE_TOOLBAR = 1; 
    public static final int STATE_ICON = 2; 
    public static final int STATE_CHOICE = 3;
    public static final int STATE_SEPARATOR = 4; 
    public static final int STATE_ICON_FILE = 5;
    public static final int STATE_URL_ICON = 6;
    public static final int STATE_DLG_ICON = 7;
    public static final int STATE_URL = 8;
    public static final int STATE_TARGET = 9;
    public static final int STATE_CLASS_NAME = 10;
    public static final int STATE_END_ROW = 11;

    String validationErrorMessage = "validating error";
    String unknownTagMessage = "unknown tag";
    
    static {
        // Keys are lower case and Hashtable lookup is exact, so a tag name must match them
        // character for character as getTagName returns it.
        TOOLBAR_TAGS.put(new String("toolbar"), new Integer(STATE_TOOLBAR));
        TOOLBAR_TAGS.put(new String("icon"), new Integer(STATE_ICON));
        TOOLBAR_TAGS.put(new String("choice"), new Integer(STATE_CHOICE));
        TOOLBAR_TAGS.put(new String("separator"), new Integer(STATE_SEPARATOR));
        TOOLBAR_TAGS.put(new String("iconfile"), new Integer(STATE_ICON_FILE));
        TOOLBAR_TAGS.put(new String("urlicon"), new Integer(STATE_URL_ICON));
        TOOLBAR_TAGS.put(new String("dlgicon"), new Integer(STATE_DLG_ICON));
        TOOLBAR_TAGS.put(new String("url"), new Integer(STATE_URL));
        TOOLBAR_TAGS.put(new String("target"), new Integer(STATE_TARGET));
        TOOLBAR_TAGS.put(new String("classname"), new Integer(STATE_CLASS_NAME));
        TOOLBAR_TAGS.put(new String("endrow"), new Integer(STATE_END_ROW));
    }
    
    /**
     * Text goes to a field chosen by the current state: inside toolbar, icon or choice only
     * whitespace is allowed, and text in other unlisted states is dropped. For example,
     * <url>a.html</url> sets url to a.html.
     */
    void setValue(String aValue) throws LicenseException {
        switch (state) {
            case STATE_ROOT:
                break;
            case STATE_TOOLBAR:
            case STATE_ICON:
            case STATE_CHOICE:
                if (!aValue.trim().equals("")) {
                    throw new LicenseException(validationErrorMessage);
                }
                break;
            case STATE_ICON_FILE:
                value = aValue;
                break;
            case STATE_URL:
                url = aValue;
                break;
            case STATE_TARGET:
                target = aValue;
                break;
            case STATE_CLASS_NAME:
                className = aValue;
                break;
            default:
                break;
        }
    }
    
    /**
     * Emits the item for the state being closed and resets that item's fields. The closing tag's
     * name is never compared; the top of the stack is always popped.
     */
    void closeTag() throws LicenseException {
        if (tagStack.isEmpty()) {
            throw new LicenseException(validationErrorMessage);
        }
        
        // Example: <icon paramname="b"><iconfile>b.gif</iconfile></icon> sets value to b.gif in
        // state 5. Closing iconfile returns to state 2, and closing icon adds Hyperlink(b, b.gif,
        // enabled) and clears value.
        if (state == STATE_ICON) {
            
            items.addElement(new Hyperlink(paramName, value, enabled));
            
            value = null;
            
        } else if (state == STATE_DLG_ICON) {
                    
            // dlgicon needs both className and iconfile text, and urlicon below needs both url and
            // iconfile text; target may stay null.
            if (className == null || value == null) {
                throw new LicenseException(validationErrorMessage);
            }
            items.addElement(new Hyperlink(paramName, value, enabled, className));
            
            value = null;
            className = null;
            
        } else if (state == STATE_URL_ICON) {
            
            if (url == null || value == null) {
                throw new LicenseException(validationErrorMessage);
            }
            items.addElement(new Hyperlink(paramName, value, enabled, url, target));

            value = null;
            url = null;
            target = null;
        }
        
        // If the popped number differs from state, state is left unchanged; otherwise it moves to
        // the new top, or to STATE_NONE when the stack is empty.
        if (((Integer) tagStack.pop()).intValue() == state) {
            if (!tagStack.isEmpty()) {
                state = ((Integer) tagStack.peek()).intValue();
            } else
                state = STATE_NONE;
        }

    }

    /**
     * The document is read in full up front; tokenizer and items are created only when text was
     * loaded, which parse checks through valid.
     */
    public ToolbarParser(AppletHost host, String url) throws Exception {
        String xmlData = TextUtils.loadText(host, url);
        if (xmlData == null || xmlData.length() == 0) {
            valid = false;
            return;
        }
        
        reader = new StringReader(xmlData);
        
        tokenizer = new HtmlTokenizer(reader, false);
        items = new Vector();
    }
    
    public Vector parse() throws LicenseException, IOException {
        if (!valid)
            return null;
        
        int token;
        Object key = null;
        // A single XmlTag is reused for every tag and reset with clearAttributes before each tag
        // body is parsed into it.
        currentElement = new XmlTag();;

        while ((token = tokenizer.nextToken()) != -1) {
            // This test comes before the token type is examined, so even text after the closing
            // root tag fails.
            if (state == STATE_NONE) {
                throw new LicenseException(unknownTagMessage);
            }
            token = tokenizer.getTokenType();
            if (token == -3) { // tag token
                currentElement.clearAttributes();
                HtmlTokenizer.parseTagBody(tokenizer.getText(), currentElement);
                String tag = currentElement.getTagName();
                key = TOOLBAR_TAGS.get(tag);
                if (key != null) {
                    openTag((Integer) key);
                } else if (! tag.equals("?") && ! tag.equals("?xml")) {
                    throw new LicenseException(unknownTagMessage);
                }
            } else if (token == -2) { // text token
                setValue(tokenizer.getText().toString());
            }
            
        }
        return items;
    }
    
	void openTag(Integer key) throws LicenseException {
        
        // An end tag of any known name only closes the current state, whatever name it carries.
        if (currentElement.isEndTag()) {
            closeTag();
            return;
        }
			
		int element = key.intValue();

        state = element;
        tagStack.push(new Integer(state));

        // Icon kinds require paramname; enabled defaults to true and only a case-insensitive false
        // turns it off. Both stay in the fields until the icon's tag closes.
        if (element == STATE_ICON || element == STATE_URL_ICON || element == STATE_DLG_ICON) {
    					
			String strAttr;
            
            if ((paramName = currentElement.getAttribute("paramname")) == null) {
                throw new LicenseException(validationErrorMessage);
            }
            enabled = true;
            if ((strAttr = currentElement.getAttribute("enabled")) != null) {
                if (strAttr.equalsIgnoreCase("false")) 
                    enabled = false;
            }    		
        } else if (element == STATE_SEPARATOR) {
			// Separator and endrow add marker items at once, with fixed names and no value.
			items.addElement(new Hyperlink("SEPARATOR", null, true));
		} else if (element == STATE_CHOICE) {
			
			String strAttr;
            
            if ((paramName = currentElement.getAttribute("paramname")) == null) {
                throw new LicenseException(validationErrorMessage);
            }
            enabled = true;
            if ((strAttr = currentElement.getAttribute("enabled")) != null) {
                if (strAttr.equalsIgnoreCase("false")) 
                    enabled = false;
            }    	
            
			// A choice is added as soon as it opens, with no value, unlike icons, which are added
			// when they close.
			items.addElement(new Hyperlink(paramName, null, enabled));
            
            value = null;

		} else if (element == STATE_END_ROW) {
			items.addElement(new Hyperlink("ENDROW", null, true));
		}
        // When isStartTag() reports true the state is closed right away, so its item is produced
        // without waiting for an end tag.
        if (currentElement.isStartTag()) {
            closeTag();
        }
	}
	
}
