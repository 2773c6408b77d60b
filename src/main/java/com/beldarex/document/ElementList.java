/*
 * Keeps the document's paragraph formats as an ordered list of Paragraph objects, each covering a
 * half-open offset range [start, end) that begins where the previous one ends. findElement maps an
 * offset to its paragraph. extend and shrink change one paragraph's range and then call reindex,
 * which shifts every later paragraph so its start meets the previous end; split keeps offsets
 * continuous by itself, while merge only grows the first paragraph. Each Paragraph carries a list
 * type, style id, alignment, five spacing numbers and three attribute maps, and which maps keep
 * content depends on the list type. copyElement and hasTag read only the ParagraphFormat
 * interface.
 */
package com.beldarex.document;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Ordered list of paragraph formats, each covering a range of the document.
 */
public class ElementList
{

    /**
     * Instances are compared by identity throughout, and the private constructor limits them to
     * these five constants.
     */
    public static class ListType
    {

        public static final ListType normal = new ListType("Normal");
        public static final ListType bullet = new ListType("Bullet list");
        public static final ListType numbered = new ListType("Numbered list");
        public static final ListType alphabet = new ListType("Alphabet list");
        public static final ListType code = new ListType("Code");

        private ListType(String label) {
            this.label = label;
        }

        private String label = null;
    }

    /**
     * Compared by identity; the label is what Paragraph stores under the "align" attribute.
     */
    public static class Alignment
    {

        public static final Alignment none = new Alignment("none");
        public static final Alignment left = new Alignment("left");
        public static final Alignment center = new Alignment("center");
        public static final Alignment right = new Alignment("right");

        private Alignment(String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }

        private String label = null;
    }

    /**
     * Field names don't match the accessors: getSpaceBefore reads indent, getSpacing reads border,
     * getSpaceAfter reads spacing, getOutlineLevel reads gap and getRightIndent reads size, which
     * are where the full constructor puts indent, textIndent, spacing, leftIndent and rightIndent.
     */
    protected static class Paragraph implements ParagraphFormat, Cloneable, PropertyMap
    {
        public ListType getListType() {
            return listType;
        }

        public void setListType(ListType listType) {
            this.listType = listType;
            // Plain and code paragraphs keep no header attributes, so switching to either drops
            // them; switching to a list type keeps what is there.
            if (listType == ListType.normal || listType == ListType.code)
                HashPropertyMap.clear(headerAttributes);
        }

        public void setStyle(byte style) {
            this.styleId = style;
        }

        public byte getStyle() {
            return styleId;
        }

        public Alignment getAlignment() {
            return alignment;
        }

        public void setAlignment(Alignment alignment) {
            this.alignment = alignment;
            // none writes null under "align" rather than a label.
            if (alignment != Alignment.none)
                put("align", alignment.getLabel());
            else
                put("align", null);
        }

        public int getLength() {
            return end - start;
        }

        public void setSpaceAfter(int gap) {
			this.spacing = gap;
        }

        public int getRightIndent() {
            return size;
        }

        public void setRightIndent(int indent) {
			this.size = indent;
        }

        public int getSpaceBefore() {
			return indent;
        }

        public void setSpaceBefore(int space) {
			indent = space;
        }

        public int getSpaceAfter() {
            return spacing;
        }

        public void setSpacing(int value) {
			this.border = value;
        }

        public int getSpacing() {
			return border;
        }

        public void setOutlineLevel(int level) {
			this.gap = level;
        }

        public int getOutlineLevel() {
			return gap;
        }

        public void setAttribute(String key, String value) {
            headerAttributes.put(key,value);
        }

        public void setProperty(String key, String value) {
            linkAttributes.put(key,value);
        }

        public PropertyMap getAttributes() {
            return headerAttributes;
        }

        public PropertyMap getProperties() {
            return linkAttributes;
        }

        public int getEnd() {
			return end;
        }

        public int getStart() {
			return start;
        }

        public boolean isEmpty() {
			if (start == end) {
				return true;
			}
			return false;
        }

        public boolean sameAs(ParagraphFormat element) {
			// The cast means the argument must be a Paragraph. Range and attribute maps aren't
			// compared, so paragraphs at different offsets can match.
			Paragraph other = (Paragraph)element;
			if (other.alignment != this.alignment) {
				return false;
			}

			if (other.styleId != this.styleId) {
				return false;
			}

			if (other.listType != this.listType) {
				return false;
			}
			if (other.indent != this.indent) {
				return false;
			}
			if (other.border != this.border) {
				return false;
			}
			if (other.spacing != this.spacing) {
				return false;
			}
			if (other.gap != this.gap) {
				return false;
			}
			if (other.size != this.size) {
				return false;
			}
			return true;
        }

        protected boolean containsOffset(int offset) {
		    // Half-open: [5, 9) holds 5 through 8, and an empty paragraph holds no offset.
		    if (start <= offset && offset < end) {
				return true;
			}
			return false;
        }

        protected void shift(int dist) {
            start += dist;
            end += dist;
        }

        protected void setEnd(int end) {
            this.end = end;
        }

        protected void setStart(int start) {
            this.start = start;
        }

        protected void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Copies format only; start and end stay, which is how replaceAt keeps the old paragraph's
         * place in the document.
         */
        protected void copyFrom(Paragraph other) {
            listType = other.listType;
            styleId = other.styleId;
            alignment = other.alignment;
            if (alignment == Alignment.none)
                put("align", null);

            // The other's keys are laid over this map without clearing it first, so keys only this
            // paragraph has survive.
            Enumeration e = other.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                put(key, other.get(key));
            }

            // The copied list type decides which side map is kept: code keeps the other's link
            // attributes, normal keeps neither, and list types keep the other's header attributes.
            // The identity checks skip copying a map onto itself.
            if (listType == ListType.normal || listType == ListType.code) {
                if (listType == ListType.code) {
                    PropertyMap otherLinkAttributes = other.getProperties();
                    if (linkAttributes != otherLinkAttributes) {
                        HashPropertyMap.copy(linkAttributes, otherLinkAttributes);
                    }
                    HashPropertyMap.clear(headerAttributes);
                } else {
                    HashPropertyMap.clear(headerAttributes);
                    HashPropertyMap.clear(linkAttributes);
                }
            } else {
                PropertyMap otherHeaderAttributes = other.getAttributes();
                if (headerAttributes != otherHeaderAttributes) {
                    HashPropertyMap.copy(headerAttributes, otherHeaderAttributes);
                }
                HashPropertyMap.clear(linkAttributes);
            }

            indent = other.indent;
            border = other.border;
            spacing = other.spacing;
            gap = other.gap;
            size = other.size;
        }

        private Paragraph() {
            this(ListType.normal, Alignment.left, 0, 0, 0, 0, 0, 0, 0);
        }

        private Paragraph(ListType listType, Alignment alignment, int indent, int spacing, int start, int end) {
            this(listType, alignment, indent, 0, spacing, 0, 0, start, end);
        }

        private Paragraph(ListType listType, Alignment alignment, int indent, int textIndent, int spacing, int leftIndent, int rightIndent, int start, int end) {
            // Forwards zeros for the text, left and right indents whatever it is given, and style
            // 15.
            this(listType, (byte)15, alignment, indent, 0, spacing, 0, 0, start, end);
        }

        Paragraph(ListType listType, byte styleId, Alignment alignment, int indent, int textIndent, int spacing, int leftIndent, int rightIndent, int start, int end) {
            this.listType = listType;
            this.styleId = styleId;
            this.alignment = alignment;
            this.indent = indent;
            border = textIndent;
            this.spacing = spacing;
           	gap = leftIndent;
            size = rightIndent;
            this.start = start;
            this.end = end;
            // The paragraph itself acts as a PropertyMap through attributes, while linkAttributes
            // backs setProperty and headerAttributes backs setAttribute.
            attributes = new HashPropertyMap();
            if (this.alignment != Alignment.none) {
                put("align", this.alignment.getLabel());
            } else
                put("align", null);
            linkAttributes = new HashPropertyMap();
            headerAttributes = new HashPropertyMap();
        }

        public Enumeration keys() {
            return attributes.keys();
        }

        public String get(String key) {
            return attributes.get(key);
        }

        public void put(String key, String value) {
            attributes.put(key,value);
        }

        public void putAll(Hashtable t) {
            attributes.putAll(t);
        }

        /**
         * super.clone copies the fields, then each of the three maps is rebuilt from the
         * original's entries so the clone shares no map; the catch can't fire because Paragraph is
         * Cloneable.
         */
        public Object clone() {
            try {
                Paragraph p = (Paragraph)super.clone();
                p.attributes = new HashPropertyMap();
                p.putAll(attributes.entries);
                p.linkAttributes = new HashPropertyMap();
                p.linkAttributes.putAll(linkAttributes.entries);
                p.headerAttributes = new HashPropertyMap();
                p.headerAttributes.putAll(headerAttributes.entries);
                return p;
            } catch(CloneNotSupportedException e) {
            }
            return null;
        }

        protected int indent = 0;
        protected int border = 0;
        protected int spacing = 0;
        protected int gap = 0;
        protected int size = 0;
        protected HashPropertyMap attributes;
        protected HashPropertyMap linkAttributes;
        protected HashPropertyMap headerAttributes;
        protected int start = 0;
        protected int end = 0;
        protected ListType listType = null;
        protected byte styleId = 15;
        protected Alignment alignment = null;
    }

    /**
     * Kept in document order; reindex relies on list order matching offset order.
     */
    protected com.jw.util.JwList elements = new com.jw.util.JwList();

    public void replaceAt(int pos, ParagraphFormat element) {
        Paragraph paragraph = (Paragraph)element;
        // pos must resolve through findElement, since the result is used without a null check.
        Paragraph oldElement = findElement(pos);
        oldElement.copyFrom(paragraph);
    }

    public void shrink(int pos, int length) {
        Paragraph element = findElement(pos);
        element.setEnd(element.getEnd() - length);
        // Later paragraphs are pulled back by length, then every paragraph left with start equal
        // to end is dropped: shrinking [0,5) by 5 empties it and it is removed.
        reindex(element);
        Enumeration e = elements.elements();
        while(e.hasMoreElements()) {
            Paragraph p = (Paragraph)e.nextElement();
            if (p.isEmpty()) {
                elements.remove(p);
            }
        }
    }

    public Paragraph findElement(int pos) {
        Enumeration e = elements.elements();
        Paragraph result = null;
        Paragraph element = null;
        // The last paragraph is widened by one during the search so the offset just past the
        // document end, e.g. 20 when the last covers [10, 20), still resolves to it. The end is
        // restored before returning, and null comes back for an offset no paragraph holds.
        Paragraph last = (Paragraph)elements.getLast();
        if (last != null) {
            last.setEnd(last.getEnd() + 1);
        }
        while(e.hasMoreElements()) {
            element = (Paragraph)e.nextElement();
            if (element.containsOffset(pos)) {
                result = element;
                break;
            }
        }
        if (last != null) {
            last.setEnd(last.getEnd() - 1);
        }
        return result;
    }    

    public ParagraphFormat getNext(ParagraphFormat element) {
        // Identity test against the tail, so the last paragraph gives null instead of an index
        // past the end.
        if (element != getLast())
            return (ParagraphFormat)elements.get(elements.indexOf(element) + 1);
        else
            return null;
    }

    public static ParagraphFormat copyElement(ParagraphFormat element, int beg, int len) {
        // Each accessor feeds its matching constructor slot, so the five spacing numbers come
        // through unchanged; beg and len are stored as start and end as given.
        return new Paragraph(element.getListType(), element.getStyle(), element.getAlignment(), element.getSpaceBefore(), element.getSpacing(), element.getSpaceAfter(), element.getOutlineLevel(), element.getRightIndent(), beg, len);
    }

    public Enumeration enumerate() {
        return elements.elements();
    }

    public void add(ParagraphFormat element, int beg, int len) {
        // The element keeps whatever range it already has and goes at the tail.
        elements.addLast(element);
    }

    public void merge(ParagraphFormat a, ParagraphFormat b) {
        Paragraph pa = (Paragraph)a;
        Paragraph pb = (Paragraph)b;
        // Adds b's length to a's end: [0,5) and [5,9) make a cover [0,9). b stays in the list
        // untouched, and later paragraphs aren't reindexed.
        pa.setEnd(pa.getEnd() + pb.getEnd() - pb.getStart());
    }

    public void clearElement(ParagraphFormat data) {
        Paragraph element = (Paragraph)data;
        // The range is zeroed before removal so any remaining holder of the object sees it as
        // empty.
        element.setRange(0,0);
        elements.remove(element);
    }

    /**
     * Shifts every paragraph after element so each starts where the one before ends, keeping
     * lengths: with [0,5), [5,9), [9,12) and element's end moved to 7, the later two become [7,11)
     * and [11,14). element must be in the list.
     */
    public void reindex(Paragraph element) {
        Enumeration e = elements.elements();
        try {
            Paragraph target = null;
            while(e.hasMoreElements()) {
                if (e.nextElement() == element) {
                    // If element is the last one this throws NoSuchElementException, which the
                    // catch turns into doing nothing.
                    target = (Paragraph)e.nextElement();// next
                    break;
                }
            }
            Paragraph source = element;
            while (true) {
                target.shift(source.getEnd() - target.getStart());
                source = target;
                if (!e.hasMoreElements()) {
                    return;
                }
                target = (Paragraph)e.nextElement();
            }
        } catch(NoSuchElementException nsee) {
        }
    }

    public ParagraphFormat getFirst() {
        return (ParagraphFormat)elements.getFirst();
    }

    protected void replaceElement(Paragraph element, Paragraph replacement) {
        try {
            int ndx = elements.indexOf(element);
            // Inserting at the old index before removing the old paragraph puts the replacement in
            // the same place; an IllegalArgumentException from the list is swallowed.
            elements.insertNode(replacement, ndx);
            elements.remove(element);
        } catch(IllegalArgumentException iae) {
        }
    }

    public static ParagraphFormat createElement(ListType listType, Alignment alignment, int indent, int textIndent, int spacing, int leftIndent, int rightIndent, int start, int end) {
        // Uses style id 15, the entry FontTable sets up as its default.
        return createStyledElement(listType, (byte)15, alignment, indent, textIndent, spacing, leftIndent, rightIndent, start, end);
    }

    public static ParagraphFormat createStyledElement(ListType listType, byte styleId, Alignment alignment, int indent, int textIndent, int spacing, int leftIndent, int rightIndent, int start, int end) {
        return new Paragraph(listType, styleId, alignment, indent, textIndent, spacing, leftIndent, rightIndent, start, end);
    }

    /**
     * The clone takes [beg, end) and the original keeps [start, beg): splitting [0,10) at 4 gives
     * [0,4) and [4,10) side by side, each with its own attribute maps. Offsets stay continuous, so
     * no reindex is needed.
     */
    public ParagraphFormat split(int beg, ParagraphFormat data) {
        Paragraph element = (Paragraph)data;
        Paragraph element2 = (Paragraph)element.clone();
        element.setEnd(beg);
        element2.setStart(beg);
        insertAfter(element, element2);
        return element2;
    }

    protected void insertAfter(Paragraph element, Paragraph element2) {
        try {
            int ndx = elements.indexOf(element);
            elements.insertNode(element2, ndx + 1);
        } catch(IllegalArgumentException iae) {
        }
    }

    public ParagraphFormat[] elementsBetween(int beg, int end) {
        // The end parameter is treated as a length counted from beg.
        int length = end;
        int p = beg;
        ParagraphFormat last = null;
        Vector result = new Vector();
        while(length > 0 && (last = findElement(p)) != null) { // null once p is past the last element
            result.addElement(last);
            int elementEnd = last.getEnd();
            // Stops once the range ends inside this paragraph; a range ending exactly at its end
            // leaves length at 0 and the loop test stops it. With [0,5), [5,9), [9,12), beg 3 and
            // length 4 collect the first two.
            if (p + length < elementEnd) {
                break;
            }
            length = length - (elementEnd - p);
            p = elementEnd;
        }
        ParagraphFormat[] arr = new ParagraphFormat[result.size()];
        int c = 0;
        for(Enumeration e = result.elements(); e.hasMoreElements();) {
            arr[c] = (ParagraphFormat)e.nextElement();
            c++;
        }
        return arr;
    }

    public ParagraphFormat getLast() {
        return (ParagraphFormat)elements.getLast();
    }
    
    /**
     * Grows the paragraph holding beg and shifts all later ones by length; beg must resolve
     * through findElement.
     */
    public void extend(int beg, int length) {
        Paragraph e = findElement(beg);
        e.setEnd(e.getEnd()+length);
        reindex(e);
    }

    public static boolean hasTag(ParagraphFormat ele, String type) {
        boolean result = false;
        // Tags match ignoring case: list means bullet, numbered or alphabet; orderedlist means
        // numbered or alphabet; unorderedlist means bullet; plain means normal or code. An unknown
        // tag gives false.
        if (type.equalsIgnoreCase("list")) {
            if (ele.getListType() == ListType.bullet || ele.getListType() == ListType.numbered || ele.getListType() == ListType.alphabet) {
				result = true;
			}
        } else
            if (type.equalsIgnoreCase("unorderedlist")) {
                if (ele.getListType() == ListType.bullet)
                    result = true;
                else
                    result = false;
            } else
                if (type.equalsIgnoreCase("orderedlist")) {
                    if (ele.getListType() == ListType.numbered || ele.getListType() == ListType.alphabet) {
						result = true;
					}
                } else
                    if (type.equalsIgnoreCase("plain")) {
                        if (ele.getListType() == ListType.normal || ele.getListType() == ListType.code) {
							result = true;
						}
                    } else
                        if (type.equalsIgnoreCase("normal")) {
                            if (ele.getListType() == ListType.normal)
                                result = true;
                            else
                                result = false;
                        } else
                            if (type.equalsIgnoreCase("code")) {
                                if (ele.getListType() == ListType.code)
                                    result = true;
                                else
                                    result = false;
                            }
        return result;
    }
}
