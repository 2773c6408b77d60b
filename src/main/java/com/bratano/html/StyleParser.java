/*
 * Reads a styles markup text token by token and stores one FontStyle per named heading level into
 * a FontTable. The constructor loads the text and builds the tokenizer. parse then walks the tags
 * and text. handleTag tracks nesting on a stack of state ids, and handleText fills in the pending
 * face, size and color for the innermost open element. Closing a style element commits the pending
 * fields. Unknown tag names other than ? and ?xml, non-blank text directly inside styles or style,
 * and a close with nothing open all raise LicenseException.
 */
package com.bratano.html;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Parses a styles definition into a font table.
 */
public class StyleParser {

    protected Reader reader;
    protected HtmlTokenizer lexer;
    protected XmlTag attributes = null;
    /**
     * Holds the Integer state ids of the open elements, innermost on top; after each push or pop,
     * state is set to match the top.
     */
    protected Stack stack = new Stack();
    protected int state = STATE_INITIAL;
    protected static Hashtable styleTags = new Hashtable();
    protected com.beldarex.document.FontTable document;
    /**
     * Cleared by the constructor when the styles text is null or empty, which makes parse return
     * without touching the font table.
     */
    protected boolean enabled = true;

    /**
     * Pending values of the style element being read; they are reset when a style element opens
     * and committed when it closes.
     */
    String fontFace;
    Integer fontSize;
    Color fontColor;
    byte headingLevel;
    Boolean bold;
    Boolean italic;
    Boolean underline;

    static Hashtable fontSizes;
    public static final int NO_STATE = -1;
    public static final int STATE_INITIAL = 0;
    public static final int STATE_STYLES = 1;
    public static final int STATE_STYLE = 2;
    public static final int STATE_FONT_FACE = 3;
    public static final int STATE_FONT_SIZE = 4;
    public static final int STATE_FONT_COLOR = 5;
    public static final int STATE_BOLD = 6;
    public static final int STATE_ITALIC = 7;
    public static final int STATE_UNDERLINE = 8;

    String validationError = "validating error";
    String unknownTagError = "unknown tag";

    static {
        // Each tag name maps to the STATE_ constant of the same meaning, so a looked-up id can be
        // used directly as the parser state.
        styleTags.put(new String("styles"), new Integer(1));
        styleTags.put(new String("style"), new Integer(2));
        styleTags.put(new String("fontface"), new Integer(3));
        styleTags.put(new String("fontsize"), new Integer(4));
        styleTags.put(new String("fontcolor"), new Integer(5));
        styleTags.put(new String("bold"), new Integer(6));
        styleTags.put(new String("italic"), new Integer(7));
        styleTags.put(new String("underline"), new Integer(8));

        fontSizes = new Hashtable();
        // Maps a declared size to the size stored in the style, for example 12 to 14; sizes not
        // listed here leave fontSize unset.
        fontSizes.put("8", "10");
        fontSizes.put("10", "12");
        fontSizes.put("12", "14");
        fontSizes.put("14", "18");
        fontSizes.put("18", "22");
        fontSizes.put("24", "30");
        fontSizes.put("36", "46");
    }

    void handleTag(Integer i) throws LicenseException {
        if (attributes.isEndTag()) {
            // element end
            if (stack.isEmpty())
                throw new LicenseException(validationError);

            // A style is stored only if its name gave a level and face, size and color were all
            // read; bold, italic and underline default to false.
            if (i.intValue() == STATE_STYLE && headingLevel != -1 &&
                    fontFace != null && fontSize != null && fontColor != null) {
                document.setStyle(headingLevel,
                                  new com.beldarex.document.FontStyle(fontFace, fontSize, bold,
                                                                 italic, underline, fontColor));
            } else if (i.intValue() == STATE_STYLE) {
                System.out.println("Wrong style format");
            }

            // After a pop the state falls back to the enclosing element, or to NO_STATE once the
            // outermost element closes, after which parse rejects any further token.
            if (((Integer)stack.pop()).intValue() == state) {
                if (!stack.isEmpty()) {
                    state = ((Integer)stack.peek()).intValue();
                } else
                    state = NO_STATE;
            } else
                throw new LicenseException(validationError);

        } else if (!attributes.isStartTag()) {
            // element start
            state = i.intValue();
            stack.push(i);
            if (state == STATE_STYLE) {
                fontFace = null;
                fontSize = null;
                fontColor = null;
                // Reset here so that values from an earlier style element cannot carry over into
                // this one.
                bold = italic = underline = Boolean.FALSE;
                String s = null;
                // name
                s = attributes.getAttribute("name");
                if (s == null) {
                    throw new LicenseException(validationError);
                }
                // A name outside H1 to H6 and STANDARD yields -1, so at its end the style is
                // reported as wrong instead of being stored.
                headingLevel = parseHeadingLevel(s);
            }
        } else {
            // This branch only sets flags and leaves the state and stack unchanged.
            if (i.intValue() == STATE_BOLD) {
                bold = Boolean.TRUE;
            } else
            if (i.intValue() == STATE_ITALIC) {
                italic = Boolean.TRUE;
            } else
            if (i.intValue() == STATE_UNDERLINE) {
                underline = Boolean.TRUE;
            }
        }
    }

    void handleText(String s) throws LicenseException {
        // Text in states without a case here, such as bold or italic, is ignored.
        switch (state) {
        case STATE_INITIAL:
            break;

        case STATE_STYLES:
            if (!s.trim().equals(""))
                throw new LicenseException(validationError);
            break;

        case STATE_STYLE:
            if (!s.trim().equals(""))
                throw new LicenseException(validationError);
            break;

        case STATE_FONT_FACE:
            fontFace = new String(s);
            break;

        case STATE_FONT_SIZE:
            try {
                // Size text is trimmed before lookup; with "16", which has no entry, the method
                // returns and fontSize stays null, so the enclosing style is not stored.
                String sz = (String)fontSizes.get(s.trim());
                if (sz == null)
                    return;
                fontSize = Integer.valueOf(sz);
            } catch (Exception ex) {
                fontSize = null;
            }
            break;

        case STATE_FONT_COLOR:
            fontColor = com.jw.util.ColorNames.parseColor(s);
            break;
        }
    }

    /**
     * StyleParser constructor.
     * @param appHost
     * @param stylesFile
     */
    public StyleParser(com.bratano.config.AppletHost appHost, String stylesFile)
    throws Exception {
        String buf = com.jw.util.TextUtils.loadText(appHost, stylesFile);
        if (buf == null || buf.length() == 0) {
            enabled = false;
            return;
        }
        reader = new StringReader(buf);
        lexer = new HtmlTokenizer(reader, false);
    }

    /**
     * Maps H1 to H6 onto levels 0 to 5 and STANDARD onto 15, ignoring case; it also writes the
     * result to the headingLevel field.
     */
    byte parseHeadingLevel(String s) {
        if (s.equalsIgnoreCase("H1"))
            headingLevel = 0;
        else if (s.equalsIgnoreCase("H2"))
            headingLevel = 1;
        else if (s.equalsIgnoreCase("H3"))
            headingLevel = 2;
        else if (s.equalsIgnoreCase("H4"))
            headingLevel = 3;
        else if (s.equalsIgnoreCase("H5"))
            headingLevel = 4;
        else if (s.equalsIgnoreCase("H6"))
            headingLevel = 5;
        else if (s.equalsIgnoreCase("STANDARD"))
            headingLevel = 15;
        else
            headingLevel = -1;
        return headingLevel;
    }

    public void parse(com.beldarex.document.FontTable doc)
    throws LicenseException, IOException {
        if (!enabled) return;

        document = doc;
        Integer stateId = null;
        attributes = new XmlTag();

        // -1 ends the input, -3 is a tag, -2 is text
        while (lexer.nextToken() != -1) {
            // A token that arrives after the outermost element has closed is rejected.
            if (state == NO_STATE)
                throw new LicenseException(unknownTagError);
            int type = lexer.getTokenType();
            if (type == -3) {
                attributes.clearAttributes();
                HtmlTokenizer.parseTagBody(lexer.getText(), attributes);
                String tagName = attributes.getTagName();
                stateId = (Integer) styleTags.get(tagName);
                if (stateId == null) {
                    // Processing instruction tags are skipped without changing the state or the
                    // stack.
                    if (tagName.equals("?") || tagName.equals("?xml")) {
                        // do nothing
                        continue;
                    } else {
                        throw new LicenseException(unknownTagError);
                    }
                }
                handleTag(stateId);
            } else if (type == -2) {
                handleText(lexer.getText().toString());
            }

        }
    }
}
