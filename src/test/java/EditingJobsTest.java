/*
 * Drives the editor through the fixture's key, mouse and toolbar events and checks the document
 * text, the exported HTML body or the editor's state. Keys run through invokeAndWait and commands
 * wait for the event thread to go idle, so each step starts after the one before has finished. The
 * helpers at the end add shifted arrows, a drag, colour picking and typing into a dialog field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratano.ui.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import org.junit.Test;

/** Typing, the clipboard, character and paragraph format, and formatting marks. */
public class EditingJobsTest extends EditorTestCase {
    @Test
    public void typingInBothModesWithSelectionsAndAltCodes() throws Exception {
        editor = new EditorFixture(true);
        editor.type("Hello world");
        assertEquals("INSERT", editor.host.getMenu().getItemValue("typeMode"));
        editor.press(KeyEvent.VK_HOME, 0);
        // Insert toggles the typing mode, which the menu item typeMode reports.
        editor.press(KeyEvent.VK_INSERT, 0);
        assertEquals("OVERWRITE", editor.host.getMenu().getItemValue("typeMode"));
        // In overwrite mode J replaces the H at the caret, giving Jello world.
        editor.type("J");
        editor.press(KeyEvent.VK_INSERT, 0);
        assertEquals("INSERT", editor.host.getMenu().getItemValue("typeMode"));
        editor.type("X");
        assertEquals("JXello world", editor.text());
        // Backspace removes the X just typed and Delete the e after it, leaving Jllo world; the
        // text reads the new paragraph break back as \r\n.
        editor.type("\b");
        editor.press(KeyEvent.VK_DELETE, 0);
        editor.press(KeyEvent.VK_END, 0);
        editor.type("\nNext");
        assertEquals("Jllo world\r\nNext", editor.text());

        editor.press(KeyEvent.VK_HOME, 0);
        shift(KeyEvent.VK_RIGHT, 2);
        // The two shifted arrows selected Ne at the start of Next; Q replaces them, giving Qxt
        // with the caret after Q.
        editor.type("Q");
        Point from = caret();
        editor.press(KeyEvent.VK_RIGHT, 0);
        editor.press(KeyEvent.VK_RIGHT, 0);
        // Dragging from after Q to the end selects xt, which R replaces.
        drag(from, caret());
        editor.type("R");
        assertEquals("Jllo world\r\nQR", editor.text());

        editor.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, (char) 0, KeyEvent.ALT_MASK);
        // Maps each digit to its numpad key, so '2' gives VK_NUMPAD0 + 2, that is VK_NUMPAD2; the
        // test expects the sequence under Alt to add the character exported as &eacute;.
        for (char digit : "0233".toCharArray())
            editor.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_NUMPAD0 + digit - '0', (char) 0, KeyEvent.ALT_MASK);
        editor.key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, (char) 0, 0);
        assertEquals("<p align=\"left\">Jllo world</p> <p align=\"left\">QR&eacute;</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void wordsAreSkippedWithCtrlArrowsAndSelectedWithADoubleClick() throws Exception {
        editor = new EditorFixture(true);
        editor.type("alpha beta gamma");
        editor.press(KeyEvent.VK_HOME, 0);
        // Ctrl+Right from the start stops at beta and Ctrl+Left from the end at gamma, where 1 and
        // 2 go.
        editor.press(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK);
        editor.type("1");
        editor.press(KeyEvent.VK_END, 0);
        editor.press(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK);
        editor.type("2");
        assertEquals("alpha 1beta 2gamma", editor.text());
        editor.press(KeyEvent.VK_HOME, 0);
        editor.press(KeyEvent.VK_RIGHT, 0);
        Point inAlpha = caret();
        // The expected 31beta shows the double click selected alpha together with the space after
        // it.
        EditorFixture.mouse(editor.canvas(), inAlpha.x, inAlpha.y + 4, 2);
        editor.type("3");
        assertEquals("31beta 2gamma", editor.text());
    }

    @Test
    public void downAndEndFindTheRightLineAfterTwoParagraphsAreJoined() throws Exception {
        editor = new EditorFixture(true);
        editor.type("one\ntwo\nthree");
        editor.press(KeyEvent.VK_UP, 0);
        editor.press(KeyEvent.VK_HOME, 0);
        // Backspace at the start of two joins it onto one, leaving onetwo and three.
        editor.type("\b");
        // Down must reach the line three in the joined text, so ! lands at its end; the later Down
        // from the start of onetwo must put # at the start of three.
        editor.press(KeyEvent.VK_DOWN, 0);
        editor.press(KeyEvent.VK_END, 0);
        editor.type("!");
        editor.press(KeyEvent.VK_UP, 0);
        editor.press(KeyEvent.VK_HOME, 0);
        editor.press(KeyEvent.VK_DOWN, 0);
        editor.type("#");
        assertEquals("<p align=\"left\">onetwo</p> <p align=\"left\">#three!</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void cutCopyAndPasteGoThroughTheEditorsClipboard() throws Exception {
        editor = new EditorFixture(true);
        editor.type("one two");
        shift(KeyEvent.VK_LEFT, 3);
        editor.click("CmdCopy");
        assertEquals("two", clipboard());
        editor.press(KeyEvent.VK_HOME, 0);
        editor.click("CmdPaste");
        assertEquals("twoone two", editor.text());
        // The caret sits after the pasted two, so three shifted left arrows select it again.
        shift(KeyEvent.VK_LEFT, 3);
        editor.click("CmdCut");
        assertEquals("one two", editor.text());

        editor.press(KeyEvent.VK_END, 0);
        shift(KeyEvent.VK_LEFT, 3);
        // The shortcuts use the same clipboard: Ctrl+X takes two off the end, Ctrl+V puts it back,
        // and the copied one is pasted after it.
        editor.press(KeyEvent.VK_X, KeyEvent.CTRL_MASK);
        assertEquals("one ", editor.text());
        editor.press(KeyEvent.VK_V, KeyEvent.CTRL_MASK);
        editor.press(KeyEvent.VK_HOME, 0);
        shift(KeyEvent.VK_RIGHT, 3);
        editor.press(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
        assertEquals("one", clipboard());
        editor.press(KeyEvent.VK_END, 0);
        editor.press(KeyEvent.VK_V, KeyEvent.CTRL_MASK);
        assertEquals("one twoone", editor.text());
    }

    @Test
    public void characterFormatOnASelectionAndForNewText() throws Exception {
        editor = new EditorFixture(true);
        editor.type("plain bold");
        Point line = caret();
        shift(KeyEvent.VK_LEFT, 4);
        editor.click("CmdFontBold");
        assertEquals("<p align=\"left\">plain <b>bold</b></p>", EditorFixture.body(editor.html()));

        editor.press(KeyEvent.VK_HOME, 0);
        shift(KeyEvent.VK_RIGHT, 5);
        editor.choose("CmdFontSize", "18");
        editor.choose("CmdFontSelect", "Monospaced");
        pickColor(Color.red);
        String body = EditorFixture.body(editor.html());
        // The font tag's attributes may come in any order, so a pattern and contains are used;
        // size 18 is expected to export as size 5.
        assertTrue(body, body.matches("<p align=\"left\"><font [^>]*>plain</font> <b>bold</b></p>"));
        assertTrue(body, body.contains(" size=\"5\"") && body.contains(" face=\"Monospaced\"") && body.contains(" color=\"red\""));

        // A click near the right edge on the caret's line places the caret at the end and drops
        // the selection, so the commands below set the format of new text.
        EditorFixture.mouse(editor.canvas(), editor.canvas().getWidth() - 30, line.y + 4, 1);
        // After bold text this toggles bold off: the expected HTML has the new text italic,
        // underlined and blue but not bold.
        editor.click("CmdFontBold");
        editor.click("CmdFontItalic");
        editor.click("CmdFontUnderline");
        pickColor(Color.blue);
        editor.type(" new");
        body = EditorFixture.body(editor.html());
        assertTrue(body, body.endsWith("<b>bold</b><font color=\"blue\"><i><u> new</u></i></font></p>"));
    }

    @Test
    public void theColorFieldRefusesANonHexKeyAndASeventhDigit() throws Exception {
        editor = new EditorFixture(true);
        editor.type("text");
        String html = editor.html();
        editor.click("CmdColorSelect");
        Dialog dialog = EditorFixture.dialog();
        TextField hex = EditorFixture.find(dialog, TextField.class).get(0);
        String before = hex.getText();
        // typeInto returns true when the press was consumed; G is refused, the text stays and the
        // dialog stays open.
        assertTrue(typeInto(hex, KeyEvent.VK_G, 'g'));
        assertEquals(before, hex.getText());
        assertTrue(dialog.isShowing());
        // The digit 1 is refused too and the text is unchanged, so the field's starting text
        // admits no further digit.
        assertTrue(typeInto(hex, KeyEvent.VK_1, '1'));
        assertEquals(before, hex.getText());
        typeInto(hex, KeyEvent.VK_ESCAPE, (char) 27);
        EditorFixture.waitForClose(dialog);
        // Escape closes the dialog without applying a colour, so the exported HTML is unchanged.
        assertEquals(html, editor.html());
    }

    @Test
    public void paragraphAlignmentListsHeadingsAndIndents() throws Exception {
        editor = new EditorFixture(true);
        editor.type("one\ntwo\nthree");
        editor.click("CmdParaCenter");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).endsWith("<p align=\"center\">three</p>"));
        editor.click("CmdParaRight");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).endsWith("<p align=\"right\">three</p>"));
        editor.click("CmdParaLeft");
        editor.press(KeyEvent.VK_UP, 0);
        // Up moved the caret into two, so the list commands act on that paragraph alone.
        editor.click("CmdUnOrderedList");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).contains("<ul> <li><p align=\"left\">two</p> </li> </ul>"));
        // Each list command changes the kind of the existing list rather than nesting a new one.
        editor.click("CmdOrderedList");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).contains("<ol> <li><p align=\"left\">two</p> </li> </ol>"));
        editor.click("CmdAlphabetList");
        assertTrue(editor.html(), EditorFixture.body(editor.html()).contains("<ol type=\"A\"> <li><p align=\"left\">two</p> </li> </ol>"));
        // A second alphabet list click removes the list, as the final HTML shows two as a plain
        // paragraph.
        editor.click("CmdAlphabetList");
        editor.press(KeyEvent.VK_UP, 0);
        editor.choose("CmdParagraphStyle", "Heading 1");
        editor.press(KeyEvent.VK_DOWN, 0);
        editor.press(KeyEvent.VK_DOWN, 0);
        // Two indents and one outdent leave three in a single blockquote.
        editor.click("CmdIncindent");
        editor.click("CmdIncindent");
        editor.click("CmdDecindent");
        assertEquals("<h1 align=\"left\">one</h1> <p align=\"left\">two</p> <blockquote> <p align=\"left\">three</p> </blockquote>",
            EditorFixture.body(editor.html()));
    }

    @Test
    public void tabOutsideATableReplacesTheSelectionWithFourSpaces() throws Exception {
        editor = new EditorFixture(true);
        editor.type("Hello world");
        editor.press(KeyEvent.VK_HOME, 0);
        shift(KeyEvent.VK_RIGHT, 5);
        // Tab replaces the selected Hello with four spaces, which with the space before world make
        // five.
        editor.type("\t");
        assertEquals("     world", editor.text());
    }

    @Test
    public void formattingMarksAreShownAndHiddenWithoutChangingTheDocument() throws Exception {
        editor = new EditorFixture(true);
        editor.type("one\ntwo");
        String html = editor.html();
        assertFalse(editor.host.getCache().isEmpty());
        // Each toggle empties or refills the host cache while the text and exported HTML stay the
        // same.
        editor.click("CmdShownAllChar");
        assertTrue(editor.host.getCache().isEmpty());
        assertEquals("one\r\ntwo", editor.text());
        editor.click("CmdShownAllChar");
        assertFalse(editor.host.getCache().isEmpty());
        assertEquals(html, editor.html());
    }

    void shift(int code, int times) throws Exception {
        for (int i = 0; i < times; i++)
            editor.press(code, KeyEvent.SHIFT_MASK);
    }

    String clipboard() throws Exception {
        return (String) editor.host.getSettings().getClipboardContents().getTransferData(DataFlavor.stringFlavor);
    }

    Point caret() throws Exception {
        // Waiting first lets earlier keys and clicks move the caret; the Point copy keeps the
        // value fixed after that.
        EditorFixture.waitForIdle();
        return new Point(editor.host.getSession().getCaret().getPosition());
    }

    /** Presses at one point of the view, drags to another and releases there. */
    void drag(final Point from, final Point to) throws Exception {
        final Component canvas = editor.canvas();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis();
                MouseListener[] listeners = canvas.getMouseListeners();
                MouseMotionListener[] motion = canvas.getMouseMotionListeners();
                // Press and release carry click count 1, the drag count 0, and each point sits 4
                // pixels below the caret point it came from.
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, when, 0, from.x, from.y + 4, 1, false));
                for (int i = 0; i < motion.length; i++)
                    motion[i].mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, when, 0, to.x, to.y + 4, 0, false));
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, when, 0, to.x, to.y + 4, 1, false));
            }
        });
    }

    /** Opens the colour palette with its toolbar button and clicks the swatch of that colour. */
    void pickColor(Color color) throws Exception {
        editor.click("CmdColorSelect");
        Dialog dialog = EditorFixture.dialog();
        // If no swatch matches, no click is made and waitForClose waits out its time.
        for (ColorButton swatch : EditorFixture.find(dialog, ColorButton.class))
            if (color.equals(swatch.getValue())) {
                EditorFixture.mouse(swatch, 5, 5, 1);
                break;
            }
        EditorFixture.waitForClose(dialog);
    }

    /** Types a key into a field through the event queue; tells whether a key listener refused it. */
    boolean typeInto(final TextField field, final int code, final char c) throws Exception {
        final KeyEvent pressed = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                field.dispatchEvent(pressed);
                // As from a keyboard, the typed event follows only when no listener consumed the
                // press.
                if (!pressed.isConsumed())
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        EditorFixture.waitForIdle();
        return pressed.isConsumed();
    }
}
