/*
 * Drives a live editor through EditorFixture to check opening a page from a URL and inserting one.
 * It also checks starting a new document with and without the confirm dialog, and switching
 * between the design and source tabs. answerUrl fills the URL dialog's first TextField on the
 * event thread and then presses OK. clickTab works out its click points from the width of the
 * design tab's label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Open, insert from a URL, new document, and the HTML source view. */
public class DocumentJobsTest extends EditorTestCase {
    /** Types the address into the open URL dialog and presses OK. */
    static void answerUrl(final String url) throws Exception {
        Dialog dialog = EditorFixture.dialog();
        final TextField field = EditorFixture.find(dialog, TextField.class).get(0);
        // The text is set on the event dispatch thread with invokeAndWait, so it is in place
        // before OK is pressed.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(url);
            }
        });
        EditorFixture.press(dialog, "OK");
    }

    /** Clicks a tab of the TabPanel's strip as the mouse does. */
    void clickTab(int index) throws Exception {
        // Component 1 of the status area is taken to be the tab strip.
        Component strip = editor.host.getStatus().getComponent(1);
        // The design tab is taken to be its label width in 10-point Helvetica plus 6. Tab 0 is
        // clicked at its middle and tab 1 just past its right edge: a 40 px label gives design =
        // 46, so clicks land at x = 23 and x = 51.
        int design = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Helvetica", Font.PLAIN, 10))
                .stringWidth(editor.host.getLanguage().getString("TAB_DESIGN")) + 6;
        EditorFixture.mouse(strip, index == 0 ? design / 2 : design + 5, 10, 1);
        EditorFixture.waitForIdle();
    }

    @Test
    public void openInsertFromUrlAndNewDocument() throws Exception {
        editor = new EditorFixture(true);
        String url = EditorFixture.base() + "served.html";
        editor.type("Old text");
        editor.click("CmdFileOpen");
        answerUrl(url);
        // Opening replaces the typed "Old text" entirely.
        assertEquals("Served page", editor.text());
        assertTrue(editor.html(), editor.html().contains("<p>Served <b>page</b></p>"));
        editor.click("CmdFileNew");
        assertEquals("", editor.text());
        editor.type("Intro ");
        editor.click("CmdInsertHTML");
        answerUrl(url);
        // The inserted page starts a new paragraph after the typed text, so text() shows a CR LF
        // between the two.
        assertEquals("Intro \r\nServed page", editor.text());

        editor.close();
        // With NEWDOCUMENTDIALOG set to "true", CmdFileNew asks first: Cancel keeps the text and
        // OK clears it.
        editor = new EditorFixture(true, "NEWDOCUMENTDIALOG", "true");
        editor.type("Kept");
        editor.click("CmdFileNew");
        EditorFixture.press(EditorFixture.dialog(), PADDED_CANCEL);
        assertEquals("Kept", editor.text());
        editor.click("CmdFileNew");
        EditorFixture.press(EditorFixture.dialog(), PADDED_OK);
        assertEquals("", editor.text());
    }

    @Test
    public void aLocalFileWhoseNameHasASpaceOpens() throws Exception {
        // The space in the name appears as %20 in the file URI, so this checks that the escaped
        // address still reaches the real file.
        File file = new File("target/a b.html");
        Files.write(file.toPath(), "<p>Local page</p>".getBytes("US-ASCII"));
        editor = new EditorFixture(true);
        editor.click("CmdFileOpen");
        answerUrl(file.getAbsoluteFile().toURI().toString());
        assertEquals("Local page", editor.text());
    }

    @Test
    public void aCancelledOrMissingAddressLeavesTheDocument() throws Exception {
        editor = new EditorFixture(true);
        editor.type("Kept");
        editor.click("CmdFileOpen");
        // A cancelled dialog and a missing address, for both open and insert, must each leave the
        // typed text alone.
        EditorFixture.press(EditorFixture.dialog(), "Cancel");
        editor.click("CmdFileOpen");
        answerUrl(EditorFixture.base() + "missing.html");
        editor.click("CmdInsertHTML");
        answerUrl(EditorFixture.base() + "missing.html");
        assertEquals("Kept", editor.text());
        // Typing afterwards shows the editor still accepts input after the failed loads.
        editor.type("!");
        assertEquals("Kept!", editor.text());
    }

    @Test
    public void sourceViewShowsTheHtmlAndItsEditComesBack() throws Exception {
        editor = new EditorFixture(true);
        editor.type("Plain text");
        clickTab(1);
        // getLoader is used here as the TextArea that holds the HTML source view.
        final TextArea source = editor.host.getLoader();
        assertTrue(source.getText(), source.getText().contains("<p align=\"left\">Plain text</p>"));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                source.setText("<p>Edited <i>source</i></p>");
            }
        });
        clickTab(0);
        assertEquals("Edited source", editor.text());
        assertTrue(editor.html(), editor.html().contains("<p>Edited <i>source</i></p>"));

        // While the source tab is showing, open and new act on the source text, and the design
        // text keeps the last edit.
        clickTab(1);
        editor.click("CmdFileOpen");
        answerUrl(EditorFixture.base() + "served.html");
        assertTrue(source.getText(), source.getText().contains("<p>Served <b>page</b></p>"));
        assertEquals("Edited source", editor.text());
        editor.click("CmdFileNew");
        assertEquals("", source.getText());
        assertEquals("Edited source", editor.text());
    }
}
