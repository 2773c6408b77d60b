/*
 * Tests the table commands and the unknown-tag editor through the toolbar, the view's context menu
 * and the Tab key. Each test loads HTML or sets table parameters, places the caret with a click at
 * its own caret bounds, opens the context menu with a right press on the view, and finds menu
 * items through the view's private menu field. The chosen item's action listeners run later, on
 * the event thread, so a dialog it opens can be answered from the test thread. Results are read
 * through grid(), which turns the exported tables into a short string. refused() checks that the
 * dialogs reject bad numbers without touching the document.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bratano.ui.MessageDialog;

import org.junit.Test;

/** Tables and unknown tags: the toolbar commands, the view's context menu, their dialogs and the Tab key. */
public class TableJobsTest extends EditorTestCase {
    /**
     * A 2 by 2 table followed by a paragraph. grid() reads it as "a,b / c,d".
     */
    static final String TABLE = "<table border=\"1\"><tr><td>a</td><td>b</td></tr><tr><td>c</td><td>d</td></tr></table><p>end</p>";

    @Test
    public void insertTableTakesItsSizesFromTheTableParameters() throws Exception {
        // 3 rows of 1 column at 50% of the width, each cell 120 wide and 30 high, so three cells
        // carry both sizes.
        editor = new EditorFixture(true, "TABLE_NUMROWS", "3", "TABLE_NUMCOLS", "1", "TABLE_OVERALLWIDTH", "50%",
                "TABLE_COLWIDTH", "120", "TABLE_ROWHEIGHT", "30");
        editor.click("CmdInsertTable");
        String body = EditorFixture.body(editor.html());
        // Border, cellspacing and cellpadding are not set by parameters and appear at their
        // default values.
        assertTrue(body, body.startsWith("<table border=\"1\" width=\"50%\" cellspacing=\"2\" cellpadding=\"1\">"));
        assertEquals("_ / _ / _", grid());
        assertEquals(3, count(body, "<td height=\"30\" width=\"120\">"));
    }

    @Test
    public void tableParametersThatDoNotParseKeepTheDefaults() throws Exception {
        // The row count and column width are words and the width is over 100%. All three are
        // ignored, giving a 2 by 2 table with no width.
        editor = new EditorFixture(true, "TABLE_NUMROWS", "many", "TABLE_OVERALLWIDTH", "150%", "TABLE_COLWIDTH", "wide");
        editor.click("CmdInsertTable");
        String body = EditorFixture.body(editor.html());
        assertTrue(body, body.startsWith("<table border=\"1\" cellspacing=\"2\" cellpadding=\"1\"> <tr> <td> <p align=\"left\"></p> </td>"));
        assertEquals("_,_ / _,_", grid());
    }

    @Test
    public void insertTableWithDialogTakesRowsColumnsAndSizes() throws Exception {
        editor = new EditorFixture(true);
        editor.type("x");
        editor.click("CmdInsertTableWithDialog");
        Dialog dialog = EditorFixture.dialog();
        List<TextField> fields = EditorFixture.find(dialog, TextField.class);
        // The dialog opens at 2 rows and 2 columns.
        assertEquals("2", fields.get(0).getText());
        assertEquals("2", fields.get(1).getText());
        fields.get(0).setText("1");
        fields.get(1).setText("3");
        // Field 2 is the table width, read as pixels through the first choice. Field 4 is the
        // column width, which is exported in percent. Field 3 is untouched.
        fields.get(2).setText("300");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(0), "Pixels");
        fields.get(4).setText("20");
        EditorFixture.press(dialog, PADDED_OK);
        String body = EditorFixture.body(editor.html());
        assertTrue(body, body.startsWith("<p align=\"left\">x</p> <table border=\"1\" width=\"300\" cellspacing=\"2\" cellpadding=\"1\">"));
        assertEquals("_,_,_", grid());
        assertEquals(3, count(body, "<td width=\"20%\">"));
    }

    @Test
    public void insertRowAndColumnGoOnTheChosenSide() throws Exception {
        load(TABLE);
        // The first check box, Above, is the default, so the new empty row goes above c,d.
        caretAt("c");
        editor.click("CmdInsertRow");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Above the current row", EditorFixture.find(dialog, Checkbox.class).get(0).getLabel());
        EditorFixture.press(dialog, "   Insert Row   ");
        assertEquals("a,b / _,_ / c,d", grid());
        caretAt("a");
        editor.click("CmdInsertColumn");
        dialog = EditorFixture.dialog();
        // The second check box places the column to the right of a's column.
        toggle(EditorFixture.find(dialog, Checkbox.class).get(1));
        assertEquals("Right of the current column", EditorFixture.find(dialog, Checkbox.class).get(1).getLabel());
        EditorFixture.press(dialog, "   Insert Column   ");
        assertEquals("a,_,b / _,_,_ / c,_,d", grid());
    }

    @Test
    public void contextMenuDeletesRowColumnAndTable() throws Exception {
        load(TABLE);
        caretAt("b");
        // Delete Row on b removes the first row. Delete Column on d leaves c alone. Delete Table
        // on c leaves only the paragraph.
        menu("Delete Row");
        assertEquals("c,d", grid());
        caretAt("d");
        menu("Delete Column");
        assertEquals("c", grid());
        caretAt("c");
        menu("Delete Table");
        assertEquals("<p>end</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void deletingAColumnReachesTheRowAfterAnEmptiedOne() throws Exception {
        // The middle row has a single cell. Deleting a's column empties that row, which disappears
        // from the grid, and the last row still loses d.
        load("<table><tr><td>a</td><td>b</td></tr><tr><td>c</td></tr><tr><td>d</td><td>e</td></tr></table><p>end</p>");
        caretAt("a");
        menu("Delete Column");
        assertEquals("b / e", grid());
    }

    @Test
    public void downMovesToTheNextLineOfACell() throws Exception {
        // The caret starts at "one". Down must reach the start of "two" in the same cell, not the
        // next cell, so "#" lands there.
        load("<table><tr><td><p>one</p><p>two</p></td><td>x</td></tr></table><p>end</p>");
        caretAt("one");
        editor.press(KeyEvent.VK_DOWN, 0);
        editor.type("#");
        assertEquals("one#two,x", grid());
    }

    @Test
    public void contextMenuMergesInFourDirections() throws Exception {
        load("<table><tr><td>a</td><td>b</td><td>c</td></tr><tr><td>d</td><td>e</td><td>f</td></tr>"
                + "<tr><td>g</td><td>h</td><td>i</td></tr></table><p>end</p>");
        caretAt("a");
        menu("Merge with Right Cell");
        // Merged text is the two texts in reading order: a with its right neighbour gives "ab"
        // spanning two columns.
        assertEquals("ab[colspan=2],c / d,e,f / g,h,i", grid());
        caretAt("c");
        menu("Merge with Cell Below");
        // c merges with f below into one cell spanning two rows, and the middle row loses its last
        // cell.
        assertEquals("ab[colspan=2],cf[rowspan=2] / d,e / g,h,i", grid());
        caretAt("e");
        menu("Merge with Left Cell");
        assertEquals("ab[colspan=2],cf[rowspan=2] / de[colspan=2] / g,h,i", grid());
        caretAt("i");
        menu("Merge with Cell Above");
        // i merges up into the cell already spanning two rows, which then spans three.
        assertEquals("ab[colspan=2],cfi[rowspan=3] / de[colspan=2] / g,h", grid());
    }

    @Test
    public void mergeItemsAreOnlyEnabledTowardsAFittingNeighbour() throws Exception {
        load(TABLE);
        caretAt("a");
        popup();
        // a is the top left cell, so merging left or up is disabled.
        assertFalse(item("Merge with Left Cell").isEnabled());
        assertFalse(item("Merge with Cell Above").isEnabled());
        assertTrue(item("Merge with Right Cell").isEnabled());
        assertTrue(item("Merge with Cell Below").isEnabled());
        caretAt("b");
        // b now spans two rows and a only one, so a's right neighbour no longer fits while merging
        // down still does.
        menu("Merge with Cell Below");
        caretAt("a");
        popup();
        assertFalse(item("Merge with Right Cell").isEnabled());
        assertTrue(item("Merge with Cell Below").isEnabled());
    }

    @Test
    public void splitDividesACellIntoRowsOrColumns() throws Exception {
        load(TABLE);
        caretAt("a");
        menu("Split Cell");
        Dialog dialog = EditorFixture.dialog();
        // The second check box splits into rows, as the label then reads "Number of rows:".
        toggle(EditorFixture.find(dialog, Checkbox.class).get(1));
        assertEquals("Number of rows:", EditorFixture.find(dialog, Label.class).get(0).getText());
        EditorFixture.press(dialog, PADDED_OK);
        // a is split into two rows. The new row holds only a's lower half, and b stretches over
        // both rows.
        assertEquals("a,b[rowspan=2] / _ / c,d", grid());
        caretAt("d");
        menu("Split Cell");
        dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextField.class).get(0).setText("3");
        EditorFixture.press(dialog, PADDED_OK);
        // d is split into 3 columns. b, above it, widens to span the two new columns.
        assertEquals("a,b[rowspan=2][colspan=3] / _ / c,d,_,_", grid());
    }

    @Test
    public void cellRowColumnAndTablePropertiesReachTheHtml() throws Exception {
        load(TABLE);
        caretAt("b");
        menu("Cell Properties");
        Dialog dialog = EditorFixture.dialog();
        List<TextField> fields = EditorFixture.find(dialog, TextField.class);
        // Field 0 is the height, in pixels through the first choice. Field 1 is the width, left in
        // percent. The third choice sets the vertical alignment.
        fields.get(0).setText("40");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(0), "Pixels");
        fields.get(1).setText("30");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(2), "Top");
        EditorFixture.press(dialog, PADDED_OK);
        caretAt("c");
        menu("Row Properties");
        dialog = EditorFixture.dialog();
        // Row and column sizes take effect only once their first check box is toggled.
        toggle(EditorFixture.find(dialog, Checkbox.class).get(0));
        EditorFixture.find(dialog, TextField.class).get(0).setText("50");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(0), "Pixels");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(1), "Bottom");
        EditorFixture.press(dialog, PADDED_OK);
        caretAt("a");
        menu("Column Properties");
        dialog = EditorFixture.dialog();
        toggle(EditorFixture.find(dialog, Checkbox.class).get(0));
        EditorFixture.find(dialog, TextField.class).get(0).setText("25");
        EditorFixture.press(dialog, PADDED_OK);
        caretAt("a");
        menu("Table Properties");
        dialog = EditorFixture.dialog();
        fields = EditorFixture.find(dialog, TextField.class);
        // Fields in order: width, border, cellpadding, cellspacing, as the expected table tag
        // shows.
        fields.get(0).setText("80");
        fields.get(1).setText("2");
        fields.get(2).setText("3");
        fields.get(3).setText("4");
        EditorFixture.press(dialog, PADDED_OK);
        // Row settings go on every cell of the row, and column settings on every cell of the
        // column.
        assertEquals("<table border=\"2\" width=\"80%\" cellspacing=\"4\" cellpadding=\"3\">"
                + " <tr> <td width=\"25%\"> <p>a</p> </td> <td height=\"40\" valign=\"top\" width=\"30%\"> <p>b</p> </td> </tr>"
                + " <tr> <td height=\"50\" valign=\"bottom\" width=\"25%\"> <p>c</p> </td> <td height=\"50\" valign=\"bottom\"> <p>d</p> </td> </tr>"
                + " </table> <p>end</p>", EditorFixture.body(editor.html()));
    }

    @Test
    public void cellPropertiesRedrawTheRowAtOnceAsAReloadDraws() throws Exception {
        load(TABLE);
        caretAt("b");
        int below = lineRect("c").y;
        menu("Cell Properties");
        Dialog dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextField.class).get(0).setText("60");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(0), "Pixels");
        EditorFixture.pick(EditorFixture.find(dialog, Choice.class).get(2), "Bottom");
        EditorFixture.press(dialog, PADDED_OK);
        Rectangle b = lineRect("b"), c = lineRect("c");
        // A 60-pixel bottom-aligned cell must push the next row down by more than 30 pixels at
        // once.
        assertTrue(c.y + " after " + below, c.y > below + 30);
        editor.load(editor.html());
        // After a reload, the lines sit exactly where the immediate redraw put them.
        assertEquals(lineRect("b"), b);
        assertEquals(lineRect("c"), c);
    }

    @Test
    public void tabMovesToTheNextCell() throws Exception {
        load(TABLE);
        caretAt("a");
        tab();
        editor.type("1");
        tab();
        editor.type("2");
        // Tab goes to the start of the next cell and wraps from b's row to the start of c.
        assertEquals("a,1b / 2c,d", grid());
    }

    @Test
    public void tablePropertiesDialogRefusesAnEmptyRowCount() throws Exception {
        editor = new EditorFixture(true);
        String before = editor.html();
        editor.click("CmdInsertTableWithDialog");
        Dialog dialog = EditorFixture.dialog();
        // Clearing the row count must be refused.
        EditorFixture.find(dialog, TextField.class).get(0).setText("");
        refused(dialog, "The number of rows must be a whole number.", before);
    }

    @Test
    public void splitDialogRefusesANonNumericCount() throws Exception {
        load(TABLE);
        String before = editor.html();
        caretAt("a");
        menu("Split Cell");
        Dialog dialog = EditorFixture.dialog();
        // Rows are chosen so that the message names the row count.
        toggle(EditorFixture.find(dialog, Checkbox.class).get(1));
        EditorFixture.find(dialog, TextField.class).get(0).setText("two");
        refused(dialog, "The number of rows must be a whole number.", before);
    }

    @Test
    public void cellPropertiesDialogRefusesANonNumericHeight() throws Exception {
        load(TABLE);
        String before = editor.html();
        caretAt("a");
        menu("Cell Properties");
        Dialog dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextField.class).get(0).setText("high");
        refused(dialog, "The height must be a whole number.", before);
    }

    @Test
    public void rowPropertiesDialogRefusesANonNumericHeight() throws Exception {
        load(TABLE);
        String before = editor.html();
        caretAt("a");
        menu("Row Properties");
        Dialog dialog = EditorFixture.dialog();
        toggle(EditorFixture.find(dialog, Checkbox.class).get(0));
        EditorFixture.find(dialog, TextField.class).get(0).setText("high");
        refused(dialog, "The height must be a whole number.", before);
    }

    @Test
    public void tablePropertiesFromTheMenuRefuseANonNumericBorder() throws Exception {
        load(TABLE);
        String before = editor.html();
        caretAt("a");
        menu("Table Properties");
        Dialog dialog = EditorFixture.dialog();
        EditorFixture.find(dialog, TextField.class).get(1).setText("thick");
        refused(dialog, "The border must be a whole number.", before);
    }

    @Test
    public void unknownTagIsEditedThroughItsContextMenu() throws Exception {
        load("<p>x<custom a=\"1\">y</custom></p>");
        // Showing all characters gives the unknown tag a position of its own, right after x, where
        // the caret is placed.
        editor.click("CmdShownAllChar");
        int tag = position("x") + 1;
        editor.select(tag, tag);
        menu("Edit Unknown Tag");
        Dialog dialog = EditorFixture.dialog();
        TextArea code = EditorFixture.find(dialog, TextArea.class).get(0);
        assertEquals("<custom a=\"1\">", code.getText());
        code.setText("<custom a=\"2\">");
        EditorFixture.press(dialog, "OK");
        assertEquals("<p>x<custom a=\"2\">y</custom></p>", EditorFixture.body(editor.html()));
    }

    void load(String html) throws Exception {
        editor = new EditorFixture(true);
        editor.load(html);
    }

    /** The document position of a text, where each paragraph end counts one. */
    int position(String text) {
        // text() ends each paragraph with \r\n, and turning that into \n counts one position per
        // end. It returns -1 when the text is absent.
        return editor.text().replace("\r\n", "\n").indexOf(text);
    }

    /** A click on the text, as the user puts the caret there. */
    void caretAt(String text) throws Exception {
        // The selection sets the caret first, so its bounds give the point to click: 1 pixel right
        // of it, at half its height.
        editor.select(position(text), position(text));
        Rectangle caret = caret();
        EditorFixture.mouse(editor.canvas(), caret.x + 1, caret.y + caret.height / 2, 1);
        EditorFixture.waitForIdle();
    }

    Rectangle lineRect(String text) {
        return editor.host.getCache().getLineRect(position(text));
    }

    Rectangle caret() throws Exception {
        final Rectangle[] caret = new Rectangle[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The handler is reset before the caret is read. Both run on the event thread, and
                // the array carries the result out of the Runnable.
                editor.host.getHandler().reset();
                caret[0] = editor.host.getSession().getCaret().getBounds();
            }
        });
        return caret[0];
    }

    /** A right click on the caret, as the user opens the view's context menu. */
    void popup() throws Exception {
        final Component canvas = editor.canvas();
        final Rectangle caret = caret();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // A button 3 press marked as the popup trigger, at the same point caretAt clicks.
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, caret.x + 1, caret.y + caret.height / 2, 1, true, MouseEvent.BUTTON3));
            }
        });
    }

    MenuItem item(String label) throws Exception {
        // getDeclaredField looks only at the view's own class, where the context menu is held.
        Field field = editor.canvas().getClass().getDeclaredField("menu");
        field.setAccessible(true);
        MenuItem item = item((Menu) field.get(editor.canvas()), label);
        assertTrue("no menu item " + label, item != null);
        return item;
    }

    static MenuItem item(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            // The search is depth first: a submenu's items are searched before the submenu's own
            // label. null means no match.
            MenuItem inner = item instanceof Menu ? item((Menu) item, label) : null;
            if (inner != null)
                return inner;
            if (item.getLabel().equals(label))
                return item;
        }
        return null;
    }

    /** Opens the context menu and chooses an item; it runs later, so that a dialog it opens can be answered. */
    void menu(String label) throws Exception {
        popup();
        final MenuItem item = item(label);
        // A disabled item fails the test rather than silently doing nothing.
        assertTrue(label, item.isEnabled());
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ActionListener[] listeners = item.getActionListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
            }
        });
        EditorFixture.waitForIdle();
    }

    /** The Tab key as the keyboard sends it, through the focus manager. */
    void tab() throws Exception {
        final Component canvas = editor.canvas();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis();
                // Pressed, typed and released share one time and go straight to the view, so the
                // editor sees the whole key stroke.
                canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_TAB, '\t'));
                canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, '\t'));
                canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.VK_TAB, '\t'));
            }
        });
        EditorFixture.waitForIdle();
    }

    /** A click on a check box or radio button: the listeners see the state before the peer changes it. */
    static void toggle(final Checkbox box) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MouseListener[] listeners = box.getMouseListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mouseReleased(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false));
                // The listeners run before the state changes, so they see the old state. In a
                // group the box always becomes chosen, like a radio button. Alone it flips.
                box.setState(box.getCheckboxGroup() != null || !box.getState());
            }
        });
    }

    /** OK shows the message, the dialog stays open, and after Cancel the document is as before. */
    void refused(final Dialog dialog, String message, String before) throws Exception {
        // push, not press, because the dialog must stay open behind the message.
        EditorFixture.push(dialog, PADDED_OK);
        MessageDialog shown = null;
        // Polls up to 100 times, 50 ms apart, for any showing MessageDialog.
        for (int i = 0; i < 100 && shown == null; i++) {
            for (Window window : Window.getWindows())
                if (window instanceof MessageDialog && window.isShowing())
                    shown = (MessageDialog) window;
            Thread.sleep(50);
        }
        assertTrue("no message", shown != null);
        assertEquals(message, EditorFixture.find(shown, Label.class).get(0).getText());
        EditorFixture.press(shown, "OK");
        assertTrue(dialog.isShowing());
        EditorFixture.press(dialog, PADDED_CANCEL);
        assertFalse(dialog.isShowing());
        // After Cancel, the export must equal the one taken before the dialog opened.
        assertEquals(before, editor.html());
    }

    /** The exported tables as rows of cells: each cell's text ("_" when empty) with its spans, comma-separated, rows split by " / ". */
    String grid() {
        StringBuilder grid = new StringBuilder();
        Matcher row = Pattern.compile("<tr>(.*?)</tr>").matcher(EditorFixture.body(editor.html()));
        for (int r = 0; row.find(); r++) {
            grid.append(r > 0 ? " / " : "");
            // Only td cells are read, so th cells are skipped. The non-greedy patterns stop at the
            // first closing tag.
            Matcher cell = Pattern.compile("<td([^>]*)>(.*?)</td>").matcher(row.group(1));
            for (int i = 0; cell.find(); i++) {
                // Tags and all whitespace are stripped, so a cell holding paragraphs a and b with
                // colspan 2 gives "ab[colspan=2]".
                String text = cell.group(2).replaceAll("<[^>]*>|\\s", "");
                grid.append(i > 0 ? "," : "").append(text.length() > 0 ? text : "_");
                // Spans are appended in the order their attributes appear in the tag.
                Matcher span = Pattern.compile("(rowspan|colspan)=\"(\\d+)\"").matcher(cell.group(1));
                while (span.find())
                    grid.append("[").append(span.group(1)).append("=").append(span.group(2)).append("]");
            }
        }
        return grid.toString();
    }

    static int count(String text, String part) {
        int count = 0;
        // The search resumes one past each match, so overlaps count: "aa" occurs twice in "aaa".
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
            count++;
        return count;
    }
}
