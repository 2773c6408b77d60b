/*
 * Maps byte style ids to fonts, keeping one ResolvedStyle per id in a vector searched linearly by
 * getLevel. The constructor registers id 15 as the default and ids 0 to 5 with sizes falling from
 * 30 to 10, and setStyle replaces an id's entry. findEntry returns null for an unregistered id, so
 * the getters that dereference it need a registered id.
 */
package com.beldarex.document;

import java.awt.Color;
import java.util.Vector;

public class FontTable
{

    private final Vector entries = new Vector();

    public boolean isItalic(byte i) {
        // The flag getters read a Boolean that may be null, meaning unset, and report that as
        // false.
        Boolean e = findEntry(i).getItalicFlag();
        if (e == null)
            return false;
        else
            return e.booleanValue();
    }

    public FontTable() {
        initDefaults();
    }

    private void initDefaults() {
        setStyle((byte)15, new FontStyle("Serif", 14, false, false, false)); // default
        setStyle((byte)0, new FontStyle("Serif", 30, true, false, false));
        setStyle((byte)1, new FontStyle("Serif", 22, true, false, false));
        setStyle((byte)2, new FontStyle("Serif", 18, true, false, false));
        setStyle((byte)3, new FontStyle("Serif", 14, true, false, false));
        setStyle((byte)4, new FontStyle("Serif", 12, true, false, false));
        setStyle((byte)5, new FontStyle("Serif", 10, true, false, false));
    }

    private ResolvedStyle findEntry(byte key) {
        int size0 = entries.size();
        ResolvedStyle data = null;
        for(int c = 0; c < size0; c++) {
            data = (ResolvedStyle)entries.elementAt(c);
            if (data.getLevel() == key)
                return data;
        }
        return null;
    }

    public String getFaceName(byte i) {
        return findEntry(i).getFontName();
    }

    public int getSize(byte i) {
        return findEntry(i).getSize();
    }

    public FontStyle getStyle(byte i) {
     return findEntry(i);   
    }

    public Color getColor(byte i) {
        return findEntry(i).getFontColor();
    }

    public boolean isBold(byte i) {
        Boolean result = findEntry(i).getBoldObject();
        if (result == null)
            return false;
        else
            return result.booleanValue();
    }

    public boolean isUnderline(byte i) {
        Boolean result = findEntry(i).getUnderlineObject();
        if (result == null)
            return false;
        else
            return result.booleanValue();
    }

    // replace an element in the table
    public void setStyle(byte i, FontStyle data) {
        ResolvedStyle prev = findEntry(i);
        // Removing the old entry first keeps ids unique; the new entry goes to the end of the
        // vector.
        if (prev != null)
            entries.removeElement(prev);
        prev = new ResolvedStyle(i, data);
        entries.addElement(prev);
    }

}
