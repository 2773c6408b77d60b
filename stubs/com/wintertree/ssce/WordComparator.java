// Stand-in for the spelling engine's WordComparator: scores how far a candidate lies from a word.
package com.wintertree.ssce;

public interface WordComparator {

    /**
     * 0 for the same word; the larger, the less alike.
     */
    int compare(String word, String candidate);
}
