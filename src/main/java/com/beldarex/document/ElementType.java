package com.beldarex.document;

/**
 * Kinds of CharElement, compared by identity. The other names stand for the same instances.
 */
public class ElementType
{

    private ElementType() {
    }

    /** plain character */
    public static final ElementType TYPE_0 = new ElementType();
    /** image */
    public static final ElementType TYPE_1 = new ElementType();
    /** tag kept as written */
    public static final ElementType TYPE_2 = new ElementType();
    /** placeholder */
    public static final ElementType TYPE_3 = new ElementType();
    /** link character */
    public static final ElementType TYPE_4 = new ElementType();
    /** linked image */
    public static final ElementType TYPE_5 = new ElementType();
    /** horizontal rule */
    public static final ElementType TYPE_6 = new ElementType();

    public static final ElementType TYPE_TEXT = TYPE_0;
    public static final ElementType CHARACTER = TYPE_0;
    public static final ElementType INSERT_MODE = TYPE_0;
    public static final ElementType IMAGE = TYPE_1;
    public static final ElementType IMAGE_4 = TYPE_2;
    public static final ElementType TYPE_PLACEHOLDER = TYPE_3;
    public static final ElementType HARD_RETURN = TYPE_3;
    public static final ElementType TYPE_ANCHOR = TYPE_4;
    public static final ElementType TITLE = TYPE_4;
    public static final ElementType OVERWRITE_MODE = TYPE_4;
    public static final ElementType TYPE_IMAGE = TYPE_5;
    public static final ElementType ANIMATION = TYPE_5;
    public static final ElementType HORIZONTAL_RULE = TYPE_6;
}
