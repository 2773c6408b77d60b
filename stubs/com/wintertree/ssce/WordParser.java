// Stand-in for the spelling engine's WordParser: the text walker a SpellingSession checks, as far as this project calls it.
package com.wintertree.ssce;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public interface WordParser extends Enumeration {

    String getWord() throws NoSuchElementException;

    String nextWord() throws NoSuchElementException;

    void replaceWord(String word) throws NoSuchElementException;

    int deleteWord(StringBuffer deleted) throws NoSuchElementException;

    void highlightWord();

    int getCursor();

    int getNumReplacements();

    int getNumWords();

    boolean isDoubledWord(boolean caseSensitive);
}
