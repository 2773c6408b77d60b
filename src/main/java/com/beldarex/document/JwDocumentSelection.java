/*
 * Carries copied elements and their paragraph formats through AWT data transfer in two flavors.
 * Its own flavor hands back the selection object, with the arrays uncopied. The other is plain
 * text built from the elements. The custom flavor is one static instance, made by the first
 * constructor call.
 */
package com.beldarex.document;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A copied part of the document: its elements and the paragraph formats over them. As text it
 * gives the characters of the plain and link elements.
 */
public class JwDocumentSelection implements Transferable
{
    /**
     * Null until a selection is first constructed.
     */
    public static DataFlavor flavor = null;

    protected CharElement[] elements;
    protected ParagraphFormat[] paragraphs;

    public JwDocumentSelection(CharElement[] elements, ParagraphFormat[] paragraphs)
    {
        if (flavor == null)
            flavor = new DataFlavor(JwDocumentSelection.class, "Document selection");
        this.elements = elements;
        this.paragraphs = paragraphs;
    }

    public CharElement[] getCharElements() {
        return elements;
    }

    public ParagraphFormat[] getParagraphs() {
        return paragraphs;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { flavor, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
        return f.equals(flavor) || f.equals(DataFlavor.stringFlavor);
    }

    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        if (f.equals(flavor))
            return this;
        if (f.equals(DataFlavor.stringFlavor)) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < elements.length; i++) {
                // Only CHARACTER and ANCHOR elements add text. For a plain a, an image and a plain
                // b, the result is "ab", since the image's space character is skipped.
                ElementType type = elements[i].getType();
                if (type == ElementType.CHARACTER || type == ElementType.ANCHOR)
                    text.append(elements[i].getChar());
            }
            return text.toString();
        }
        throw new UnsupportedFlavorException(f);
    }
}
