package com.beldarex.document;

import java.awt.Color;

/**
 * A resolved instantiation of a FontStyle.  Any value that is not set on
 * this style is taken from the font table at this style's level.
 */
public class ResolvedStyle extends FontStyle {
    /**
     * Index into the font table. Every getter falls back to the table at this level when its own
     * value is null.
     */
    protected byte level = 0x0f; // index to current font
    protected FontTable sheet = null;

    /**
     * Whether this style is italic; taken from the font table when not set.
     */
    public boolean isItalic() {
       if (italic == null)
           return sheet.isItalic(level);
       else
           return italic.booleanValue();
    }

    /**
     * With no font table, any getter whose own value is null throws NullPointerException.
     */
    public ResolvedStyle(byte level, FontStyle base) {
        this(null, level, base);
    }

    /**
     * Creates a resolved style from the values of a base style.
     *
     * @param base FontStyle
     */
    public ResolvedStyle(FontTable sheet, byte level, FontStyle base) {
        // Copies the base style's raw values, including nulls, so unset values still resolve
        // through the font table.
        this(sheet, level,
             base.fontName, base.fontSize, base.bold, base.italic,
             base.underline, base.color);
    }

    /**
     * This is used to being putting in actual values rather than dynamic ones.
     *
     * @param level the output level of this element
     * @param fontName String
     * @param fontSize Integer
     * @param bold Boolean
     * @param italic Boolean
     * @param underline Boolean
     */
    public ResolvedStyle(FontTable sheet, byte level,
                         String fontName, Integer fontSize, Boolean bold,
                         Boolean italic, Boolean underline,
                         Color color) {
        super( fontName, fontSize, bold, italic, underline, color);

        this.level = level;
        this.sheet = sheet;
    }

    public byte getLevel() {
       return this.level;
    }

    public void setLevel( byte level ) {
       this.level = level;
    }

    /**
     * An explicit font name wins. Otherwise the face name comes from the font table at this level.
     */
    public String getFontName() {
        if (fontName == null)
            return sheet.getFaceName(level);
        else
            return fontName;

    }

    public int getSize() {
        if ( fontSize == null )
            return sheet.getSize(level);
        else
            return fontSize.intValue();
    }

    /**
     * Equal attributes are not enough; both styles must also sit at the same level.
     */
    public boolean matches( ResolvedStyle otherStyle)
    {
        if (!super.matchesAttributes( otherStyle ) )
            return false;

        if (level != otherStyle.level)
            return false;

        return true;
    }

    public Color getFontColor() {
        if (color == null)
            return sheet.getColor(level);
        else
            return color;
    }

    public boolean isBold() {
        if (bold == null)
            return sheet.isBold(level);
        else
            return bold.booleanValue();
    }

    public Object clone()
    {
         Object obj = null;
         ResolvedStyle toReturn = (ResolvedStyle)super.clone();

         return toReturn;
    }

    public boolean isUnderline() {
        if (underline == null)
            return sheet.isUnderline(level);
        else
            return underline.booleanValue();
    }
} // ResolvedStyle
