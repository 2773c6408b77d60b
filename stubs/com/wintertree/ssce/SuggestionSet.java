// Stand-in for the spelling engine's SuggestionSet: up to a fixed number of words, best score first.
package com.wintertree.ssce;

import java.util.Vector;

public class SuggestionSet {

    protected int capacity;
    protected Vector words = new Vector();
    protected Vector scores = new Vector();

    public SuggestionSet(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Keeps the word if it is new and scores (lower is better) within the best capacity words;
     * among equal scores the earlier added stays first.
     */
    public void add(String word, int score) {
        if (words.contains(word))
            return;
        int i = words.size();
        while (i > 0 && ((Integer) scores.elementAt(i - 1)).intValue() > score)
            i--;
        if (i >= capacity)
            return;
        words.insertElementAt(word, i);
        scores.insertElementAt(new Integer(score), i);
        if (words.size() > capacity) {
            words.removeElementAt(capacity);
            scores.removeElementAt(capacity);
        }
    }

    public int size() {
        return words.size();
    }

    public String wordAt(int index) {
        return (String) words.elementAt(index);
    }
}
