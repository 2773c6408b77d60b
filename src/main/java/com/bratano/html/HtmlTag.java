/*
 * Represents one parsed HTML tag with a numeric tag ID and per-tag attribute filtering. Static
 * tables map upper-case tag names to IDs and to the lower-case attribute names each known tag
 * accepts. A parse resets an instance with clearAttributes, then fills it through validateName and
 * putAttribute. getFilteredAttributes then reports the attributes outside the tag's accepted set
 * and caches that result until the next reset, while matchesTag pairs an open tag with its end tag
 * by name.
 */
package com.bratano.html;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HtmlTag extends XmlTag {

    /** The tag identifier.*/
    protected int tagId = 0;

    /** Mapping from tag names to tag IDs.*/
    protected static Hashtable TAG_ID_BY_NAME = new Hashtable();

    /** Mapping from tag names to supported attributes.*/
    protected static Hashtable ATTRIBUTES_BY_TAG = new Hashtable();

    /** Cached attributes that this tag does not support. */
    protected Hashtable cachedAttributes;
    
    /*
     * General tags
     */
    
    public final static int TAG_NONE = 0x0;

    // Block type
    public final static int TAG_P = 0x1;

    // Heading type tags
    public final static int TAG_H1 = 0x2;
    public final static int TAG_H2 = 0x3;
    public final static int TAG_H3 = 0x4;
    public final static int TAG_H4 = 0x5;
    public final static int TAG_H5 = 0x6;
    public final static int TAG_H6 = 0x7;

    // Inline type tags
    public final static int TAG_FONT = 0x8;
    public final static int TAG_B = 0x9;
    public final static int TAG_I = 0xA;
    public final static int TAG_U = 0xB;

    public final static int TAG_UL = 0xC;
    public final static int TAG_OL = 0xD;
    public final static int TAG_LI = 0xE;

    // Images
    public final static int TAG_IMG = 0xF;

    // Blockquotes
    public final static int TAG_BLOCKQUOTE = 0x10;

    // Anchor tags
    public final static int TAG_A = 0x11;
    
    // Newline
    public final static int TAG_BR = 0x12;
    
    // Center.
    public final static int TAG_CENTER = 0x13;
    
    // Horizontal rule.
    public final static int TAG_HR = 0x14;

    // Pre.
    public final static int TAG_PRE = 0x15;

    // Table tags
    public final static int TAG_TABLE = 0x16;
    public final static int TAG_TR = 0x17;
    public final static int TAG_TD = 0x18;
    public final static int TAG_TH = 0x19;

    // Tag names, in the order of their IDs.
    protected final static String[] TAG_NAMES = new String[] {
        "P",
        "H1",
        "H2",
        "H3",
        "H4",
        "H5", 
        "H6",
        "FONT",
        "B", 
        "I",
        "U",
        "UL",
        "OL",
        "LI",
        "IMG",
        "BLOCKQUOTE",
        "A",
        "BR",
        "CENTER",
        "HR",
        "PRE",
        "TABLE", 
        "TR",
        "TD",
        "TH"
    }; 
    
    /*
     * Static initializers
     */ 
    static {
        // Map the names to IDs.
        TAG_ID_BY_NAME.put(TAG_NAMES[0], new Integer(TAG_P));
        // TAG_NAMES[i] names ID i+1 because TAG_NONE has no entry; for example TAG_NAMES[14] is
        // IMG, ID 0xF.
        TAG_ID_BY_NAME.put(TAG_NAMES[1], new Integer(TAG_H1));
        TAG_ID_BY_NAME.put(TAG_NAMES[2], new Integer(TAG_H2));
        TAG_ID_BY_NAME.put(TAG_NAMES[3], new Integer(TAG_H3));
        TAG_ID_BY_NAME.put(TAG_NAMES[4], new Integer(TAG_H4));
        TAG_ID_BY_NAME.put(TAG_NAMES[5], new Integer(TAG_H5));
        TAG_ID_BY_NAME.put(TAG_NAMES[6], new Integer(TAG_H6));
        TAG_ID_BY_NAME.put(TAG_NAMES[7], new Integer(TAG_FONT));
        TAG_ID_BY_NAME.put(TAG_NAMES[8], new Integer(TAG_B));
        TAG_ID_BY_NAME.put(TAG_NAMES[9], new Integer(TAG_I));
        TAG_ID_BY_NAME.put(TAG_NAMES[10], new Integer(TAG_U));
        TAG_ID_BY_NAME.put(TAG_NAMES[11], new Integer(TAG_UL));
        TAG_ID_BY_NAME.put(TAG_NAMES[12], new Integer(TAG_OL));
        TAG_ID_BY_NAME.put(TAG_NAMES[13], new Integer(TAG_LI));
        TAG_ID_BY_NAME.put(TAG_NAMES[14], new Integer(TAG_IMG));
        TAG_ID_BY_NAME.put(TAG_NAMES[15], new Integer(TAG_BLOCKQUOTE));  
        TAG_ID_BY_NAME.put(TAG_NAMES[16], new Integer(TAG_A));  
        TAG_ID_BY_NAME.put(TAG_NAMES[17], new Integer(TAG_BR));  
        TAG_ID_BY_NAME.put(TAG_NAMES[18], new Integer(TAG_CENTER));  
        TAG_ID_BY_NAME.put(TAG_NAMES[19], new Integer(TAG_HR));  
        TAG_ID_BY_NAME.put(TAG_NAMES[20], new Integer(TAG_PRE));  
        TAG_ID_BY_NAME.put(TAG_NAMES[21], new Integer(TAG_TABLE));  
        TAG_ID_BY_NAME.put(TAG_NAMES[22], new Integer(TAG_TR));  
        TAG_ID_BY_NAME.put(TAG_NAMES[23], new Integer(TAG_TD));  
        TAG_ID_BY_NAME.put(TAG_NAMES[24], new Integer(TAG_TH));  

        // Assign attributes and allow lookup by tag text.
       Vector block = new Vector();
       // Attribute names are kept in lower case because getFilteredAttributes lowercases keys
       // before looking them up. P and H1 to H6 share this one Vector, so a change to it affects
       // all seven.
       block.addElement("align");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[0], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[1], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[2], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[3], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[4], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[5], block);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[6], block);
       
       Vector font = new Vector();
       font.addElement("face");
       font.addElement("size");
       font.addElement("color");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[7], font);
       
       Vector bui = new Vector();
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[8], bui);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[9], bui);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[10], bui);

       Vector list = new Vector();
       list.addElement("type");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[11], list);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[12], list);
       
       Vector li = new Vector();
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[13], li);
       
       Vector img = new Vector();
       img.addElement("src");
       img.addElement("width");
       img.addElement("height");
       img.addElement("border");
       img.addElement("alt");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[14], img);
       
       Vector bq = new Vector();
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[15], bq);
       
       Vector anchor = new Vector();
       anchor.addElement("href");
       anchor.addElement("target");
       anchor.addElement("name");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[16], anchor);
       
       // BR, CENTER, HR and PRE share one empty list, so all their attributes are reported as
       // unsupported.
       Vector simple = new Vector();
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[17], simple);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[18], simple);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[19], simple);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[20], simple);

       Vector table = new Vector();
       table.addElement("width");
       table.addElement("border");
       table.addElement("cellspacing");
       table.addElement("cellpadding");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[21], table);

       Vector row = new Vector();
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[22], row);

       // TD and TH share the same cell attribute list.
       Vector cell = new Vector();
       cell.addElement("height");
       cell.addElement("width");
       cell.addElement("bgcolor");
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[23], cell);
       ATTRIBUTES_BY_TAG.put(TAG_NAMES[24], cell);
    }


    /**
     * Prepare for parsing a new tag.
     */
    public void clearAttributes() {
        // This is the only place the filter cache is cleared, so each newly parsed tag gets a
        // fresh result.
        super.clearAttributes();
        tagId = TAG_NONE;
        cachedAttributes = null;
    }
    
    public HtmlTag() {

    }
    
    /**
     * The copy starts with no cached filter result; attributes and rawValues are cloned
     * Hashtables, so adding or removing keys on the copy leaves the source's tables unchanged. The
     * source's tables must be non-null.
     */
    public HtmlTag(HtmlTag element) {
        name = new String(element.name);
        tagId = element.tagId;
        closing = element.closing;
        selfClosing = element.selfClosing;
        attributes = (Hashtable) element.attributes.clone();
        rawValues = (Hashtable) element.rawValues.clone();
        Hashtable tagMap = (Hashtable) TAG_ID_BY_NAME.clone();
    }

    /** Determine whether the tagId is recognized.*/
    public void validateName(String aName) throws LicenseException {
        // Names are matched in upper case against TAG_ID_BY_NAME; an unknown name leaves tagId as
        // it was, which is TAG_NONE after clearAttributes.
        super.validateName(aName);
        Object key = TAG_ID_BY_NAME.get(name.toUpperCase());
        if (key != null)
          tagId = ((Integer)key).intValue();
    } 
    
    public Hashtable getFilteredAttributes() {
        // Collect the attributes that are not supported by this tag
        Vector valids = (Vector)ATTRIBUTES_BY_TAG.get(name.toUpperCase());
        if (valids == null) 
            return null;
        // Since only clearAttributes clears the cache, attributes put after the first call here do
        // not appear in later results.
        if (cachedAttributes != null) 
            return cachedAttributes;        
        cachedAttributes = new Hashtable();
        Enumeration e = attributes.keys();
        String key, value;
        while (e.hasMoreElements()) {
            key = (String)e.nextElement();
            if (!valids.contains(key.toLowerCase())) {
                value = (String)attributes.get(key);
                // A valueless attribute maps to its own name: nowrap with an empty value on TD
                // becomes nowrap=nowrap, while width="50" on TD is accepted and left out.
                if (value == null || value.equals("")) {
                    cachedAttributes.put(key, key);
                } else {
                    cachedAttributes.put(key, value);
                }
            }
        }
        return cachedAttributes;
    }
    
    public void putAttribute(String anAttribute, String aValue) throws LicenseException {
        // A lone "/" is the trailing slash of a self-closing tag, so it marks the tag and is not
        // stored as an attribute.
        if (anAttribute.equals("/")) { // accept last "/" of a self closing tag
            markSelfClosing();
            return;
        }
        if (isStartTag() || isEndTag())
            return;
        // Keys are stored lower-cased, which makes getAttribute and the filter lookup
        // case-insensitive; attributeCount grows on every put, even when an existing key is
        // overwritten.
        attributes.put(anAttribute.toLowerCase(), aValue);
        attributeCount++;
    }
        
    public String getAttribute(String aKey) {
        return (String) attributes.get(aKey.toLowerCase());
    }  

    /** Determine whether the supplied tag is the end of this node.*/
    public boolean matchesTag(HtmlTag tag) {
        // True only for an open tag paired with an end tag of the same name, such as <B> with
        // </b>; two end tags or two open tags never match.
        if (isEndTag() || (! tag.isEndTag()))
            return false;
        return name.equalsIgnoreCase(tag.getTagName());
    } 

    public int getTagId() {
        return tagId;
    }
}
