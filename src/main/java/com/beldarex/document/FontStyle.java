/*
 * Holds the six character attributes of a style as boxed values, so each one can be unset (null)
 * as well as set. The constructors do one of three things: store values as given, turn primitive
 * zero or false into unset, or box every argument so that all values are set. Two kinds of check
 * build on this. The boxed comparisons treat unset as different from any set value. isBold,
 * isItalic, isUnderline and getSize resolve unset to false or 0, and the sameBold-style checks
 * compare those resolved values. matchesAll requires both kinds to agree.
 */
package com.beldarex.document;

import java.awt.Color;

/**
 * A character style. A null value means "not set"; ResolvedStyle takes such values from the font
 * table.
 */
public class FontStyle implements Cloneable
{

    /**
     * Stands for the document's default face.
     */
    public static final String DEFAULT_NAME = "Default";
    /**
     * Every default except the name is null, so passing these constants leaves the value unset.
     */
    public static final Integer DEFAULT_SIZE = null;
    public static final Boolean DEFAULT_BOLD = null;
    public static final Boolean DEFAULT_ITALIC = null;
    public static final Boolean DEFAULT_UNDERLINE = null;
    public static final Color DEFAULT_COLOR = null;

    protected String fontName;
    protected Integer fontSize;
    protected Boolean bold;
    protected Boolean italic;
    protected Boolean underline;
    protected Color color;

    public FontStyle(String fontName, Integer fontSize, Boolean bold, Boolean italic, Boolean underline, Color color) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.color = color;
    }

    /**
     * Size 0 and false flags are left unset (null).
     */
    public FontStyle(String fontName, int fontSize, boolean bold, boolean italic, boolean underline, Color color) {
        // For example, ("Arial", 0, true, false, false, c) stores a null size, bold TRUE and null
        // italic and underline, never Boolean.FALSE.
        this(fontName, fontSize == 0 ? null : new Integer(fontSize), bold ? Boolean.TRUE : null, italic ? Boolean.TRUE : null, underline ? Boolean.TRUE : null, color);
    }

    /**
     * Unlike the constructor above, this one sets every value: size 0 becomes Integer 0, false
     * becomes Boolean.FALSE and the color is black. Its result therefore fails sameBoldBoxed
     * against a style built above with the same flags, though sameBold agrees.
     */
    public FontStyle(String fontName, int fontSize, boolean bold, boolean italic, boolean underline) {
        this(fontName, new Integer(fontSize), new Boolean(bold), new Boolean(italic), new Boolean(underline), Color.black);
    }

    /**
     * The copy shares the value objects, and Integer, Boolean and Color are immutable, so this
     * does not tie the two styles together.
     */
    public FontStyle(FontStyle other) {
        this(other.fontName, other.fontSize, other.bold, other.italic, other.underline, other.color);
    }

    /**
     * Returns the stored name, null when unset; only sameName maps null to DEFAULT_NAME.
     */
    public String getFontNameRaw() {
        return fontName;
    }

    public Integer getSizeObject() {
        return fontSize;
    }

    public Boolean getBoldObject() {
        return bold;
    }

    public Boolean getItalicFlag() {
        return italic;
    }

    public Boolean getUnderlineObject() {
        return underline;
    }

    public Color getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * 0 when no size is set, which stands for the document's default size.
     */
    public int getSize() {
        if (fontSize == null)
            return 0;
        return fontSize.intValue();
    }

    public boolean isBold() {
        return bold != null && bold.booleanValue();
    }

    public boolean isItalic() {
        return italic != null && italic.booleanValue();
    }

    public boolean isUnderline() {
        return underline != null && underline.booleanValue();
    }

    public Color getFontColor() {
        return color;
    }

    /**
     * Null matches only null; otherwise equals decides, so two separate Integer objects holding 12
     * match.
     */
    private static boolean same(Object a, Object b) {
        if (a == null)
            return b == null;
        return a.equals(b);
    }

    /**
     * A null name and DEFAULT_NAME both stand for the document's default face.
     */
    public boolean sameName(FontStyle other) {
        return same(fontName == null ? DEFAULT_NAME : fontName, other.fontName == null ? DEFAULT_NAME : other.fontName);
    }

    /**
     * Boxed comparisons: an unset value and Boolean.FALSE differ here.
     */
    public boolean sameSizeBoxed(FontStyle other) {
        return same(fontSize, other.fontSize);
    }

    public boolean sameBoldBoxed(FontStyle other) {
        return same(bold, other.bold);
    }

    public boolean sameItalicBoxed(FontStyle other) {
        return same(italic, other.italic);
    }

    public boolean sameUnderlineBoxed(FontStyle other) {
        return same(underline, other.underline);
    }

    public boolean sameColorObject(FontStyle other) {
        return same(color, other.color);
    }

    /**
     * Compares the resolved values, as they are drawn.
     */
    public boolean sameBold(FontStyle other) {
        return isBold() == other.isBold();
    }

    public boolean sameItalic(FontStyle other) {
        return isItalic() == other.isItalic();
    }

    public boolean sameUnderline(FontStyle other) {
        return isUnderline() == other.isUnderline();
    }

    /**
     * Compares the values set on both styles, unset ones included.
     */
    public boolean matchesAttributes(FontStyle other) {
        return sameName(other) && sameSizeBoxed(other) && sameBoldBoxed(other) && sameItalicBoxed(other)
            && sameUnderlineBoxed(other) && sameColorObject(other);
    }

    /**
     * The values set and the resolved values must both agree.
     */
    public boolean matchesAll(FontStyle other) {
        return matchesAttributes(other) && getSize() == other.getSize()
            && sameBold(other) && sameItalic(other) && sameUnderline(other) && same(getFontColor(), other.getFontColor());
    }

    /**
     * A shallow copy that shares the immutable value objects, just as the copy constructor does.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
