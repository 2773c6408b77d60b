/*
 * Anchors form a doubly linked chain in which every link shares one PropertyMap holding href,
 * target and name, so an attribute set through any link is seen by the whole chain. The full
 * constructor borrows a neighbour's map, or makes one, writes href and target into it, and splices
 * itself between its neighbours. setAttributes swaps the map on every link, clearAttribute unlinks
 * one anchor, and copyAttributes gives copied anchors fresh maps.
 */
package com.beldarex.document;

public class Anchor extends CharElement
{

    protected Anchor previous = null;
    protected Anchor next = null;
    PropertyMap attributes;

    public void setPrevious(Anchor link) {
        previous = link;
    }

    public Anchor getPrevious() {
        return previous;
    }

    public Anchor() {
        this((char)0, null);
    }

    public Anchor(char ch, Object attr) {
        this(ch, attr, null);
    }

    public Anchor(char ch, Object attr, String href) {
        this(ch, attr, href, null, null, null);
    }

    public Anchor(CharElement element, String href, String name, Anchor previous, Anchor next) {
        this(element.ch, element.attribute, href, name, previous, next);
    }

    public Anchor(char ch, Object attr, String href, String name, Anchor previous, Anchor next) {
        super(ch, attr);
        // The neighbour's map is taken before writing, so the href and target below overwrite
        // those values for every anchor already in that chain.
        if (previous != null)
            attributes = previous.getAttributes();
        else if (next != null)
            attributes = next.getAttributes();
        else
            attributes = new HashPropertyMap();
        attributes.put("href", href);
        // The name argument is stored under "target"; the "name" key is written only by setName.
        attributes.put("target", name);
        this.previous = previous;
        this.next = next;

        if (previous != null) {
            previous.next = this;
        }
        if (next != null) {
            next.previous = this;
        }
    }

    public Anchor(CharElement element, String href) {
        this(element.getChar(), element.getAttribute(), href);
    }

    /**
     * Counts the anchors before this one, not itself: asked from C in A-B-C it gives 2.
     */
    public int countPrevious() {
        Anchor link = this;
        int c = 0;
        while (link != null) {
            link = link.getPrevious();
            if (link != null)
                c++;
        }
        return c;
    }

    /**
     * Counts this anchor and each one after it, because c rises on every step including the one
     * that reaches null: asked from A in A-B-C it gives 3.
     */
    public int countNext() {
        Anchor link = this;
        int c = 0;
        while (link != null) {
            link = link.getNext();
            c++;
        }
        return c;
    }

    public void setAttributes(PropertyMap attr) {
        Anchor link = this;

        // Rewinds to the head of the chain so that the loop below reaches each link.
        for (; link.previous != null; link = link.previous) {
        }
        while(link != null) {
            link.attributes = attr;
            link = link.next;
        }
    }

    public PropertyMap getAttributes() {
        return attributes;
    }

    public void setHref(String name) {
        attributes.put("href", name);
    }

    public String getHref() {
        return attributes.get("href");
    }

    public ElementType getType() {
        return ElementType.ANCHOR;
    }

    public void setName(String name) {
        attributes.put("name",name);
    }

    public void setNext(Anchor link) {
        next = link;
    }

    public Anchor getNext() {
        return next;
    }

    public String getName() {
        return attributes.get("name");
    }

    public void setTarget(String target) {
        attributes.put("target", target);
    }

    public String getTarget() {
        return attributes.get("target");
    }

    /**
     * Joins the two neighbours to each other and detaches this anchor; its attributes map is still
     * the one the chain shares.
     */
    public void clearAttribute() {
        if (previous != null) {
            previous.setNext(next);
        }
        if (next != null) {
            next.setPrevious(previous);
        }
        previous = null;
        next = null;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * Gives copied anchors maps of their own, one for each map they shared, so editing a copy
     * leaves the link it was copied from alone.
     */
    static void copyAttributes(CharElement[] copies) {
        PropertyMap shared = null, copied = null;
        for (int i = 0; i < copies.length; i++) {
            if (!(copies[i] instanceof Anchor))
                continue;
            Anchor anchor = (Anchor) copies[i];
            // Only the last map seen is remembered, so anchors with maps A, A, B, A get copies A1,
            // A1, B1, A2.
            if (anchor.attributes != shared) {
                shared = anchor.attributes;
                HashPropertyMap.copy(copied = new HashPropertyMap(), shared);
            }
            anchor.attributes = copied;
        }
    }
}
