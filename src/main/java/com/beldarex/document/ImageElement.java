/*
 * Represents an image as one space character carrying a font key. The AWT Image and a URL are kept
 * in fields, and the HTML attributes are kept as strings in a property map. The constructor routes
 * every attribute through the setters, which store numbers as decimal text and pass null to put
 * when a number is out of range. The getters parse the text back and fall back to 0. clone gives
 * the copy a map of its own, and getType reports IMAGE.
 */
package com.beldarex.document;

import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An image in the document that is not part of a link. ImageElement2 is the linked one.
 */
public class ImageElement extends CharElement implements PropertyMap
{
    protected Image image;
    protected URL url;
    boolean visible = true;
    /**
     * Image attributes are kept as strings.
     */
    HashPropertyMap attributes2 = new HashPropertyMap();

    public ImageElement(Image image, Object font, URL theURL, String source,
                        int width, int height, String alt, int border)
    {
        // The element occupies a single space character in the text.
        super(' ', font);
        this.image = image;
        url = theURL;
        setSrc(source);
        setAlt(alt);
        setWidth(width);
        setHeight(height);
        setBorder(border);
    }

    /**
     * The copy gets its own image attributes, so setting them on it leaves this element alone.
     */
    public Object clone() {
        // super.clone is a shallow copy, so the copy still shares the Image and the URL; only the
        // attribute map is replaced.
        ImageElement copy = (ImageElement) super.clone();
        copy.attributes2 = new HashPropertyMap();
        HashPropertyMap.copy(copy.attributes2, attributes2);
        return copy;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void put(String aname, String avalue) {
        attributes2.put(aname, avalue);
    }

    public String get(String aname) {
        return attributes2.get(aname);
    }

    public Enumeration keys() {
        return attributes2.keys();
    }

    public void putAll(Hashtable nimage) {
        attributes2.putAll(nimage);
    }

    public URL getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    public void setBorder(int di) {
        // A border of 0 is kept, unlike width and height; a negative border is stored as null.
        if (di >= 0)
            put("border", ""+di);
        else
            put("border", null);
    }

    public int getBorder() {
        try {
            // A missing or non-numeric value makes parseInt throw, so "120px" or an unset border
            // reads as 0.
            return Integer.parseInt(get("border"));
        }
        catch (Exception e) {
            return 0;
        }
    }

    public void setHeight(int de) {
        // Height must be positive; for 0 or less null is passed, and getHeight then returns 0.
        if (de > 0)
            put("height", ""+de);
        else
            put("height", null);
    }

    public int getHeight() {
        try {
            return Integer.parseInt(get("height"));
        }
        catch (Exception e) {
            return 0;
        }
    }

    public void setWidth(int f) {
        if (f > 0)
            put("width", ""+f);
        else
            put("width", null);
    }

    public int getWidth() {
        try {
            return Integer.parseInt(get("width"));
        }
        catch (Exception e) {
            return 0;
        }
    }

    public void setAlt(String f) {
        put("alt", f);
    }

    public String getAlt() {
        return get("alt");
    }

    public void setSrc(String source) {
        put("src", source);
    }

    public String getSrc() {
        return get("src");
    }

    public ElementType getType() {
        return ElementType.IMAGE;
    }

    /**
     * Needs the image reference, so call it before clearAttribute, which sets that reference to
     * null.
     */
    public void flushImage() {
        image.flush();
    }

    /**
     * Drops only the image reference.
     */
    public void clearAttribute() {
        image = null;
    }
}
