/*
 * Walks a Renderer's characters with a cursor to give the spell checker one word at a time, and
 * edits the document through the DocumentEditController when a word is replaced or deleted.
 * getWord reads the word at or after the cursor without consuming it, while nextWord consumes it
 * and moves the cursor and caret to the next word start. cursor and wordLength are shared by every
 * method, and a wordLength of -1 forces a rescan. Because getWord can advance the cursor, probes
 * such as hasMoreElements, highlightWord and isDoubledWord may move it too.
 */
package com.beldarex.document;

import com.bratano.editor.PageView;
import com.wintertree.ssce.WordParser;
import com.wintertree.util.UniCharacter;

import java.awt.Color;
import java.util.NoSuchElementException;

/**
 * This is the concrete class that works with the spell checker.
 */
public class DocumentWordParser implements WordParser {
    protected int              cursor = 0;
    protected boolean          firstWord = false;
    protected Renderer        text;
    protected DocumentEditController view;
    protected PageView       controller;
    protected boolean          atStart = true;
    protected int              replacementCount = 0;
    protected int              wordCount = 0;
    protected String           currentWord = null;
    /**
     * Cached length of the current word; getWord trusts it only when it is positive, and edits and
     * cursor moves reset it to -1.
     */
    protected int              wordLength = 0;
    /**
     * When false, a hyphen stays in a word only between letters or digits; when true, a hyphen is
     * judged by isWordChar like any other character.
     */
    protected boolean          hyphenAllowed = false;

    /**
     * setCursor(0) throws StringIndexOutOfBoundsException when the text is empty, because the last
     * index is then -1; it also puts the caret at the start.
     */
    public DocumentWordParser(PageView controller, DocumentEditController view, Renderer txt, boolean hyphens)
    {
        cursor = 0;
        firstWord = true;
        hyphenAllowed = hyphens;
        replacementCount = 0;
        wordCount = 0;
        wordLength = -1;
        this.controller = controller;
        this.view = view;
        text = txt;
        setCursor(0);
    }

    protected boolean isAlphanumeric( char ch )
    {
        return Character.isLetter(ch) || Character.isDigit(ch);
    }

    protected boolean isWordChar(char ch)
    {
        return isAlphanumeric(ch) || UniCharacter.isApostrophe(ch);
    }

    /**
     * Find the next word start at or after the cursor position
     */
    protected int nextWordStart()
    {
        int pos = cursor;
        // Apostrophes and punctuation are skipped here, so a word starts with a letter or digit
        // unless the scan reaches the last index.
        while (pos < getLastIndex() && !isAlphanumeric(text.getCharAt(pos)))
            ++pos;
        return pos;
    }

    /**
     * This method gets the index of the last contained character in the Document
     *
     * @returns int the index of the last contained character
     */
    protected int getLastIndex()
    {
        return text.getCount() - 1;
    }

    public Object nextElement()
    {
        return nextWord();
    }

    public boolean hasMoreElements()
    {
        // Probes with getWord, so a call can move the cursor forward to the next word start; any
        // exception at all is reported as no more words.
        boolean failed = false;
        try
        {
            getWord();
        }
        catch(Exception e)
        {
            failed = true;
        }
        return !failed;
    }

    public String getWord() throws NoSuchElementException {
        String theWord;
        int startIdx = nextWordStart();
        if (startIdx != cursor) {
            cursor = startIdx;
            wordLength = -1;
        }

        int last = getLastIndex();
        // A cached length set through setWordLength is used only while the word would end before
        // the last index.
        if (wordLength > 0 && cursor + wordLength < last ) {
            theWord = text.getSubstring(cursor, wordLength);
        } else if (cursor >= last) {
            throw new NoSuchElementException(); //there are no more words
        } else {
            boolean mayHaveAbbr = false;
            StringBuffer wordBuf = new StringBuffer();

            char ch;
            int count;
            for (count = cursor; count < last; ++count) {
                ch = text.getCharAt(count);
                char prevCh = text.getCharAt(count - 1);
                char nextCh = text.getCharAt(count + 1);
                // A dot stays only between letters or digits, as in 3.5, and marks a possible
                // abbreviation.
                if (ch == '.') {
                    if (count > 0 && Character.isLetterOrDigit(prevCh) &&
                        count + 1 < last && Character.isLetterOrDigit(nextCh)) {
                        mayHaveAbbr = true;
                    } else {
                        break;
                    }
                }
                else if (ch == '-' && !hyphenAllowed) {
                    if (count != 0 && Character.isLetterOrDigit(prevCh) &&
                        count + 1 < last && Character.isLetterOrDigit(nextCh)) {
                        // hyphen between letters or digits stays in the word
                    } else {
                        break;
                    }
                }
                else if (!isWordChar(ch)) {
                    break;
                }
                wordBuf.append(ch);
            }

            // The trailing dot is added only if no run of letters or digits is longer than two:
            // U.N. keeps it (runs of 1), while 1.234. does not (a run of 3).
            if (mayHaveAbbr) {
                int maxAbbrLength = 1;
                int length = 0;
                for (int i = 0; i < wordBuf.length(); ++i) {
                    if (Character.isLetterOrDigit(wordBuf.charAt(i))) {
                        ++length;
                        if (length > 2) {
                            // consider word length > 2 is not abbreviation
                            maxAbbrLength = 0;
                            break;
                        }
                    }
                    else {
                        length = 0;
                    }
                }

                ch = text.getCharAt(count);
                if (maxAbbrLength == 1 && count < last && ch == '.') {
                    // abbreviation, for example, U.N., U.N.D.
                    wordBuf.append(ch);
                    ++count;
                }
            }

            // A trailing apostrophe is kept after s or S, as in dogs', and dropped otherwise, so
            // rock' becomes rock.
            if (UniCharacter.isApostrophe(wordBuf.charAt(wordBuf.length() - 1))) {
                if (wordBuf.length() >= 2) {
                    char secondlastCh = wordBuf.charAt(wordBuf.length() - 2);
                    secondlastCh = Character.toLowerCase(secondlastCh);
                    if (secondlastCh != 's') {
                        // drop apostrophe if word does not end with 's
                        wordBuf.setLength(wordBuf.length() - 1);
                    }
                }
            }
            theWord = wordBuf.toString();
        }
        return theWord;
    }

    public String nextWord() throws NoSuchElementException
    {
        cursor = nextWordStart();
        if (cursor >= getLastIndex()) {
            throw new NoSuchElementException();
        }
        String word = getWord();

        // Adding the word's length leaves the cursor just past the word; the second nextWordStart
        // then skips spaces and punctuation to the next word.
        cursor = cursor + word.length();
        cursor = nextWordStart();

        firstWord = false;
        wordCount++;
        wordLength = -1;
        setCursor(cursor);
        return word;
    }

    /**
     * Chooses how to reinsert by the element type of the word's final character: CHARACTER text
     * gets the merged style back, and for an ANCHOR the href and target are read before deletion
     * so the new text stays a link. For any other type nothing is edited, yet the replacement is
     * still counted.
     */
    public void replaceWord(String out) throws NoSuchElementException
    {
        int last;
        String output = getWord();
        FontStyle style;
        // Index of the word's last character; for example, cursor 10 and a 4-letter word give 13.
        last = cursor + output.length() - 1;
        ElementType type = text.getStyleType( last );
        if (type == ElementType.CHARACTER)
        {
            // Styles are merged before deleteRange, while the old characters still exist.
            style = mergeStyles(cursor, last, false);
            view.deleteRange(cursor, output.length());
            view.insertStyledText(cursor, out, style);
        }
        else if (type == ElementType.ANCHOR)
        {
            style = mergeStyles(cursor, last, true);
            Anchor a = (Anchor)text.getItemAt(last);
            String ref = a.getHref();
            String target = a.getTarget();
            view.deleteRange(cursor, output.length());
            view.insertTextWithStyle(cursor, out, ref, target, style);
        }
        wordLength = -1;
        replacementCount++;
    }

    /**
     * Builds one style for start..end inclusive: each attribute keeps the first character's value
     * while every later character agrees, and falls back to DEFAULT_NAME, size 0, false or null
     * color at the first difference. Bold, italic and underline start true whenever the first
     * style has any value set for them. With linked, underline is not compared and is forced true.
     * The first style must be a ResolvedStyle, because its level is reused. For "ab" with only a
     * bold, just bold becomes false.
     */
    protected FontStyle mergeStyles( int start, int end, boolean linked )
    {
        FontStyle tempStyle = text.getFontAt( start );
        boolean stillEqualName = true;
        boolean stillEqualBold = true;
        boolean stillEqualItalic = true;
        boolean stillEqualUnderline = true;
        boolean stillEqualSize = true;
        boolean stillEqualColor = true;
        String newName = tempStyle.getFontNameRaw();
        int newSize = tempStyle.getSizeObject() == null ? 0 :
                      tempStyle.getSizeObject().intValue();
        boolean newBold = tempStyle.getBoldObject() == null ? false : true;
        boolean newItalic = tempStyle.getItalicFlag() == null ? false : true;
        boolean newUnderline = tempStyle.getUnderlineObject() == null ? false : true;
        Color newColor = tempStyle.getColor();
        FontStyle style;

        start = start + 1;
        while (start <= end) {
            style = text.getFontAt( start );
            if ( stillEqualName ) {
                if ( !tempStyle.sameName( style ) ) {
                    stillEqualName = false;
                    newName = FontStyle.DEFAULT_NAME;
                }
            }
            if ( stillEqualSize ) {
                if ( !tempStyle.sameSizeBoxed( style ) ) {
                    stillEqualSize = false;
                    newSize = 0;
                }
            }
            if ( stillEqualBold ) {
                if ( !tempStyle.sameBoldBoxed( style ) ) {
                    stillEqualBold = false;
                    newBold = false;
                }
            }
            if ( stillEqualItalic ) {
                if ( !tempStyle.sameItalicBoxed( style ) ) {
                    stillEqualItalic = false;
                    newItalic = false;
                }
            }
            if ( !linked && stillEqualUnderline ) {
                if ( !tempStyle.sameUnderlineBoxed( style ) ) {
                    stillEqualUnderline = false;
                    newUnderline = false;
                }
            }
            if ( stillEqualColor ) {
                if ( !tempStyle.sameColorObject( style ) ) {
                    stillEqualColor = false;
                    newColor = null;
                }
            }
            ++start;
        }
        if ( linked )
        {
            newUnderline = true;
        }
        ResolvedStyle newStyle = new ResolvedStyle( text.getFontTable(),
                                                    ((ResolvedStyle)tempStyle).getLevel(),
                                                    new FontStyle( newName, newSize, newBold,
                                                                   newItalic, newUnderline,
                                                                   newColor ) );
        return newStyle;
    }

    /**
     * Returns the word before the one at the cursor, or null when the backward scan reaches index
     * 0 or below. cursor and wordLength are saved and restored, so the lookup leaves the parser's
     * position unchanged.
     */
    protected String getPreviousWord()
    {
        // Skip the white space before the cursor, then move back
        // to the start of the previous word
        int i = cursor - 1;
        for (; i >= 0 && Character.isWhitespace(text.getCharAt(i)); --i);
        if (i <= 0) {
            return null;
        }

        for (; i > 0 && isWordChar(text.getCharAt(i - 1)); --i);

        String result = null;
        int oldCursor = cursor;
        int oldWordLength = wordLength;
        cursor = i;
        wordLength = -1;
        result = getWord();
        cursor = oldCursor;
        wordLength = oldWordLength;
        return result;
    }

    /**
     * Deletes the word at the cursor together with the whitespace before it, puts the removed text
     * in deleted_word and returns where the deletion began. Only whitespace held in CHARACTER or
     * ANCHOR elements is taken back. In "the  cat sat" with the cursor at 5, the scan backs to 3
     * and deletes 5-3+3 = 5 characters, "  cat".
     */
    public int deleteWord( StringBuffer deleted_word )
        throws NoSuchElementException
    {
        int oldWordStart = cursor;
        int count;
        for ( count = cursor; count > 0; --count )
        {
            ElementType type = text.getStyleType( count - 1 );
            char ch = text.getCharAt( count - 1 );
            if ( (type == ElementType.CHARACTER || type == ElementType.ANCHOR) &&
                    Character.isWhitespace( ch ) )
            {
                 continue;
            }
            else break;
        }

        oldWordStart = count;
        String output = getWord();
        // A length rather than an index: it runs from the whitespace start through the end of the
        // word, since getWord may have moved cursor forward.
        int last = cursor - oldWordStart + output.length();
        deleted_word.setLength( 0 );
        // deleted_word is filled before deleteText, so it holds the text even if deleteText then
        // throws.
        deleted_word.append( text.getSubstring( oldWordStart, last ) );
        cursor = oldWordStart;
        view.caret.setValueAnimated( cursor, false );
        deleteText( last );
        while ( cursor < getLastIndex() && Character.isWhitespace( text.getCharAt( cursor ) ) )
            ++cursor;
        setCursor(cursor);
        return oldWordStart;
    }

    public int deleteWord()
        throws NoSuchElementException
    {
        return deleteWord( new StringBuffer() );
    }

    public int getNumReplacements()
    {
        return replacementCount;
    }

    public boolean isFirstWord()
    {
        return firstWord;
    }
    public int getNumWords()
    {
        return wordCount;
    }

    public int getCursor()
    {
        return cursor;
    }

    public void setCursor( int newPos ) throws StringIndexOutOfBoundsException
    {
        if (newPos < 0 || newPos > getLastIndex()) {
            throw new StringIndexOutOfBoundsException(newPos);
        }

        cursor = newPos;
        view.setCaretPosition(cursor, false);
        wordLength = -1;
    }

    public void setWordLength( int len )
    {
        wordLength = len;
    }

    public void deleteText( int len ) throws NoSuchElementException
    {
        // len may not exceed the characters from the cursor to the last index; otherwise nothing
        // is deleted and NoSuchElementException is thrown.
        if ( len > getLastIndex() - cursor )
            throw new NoSuchElementException();
        else
        {
            view.deleteRange( cursor, len );
            wordLength = -1;
        }
    }

    public void highlightWord()
    {
        // hasMoreElements runs getWord, which may advance the cursor, so the selection covers the
        // word at or after the original position; the page is then redrawn.
        if ( hasMoreElements() )
        {
            String word = getWord();
            view.caret.setRangeAnimated( cursor, cursor + word.length(), true );
            controller.renderPage(null, false, true, true);
        }
    }

    public void insertText( int pos, String str )
    {
        view.insertTextAt( pos, str );
    }

    /**
     * Matches the word at the cursor against the previous word, and only when just whitespace lies
     * between them. The backward scan stops at the first character equal to the previous word's
     * last letter: in "the the end" it passes the space and stops on e, giving true, while in
     * "the, the end" the comma gives false.
     */
    public boolean isDoubledWord(boolean caseSensitive)
    {
        String str1 = getWord();
        String str2 = getPreviousWord();
        if (str2 == null) return false;

        boolean match;
        if (caseSensitive) {
            match = str2.equals(str1);
        } else {
            match = str2.equalsIgnoreCase(str1);
        }

        if (match) {
            char lastChar = str2.charAt(str2.length() - 1);
            // make sure only white space is allowed between two words.
            int pos = cursor - 1;
            char ch;
            while (pos >= 0 && match && (ch = text.getCharAt(pos)) != lastChar) {
                if (!Character.isWhitespace(ch)) {
                    match = false;
                }
                --pos;
            }
        }
        return match;
    }
}
