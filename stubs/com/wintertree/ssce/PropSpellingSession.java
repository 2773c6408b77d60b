// Stand-in for the spelling engine's PropSpellingSession: a SpellingSession set up from a properties file.
package com.wintertree.ssce;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropSpellingSession extends SpellingSession {

    public WordComparator comparator = new TypographicalComparator();
    public FileTextLexicon[] userLexicons;
    public int minSuggestDepth;

    /**
     * Keys: "lexicons", the word lists, comma-separated, relative to codeBase; "options", the bit
     * set getOption reads (4096: a hyphen ends a word), default 0; "minSuggestDepth", the first
     * depth the dialog suggests with, default 10. The session's first lexicon is an empty
     * MemTextLexicon, which takes the words the user adds.
     */
    public PropSpellingSession(Properties props, URL codeBase) throws IOException {
        StringTokenizer names = new StringTokenizer(props.getProperty("lexicons", ""), ",");
        userLexicons = new FileTextLexicon[names.countTokens()];
        for (int i = 0; i < userLexicons.length; i++)
            userLexicons[i] = new FileTextLexicon(codeBase, names.nextToken().trim());
        lexicons = new Lexicon[userLexicons.length + 1];
        lexicons[0] = new MemTextLexicon();
        System.arraycopy(userLexicons, 0, lexicons, 1, userLexicons.length);
        options = Integer.parseInt(props.getProperty("options", "0").trim());
        minSuggestDepth = Integer.parseInt(props.getProperty("minSuggestDepth", "10").trim());
    }
}
