// Stand-in for the spelling engine's Lexicon: a list of words, each with an action code and, for AUTO_CHANGE, the word to change to.
package com.wintertree.ssce;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Lexicon {

    public static final int IGNORE = 'i';
    public static final int AUTO_CHANGE = 'A';

    static class Entry {
        int action;
        String other;

        Entry(int action, String other) {
            this.action = action;
            this.other = other;
        }
    }

    protected Hashtable entries = new Hashtable();
    protected Hashtable folded = new Hashtable();
    protected Vector order = new Vector();

    protected void put(String word, int action, String other) {
        if (!entries.containsKey(word))
            order.addElement(word);
        entries.put(word, new Entry(action, other));
        if (!folded.containsKey(word.toLowerCase()))
            folded.put(word.toLowerCase(), word);
    }

    Entry lookup(String word) {
        return (Entry) entries.get(word);
    }

    /**
     * The word as the lexicon spells it, for a word in lower case; null when it holds no such word.
     */
    String findFolded(String lower) {
        return (String) folded.get(lower);
    }
}
