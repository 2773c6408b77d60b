package com.beldarex.document;

/**
 * The record of one document change: where it starts, how many positions it covers, the
 * paragraph formats it touches and its kind (INLINE, BLOCK, LIST or ROOT), which the views compare
 * by identity.
 */
public class Element
{

    protected int beg;
    protected int end;
    protected ParagraphFormat[] elements;
    protected Element parent;

    public static final Element INLINE = new Element();
    public static final Element BLOCK = new Element();
    public static final Element LIST = new Element();
    public static final Element ROOT = new Element();
    public static final Element PARAGRAPH = ROOT;

    public Element() {
    }

    public Element(int beg, int end, ParagraphFormat[] elements, Element parent) {
        this.beg = beg;
        this.end = end;
        this.elements = elements;
        this.parent = parent;
    }

    public int getStart() {
        return beg;
    }

    public void setStart(int beg) {
        this.beg = beg;
    }

    /**
     * The length of the range, not its end offset.
     */
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public ParagraphFormat[] getContents() {
        return elements;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public void setType(Element parent) {
        this.parent = parent;
    }
}
