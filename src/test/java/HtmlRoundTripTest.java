/*
 * Checks that HTML loaded into the editor fixture comes back out of the export with its structure
 * intact, and that each export option named by a fixture parameter changes the output. Each test
 * builds its own fixture into the inherited editor field, which the base class closes after the
 * test. export() instead closes and clears its fixture itself, so one test can build several
 * fixtures in turn. Most comparisons go through the collapsed body text, so the expected HTML can
 * be written on one line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldarex.document.ElementType;
import com.beldarex.document.ImageElement;
import com.beldarex.document.Renderer;

import org.junit.Test;

/** HTML loaded as the program loads a document, and exported again. */
public class HtmlRoundTripTest extends EditorTestCase {
    /**
     * One load covers a heading, inline styles, a list, a link, a sized image, a table with a
     * header cell and a colspan, and the unknown blink tag, so the round trip meets each of these
     * kinds of element.
     */
    static final String PAGE = "<html><head><title>t</title></head><body>"
            + "<h1>Heading</h1><p>Plain <b>bold</b> and <i>italic</i> text</p>"
            + "<ul><li>one</li><li>two</li></ul>"
            + "<p><a href=\"http://example.com/x.html\">link</a> <img src=\"icons/eb.gif\" width=\"16\" height=\"16\" alt=\"eb\"></p>"
            + "<table border=\"1\"><tr><th>h</th><td>c1</td></tr><tr><td colspan=\"2\">c2</td></tr></table>"
            + "<p>before <blink>odd</blink> after</p></body></html>";

    /**
     * Gives every export option something to change: a line break, an empty paragraph, an href
     * holding a space, an escaped ampersand and a non-ASCII character, and a title holding an
     * ampersand and quotes.
     */
    static final String OPTIONS = "<p>a<br>b</p><p></p>"
            + "<p><a href=\"a b.html?x=1&amp;y=\u00e9\" title=\"x&amp;y &quot;q&quot;\">l</a><img src=\"icons/eb.gif\" alt=\"e\"></p>";

    /** The exported body with no line breaks between tags, whitespace collapsed and &nbsp; as a space. */
    String body() {
        // The regex joins tags that the export split across lines, so ">\n  <" becomes "><".
        // &nbsp; is replaced after the body is taken, so a filled empty paragraph compares as a
        // plain space.
        return EditorFixture.body(editor.html().replaceAll(">\\s*\\n\\s*<", "><")).replace("&nbsp;", " ");
    }

    @Test
    public void aDocumentComesOutAsItWentIn() throws Exception {
        editor = new EditorFixture(true);
        editor.load(PAGE);
        String html = editor.html();
        String body = body();
        // The head is checked on the full export, because body() keeps only the body part.
        assertTrue(html, html.startsWith("<html><head><title>t</title></head><body>"));
        assertTrue(body, body.startsWith("<h1>Heading</h1><p>Plain <b>bold</b> and <i>italic</i> text</p>"
                + "<ul><li>one</li><li>two</li></ul><p><a href=\"http://example.com/x.html\">link</a> <img "));
        // The image tag is checked by pattern and by contains rather than as one exact string, so
        // the assertion does not depend on attribute order.
        assertTrue(body, body.matches(".*<img [^>]*src=\"icons/eb.gif\"[^>]*>.*") && body.contains(" alt=\"eb\"") && body.contains(" width=\"16\""));
        // Cell text comes back wrapped in paragraphs, so the expected table holds them, while the
        // unknown blink tag must survive unchanged.
        assertTrue(body, body.endsWith("<table border=\"1\"><tr><th><p>h</p></th><td><p>c1</p></td></tr><tr><td colspan=\"2\"><p>c2</p></td></tr></table>"
                + "<p>before <blink>odd</blink> after</p>"));

        Renderer document = editor.host.getPageSet();
        String chars = document.getSubstring(0, document.getCount() - 1);
        // The image sits right after "link " (5 characters): if "link " starts at 10, the image is
        // at 15.
        int image = chars.indexOf("link ") + 5;
        assertTrue(document.getStyleType(image) == ElementType.IMAGE && ((ImageElement) document.getItemAt(image)).isVisible());
        assertNotNull(document.getPart(chars.indexOf("c2")));

        // Loading the export again must reproduce it exactly, so a second pass changes nothing.
        editor.load(html);
        assertEquals(html, editor.html());
    }

    @Test
    public void codeKeepsItsAmpersandsAndAnAlphabeticListIsClosedBeforeAPlainParagraph() throws Exception {
        editor = new EditorFixture(true);
        // Inside pre, "a &amp;lt; b" is the literal text "a &lt; b".
        editor.load("<pre>a &amp;lt; b</pre><ol type=\"A\"><li>x</li></ol><p>y</p>");
        String body = body();
        // The export must escape that ampersand again, and it must close the alphabetic list
        // before paragraph y.
        assertTrue(body, body.contains("a &amp;lt; b") && body.matches(".*</ol>\\s*<p[^>]*>y</p>.*"));
        editor.load(editor.html());
        // text() joins paragraphs with \r\n. After the reload the code must still read "&lt;" and
        // not "<".
        assertEquals("a &lt; b\r\nx\r\ny", editor.text());
    }

    /** The body exported by a fixture built with the given parameters, from the OPTIONS page. */
    String export(String... params) throws Exception {
        // Parameters come as name, value pairs, as the calls below show.
        editor = new EditorFixture(true, params);
        try {
            editor.load(OPTIONS);
            return EditorFixture.body(editor.html());
        } finally {
            // Closed and cleared in finally, so a failing load still frees the fixture and the
            // @After close does not close it a second time.
            editor.close();
            editor = null;
        }
    }

    @Test
    public void theExportOptionsChangeWhatTheParametersSay() throws Exception {
        String plain = export();
        // By default there is no &nbsp;. The space after the br and between the paragraphs is an
        // exported line break that has been collapsed.
        assertTrue(plain, plain.contains("<p>a<br> b</p> <p></p>") && plain.matches(".*<img [^>]*src=\"icons/eb.gif\">.*"));
        // URL encoding is on by default: the space becomes %20, the non-ASCII character becomes
        // its UTF-8 percent escapes and &amp; becomes a bare &. The title keeps &amp; and &quot;.
        assertTrue(plain, plain.contains(" href=\"a%20b.html?x=1&y=%C3%A9\"") && plain.contains(" title=\"x&amp;y &quot;q&quot;\""));

        // XHTMLMODE closes empty tags with " />".
        String xhtml = export("XHTMLMODE", "true");
        assertTrue(xhtml, xhtml.contains("a<br /> b") && xhtml.matches(".*<img [^>]*src=\"icons/eb.gif\" />.*"));

        String text = export("TEXTMODE", "true");
        // TEXTMODE drops the paragraph and the html wrappers and keeps the inline markup.
        assertTrue(text, text.startsWith("a<br> b") && !text.contains("<p>") && !text.contains("<html>"));

        String urls = export("URLENCODING", "false");
        // With URLENCODING off, the href stays as it was loaded.
        assertTrue(urls, urls.contains(" href=\"a b.html?x=1&amp;y=\u00e9\""));

        String attributes = export("ATTRIBUTEENCODING", "false");
        // With ATTRIBUTEENCODING off, the title is written raw, quotes inside quotes, while the
        // href is still URL-encoded.
        assertTrue(attributes, attributes.contains(" title=\"x&y \"q\"\"") && attributes.contains(" href=\"a%20b.html?x=1&y=%C3%A9\""));

        String filled = export("NBSPFILL", "true");
        assertTrue(filled, filled.contains("<p>a<br> b</p> <p>&nbsp;</p>"));
        // This shows that the &nbsp; comes only from NBSPFILL.
        assertFalse(plain.contains("&nbsp;"));
    }
}
