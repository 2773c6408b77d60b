/*
 * Checks HtmlTokenizer on small inputs. Tag tokens carry the name without angle brackets, and a
 * closing tag keeps its leading slash. Runs of whitespace in text collapse, and entities decode
 * with or without the closing semicolon.
 */
package com.bratano.html;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HtmlTokenizerTest {

    /**
     * Renders each token as "type:text" so one string comparison checks both; the loop stops at
     * TOKEN_EOF, which is not added.
     */
    private static List<String> tokens(String html) throws Exception {
        HtmlTokenizer tokenizer = new HtmlTokenizer(new StringReader(html), false);
        List<String> out = new ArrayList<String>();
        for (int type = tokenizer.nextToken(); type != HtmlTokenizer.TOKEN_EOF; type = tokenizer.nextToken()) {
            out.add(type + ":" + tokenizer.getText());
        }
        return out;
    }

    @Test
    public void splitsTagsTextAndCommentsAndCollapsesWhitespace() throws Exception {
        List<String> t = tokens("<p>Hello   <b>big</b>\n world<!-- note --></p>");
        assertEquals(HtmlTokenizer.TOKEN_TAG + ":p", t.get(0));
        // The three spaces after Hello collapse to one trailing space.
        assertEquals(HtmlTokenizer.TOKEN_TEXT + ":Hello ", t.get(1));
        assertEquals(HtmlTokenizer.TOKEN_TAG + ":b", t.get(2));
        assertEquals(HtmlTokenizer.TOKEN_TEXT + ":big", t.get(3));
        assertEquals(HtmlTokenizer.TOKEN_TAG + ":/b", t.get(4));
        // The newline and space after </b> are dropped, leaving plain "world".
        assertEquals(HtmlTokenizer.TOKEN_TEXT + ":world", t.get(5));
        // Only the comment token's type is checked, not its text.
        assertEquals(HtmlTokenizer.TOKEN_COMMENT, Integer.parseInt(t.get(6).split(":")[0]));
        assertEquals(HtmlTokenizer.TOKEN_TAG + ":/p", t.get(7));
    }

    @Test
    public void decodesEntitiesInText() throws Exception {
        assertEquals("a&<b", HtmlTokenizer.decodeEntities("a&amp;&lt;b"));
        // "&lt" without a semicolon still decodes when a space follows it.
        assertEquals("a< b", HtmlTokenizer.decodeEntities("a&lt b"));
    }

    @Test
    public void anEmptyLastAttributeValueEndsTheTag() throws Exception {
        List<String> t = tokens("<p align= >x</p>");
        // Despite the missing value after "align=", the ">" still closes the tag, so token 1 is
        // the text x.
        assertEquals(HtmlTokenizer.TOKEN_TEXT + ":x", t.get(1));
    }
}
