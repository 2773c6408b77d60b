/*
 * Starts the applet through the fixture with chosen parameters and checks what start-up, the
 * licence check, preloaded text, a style sheet and saving to the page server leave behind.
 * Background work is awaited by polling the host, the applet or the shown-documents list up to a
 * bound, then asserted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldarex.document.FontStyle;
import com.beldarex.document.Renderer;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The start, the licence path, and load and save through the page server. */
public class EditorAppletTest extends EditorTestCase {
    @Test
    public void typedTextComesOutInTheExportedHtml() throws Exception {
        editor = new EditorFixture(true);
        editor.type("Hello world");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).contains("Hello world"));
    }

    @Test
    public void withoutLicenceTheEditorIsEmptiedAndTheFirstMessageKept() throws Exception {
        editor = new EditorFixture(false, "TEXTDATA", "<p>never loaded</p>");
        // Waits up to 5 seconds, 50 tries of 100 ms, for the applet to remove all its components.
        for (int i = 0; i < 50 && editor.applet.getComponentCount() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, editor.applet.getComponentCount());
        assertEquals("The license key is missing.", editor.applet.abortMessage);
        // The document may be gone entirely; if not, the preloaded text must not have been loaded
        // into it.
        assertTrue(editor.host.getDocument() == null || editor.host.getPageSet().getText().indexOf("never loaded") < 0);
    }

    @Test
    public void textDataIsWhatTheViewShowsOnceLoaded() throws Exception {
        editor = new EditorFixture(true, "TEXTDATA", "<p>Preloaded <b>text</b></p>");
        for (int i = 0; i < 50 && !editor.host.getPageSet().getText().startsWith("Preloaded text"); i++)
            Thread.sleep(100);
        assertTrue(editor.host.getPageSet().getText().startsWith("Preloaded text"));
    }

    @Test
    public void aStyleSheetGivesLoadedHeadingsAndParagraphsItsFormats() throws Exception {
        editor = new EditorFixture(true, "STYLESHEET", "styles.xml", "TEXTDATA", "<h1>Title</h1><p>text</p>");
        for (int i = 0; i < 50 && !editor.host.getPageSet().getText().startsWith("Title"); i++)
            Thread.sleep(100);
        Renderer document = editor.host.getPageSet();
        FontStyle heading = document.getFontAt(0);
        // The heading at offset 0 takes its font and colour from the style sheet, and the
        // paragraph text its own font.
        assertEquals(new Font("SansSerif", Font.ITALIC, 46), document.getFont(0));
        assertEquals(new Color(0xcc0000), heading.getFontColor());
        assertEquals(new Font("SansSerif", Font.PLAIN, 22), document.getFont(document.getText().indexOf("text")));
    }

    @Test
    public void post2UrlSendsTheExportedHtmlToThePageServer() throws Exception {
        editor = new EditorFixture(true, "POSTURL", "stored", "SET_OK_URL", "done.html");
        editor.type("Posted text");
        File stored = new File(EditorFixture.POSTED, "stored.html");
        // Deleting the file first keeps one from an earlier run from passing the check.
        stored.delete();
        editor.click("CmdPost2Url");
        for (int i = 0; i < 50 && editor.shownDocuments.isEmpty(); i++)
            Thread.sleep(100);
        // POSTURL stored is expected to land in stored.html under POSTED, holding exactly the
        // exported HTML.
        assertEquals(editor.html(), new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        // The fixture records each shown document as its URL, a space and its target.
        assertTrue(editor.shownDocuments.get(0).endsWith("/done.html _self"));
    }

    @Test
    public void aSaveToAnAddressThatRefusesGoesTheErrorWay() throws Exception {
        editor = new EditorFixture(true, "SET_OK_URL", "ok.html", "SET_ERROR_URL", "error.html", "SET_ERROR_TARGET", "result");
        // Port 1 on the local host is expected to refuse, so the save takes the error URL with the
        // SET_ERROR_TARGET frame and leaves the host not running.
        editor.applet.saveData("http://localhost:1/save", null, true);
        for (int i = 0; i < 100 && editor.shownDocuments.isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(1, editor.shownDocuments.size());
        assertTrue(editor.shownDocuments.get(0).endsWith("/error.html result"));
        assertTrue(!editor.host.isRunning());
    }
}
