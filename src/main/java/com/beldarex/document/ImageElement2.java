package com.beldarex.document;

import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An image element in a document.  This differentiates the usual elements
 * by adding an additional object &quot;image&quot;.  Since it is a subclass
 * of an Anchor, it is also linked.
 */
public class ImageElement2 extends Anchor implements PropertyMap {
    protected Image image; //the image associated with this element
    protected URL url;
    boolean visible = true;
    /**
     * Image attributes are kept as strings here, apart from the Anchor's own state.
     */
    HashPropertyMap attributes2 = new HashPropertyMap();

    /**
     * The copy gets its own image attributes, so setting them on it leaves this element alone.
     */
    public Object clone() {
        ImageElement2 copy = (ImageElement2) super.clone();
        copy.attributes2 = new HashPropertyMap();
        HashPropertyMap.copy(copy.attributes2, attributes2);
        return copy;
    }

    public boolean isVisible() {
        return visible;
    }

    public void put(String aname, String avalue) {
        attributes2.put(aname, avalue);
    }

    public String get(String aname) {
        return attributes2.get(aname);
    }

    /**
     * Constructor for the ImageElement object.  Takes an image object, the font
     * which caused it, the corresponding URL and a link.
     *
     * @param image Image
     * @param font the font which was in use when it was encountered
     * @param theURL the corresponding URL
     */
    public ImageElement2( Image image, Object font, URL theURL, String link)
    {
        // The element occupies a single space character in the text.
        super( ' ', font, link, null, null, null);
        this.image = image;
        url = theURL;
    }

    /**
     * Constructor for the ImageElement object.  Takes an image object, the font
     * which caused it, the corresponding URL, the image attributes and a link.
     *
     * @param image Image
     * @param font the font which was in use when it was encountered
     * @param theURL the corresponding URL
     */
    public ImageElement2( Image image, Object font, URL theURL, String source,
                         int width, int height, int border, String alt,
                         String link, String target, Anchor aid1, Anchor aid2 )
    {
        super( ' ', font, link, target, aid1, aid2);
        this.image = image;
        url = theURL;
        setSource(source);
        setAlt(alt);
        setWidth(width);
        setHeight(height);
        setBorder(border);
    }

    public URL getUrl() {
        return url;
    }

    /**
     * A border of 0 is stored, but width and height must be positive. Anything below passes null
     * to put.
     */
    public void setBorder( int di ) {
        if (di >= 0)
            put("border", ""+di);
        else
            put("border", null);
    }

    public Enumeration keys() {
        return attributes2.keys();
    }

    /**
     * A missing or unparsable value yields 0, so 0 cannot be told apart from unset. The same holds
     * for height and width.
     */
    public int getBorder() {
        try {
            return Integer.parseInt(get("border"));
        }
        catch (Exception e) {
            return 0;
        }
    }

    public void setHeight( int de ) {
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



    public void setVisible( boolean visible ) {
        this.visible = visible;
    }

    public void setWidth( int f ) {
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

    /**
     * Return the type of element
     *
     * @return TYPE_IMAGE
     */
    public ElementType getType()
    {
        return ElementType.LINKED_IMAGE;
    }

    /**
     * Set the image associated with this element
     *
     * @param image Image
     */
    public void setImage( Image image )
    {
        this.image = image;
    }

    /**
     * Get the image associated with this element
     *
     * @return Image
     */
    public Image getImage()
    {
        return image;
    }

    /**
     * Entries go in as given, without the range checks the setters apply.
     */
    public void putAll(Hashtable nimage) {
        attributes2.putAll(nimage);
    }

    public void flushImage() {
        // Throws NullPointerException after clearAttribute or when built with a null image.
        image.flush();
    }

    /**
     * Drops only the image reference. Stored attributes and the URL remain.
     */
    public void clearAttribute() {
        image = null;
    }

    public void setSource(String source) {
        put("src", source);
    }

    public String getSource() {
        return get("src");
    }


} // ImageElement2
