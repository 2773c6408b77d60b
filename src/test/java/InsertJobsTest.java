/*
 * Drives the editor's insert and document commands as a user would: click a command by name, take
 * the dialog it opens, fill its controls by position, press a button, then compare the exported
 * body or the document model. Controls are found by type and index, so these tests depend on the
 * order in which each dialog lays out its fields. The editor's own dialogs use the padded labels
 * inherited from the base class; the rest use plain OK. Colour swatches, the palette and symbol
 * cells are driven by calling their mouse listeners directly on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratano.ui.ColorButton;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import org.junit.Test;

/** Document defaults, images, links, bookmarks, rules, inserted text, symbols and the about box. */
public class InsertJobsTest extends EditorTestCase {
    /**
     * The label used by the image, hyperlink, about and system information dialogs. The
     * properties, bookmark and insert-text dialogs use the padded labels.
     */
    static final String OK = "OK";

    @Test
    public void propertiesChangeTheDocumentDefaults() throws Exception {
        editor = new EditorFixture(true);
        editor.type("text");
        editor.click("CmdProperties");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Document Properties", dialog.getTitle());
        List<Choice> choices = EditorFixture.find(dialog, Choice.class);
        // The first choice takes the font name and the second the size entry, as the font
        // assertions below check.
        EditorFixture.pick(choices.get(0), "Monospaced");
        EditorFixture.pick(choices.get(1), "14");
        List<ColorButton> swatches = EditorFixture.find(dialog, ColorButton.class);
        // Swatch 0 sets the colour read at position 0 and swatch 2 the default colour. Swatch 1 is
        // left as it is.
        chooseColor(swatches.get(0), Color.red);
        chooseColor(swatches.get(2), Color.yellow);
        EditorFixture.press(dialog, PADDED_OK);
        Font font = editor.host.getPageSet().getFont(0);
        assertEquals("Monospaced", font.getName());
        assertEquals(18, font.getSize());
        assertEquals(Color.red, editor.host.getPageSet().getColorAt(0));
        assertEquals(Color.yellow, editor.host.getPageSet().getDefaultColor());
        // The new defaults reach the model's font and colours, but the exported body gains no font
        // or colour markup.
        assertEquals("<p align=\"left\">text</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void anImageIsInsertedAndItsPropertiesEdited() throws Exception {
        editor = new EditorFixture(true);
        editor.type("x");
        editor.click("CmdInsertPicture");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Insert Image", dialog.getTitle());
        // The fields in order are source, alternative text, border, width and height. base() makes
        // the source absolute.
        fill(dialog, EditorFixture.base() + "icons/eb.gif", "icon", "2", "20", "10");
        EditorFixture.press(dialog, OK);
        String img = img(editor.html());
        assertTrue(img, img.contains("src=\"" + EditorFixture.base() + "icons/eb.gif\""));
        assertTrue(img, img.contains("alt=\"icon\"") && img.contains("border=\"2\""));
        assertTrue(img, img.contains("width=\"20\"") && img.contains("height=\"10\""));

        // One Left puts the caret back on the image just inserted, so the same command opens as
        // Edit Image, filled from that image.
        editor.press(KeyEvent.VK_LEFT, 0);
        editor.click("CmdInsertPicture");
        dialog = EditorFixture.dialog();
        assertEquals("Edit Image", dialog.getTitle());
        List<TextField> fields = EditorFixture.find(dialog, TextField.class);
        assertEquals("icon", fields.get(1).getText());
        fields.get(1).setText("edited");
        // Fields 2 and 3 are border and width. Height is untouched, so it must stay 10.
        fields.get(2).setText("3");
        fields.get(3).setText("30");
        EditorFixture.press(dialog, OK);
        img = img(editor.html());
        assertTrue(img, img.contains("alt=\"edited\"") && img.contains("border=\"3\""));
        assertTrue(img, img.contains("width=\"30\"") && img.contains("height=\"10\""));
        // split gives one more piece than there are "<img" occurrences ("a<img b" gives 2 pieces,
        // so 1 image), which proves the edit replaced the image rather than adding one.
        assertEquals(1, editor.html().split("<img").length - 1);
    }

    @Test
    public void aNonNumericImageSizeInsertsNothing() throws Exception {
        editor = new EditorFixture(true);
        editor.click("CmdInsertPicture");
        Dialog dialog = EditorFixture.dialog();
        // Border and height are empty and the width "wide" is not a number. Nothing is inserted
        // and no message is expected.
        fill(dialog, EditorFixture.base() + "icons/eb.gif", "icon", "", "wide", "");
        EditorFixture.press(dialog, OK);
        assertFalse(editor.html(), editor.html().contains("<img"));
    }

    @Test
    public void aLinkIsInsertedOnASelectionEditedAndRemoved() throws Exception {
        editor = new EditorFixture(true);
        editor.type("see here");
        // 4 to 8 covers "here" in "see here".
        editor.select(4, 8);
        editor.click("CmdHref");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Insert Hyperlink", dialog.getTitle());
        fill(dialog, "http://example.org/");
        EditorFixture.press(dialog, OK);
        assertEquals("<p align=\"left\">see <a href=\"http://example.org/\">here</a></p>", EditorFixture.body(editor.html()));

        // Two Left presses put the caret inside the link, so CmdHref opens as Edit Hyperlink.
        editor.press(KeyEvent.VK_LEFT, 0);
        editor.press(KeyEvent.VK_LEFT, 0);
        editor.click("CmdHref");
        dialog = EditorFixture.dialog();
        assertEquals("Edit Hyperlink", dialog.getTitle());
        // The second field is the link target.
        fill(dialog, "http://example.com/a.html", "_blank");
        EditorFixture.press(dialog, OK);
        assertEquals("<p align=\"left\">see <a href=\"http://example.com/a.html\" target=\"_blank\">here</a></p>",
                EditorFixture.body(editor.html()));

        editor.click("CmdHref");
        EditorFixture.press(EditorFixture.dialog(), "Remove Link");
        assertEquals("<p align=\"left\">see here</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void copiedLinksAreEditedApartAndTheClipboardKeepsWhatWasCopied() throws Exception {
        editor = new EditorFixture(true);
        editor.type("see here x");
        editor.select(4, 8);
        editor.click("CmdHref");
        fill(EditorFixture.dialog(), "http://example.org/");
        EditorFixture.press(EditorFixture.dialog(), OK);
        editor.press(KeyEvent.VK_HOME, 0);
        // Home, then four plain Right presses to position 4, then four with Shift, which selects 4
        // to 8, the linked "here".
        for (int i = 0; i < 8; i++)
            editor.press(KeyEvent.VK_RIGHT, i < 4 ? 0 : KeyEvent.SHIFT_MASK);
        editor.click("CmdCopy");
        editor.press(KeyEvent.VK_END, 0);
        // Pastes right after "x" with no space, as the expected HTML shows.
        editor.click("CmdPaste");
        // One Left puts the caret inside the pasted link, so only that copy is edited.
        editor.press(KeyEvent.VK_LEFT, 0);
        editor.click("CmdHref");
        fill(EditorFixture.dialog(), "http://example.net/");
        EditorFixture.press(EditorFixture.dialog(), OK);
        editor.press(KeyEvent.VK_HOME, 0);
        // Five Right presses from Home put the caret at 5, inside the first link.
        for (int i = 0; i < 5; i++)
            editor.press(KeyEvent.VK_RIGHT, 0);
        editor.click("CmdHref");
        fill(EditorFixture.dialog(), "http://example.com/");
        EditorFixture.press(EditorFixture.dialog(), OK);
        editor.press(KeyEvent.VK_END, 0);
        editor.type(" y ");
        // The second paste must give the link as it was copied (example.org), not either address
        // set since.
        editor.click("CmdPaste");
        // Each of the three links keeps its own address, so editing one copy changed neither the
        // others nor the clipboard.
        assertEquals("<p align=\"left\">see <a href=\"http://example.com/\">here</a> x<a href=\"http://example.net/\">here</a> y "
                + "<a href=\"http://example.org/\">here</a></p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void aLinkWithAnEmptyOrUnchangedAddressIsNotInserted() throws Exception {
        editor = new EditorFixture(true);
        editor.type("see here");
        editor.select(4, 8);
        editor.click("CmdHref");
        // The first OK leaves the address field as it opened, the unchanged case.
        EditorFixture.press(EditorFixture.dialog(), OK);
        editor.click("CmdHref");
        Dialog dialog = EditorFixture.dialog();
        // The second try gives an address of only spaces. Neither try adds a link.
        fill(dialog, "  ");
        EditorFixture.press(dialog, OK);
        assertEquals("<p align=\"left\">see here</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void bookmarksAreInsertedOnASelectionAndOnAnIconWithout() throws Exception {
        editor = new EditorFixture(true);
        editor.type("see here");
        editor.select(4, 8);
        editor.click("CmdBookmark");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Insert Bookmark", dialog.getTitle());
        fill(dialog, "here");
        EditorFixture.press(dialog, PADDED_OK);
        assertEquals("<p align=\"left\">see <a name=\"here\">here</a></p>", EditorFixture.body(editor.html()));

        // With no selection, the bookmark is inserted as an empty anchor at the end.
        editor.press(KeyEvent.VK_END, 0);
        editor.click("CmdBookmark");
        dialog = EditorFixture.dialog();
        fill(dialog, "end");
        EditorFixture.press(dialog, PADDED_OK);
        assertEquals("<p align=\"left\">see <a name=\"here\">here</a><a name=\"end\"></a></p>", EditorFixture.body(editor.html()));
        // Position 8 is just after "see here", where the empty bookmark is shown in the model as
        // the icon image.
        assertEquals(EditorFixture.base() + "icons/eb.gif", editor.host.getPageSet().getImageUrl(8).toString());
    }

    @Test
    public void aBlankBookmarkNameIsNotInserted() throws Exception {
        editor = new EditorFixture(true);
        editor.type("see here");
        editor.select(4, 8);
        editor.click("CmdBookmark");
        Dialog dialog = EditorFixture.dialog();
        fill(dialog, "   ");
        EditorFixture.press(dialog, PADDED_OK);
        assertEquals("<p align=\"left\">see here</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void hrInsertsARule() throws Exception {
        editor = new EditorFixture(true);
        editor.type("above");
        editor.click("CmdHr");
        editor.type("below");
        // The rule goes inside the paragraph. The text typed after it is separated by a space in
        // the collapsed body.
        assertEquals("<p align=\"left\">above<hr> below</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void insertTextTakesPlainTextAndHtmlWhenAllowed() throws Exception {
        editor = new EditorFixture(true);
        editor.click("CmdInsertText");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Insert Text", dialog.getTitle());
        // The second check box, the HTML option, is disabled unless INSERTTEXT_HTML is set.
        assertFalse(EditorFixture.find(dialog, Checkbox.class).get(1).isEnabled());
        EditorFixture.find(dialog, TextArea.class).get(0).setText("a <b>plain</b> text");
        EditorFixture.press(dialog, PADDED_OK);
        // Plain text has its tags escaped, not applied.
        assertEquals("<p align=\"left\">a &lt;b&gt;plain&lt;/b&gt; text</p>", EditorFixture.body(editor.html()));
        // Closed by hand, because the @After close reaches only the fixture built last.
        editor.close();

        editor = new EditorFixture(true, "INSERTTEXT_HTML", "true");
        editor.click("CmdInsertText");
        dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextArea.class).get(0).setText("a <b>bold</b> text");
        Checkbox html = EditorFixture.find(dialog, Checkbox.class).get(1);
        assertEquals("HTML", html.getLabel());
        // The check box belongs to a group, so it is chosen through the group, as a radio button.
        html.getCheckboxGroup().setSelectedCheckbox(html);
        EditorFixture.press(dialog, PADDED_OK);
        // HTML inserted this way gives a paragraph with no align attribute, unlike typed text.
        assertEquals("<p>a <b>bold</b> text</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void insertedTextAndRulesReplaceTheSelection() throws Exception {
        editor = new EditorFixture(true);
        editor.type("abcd efgh");
        // In "abcd efgh", 1 to 3 is "bc". Replacing it with X gives "aXd efgh".
        editor.select(1, 3);
        editor.click("CmdInsertText");
        Dialog dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextArea.class).get(0).setText("X");
        EditorFixture.press(dialog, PADDED_OK);
        // In "aXd efgh", 5 to 7 is "fg", which the rule replaces, leaving "aXd e", the rule and
        // "h".
        editor.select(5, 7);
        editor.click("CmdHr");
        assertEquals("<p align=\"left\">aXd e<hr> h</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void emptyInsertTextInsertsNothing() throws Exception {
        editor = new EditorFixture(true);
        editor.type("kept");
        editor.click("CmdInsertText");
        // OK with the text area left empty.
        EditorFixture.press(EditorFixture.dialog(), PADDED_OK);
        assertEquals("<p align=\"left\">kept</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void aPickedSymbolIsInserted() throws Exception {
        editor = new EditorFixture(true);
        editor.click("CmdSpecialChar");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Insert Symbol", dialog.getTitle());
        // Symbol cells are labels. Clicking the one that shows the euro sign selects it.
        for (Label cell : EditorFixture.find(dialog, Label.class))
            if (cell.getText().equals("\u20ac"))
                EditorFixture.mouse(cell, 3, 3, 1);
        // push, not press: Insert leaves the dialog showing so more symbols can be picked, and
        // Close ends it.
        EditorFixture.push(dialog, "Insert");
        assertTrue(dialog.isShowing());
        EditorFixture.press(dialog, "Close");
        assertEquals("\u20ac", editor.text());
        // The symbol is exported as a named entity.
        assertEquals("<p align=\"left\">&euro;</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void aboutShowsTheLicenceAndOpensTheSystemInformation() throws Exception {
        editor = new EditorFixture(true);
        editor.click("CmdAbout");
        Dialog about = EditorFixture.dialog();
        assertEquals("About", about.getTitle());
        assertTrue(labels(about).contains("Licensed for : Test"));
        EditorFixture.push(about, "System Info");
        Dialog info = EditorFixture.dialog();
        assertEquals("System Information", info.getTitle());
        // The system information lists the local host name.
        assertTrue(labels(info).contains("localhost"));
        EditorFixture.press(info, OK);
        // Closing the information dialog returns to the about box, which is still showing.
        assertTrue(about.isShowing());
        EditorFixture.press(about, OK);
        assertFalse(about.isShowing());
    }

    /** Fills the dialog's text fields in order, as the user types into them. */
    static void fill(Dialog dialog, String... texts) {
        // Fields beyond the given texts keep their contents. More texts than fields make List.get
        // throw.
        List<TextField> fields = EditorFixture.find(dialog, TextField.class);
        for (int i = 0; i < texts.length; i++)
            fields.get(i).setText(texts[i]);
    }

    static String img(String html) {
        // Only the first image is taken, from "<img" to the next '>' inclusive. With no image, the
        // result is "".
        int start = html.indexOf("<img");
        return start < 0 ? "" : html.substring(start, html.indexOf('>', start) + 1);
    }

    static String labels(Dialog dialog) {
        // Each label's text ends with a newline, so contains can match a whole label or any part
        // of one.
        StringBuilder text = new StringBuilder();
        for (Label label : EditorFixture.find(dialog, Label.class))
            text.append(label.getText()).append('\n');
        return text.toString();
    }

    /** Clicks a colour swatch, and in the colour palette it opens, the standard colour given. */
    static void chooseColor(ColorButton swatch, Color color) throws Exception {
        // The swatch opens the palette after this call returns, so the palette is polled for
        // below.
        release(swatch);
        Dialog palette = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), for a showing dialog titled Colors.
        for (int i = 0; i < 100 && palette == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof Dialog && window.isShowing() && ((Dialog) window).getTitle().equals("Colors"))
                    palette = (Dialog) window;
        }
        for (ColorButton cell : EditorFixture.find(palette, ColorButton.class))
            if (color.equals(cell.getValue())) {
                release(cell);
                break;
            }
        EditorFixture.waitForClose(palette);
    }

    static void release(final Component target) {
        // invokeLater, not invokeAndWait, so a dialog that a listener opens and waits on does not
        // block the test thread, which then looks for it.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The listeners are called directly with a release at (2, 2), click count 1,
                // rather than sending the event through the component.
                for (MouseListener listener : target.getMouseListeners())
                    listener.mouseReleased(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false));
            }
        });
    }
}
