/*
 * Splits a stream of HTML-like markup into text, tag, comment and end-of-input tokens with a
 * character-by-character state machine, and offers static helpers that split a tag body into a
 * name and attributes and decode character entity references. Callers loop on nextToken, which
 * chooses between two scanners: nextHtmlToken folds each whitespace run into one space, while
 * nextPreservingToken returns line breaks as their own tokens and keeps spaces and tabs between a
 * pre tag and its end tag. Both scanners share the state field, the one-character pushback, the
 * line counter and the text buffer, so a scan cut off by one call's return resumes in the next,
 * and getText, getLine and getTokenType describe only the latest token. parseTagBody takes a tag
 * body such as getText holds after a tag token and passes the name and each entity-decoded
 * attribute value to a MarkupTokenizer.
 */
package com.bratano.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Each instance scans one Reader forward from where its previous call stopped; getText and getWord
 * hand out its live buffers rather than copies.
 */
public class HtmlTokenizer {
      /**
       * Returned once the reader reports end of input with nothing pending; the state then stays
       * done, so further calls return it again for as long as the reader keeps reporting the end.
       */
      public static final int TOKEN_EOF = -1;
      /**
       * Text between tags; in nextHtmlToken each whitespace run becomes one space, and in
       * nextPreservingToken the text can be empty, as for a blank line.
       */
      public static final int TOKEN_TEXT = -2;
      /**
       * The text is everything between '<' and '>', excluding both, so "<a href=x>" gives "a
       * href=x" and "</p>" gives "/p".
       */
      public static final int TOKEN_TAG = -3;
      /**
       * The text is what lies between "<!--" and the closing "-->", so "<!-- hi -->" gives " hi ".
       */
      public static final int TOKEN_COMMENT = -4;
      /**
       * Holds the type last returned; nextPreservingToken also reads it during a scan to tell
       * whether the previous token was a tag, which decides how a following newline is handled,
       * and its WORD state can change it to TOKEN_TEXT before any return.
       */
      private int tokenType;
      /**
       * Holds the current token's characters; both scanners clear it at the start of each call, so
       * callers must copy it before the next call.
       */
      private StringBuffer text = new StringBuffer();
      /**
       * Collects the raw whitespace that nextHtmlToken folded into spaces during its latest call,
       * e.g. " \t\n" for the input "a \t\nb", whose text becomes "a b"; nextPreservingToken
       * neither clears nor fills it.
       */
      private StringBuffer word = new StringBuffer();
      /**
       * One character to be read again before the reader, with 0 meaning none is pending; a
       * pushed-back LF is counted only once because the read path subtracts one from line before
       * the shared increment adds it back.
       */
      private int pushback = 0;
      /**
       * Rises by one for each LF read, whatever the state; a CR alone never advances it.
       */
      private int line = 1;
      /**
       * Counts consecutive '-' characters inside a comment; any other character sets it back to 0,
       * and '>' ends the comment only when it is at least 2.
       */
      private int dashCount = 0;
      /**
       * Last character of the most recently returned text token, checked so that a new text token
       * does not start with a second space after one that ended with a space.
       */
      private int lastChar;
      /**
       * Line on which the last text token was returned; a leading space is added to a new text
       * token only while still on that line, and the starting value -1 never equals line, so the
       * first text token never gets one.
       */
      private int lastTokenLine = -1;
      /**
       * Scanner states: DONE after end of input, COMMENT_OPEN inside a comment, TEXT between tags,
       * TAG inside a tag, WORD inside a whitespace run and QUOTED inside a quoted run within a
       * tag; the switches have no DONE case, so characters read in that state are skipped.
       */
      private static final int STATE_DONE = -1;
      private static final int STATE_COMMENT_OPEN = -2;
      private static final int STATE_TEXT = -3;
      private static final int STATE_TAG = -4;
      private static final int STATE_WORD = -5;
      private static final int STATE_QUOTED = -6;
      /**
       * Starts in TEXT, so anything before the first '<' is text.
       */
      private int state = -3;
      private Reader reader;
      private static final char SINGLE_QUOTE = '\'';
      private static final char DOUBLE_QUOTE = '"';
      /**
       * The quote character, single or double, that opened the current quoted run; only the same
       * character ends it, so a double quote inside a single-quoted run is kept as plain tag text.
       */
      private int quoteChar;
      private static final int TABLE_SIZE = 256;
      /**
       * Flag table for codes 0 to 255; isSpaceCode tests bit 1, which the static block sets.
       */
      private static byte[] CHAR_FLAGS = new byte[256];
      private static final byte FLAG_WHITESPACE = 1;
      private static final byte FLAG_NAME_CHAR = 2;
      private static final byte FLAG_DIGIT = 4;
      private static final byte FLAG_ENTITY = 8;
      private static final byte FLAG_TAG_CHAR = 16;
      /**
       * Read by nextToken on every call, so changing it between calls switches scanners from the
       * next token on.
       */
      protected boolean preserveWhitespace = false;
      /**
       * Maps entity names, without '&' and ';', to the single character each stands for; filled
       * once in the static block and read by lookupEntity.
       */
      private static Hashtable ENTITIES = new Hashtable();
      /**
       * Set when nextPreservingToken returns at an LF; the next call of that method adds 1 to line
       * before reading anything and clears the flag.
       */
      boolean lineBreakPending = false;
      /**
       * Tells nextPreservingToken that a line break has been recorded since text was last returned
       * before a tag; while set, an LF with no text yields an empty text token, and it is cleared
       * when text is returned at a '<'.
       */
      boolean lineEmitted = false;
      /**
       * True between a pre start tag and a /pre end tag; only nextPreservingToken clears it, so
       * once nextHtmlToken returns a pre tag, nextToken routes every call to nextPreservingToken
       * until the end tag.
       */
      boolean inPre = false;

      /**
       * Returns the running line counter, which nextPreservingToken may step back by one while
       * returning a text token ended by an LF.
       */
      public int getLine() {
            return this.line;
      }

      /**
       * Returns the live whitespace buffer; nextHtmlToken clears it on entry, so after that method
       * it is empty for a token that skipped no whitespace.
       */
      public final StringBuffer getWord() {
            return this.word;
      }

      /**
       * Picks the scanner on each call, so a pre tag returned by nextHtmlToken moves the next call
       * to nextPreservingToken, whose /pre check clears inPre and hands control back.
       */
      public int nextToken() throws IOException {
            return !this.preserveWhitespace && !this.inPre?this.nextHtmlToken():this.nextPreservingToken();
      }

      /**
       * Clears the attribute set on tokens, then splits the body at its first whitespace run: the
       * leading non-space run goes to validateName and the rest, if any non-space remains, to
       * parseAttributeList. For " a href=x " the name is "a" and attributes are parsed from
       * "href=x "; an empty or all-space body passes an empty name and no attributes.
       */
      public static void parseTagBody(StringBuffer text, MarkupTokenizer tokens) throws LicenseException {
            tokens.clearAttributes();
            String body = text.toString();
            int len = body.length();
            int pos = 0;
            int name = 0;

            int start;
            for(start = pos; start < len && isSpaceCode(body.charAt(start)); ++start) {
                  ;
            }

            if(start == len) {
                  tokens.validateName("");
            } else {
                  // The name ends only at whitespace, so "br/" is passed whole and "a=b" is a name
                  // with no attributes.
                  for(pos = start; pos < len && !isSpaceCode(body.charAt(pos)); ++pos) {
                        ;
                  }

                  tokens.validateName(body.substring(start, pos));

                  for(; pos < len && isSpaceCode(body.charAt(pos)); ++pos) {
                        ;
                  }

                  // Attribute parsing starts at the first non-space character after the name.
                  if(pos != len) {
                        parseAttributeList(tokens, body, pos);
                  }

            }
      }

      /**
       * Compares the current tag body, trimmed and lower-cased, with pre: true for "PRE" and "pre
       * class=x", false for "prefix" and for pre followed directly by a tab or newline, since only
       * a space counts as the separator here.
       */
      boolean isPreTag() {
            String tagText = this.text.toString().trim().toLowerCase();
            return tagText.startsWith("pre") && tagText.length() == 3 || tagText.startsWith("pre ");
      }

    /**
     * preserveWhitespace makes every call use nextPreservingToken. Line numbering starts at 1.
     */
    public HtmlTokenizer(Reader in, boolean preserveWhitespace) {
        // The reader is read one character at a time with read(); no buffering is added here.
        this.reader = in;
        this.state = STATE_TEXT;
        this.preserveWhitespace = preserveWhitespace;
    }

      /**
       * True for any character that is not a letter or digit; decodeEntitiesInPlace ends an entity
       * name at one, except for '#'.
       */
      private static boolean isSeparator(char ch) {
            return !Character.isLetterOrDigit(ch);
      }

      /**
       * Returns the live token buffer, not a copy; the next scan overwrites it, so copy it first
       * to keep it.
       */
      public final StringBuffer getText() {
            return this.text;
      }

      /**
       * Scans until one token is complete, treating line breaks like other whitespace. Text ends
       * at '<' and switches to the tag state, so the next call continues the tag from its first
       * character; a tag ends at '>', a comment at '>' after two dashes, and end of input returns
       * any pending characters as text first and TOKEN_EOF on the following call.
       */
      public int nextHtmlToken() throws IOException {
            int ch;
            // Both buffers are cleared per call, so they never carry characters across tokens; the
            // state, however, does.
            this.text.setLength(0);
            this.word.setLength(0);

            while(true) {
                  if(this.pushback != 0) {
                        ch = this.pushback;
                        if(ch == 10) {
                              --this.line;
                        }

                        this.pushback = 0;
                  } else {
                        ch = this.reader.read();
                  }

                  if(ch < 0) {
                        this.state = STATE_DONE;
                        // The state is not checked, so whatever is pending, including the body of
                        // an unclosed tag or comment, is returned as text: for input ending in
                        // "<b" the last token is the text "b".
                        if(this.text.length() > 0) {
                              this.lastChar = this.text.charAt(this.text.length() - 1);
                              this.lastTokenLine = this.line;
                              this.tokenType = TOKEN_TEXT;
                              return this.tokenType;
                        }

                        this.tokenType = TOKEN_EOF;
                        return this.tokenType;
                  }

                  // Every LF read is counted here whatever the state, so line breaks inside tags
                  // and comments advance line too.
                  if(ch == 10) {
                        ++this.line;
                  }

                  switch(this.state) {
                  case STATE_TEXT:
                        // '<' ends text; with no text yet the scan goes on into the tag within the
                        // same call, otherwise the text is returned and the tag is read on the
                        // next call.
                        if(ch == 60) {
                              this.state = STATE_TAG;
                              if(this.text.length() > 0) {
                                    this.lastChar = this.text.charAt(this.text.length() - 1);
                                    this.lastTokenLine = this.line;
                                    this.tokenType = TOKEN_TEXT;
                                    return this.tokenType;
                              }
                        } else if(isSpaceCode(ch)) {
                              this.pushback = ch;
                              this.state = STATE_WORD;
                              if(this.text.length() > 0) {
                                    // A run after text adds one space; the LF check compares
                                    // against lastChar, the end of the previous returned text
                                    // token.
                                    if(ch != 10 || this.lastChar != 13) {
                                          this.text.append(' ');
                                    }
                              } else if(ch == 32 && this.lastChar != 32 && this.lastTokenLine == this.line) {
                                    this.text.append(' ');
                              }
                        } else {
                              // Any other character, including '>', '&' and quotes, is text as is;
                              // entities are not decoded here.
                              this.text.append((char)ch);
                        }
                        break;
                  // Collects whitespace into word until a non-space, which is pushed back for the
                  // TEXT state; text gets nothing here.
                  case STATE_WORD:
                        if(isSpaceCode(ch)) {
                              this.word.append((char)ch);
                        } else {
                              this.pushback = ch;
                              this.state = STATE_TEXT;
                        }
                        break;
                  case STATE_TAG:
                        // len is the tag length before this character, used by the "<<" and "<!--"
                        // checks.
                        int len = this.text.length();
                        // '>' ends the tag even when it is empty, so "<>" gives a tag token with
                        // empty text; a pre tag sets inPre, which moves later calls to
                        // nextPreservingToken.
                        if(ch == 62) {
                              this.state = STATE_TEXT;
                              if(this.isPreTag()) {
                                    this.inPre = true;
                              }

                              this.tokenType = TOKEN_TAG;
                              return TOKEN_TAG;
                        }

                        // A second '<' right after the first turns both into text, so "<<b" is
                        // read as the text "<<b" rather than a tag.
                        if(ch == 60 && len == 0) {
                              this.text.append("<<");
                              this.state = STATE_TEXT;
                        } else if(ch != 45 || len != 2 || this.text.charAt(1) != 45 || this.text.charAt(0) != 33) {
                              if(ch != 39 && ch != 34) {
                                    this.text.append((char)ch);
                              } else {
                                    this.quoteChar = ch;
                                    this.text.append((char)ch);
                                    this.state = ch == 39 ? STATE_QUOTED : STATE_QUOTED;
                              }
                        } else {
                              this.text.setLength(0);
                              this.state = STATE_COMMENT_OPEN;
                        }
                        break;
                  case STATE_COMMENT_OPEN:
                        // A '>' after at least two dashes closes the comment and those last two
                        // dashes are dropped: " a --->" ends as " a -" and "<!---->" gives an
                        // empty comment. A '>' after fewer dashes stays in the content.
                        if(ch == 62 && this.dashCount >= 2) {
                              this.text.setLength(this.text.length() - 2);
                              this.dashCount = 0;
                              this.state = STATE_TEXT;
                              this.tokenType = TOKEN_COMMENT;
                              return this.tokenType;
                        }

                        if(ch == 45) {
                              ++this.dashCount;
                        } else {
                              this.dashCount = 0;
                        }

                        this.text.append((char)ch);
                        break;
                  case STATE_QUOTED:
                        // A '>' ends the tag even inside an unclosed quote: it is pushed back and
                        // re-read in the TAG state, so for the input <a title='x> the tag text is
                        // a title='x.
                        if(ch == 62) {
                              this.pushback = ch;
                              if(this.isPreTag()) {
                                    this.inPre = true;
                              }

                              this.state = STATE_TAG;
                        } else {
                              this.text.append((char)ch);
                              // Only the quote character that opened the run returns to the TAG
                              // state; the closing quote is kept in the text.
                              if(ch == this.quoteChar) {
                                    this.state = STATE_TAG;
                              }
                        }
                  }
            }
      }

      /**
       * Returns the type of the token the last scanner call returned; each return statement in
       * both scanners sets the field first.
       */
      public final int getTokenType() {
            return this.tokenType;
      }

      // Keeps line breaks as separate text tokens and, inside <pre>, spaces and tabs.
      public int nextPreservingToken() throws IOException {
            // Unlike nextHtmlToken this clears only text, not word. An LF next to text returns
            // that text at once, so each line's text becomes its own token; a second '<' inside a
            // tag returns the partial tag as text; and end of input returns pending characters
            // only from the text or whitespace states.
            this.text.setLength(0);
            // The line increment held back when the previous call returned at an LF is applied
            // before reading on.
            if(this.lineBreakPending) {
                  ++this.line;
                  this.lineBreakPending = false;
            }

            while(true) {
                  int ch;
                  if(this.pushback != 0) {
                        ch = this.pushback;
                        if(ch == 10) {
                              --this.line;
                        }

                        this.pushback = 0;
                  } else {
                        ch = this.reader.read();
                  }

                  if(ch < 0) {
                        // len holds the state at end of input: a pending tag, comment or quoted
                        // run is dropped and only text or whitespace content is returned, so input
                        // ending in "<b" gives TOKEN_EOF, unlike nextHtmlToken.
                        int len = this.state;
                        this.state = STATE_DONE;
                        if(this.text.length() > 0 && (len == STATE_TEXT || len == STATE_WORD)) {
                              this.lastChar = this.text.charAt(this.text.length() - 1);
                              this.lastTokenLine = this.line;
                              // With a line break already recorded, the counter is advanced as the
                              // final text is returned.
                              if(this.lineEmitted) {
                                    ++this.line;
                              }

                              this.tokenType = TOKEN_TEXT;
                              return this.tokenType;
                        }

                        this.tokenType = TOKEN_EOF;
                        return this.tokenType;
                  }

                  if(ch == 10) {
                        ++this.line;
                  }

                  switch(this.state) {
                  case STATE_TEXT:
                        // '<' ends text as in nextHtmlToken; returning text here also clears
                        // lineEmitted, so the next LF counts as the first break after that text.
                        if(ch == 60) {
                              this.state = STATE_TAG;
                              if(this.text.length() > 0) {
                                    this.lastChar = this.text.charAt(this.text.length() - 1);
                                    this.lastTokenLine = this.line;
                                    this.lineEmitted = false;
                                    this.tokenType = TOKEN_TEXT;
                                    return this.tokenType;
                              }
                        } else if(isSpaceCode(ch)) {
                              // CR and LF stay in the TEXT state unless the previous token was a
                              // tag and no text has been collected yet; in that case, and for
                              // every other whitespace character, the character is pushed back and
                              // re-read in the WORD state.
                              if((ch == 13 || ch == 10) && (this.tokenType != TOKEN_TAG || this.text.length() != 0)) {
                                    this.pushback = 0;
                                    this.state = STATE_TEXT;
                              } else {
                                    this.pushback = ch;
                                    this.state = STATE_WORD;
                              }

                              // An LF with text returns that text now. If no break was recorded
                              // yet, line is stepped back by one for this token and lineEmitted is
                              // set; lineBreakPending makes the next call add the 1 back.
                              if(ch == 10) {
                                    if(this.text.length() > 0) {
                                          this.lastChar = this.text.charAt(this.text.length() - 1);
                                          if(!this.lineEmitted) {
                                                --this.line;
                                                this.lineEmitted = true;
                                          }

                                          this.lastTokenLine = this.line;
                                          this.lineBreakPending = true;
                                          this.tokenType = TOKEN_TEXT;
                                          return this.tokenType;
                                    }

                                    // An LF with no text after a recorded break returns an empty
                                    // text token, so in "a\n\nb" the second LF yields an empty
                                    // token between "a" and "b".
                                    if(this.lineEmitted) {
                                          this.lineBreakPending = true;
                                          this.tokenType = TOKEN_TEXT;
                                          return this.tokenType;
                                    }

                                    // A first LF with no text only records the break, and scanning
                                    // continues.
                                    this.lineEmitted = true;
                              } else if(!this.inPre) {
                                    if(this.text.length() > 0) {
                                          if(ch == 32 || ch == 9) {
                                                this.text.append(' ');
                                          }
                                    } else if(ch == 32 && this.lastChar != 32 && this.lastTokenLine == this.line) {
                                          this.text.append(' ');
                                    }
                              }
                        } else {
                              this.text.append((char)ch);
                        }
                        break;
                  case STATE_WORD:
                        // Inside pre each space is kept and each tab becomes four spaces, so
                        // "a\tb" becomes "a    b"; outside pre whitespace adds nothing in this
                        // state.
                        if((ch == 32 || ch == 9) && this.inPre) {
                              if(ch == 32) {
                                    this.text.append(' ');
                              } else if(ch == 9) {
                                    this.text.append("    ");
                              }
                        }

                        // A non-space ends the run and is pushed back to TEXT; so is an LF when
                        // the previous token was not a tag or text is pending, letting the TEXT
                        // state treat it as a line break.
                        if(!isSpaceCode(ch) || ch == 10 && this.tokenType != TOKEN_TAG || ch == 10 && this.text.length() > 0) {
                              this.pushback = ch;
                              this.state = STATE_TEXT;
                        } else if(ch == 10 && this.tokenType == TOKEN_TAG) {
                              this.lineEmitted = true;
                              this.tokenType = TOKEN_TEXT;
                        }
                        break;
                  case STATE_TAG:
                        int len = this.text.length();
                        // '>' ends the tag; besides setting inPre on a pre tag as nextHtmlToken
                        // does, this scanner clears it on /pre.
                        if(ch == 62) {
                              this.state = STATE_TEXT;
                              if(this.isPreTag()) {
                                    this.inPre = true;
                              } else if(this.isPreEndTag()) {
                                    this.inPre = false;
                              }

                              this.tokenType = TOKEN_TAG;
                              return TOKEN_TAG;
                        }

                        // A '<' inside a tag returns what was read so far as text with its '<'
                        // restored, staying in the TAG state so the new '<' starts a fresh tag:
                        // "<a<b>" gives the text "<a" and then the tag "b", and "<<b>" gives "<"
                        // and then "b".
                        if(ch == 60) {
                              this.state = STATE_TAG;
                              this.text.insert(0, '<');
                              this.lineEmitted = false;
                              this.tokenType = TOKEN_TEXT;
                              return this.tokenType;
                        }

                        // Same "<!--" check as in nextHtmlToken; the rest of the tag, quotes
                        // included, is copied as is.
                        if(ch == 45 && len == 2 && this.text.charAt(1) == 45 && this.text.charAt(0) == 33) {
                              this.text.setLength(0);
                              this.state = STATE_COMMENT_OPEN;
                        } else if(ch != 39 && ch != 34) {
                              this.text.append((char)ch);
                        } else {
                              this.quoteChar = ch;
                              this.text.append((char)ch);
                              this.state = ch == 39 ? STATE_QUOTED : STATE_QUOTED;
                        }
                        break;
                  case STATE_COMMENT_OPEN:
                        // Comment ending works as in nextHtmlToken; an LF inside a comment is
                        // stored as content and counted in line, but never returns a token.
                        if(ch == 62 && this.dashCount >= 2) {
                              this.text.setLength(this.text.length() - 2);
                              this.dashCount = 0;
                              this.state = STATE_TEXT;
                              this.tokenType = TOKEN_COMMENT;
                              return this.tokenType;
                        }

                        if(ch == 45) {
                              ++this.dashCount;
                        } else {
                              this.dashCount = 0;
                        }

                        this.text.append((char)ch);
                        break;
                  case STATE_QUOTED:
                        // As in nextHtmlToken, '>' ends the tag even inside an open quote; it is
                        // pushed back, and the TAG state returns the tag when it re-reads it.
                        if(ch == 62) {
                              this.pushback = ch;
                              if(this.isPreTag()) {
                                    this.inPre = true;
                              } else if(this.isPreEndTag()) {
                                    this.inPre = false;
                              }

                              this.state = STATE_TAG;
                        } else {
                              this.text.append((char)ch);
                              if(ch == this.quoteChar) {
                                    this.state = STATE_TAG;
                              }
                        }
                  }
            }
      }

      /**
       * Same test as isPreTag for the end tag: "/pre" alone or followed by a space, after trimming
       * and lower-casing, so "/PRE" matches but "/ pre" does not.
       */
      boolean isPreEndTag() {
            String tagText = this.text.toString().trim().toLowerCase();
            return tagText.startsWith("/pre") && tagText.length() == 4 || tagText.startsWith("/pre ");
      }

      /**
       * Returns the input string itself when it holds no '&', avoiding a copy; otherwise it
       * decodes a copy in a StringBuffer.
       */
      public static String decodeEntities(String tempstr) {
            if(tempstr.indexOf('&') == -1) {
                  return tempstr;
            } else {
                  StringBuffer s = new StringBuffer(tempstr);
                  decodeEntitiesInPlace(s);
                  return s.toString();
            }
      }

      /**
       * Decodes entity references in place, reading at readOffset and writing at writeOffset in
       * the same buffer, then truncating it to the written length. A decoded reference is always
       * shorter than its source, since a name needs at least one character, so writeOffset never
       * passes readOffset and no unread character is overwritten. Anything lookupEntity cannot
       * resolve is copied unchanged.
       */
      public static void decodeEntitiesInPlace(StringBuffer tempBuf) {
            int strlen = tempBuf.length();
            int writeOffset = 0;
            int readOffset = 0;
            boolean annotationFlag = false;

            while(readOffset < strlen) {
                  char ch = tempBuf.charAt(readOffset);
                  // An '&' starts a name scan; the character that ends the name decides both the
                  // lookup and what is written next.
                  if(ch == 38) {
                        annotationFlag = false;
                        // where the '&' was written; a recognised entity overwrites from here
                        int entityStart = writeOffset;
                        String entityRef = "";

                        int lastEntityRefEnd;
                        // Each pass first writes the character in hand, the '&' and then each name
                        // character, so an unknown reference is already copied through when its
                        // end is found: "a&zz;b" stays "a&zz;b".
                        for(lastEntityRefEnd = readOffset + 1; lastEntityRefEnd < strlen; ++lastEntityRefEnd) {
                              tempBuf.setCharAt(writeOffset++, ch);
                              ch = tempBuf.charAt(lastEntityRefEnd);
                              // A name runs over letters, digits and '#'. ';', '<', whitespace and
                              // any other punctuation end it. So "&copy2" is looked up whole as
                              // "copy2" and is not decoded.
                              if(ch != 59 && ch != 60 && (!isSeparator(ch) || ch == 35) && !isSpaceCode(ch)) {
                                    entityRef = entityRef + ch;
                              } else {
                                    // A name ended by '&' also lands here, and that '&' is re-read
                                    // as the start of a new reference, so "&amp&lt;" becomes "&<".
                                    Character chunkBuf = lookupEntity(entityRef);
                                    if(chunkBuf != null) {
                                          // A known reference is overwritten from the position of
                                          // its '&'. A ';' that ended the name is consumed along
                                          // with it; any other terminator is read again and kept.
                                          // For example, "a&lt;b" becomes "a<b" and "a&lt b"
                                          // becomes "a< b".
                                          writeOffset = entityStart;
                                          if(ch != 59) {
                                                --lastEntityRefEnd;
                                          }
                                          ch = chunkBuf.charValue();
                                    }

                                    readOffset = lastEntityRefEnd;
                                    break;
                              }
                        }

                        // The input ended inside a name with no terminator. readOffset is set to
                        // the last index so the shared write below emits ch once and ends the
                        // loop. So "x&amp" becomes "x&", and "x&zz" stays as it is.
                        if(lastEntityRefEnd == strlen) {
                              Character chunkBuf = lookupEntity(entityRef);
                              if(chunkBuf != null) {
                                    writeOffset = entityStart;
                                    ch = chunkBuf.charValue();
                              }

                              readOffset = lastEntityRefEnd - 1;
                        }
                  }

                  if(!annotationFlag) {
                        // The shared write emits ch, which is an ordinary character, a name's
                        // terminator or the decoded character, and moves past it.
                        tempBuf.setCharAt(writeOffset++, ch);
                        ++readOffset;
                  }
            }

            // Truncation drops the tail left behind by the compaction.
            tempBuf.setLength(writeOffset);
      }

      /**
       * Resolves a name taken from between '&' and its terminator: "#x" or "#X" with hex digits,
       * '#' with decimal digits, or a case-sensitive ENTITIES key. It returns null for an empty
       * name, a bare "#" or "#x", any non-digit in a decimal form, or hex text Integer.parseInt
       * rejects, including values past the int range.
       */
      private static Character lookupEntity(String token) {
            int len = token.length();
            if(len == 0) {
                  return null;
            } else {
                  Character ch = null;
                  int code;
                  if(!token.startsWith("#x") && !token.startsWith("#X")) {
                        if(token.charAt(0) != 35) {
                              ch = (Character)ENTITIES.get(token);
                        } else {
                              if(len <= 1) {
                                    return null;
                              }

                              code = 0;

                              // Decimal digits accumulate left to right: for "#65", 0*10+6 = 6,
                              // then 6*10+5 = 65, which charFromCode turns into 'A'.
                              // Character.isDigit also accepts digits of other scripts, and
                              // Character.digit gives their values.
                              for(int i = 1; i < len; ++i) {
                                    if(!Character.isDigit(token.charAt(i))) {
                                          return null;
                                    }

                                    code = code * 10 + Character.digit(token.charAt(i), 10);
                              }

                              ch = charFromCode(code);
                        }
                  } else {
                        if(len <= 2) {
                              return null;
                        }

                        code = 0;

                        try {
                              // For "#x41" the text "41" parses in base 16 as 65, giving 'A'.
                              code = Integer.parseInt(token.substring(2), 16);
                        } catch (Exception e) {
                              return null;
                        }

                        ch = charFromCode(code);
                  }

                  return ch;
            }
      }

      /**
       * Converts a numeric reference's code to a Character and never returns null. Codes below 32
       * and 127 are cast directly; every other code is cast to char, with 128 to 159 passed
       * through the remapping below.
       */
      public static Character charFromCode(int code) {
            if(code >= 32 && code != 127) {
                  // The switch replaces only 128 to 159, so "&#150;" decodes to the character 8211
                  // rather than 150, while 129, 141, 143, 144 and 157 keep their own value.
                  int c = (char)code;
                  // Windows-1252 code points 128-159 mapped to Unicode
                  switch(code) {
                  case 128:
                        c = 8364;
                        break;
                  case 129:
                        c = 129;
                        break;
                  case 130:
                        c = 8218;
                        break;
                  case 131:
                        c = 402;
                        break;
                  case 132:
                        c = 8222;
                        break;
                  case 133:
                        c = 8230;
                        break;
                  case 134:
                        c = 8224;
                        break;
                  case 135:
                        c = 8225;
                        break;
                  case 136:
                        c = 710;
                        break;
                  case 137:
                        c = 8240;
                        break;
                  case 138:
                        c = 352;
                        break;
                  case 139:
                        c = 8249;
                        break;
                  case 140:
                        c = 338;
                        break;
                  case 141:
                        c = 141;
                        break;
                  case 142:
                        c = 381;
                        break;
                  case 143:
                        c = 143;
                        break;
                  case 144:
                        c = 144;
                        break;
                  case 145:
                        c = 8216;
                        break;
                  case 146:
                        c = 8217;
                        break;
                  case 147:
                        c = 8220;
                        break;
                  case 148:
                        c = 8221;
                        break;
                  case 149:
                        c = 8226;
                        break;
                  case 150:
                        c = 8211;
                        break;
                  case 151:
                        c = 8212;
                        break;
                  case 152:
                        c = 732;
                        break;
                  case 153:
                        c = 8482;
                        break;
                  case 154:
                        c = 353;
                        break;
                  case 155:
                        c = 8250;
                        break;
                  case 156:
                        c = 339;
                        break;
                  case 157:
                        c = 157;
                        break;
                  case 158:
                        c = 382;
                        break;
                  case 159:
                        c = 376;
                  }

                  return new Character((char)c);
            } else {
                  // Control codes below 32 and 127 also come back as the character itself, so
                  // "&#9;" yields a tab.
                  return new Character((char)code);
            }
      }

      /**
       * Walks the attribute text from offset, passing each name with its value, or with an empty
       * value when no '=' follows, to putNamedAttribute; attrname and rawName get the same
       * substring. Parsing stops at the first unterminated quote or at an '=' with nothing after
       * it, keeping the attributes already passed. For href="x" checked it passes href with x,
       * then checked with an empty value.
       */
      private static void parseAttributeList(MarkupTokenizer tokenizer, String content, int offset) throws LicenseException {
            int len = content.length();
            int start = 0;

            while(offset < len) {
                  for(start = offset; start < len && isSpaceCode(content.charAt(start)); ++start) {
                        ;
                  }

                  if(start == len) {
                        return;
                  }

                  int stop;
                  // A name can itself be quoted and keeps its quotes, so "a b"=1 passes the name
                  // "a b" with the quotes included and the value 1.
                  if(content.charAt(start) == 34) {
                        for(stop = start + 1; stop < len && content.charAt(stop) != 34; ++stop) {
                              ;
                        }

                        // An unclosed quoted name ends parsing.
                        if(stop == len) {
                              return;
                        }

                        offset = stop + 1;
                  } else if(content.charAt(start) == 39) {
                        for(stop = start + 1; stop < len && content.charAt(stop) != 39; ++stop) {
                              ;
                        }

                        if(stop == len) {
                              return;
                        }

                        offset = stop + 1;
                  } else {
                        // An unquoted name runs to whitespace or '=', so "a=b" splits at the first
                        // '=' and "=x" gives an empty name with the value x.
                        for(stop = start; stop < len && !isSpaceCode(content.charAt(stop)) && content.charAt(stop) != 61; ++stop) {
                              ;
                        }

                        offset = stop;
                  }

                  String attrname = content.substring(start, offset);
                  String rawName = content.substring(start, offset);
                  // Whitespace between the name and '=' is skipped, so "a = b" still pairs a with
                  // b.
                  if(offset < len && isSpaceCode(content.charAt(offset))) {
                        for(offset = offset + 1; offset < len && isSpaceCode(content.charAt(offset)); ++offset) {
                              ;
                        }
                  }

                  // Without a following '=', the name stands alone with an empty value and the
                  // loop resumes at the current offset.
                  if(offset == len || content.charAt(offset) != 61) {
                        tokenizer.putNamedAttribute(attrname, "", rawName);
                  } else {
                        ++offset;
                        // An '=' at the very end drops this attribute.
                        if(offset == len) {
                              return;
                        }

                        // Whitespace after '=' is skipped only when its first character is a plain
                        // space.
                        if(content.charAt(offset) == 32) {
                              for(offset = offset + 1; offset < len && isSpaceCode(content.charAt(offset)); ++offset) {
                                    ;
                              }
                        }

                        if(offset == len) {
                              return;
                        }

                        start = offset;
                        // A quoted value is taken between its quotes and offset moves past the
                        // closing one; an unclosed quote ends parsing without passing this
                        // attribute.
                        if(content.charAt(offset) == 34) {
                              start = offset + 1;

                              for(offset = start; offset < len && content.charAt(offset) != 34; ++offset) {
                                    ;
                              }

                              if(offset == len) {
                                    return;
                              }

                              stop = offset;
                              ++offset;
                        } else if(content.charAt(offset) == 39) {
                              start = offset + 1;

                              for(offset = start; offset < len && content.charAt(offset) != 39; ++offset) {
                                    ;
                              }

                              if(offset == len) {
                                    return;
                              }

                              stop = offset;
                              ++offset;
                        } else {
                              // An unquoted value runs to the next whitespace, so quotes, '=' and
                              // '>' inside it are kept: "a=b=c" gives a with the value b=c.
                              while(offset < len && !isSpaceCode(content.charAt(offset))) {
                                    ++offset;
                              }

                              stop = offset;
                        }

                        String value = content.substring(start, stop);
                        // Only values are entity-decoded, not names. A decoded value wrapped in
                        // double quotes loses them once, so a='"x"' and a="&quot;x&quot;" both
                        // give x.
                        value = decodeEntities(value);
                        if(value.startsWith("\"") && value.endsWith("\"")) {
                              value = value.substring(1, value.length() - 1);
                        }

                        tokenizer.putNamedAttribute(attrname, value, rawName);
                  }
            }

      }

      /**
       * Only codes 0 to 255 are looked up, so end of input (-1) and every character from 256 up
       * count as non-space.
       */
      private static boolean isSpaceCode(int ch) {
            if(ch < 0) {
                  return false;
            } else if(ch >= 256) {
                  return false;
            } else {
                  return (CHAR_FLAGS[ch] & 1) == 0?false:true;
            }
      }

    static {
        // Marks the whitespace codes in CHAR_FLAGS and fills ENTITIES; both tables are static, so
        // every instance and the static helpers share them.
        int i;
        int len = CHAR_FLAGS.length;
        for ( i = 0; i < len; i++) 
	{
		CHAR_FLAGS[i] = 0;
        }
        // whitespace and control characters 14-31 count as space
        CHAR_FLAGS[32] = 1;
        CHAR_FLAGS[13] = 1;
        CHAR_FLAGS[10] = 1;
        // Codes 0 to 8, 11, 12 and 33 to 255 stay unmarked, so NUL, vertical tab, form feed and
        // the Latin-1 no-break space are ordinary characters to both scanners.
        CHAR_FLAGS[9] = 1; for(i = 14; i <= 31; CHAR_FLAGS[i++] = 1) {
            ;
        }
        // Keys are case-sensitive, so "Auml" and "auml" are separate entries and a name such as
        // "AMP" is not found; each key maps to one Character, so a named reference always decodes
        // to exactly one char.
        ENTITIES.put(new String("Aacute"), new Character('Á'));
        ENTITIES.put(new String("aacute"), new Character('á'));
        ENTITIES.put(new String("Acirc"), new Character('Â'));
        ENTITIES.put(new String("acirc"), new Character('â'));
        ENTITIES.put(new String("AElig"), new Character('Æ'));
        ENTITIES.put(new String("aelig"), new Character('æ'));
        ENTITIES.put(new String("Agrave"), new Character('À'));
        ENTITIES.put(new String("agrave"), new Character('à'));
        ENTITIES.put(new String("amp"), new Character('&'));
        ENTITIES.put(new String("aring"), new Character('å'));
        ENTITIES.put(new String("Atilde"), new Character('Ã'));
        ENTITIES.put(new String("atilde"), new Character('ã'));
        ENTITIES.put(new String("Auml"), new Character('Ä'));
        ENTITIES.put(new String("auml"), new Character('ä'));
        ENTITIES.put(new String("brvbar"), new Character('¦'));
        ENTITIES.put(new String("Ccedil"), new Character('Ç'));
        ENTITIES.put(new String("ccedil"), new Character('ç'));
        ENTITIES.put(new String("cent"), new Character('¢'));
        ENTITIES.put(new String("copy"), new Character('©'));
        ENTITIES.put(new String("deg"), new Character('°'));
        ENTITIES.put(new String("Eacute"), new Character('É'));
        ENTITIES.put(new String("eacute"), new Character('é'));
        ENTITIES.put(new String("Ecirc"), new Character('Ê'));
        ENTITIES.put(new String("ecirc"), new Character('ê'));
        ENTITIES.put(new String("Egrave"), new Character('È'));
        ENTITIES.put(new String("egrave"), new Character('è'));
        ENTITIES.put(new String("ETH"), new Character('Ð'));
        ENTITIES.put(new String("eth"), new Character('ð'));
        ENTITIES.put(new String("Euml"), new Character('Ë'));
        ENTITIES.put(new String("euml"), new Character('ë'));
        ENTITIES.put(new String("frac12"), new Character('½'));
        ENTITIES.put(new String("frac14"), new Character('¼'));
        ENTITIES.put(new String("frac34"), new Character('¾'));
        ENTITIES.put(new String("gt"), new Character('>'));
        ENTITIES.put(new String("iacute"), new Character('í'));
        ENTITIES.put(new String("Icirc"), new Character('Î'));
        ENTITIES.put(new String("icirc"), new Character('î'));
        ENTITIES.put(new String("iexcl"), new Character('¡'));
        ENTITIES.put(new String("Igrave"), new Character('Ì'));
        ENTITIES.put(new String("igrave"), new Character('ì'));
        ENTITIES.put(new String("iquest"), new Character('¿'));
        ENTITIES.put(new String("Iuml"), new Character('Ï'));
        ENTITIES.put(new String("iuml"), new Character('ï'));
        ENTITIES.put(new String("laquo"), new Character('«'));
        ENTITIES.put(new String("lt"), new Character('<'));
        ENTITIES.put(new String("middot"), new Character('·'));
        ENTITIES.put(new String("nbsp"), new Character(' '));
        ENTITIES.put(new String("not"), new Character('¬'));
        ENTITIES.put(new String("Ntilde"), new Character('Ñ'));
        ENTITIES.put(new String("ntilde"), new Character('ñ'));
        ENTITIES.put(new String("Oacute"), new Character('Ó'));
        ENTITIES.put(new String("oacute"), new Character('ó'));
        ENTITIES.put(new String("Ocirc"), new Character('Ô'));
        ENTITIES.put(new String("ocirc"), new Character('ô'));
        ENTITIES.put(new String("Ograve"), new Character('Ò'));
        ENTITIES.put(new String("ograve"), new Character('ò'));
        ENTITIES.put(new String("Oslash"), new Character('Ø'));
        ENTITIES.put(new String("oslash"), new Character('ø'));
        ENTITIES.put(new String("Otilde"), new Character('Õ'));
        ENTITIES.put(new String("otilde"), new Character('õ'));
        ENTITIES.put(new String("Ouml"), new Character('Ö'));
        ENTITIES.put(new String("ouml"), new Character('ö'));
        ENTITIES.put(new String("para"), new Character('¶'));
        ENTITIES.put(new String("plusmn"), new Character('±'));
        ENTITIES.put(new String("pound"), new Character('£'));
        ENTITIES.put(new String("quot"), new Character('"'));
        ENTITIES.put(new String("reg"), new Character('®'));
        ENTITIES.put(new String("sect"), new Character('§'));
        ENTITIES.put(new String("sup1"), new Character('¹'));
        ENTITIES.put(new String("sup2"), new Character('²'));
        ENTITIES.put(new String("sup3"), new Character('³'));
        ENTITIES.put(new String("szlig"), new Character('ß'));
        ENTITIES.put(new String("THORN"), new Character('Þ'));
        ENTITIES.put(new String("thorn"), new Character('þ'));
        ENTITIES.put(new String("Uacute"), new Character('Ú'));
        ENTITIES.put(new String("uacute"), new Character('ú'));
        ENTITIES.put(new String("Ucirc"), new Character('Û'));
        ENTITIES.put(new String("ucirc"), new Character('û'));
        ENTITIES.put(new String("Ugrave"), new Character('Ù'));
        ENTITIES.put(new String("ugrave"), new Character('ù'));
        ENTITIES.put(new String("Uuml"), new Character('Ü'));
        ENTITIES.put(new String("uuml"), new Character('ü'));
        ENTITIES.put(new String("Yacute"), new Character('Ý'));
        ENTITIES.put(new String("yacute"), new Character('ý'));
        ENTITIES.put(new String("yen"), new Character('¥'));
        ENTITIES.put(new String("yuml"), new Character('ÿ'));
        ENTITIES.put(new String("Alpha"), new Character('\u0391'));
        ENTITIES.put(new String("Beta"), new Character('\u0392'));
        ENTITIES.put(new String("Gamma"), new Character('\u0393'));
        ENTITIES.put(new String("Delta"), new Character('\u0394'));
        ENTITIES.put(new String("Epsilon"), new Character('\u0395'));
        ENTITIES.put(new String("Zeta"), new Character('\u0396'));
        ENTITIES.put(new String("Eta"), new Character('\u0397'));
        ENTITIES.put(new String("Theta"), new Character('\u0398'));
        ENTITIES.put(new String("Iota"), new Character('\u0399'));
        ENTITIES.put(new String("Kappa"), new Character('\u039a'));
        ENTITIES.put(new String("Lambda"), new Character('\u039b'));
        ENTITIES.put(new String("Mu"), new Character('\u039c'));
        ENTITIES.put(new String("Nu"), new Character('\u039d'));
        ENTITIES.put(new String("Xi"), new Character('\u039e'));
        ENTITIES.put(new String("Omicron"), new Character('\u039f'));
        ENTITIES.put(new String("Pi"), new Character('\u03a0'));
        ENTITIES.put(new String("Rho"), new Character('\u03a1'));
        ENTITIES.put(new String("Sigma"), new Character('\u03a3'));
        ENTITIES.put(new String("Tau"), new Character('\u03a4'));
        ENTITIES.put(new String("Upsilon"), new Character('\u03a5'));
        ENTITIES.put(new String("Phi"), new Character('\u03a6'));
        ENTITIES.put(new String("Chi"), new Character('\u03a7'));
        ENTITIES.put(new String("Psi"), new Character('\u03a8'));
        ENTITIES.put(new String("Omega"), new Character('\u03a9'));
        ENTITIES.put(new String("alpha"), new Character('\u03b1'));
        ENTITIES.put(new String("beta"), new Character('\u03b2'));
        ENTITIES.put(new String("gamma"), new Character('\u03b3'));
        ENTITIES.put(new String("delta"), new Character('\u03b4'));
        ENTITIES.put(new String("epsilon"), new Character('\u03b5'));
        ENTITIES.put(new String("zeta"), new Character('\u03b6'));
        ENTITIES.put(new String("eta"), new Character('\u03b7'));
        ENTITIES.put(new String("theta"), new Character('\u03b8'));
        ENTITIES.put(new String("iota"), new Character('\u03b9'));
        ENTITIES.put(new String("kappa"), new Character('\u03ba'));
        ENTITIES.put(new String("lambda"), new Character('\u03bb'));
        ENTITIES.put(new String("mu"), new Character('\u03bc'));
        ENTITIES.put(new String("nu"), new Character('\u03bd'));
        ENTITIES.put(new String("xi"), new Character('\u03be'));
        ENTITIES.put(new String("omicron"), new Character('\u03bf'));
        ENTITIES.put(new String("pi"), new Character('\u03c0'));
        ENTITIES.put(new String("rho"), new Character('\u03c1'));
        ENTITIES.put(new String("sigmaf"), new Character('\u03c2'));
        ENTITIES.put(new String("sigma"), new Character('\u03c3'));
        ENTITIES.put(new String("tau"), new Character('\u03c4'));
        ENTITIES.put(new String("upsilon"), new Character('\u03c5'));
        ENTITIES.put(new String("phi"), new Character('\u03c6'));
        ENTITIES.put(new String("chi"), new Character('\u03c7'));
        ENTITIES.put(new String("psi"), new Character('\u03c8'));
        ENTITIES.put(new String("omega"), new Character('\u03c9'));
        ENTITIES.put(new String("thetasym"), new Character('\u03d1'));
        ENTITIES.put(new String("upsih"), new Character('\u03d2'));
        ENTITIES.put(new String("piv"), new Character('\u03d6'));
        ENTITIES.put(new String("bull"), new Character('•'));
        ENTITIES.put(new String("hellip"), new Character('…'));
        ENTITIES.put(new String("prime"), new Character('\u2032'));
        ENTITIES.put(new String("Prime"), new Character('\u2033'));
        ENTITIES.put(new String("oline"), new Character('\u203e'));
        ENTITIES.put(new String("frasl"), new Character('\u2044'));
        ENTITIES.put(new String("weierp"), new Character('\u2118'));
        ENTITIES.put(new String("image"), new Character('\u2111'));
        ENTITIES.put(new String("real"), new Character('\u211c'));
        ENTITIES.put(new String("trade"), new Character('™'));
        ENTITIES.put(new String("alefsym"), new Character('\u2135'));
        ENTITIES.put(new String("larr"), new Character('\u2190'));
        ENTITIES.put(new String("uarr"), new Character('\u2191'));
        ENTITIES.put(new String("rarr"), new Character('\u2192'));
        ENTITIES.put(new String("darr"), new Character('\u2193'));
        ENTITIES.put(new String("harr"), new Character('\u2194'));
        ENTITIES.put(new String("crarr"), new Character('\u21b5'));
        ENTITIES.put(new String("lArr"), new Character('\u21d0'));
        ENTITIES.put(new String("uArr"), new Character('\u21d1'));
        ENTITIES.put(new String("rArr"), new Character('\u21d2'));
        ENTITIES.put(new String("dArr"), new Character('\u21d3'));
        ENTITIES.put(new String("hArr"), new Character('\u21d4'));
        ENTITIES.put(new String("forall"), new Character('\u2200'));
        ENTITIES.put(new String("part"), new Character('\u2202'));
        ENTITIES.put(new String("exist"), new Character('\u2203'));
        ENTITIES.put(new String("empty"), new Character('\u2205'));
        ENTITIES.put(new String("nabla"), new Character('\u2207'));
        ENTITIES.put(new String("isin"), new Character('\u2208'));
        ENTITIES.put(new String("notin"), new Character('\u2209'));
        ENTITIES.put(new String("ni"), new Character('\u220b'));
        ENTITIES.put(new String("prod"), new Character('\u220f'));
        ENTITIES.put(new String("sum"), new Character('\u2211'));
        ENTITIES.put(new String("minus"), new Character('\u2212'));
        ENTITIES.put(new String("lowast"), new Character('\u2217'));
        ENTITIES.put(new String("radic"), new Character('\u221a'));
        ENTITIES.put(new String("prop"), new Character('\u221d'));
        ENTITIES.put(new String("infin"), new Character('\u221e'));
        ENTITIES.put(new String("ang"), new Character('\u2220'));
        ENTITIES.put(new String("and"), new Character('\u2227'));
        ENTITIES.put(new String("or"), new Character('\u2228'));
        ENTITIES.put(new String("cap"), new Character('\u2229'));
        ENTITIES.put(new String("cup"), new Character('\u222a'));
        ENTITIES.put(new String("int"), new Character('\u222b'));
        ENTITIES.put(new String("there4"), new Character('\u2234'));
        ENTITIES.put(new String("sim"), new Character('\u223c'));
        ENTITIES.put(new String("cong"), new Character('\u2245'));
        ENTITIES.put(new String("asymp"), new Character('\u2248'));
        ENTITIES.put(new String("ne"), new Character('\u2260'));
        ENTITIES.put(new String("equiv"), new Character('\u2261'));
        ENTITIES.put(new String("le"), new Character('\u2264'));
        ENTITIES.put(new String("ge"), new Character('\u2265'));
        ENTITIES.put(new String("sub"), new Character('\u2282'));
        ENTITIES.put(new String("sup"), new Character('\u2283'));
        ENTITIES.put(new String("nsub"), new Character('\u2284'));
        ENTITIES.put(new String("sube"), new Character('\u2286'));
        ENTITIES.put(new String("supe"), new Character('\u2287'));
        ENTITIES.put(new String("oplus"), new Character('\u2295'));
        ENTITIES.put(new String("otimes"), new Character('\u2297'));
        ENTITIES.put(new String("perp"), new Character('\u22a5'));
        ENTITIES.put(new String("sdot"), new Character('\u22c5'));
        ENTITIES.put(new String("lceil"), new Character('\u2308'));
        ENTITIES.put(new String("rceil"), new Character('\u2309'));
        ENTITIES.put(new String("lfloor"), new Character('\u230a'));
        ENTITIES.put(new String("rfloor"), new Character('\u230b'));
        ENTITIES.put(new String("lang"), new Character('\u2329'));
        ENTITIES.put(new String("rang"), new Character('\u232a'));
        ENTITIES.put(new String("loz"), new Character('\u25ca'));
        ENTITIES.put(new String("spades"), new Character('\u2660'));
        ENTITIES.put(new String("clubs"), new Character('\u2663'));
        ENTITIES.put(new String("hearts"), new Character('\u2665'));
        ENTITIES.put(new String("diams"), new Character('\u2666'));
        ENTITIES.put(new String("curren"), new Character('¤'));
        ENTITIES.put(new String("uml"), new Character('¨'));
        ENTITIES.put(new String("ordf"), new Character('ª'));
        ENTITIES.put(new String("shy"), new Character('\u00ad'));
        ENTITIES.put(new String("macr"), new Character('¯'));
        ENTITIES.put(new String("acute"), new Character('´'));
        ENTITIES.put(new String("micro"), new Character('µ'));
        ENTITIES.put(new String("cedil"), new Character('¸'));
        ENTITIES.put(new String("ordm"), new Character('º'));
        ENTITIES.put(new String("raquo"), new Character('»'));
        ENTITIES.put(new String("Aring"), new Character('Å'));
        ENTITIES.put(new String("Iacute"), new Character('Í'));
        ENTITIES.put(new String("times"), new Character('×'));
        ENTITIES.put(new String("divide"), new Character('÷'));
        ENTITIES.put(new String("apos"), new Character('\''));
        ENTITIES.put(new String("OElig"), new Character('Œ'));
        ENTITIES.put(new String("oelig"), new Character('œ'));
        ENTITIES.put(new String("Scaron"), new Character('Š'));
        ENTITIES.put(new String("scaron"), new Character('š'));
        ENTITIES.put(new String("Yuml"), new Character('Ÿ'));
        ENTITIES.put(new String("circ"), new Character('ˆ'));
        ENTITIES.put(new String("tilde"), new Character('˜'));
        ENTITIES.put(new String("ensp"), new Character('\u2002'));
        ENTITIES.put(new String("emsp"), new Character('\u2003'));
        ENTITIES.put(new String("thinsp"), new Character('\u2009'));
        ENTITIES.put(new String("zwnj"), new Character('\u200c'));
        ENTITIES.put(new String("zwj"), new Character('\u200d'));
        ENTITIES.put(new String("lrm"), new Character('\u200e'));
        ENTITIES.put(new String("rlm"), new Character('\u200f'));
        ENTITIES.put(new String("ndash"), new Character('–'));
        ENTITIES.put(new String("mdash"), new Character('—'));
        ENTITIES.put(new String("lsquo"), new Character('‘'));
        ENTITIES.put(new String("rsquo"), new Character('’'));
        ENTITIES.put(new String("sbquo"), new Character('‚'));
        ENTITIES.put(new String("ldquo"), new Character('“'));
        ENTITIES.put(new String("rdquo"), new Character('”'));
        ENTITIES.put(new String("bdquo"), new Character('„'));
        ENTITIES.put(new String("dagger"), new Character('†'));
        ENTITIES.put(new String("Dagger"), new Character('‡'));
        ENTITIES.put(new String("permil"), new Character('‰'));
        ENTITIES.put(new String("lsaquo"), new Character('‹'));
        ENTITIES.put(new String("rsaquo"), new Character('›'));
        ENTITIES.put(new String("euro"), new Character('€'));
    }
}
