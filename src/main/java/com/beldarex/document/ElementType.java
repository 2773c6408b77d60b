package com.beldarex.document;

/**
 * Kinds of CharElement, compared by identity.
 */
public class ElementType
{

    private ElementType() {
    }

    /** plain character */
    public static final ElementType CHARACTER = new ElementType();
    /** image */
    public static final ElementType IMAGE = new ElementType();
    /** tag kept as written */
    public static final ElementType RAW_TAG = new ElementType();
    /** placeholder */
    public static final ElementType PLACEHOLDER = new ElementType();
    /** link character */
    public static final ElementType ANCHOR = new ElementType();
    /** linked image */
    public static final ElementType LINKED_IMAGE = new ElementType();
    /** horizontal rule */
    public static final ElementType HORIZONTAL_RULE = new ElementType();
}
