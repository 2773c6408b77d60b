// Stand-in for the spelling engine's FileTextLexicon: a lexicon read from a word list, one word a line, in UTF-8.
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class FileTextLexicon extends Lexicon {

    protected String fileName;

    /**
     * Reads fileName resolved against base. Blank lines are skipped.
     */
    public FileTextLexicon(URL base, String fileName) throws IOException {
        this.fileName = fileName;
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(base, fileName).openStream(), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0)
                    put(line, IGNORE, null);
            }
        } finally {
            in.close();
        }
    }

    public String getFileName() {
        return fileName;
    }
}
