package com.bratano.html;

import java.util.Hashtable;

/**
 * This class is used to maintain a mapping from a name to a
 * string value.
 */
public class StringMap {

    /** The set of entries for this StringMap.*/
    protected Hashtable entries = null;

    public StringMap() {
        entries = new Hashtable();
    }

    /**
     * Looks up the entry in the map, if it exists.
     * @return the entry, if found; NOT FOUND, otherwise.
     */
    public String lookup(String aName) {
        // A missing name returns the literal "NOT FOUND", not null, so a stored value equal to
        // that text cannot be told apart from a miss.
        if (entries.containsKey(aName))
            return (String)entries.get(aName);
        else
            return "NOT FOUND";
    }

    /**
     * Adds an entry to the map, if there is no entry with this name.
     */
    public boolean addIfAbsent(String aName, String aValue) {
        // The first value for a name wins; a duplicate returns false and leaves it unchanged. A
        // null name or value makes Hashtable throw NullPointerException.
        if (entries.containsKey(aName))
            return false;
        else
            entries.put((Object)aName, (Object)aValue);
            return true;
    }
}
