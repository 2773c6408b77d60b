package com.beldarex.document;

import java.applet.Applet;

import com.jw.util.ImageLoader;

/**
 * A tag the editor does not model, kept as written and exported unchanged. It takes one position
 * and is drawn as an icon.
 */
public class UnsupportedImageElement extends ImageElement
{
    protected String tagText;

    public UnsupportedImageElement(Applet applet, String tagText, Object font)
    {
        super(ImageLoader.loadImageWithBorder(applet, "icons/unknownimage.gif", 0, 0), font, null, null, 0, 0, null, 0);
        this.tagText = tagText;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public ElementType getType() {
        return ElementType.RAW_TAG;
    }
}
