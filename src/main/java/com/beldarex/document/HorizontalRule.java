/*
 * A rule element whose settings live as strings in its own attribute map and are read back with
 * defaults: noshade by presence, color parsed from its string, and size, alignment and width.
 */
package com.beldarex.document;

import com.beldarex.document.ElementList.Alignment;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

public class HorizontalRule extends CharElement implements PropertyMap
{

    HashPropertyMap attributes = new HashPropertyMap();

    public void put(String key, String value) {
        attributes.put(key, value);
    }

    public String get(String key) {
        return attributes.get(key);
    }
    
    public HorizontalRule(char ch, Object attr) {
        super(ch, attr);
    }

    public boolean isNoShade() {
        // Only whether the key has a value matters, not what the value is.
        if (get("noshade") != null)
            return true;
        else
            return false;
    }
    
    public Color getColor() {
        Color result = null;
        String color = get("color");
        if (color != null) {
            result = com.jw.util.ColorNames.parseColor(color);
        }
        return result;
    }

    public Enumeration keys() {
        return attributes.keys();
    }

    public ElementType getType() {
        return ElementType.HORIZONTAL_RULE;
    }

    public int getSize() {
        // A missing or unparsable value throws inside valueOf and leaves the default 2; an
        // explicit 0 becomes 1, while negatives pass through unchanged.
        int result = 2;
        try {
            result = Integer.valueOf(get("size")).intValue();
        } catch(Exception e) {
        }
        if (result == 0)
            result = 1;
        return result;
    }

    public void putAll(Hashtable table) {
        attributes.putAll(table);
    }

    public Alignment getAlignment() {
        // Center unless align is left or right, compared ignoring case; any other value also gives
        // center.
        Alignment alignment = Alignment.center;
        String align = get("align");
        if (align != null) {
            if (!align.equalsIgnoreCase("center")) {
                if (align.equalsIgnoreCase("left")) {
                    alignment = Alignment.left;
                } else if (align.equalsIgnoreCase("right")) {
                    alignment = Alignment.right;
                }
            } else {
                alignment = Alignment.center;
            }
        }

        return alignment;
    }

    public int getWidth(int base) {
        int result = 0;
        // Any exception from parsing gives base itself.
        try {
            result = com.jw.util.LayoutUtil.parseDimension(get("width"), base);
        } catch(Exception e) {
            result = base;
        }
        return result;
    }

}
