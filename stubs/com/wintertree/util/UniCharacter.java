// Stand-in for the spelling engine's UniCharacter, as far as the editor's word parser uses it.
package com.wintertree.util;

public class UniCharacter {

    /**
     * The straight apostrophe, the right single quotation mark and the modifier letter apostrophe.
     */
    public static boolean isApostrophe(char ch) {
        return ch == '\'' || ch == '\u2019' || ch == '\u02BC';
    }
}
