// Stand-in for the spelling engine's SpellingSession: checks a WordParser's words against its lexicons.
package com.wintertree.ssce;

import com.wintertree.util.UniCharacter;

public class SpellingSession {

    public static final int AUTO_CHANGE_RESULT = 1;
    public static final int DOUBLED_WORD_RESULT = 4;
    public static final int END_OF_TEXT_RESULT = 8;
    public static final int NOT_FOUND_RESULT = 0x10;
    public static final int CAPITALIZATION_RESULT = 0x80;

    protected Lexicon[] lexicons = new Lexicon[0];
    protected int options = 0;

    public Lexicon[] getLexicons() {
        return lexicons;
    }

    public boolean getOption(int mask) {
        return (options & mask) != 0;
    }

    /**
     * Checks the words from the parser's cursor on and stops, with the parser at the word, at the
     * first one that needs the user. rep receives the word to offer in its place.
     */
    public int check(WordParser parser, StringBuffer rep) {
        while (parser.hasMoreElements()) {
            rep.setLength(0);
            int result = checkWord(parser.getWord(), rep);
            if (result == 0 && parser.isDoubledWord(false))
                result = DOUBLED_WORD_RESULT;
            if (result != 0)
                return result;
            parser.nextWord();
        }
        rep.setLength(0);
        return END_OF_TEXT_RESULT;
    }

    /**
     * 0 when a lexicon holds the word as written, with its first letter in lower case, or, for a
     * word in capitals, in lower case or capitalized; a possessive 's is held when its stem is.
     * Words with digits are no spelling matter.
     */
    protected int checkWord(String word, StringBuffer rep) {
        String plain = word;
        for (int i = 0; i < word.length(); i++) {
            if (Character.isDigit(word.charAt(i)))
                return 0;
            if (UniCharacter.isApostrophe(word.charAt(i)))
                plain = plain.replace(word.charAt(i), '\'');
        }
        if (plain.endsWith("'s") && plain.length() > 2 && checkWord(plain.substring(0, plain.length() - 2), new StringBuffer()) == 0)
            return 0;
        if (plain.endsWith("s'") && checkWord(plain.substring(0, plain.length() - 1), new StringBuffer()) == 0)
            return 0;
        String lower = plain.toLowerCase();
        boolean capitals = plain.equals(plain.toUpperCase()) && !plain.equals(lower);
        String[] forms = { plain, lower.substring(0, 1) + plain.substring(1),
            capitals ? lower : null, capitals ? capitalize(lower) : null };
        for (int j = 0; j < forms.length; j++) {
            for (int i = 0; forms[j] != null && i < lexicons.length; i++) {
                Lexicon.Entry entry = lexicons[i].lookup(forms[j]);
                if (entry == null)
                    continue;
                if (entry.action != Lexicon.AUTO_CHANGE)
                    return 0;
                rep.append(j == 0 ? entry.other : matchCase(word, entry.other));
                return AUTO_CHANGE_RESULT;
            }
        }
        for (int i = 0; i < lexicons.length; i++) {
            String form = lexicons[i].findFolded(lower);
            if (form != null && lexicons[i].lookup(form).action != Lexicon.AUTO_CHANGE) {
                rep.append(form);
                return CAPITALIZATION_RESULT;
            }
        }
        rep.append(word);
        return NOT_FOUND_RESULT;
    }

    /**
     * Adds to set the lexicon words that comparator scores within 1 + depth / 10 of word, so a
     * greater depth reaches further.
     */
    public void suggest(String word, int depth, WordComparator comparator, SuggestionSet set) {
        int limit = 1 + depth / 10;
        for (int i = 0; i < lexicons.length; i++) {
            for (int j = 0; j < lexicons[i].order.size(); j++) {
                String candidate = (String) lexicons[i].order.elementAt(j);
                if (Math.abs(candidate.length() - word.length()) > limit
                        || lexicons[i].lookup(candidate).action == Lexicon.AUTO_CHANGE)
                    continue;
                int score = comparator.compare(word, candidate);
                if (score <= limit)
                    set.add(matchCase(word, candidate), score);
            }
        }
    }

    static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * other in capitals when word is, capitalized when word is.
     */
    static String matchCase(String word, String other) {
        if (other.length() == 0)
            return other;
        if (word.length() > 1 && word.equals(word.toUpperCase()) && !word.equals(word.toLowerCase()))
            return other.toUpperCase();
        if (Character.isUpperCase(word.charAt(0)))
            return capitalize(other);
        return other;
    }
}
