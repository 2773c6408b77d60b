package com.beldarex.document;

/**
 * One character of the document and its attribute, the font key it is drawn with.
 */
public class CharElement implements TypedElement, Cloneable
{

    protected char ch;
    protected Object attribute;

    public CharElement(char ch, Object attribute) {
        this.ch = ch;
        this.attribute = attribute;
    }

    public char getChar() {
        return ch;
    }

    public void setChar(char ch) {
        this.ch = ch;
    }

    public Object getAttribute() {
        return attribute;
    }

    public void setAttribute(Object attribute) {
        this.attribute = attribute;
    }

    /**
     * Called before the element leaves the document. Subclasses let go of what they hold.
     */
    public void clearAttribute() {
    }

    public ElementType getType() {
        return ElementType.CHARACTER;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
