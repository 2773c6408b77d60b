package com.beldarex.document;

/**
 * A character element that serves as a placeholder in the document.
 */
public class PlaceholderElement extends CharElement
{
    /**
     * Contruct an element with null character and null attributes.
     */
    public PlaceholderElement()
    {
        // Holds the '\0' character and no font.
        this('\0', null);
    }

    /**
     * Construct and element from a character and font (style)
     *
     * @param ch the character that this element holds
     * @param font_obj the current font which this element was when generated
     */
    public PlaceholderElement( char ch, Object font_obj )
    {
        super( ch, font_obj );

    }

    /**
     * Return type of element
     *
     * @return TYPE_PLACEHOLDER
     */
    public ElementType getType()
    {
        // Lets callers treat placeholders apart from plain characters.
        return ElementType.PLACEHOLDER;
    }
} // PlaceholderElement
