// Stand-in for the spelling engine's MemTextLexicon: an in-memory lexicon that words can be added to.
package com.wintertree.ssce;

public class MemTextLexicon extends Lexicon {

    public void addWord(String word) {
        put(word, IGNORE, null);
    }

    public void addWord(String word, int action, String other) {
        put(word, action, other);
    }
}
