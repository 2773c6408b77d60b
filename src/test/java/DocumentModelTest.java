/*
 * Edits the fixture host's document and checks the text, formats and elements it leaves, together
 * with the change record each edit returns. change runs each edit on the event thread, keeps the
 * record's parent and offsets, then passes the record to two render calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldarex.document.Element;
import com.beldarex.document.FontSpec;
import com.beldarex.document.FontStyle;
import com.beldarex.document.Renderer;
import com.beldarex.document.Table;
import com.beldarex.document.Table2;

import java.awt.EventQueue;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Changes made through the document the program builds, and the change records the views take. */
public class DocumentModelTest extends EditorTestCase {
    Renderer document;

    /** A change record as it came from the document, before the view took it. */
    static class Change {
        Element record, kind;
        int start, end;
    }

    /** Makes a change on the event thread and shows it as the command handlers do: a layout pass, then a repaint. */
    Change change(final Callable<Element> edit) throws Exception {
        final Change change = new Change();
        // invokeAndWait returns only after the edit and both render calls have run; a checked
        // exception from the edit is rethrown unchecked and reaches the test wrapped by
        // invokeAndWait.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    change.record = edit.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                change.kind = change.record.getParent();
                change.start = change.record.getStart();
                change.end = change.record.getEnd();
                editor.host.getSession().renderPage(change.record, true, false, false);
                editor.host.getSession().renderPage(change.record, false, true, true);
            }
        });
        return change;
    }

    String chars() {
        // Leaves out the last position: the test expects getCount to be 6 when the text is the
        // five characters ab\ncd.
        return document.getSubstring(0, document.getCount() - 1);
    }

    @Test
    public void styledTextInsertedAndRemovedReadsBack() throws Exception {
        editor = new EditorFixture(true);
        document = editor.host.getPageSet();
        change(new Callable<Element>() {
            public Element call() {
                return document.appendString(0, "ab\ncd");
            }
        });
        Change inserted = change(new Callable<Element>() {
            public Element call() {
                // Inserts four characters at offset 1; the assertions read the two TRUE arguments
                // as bold and italic.
                return document.appendStyledText(1, "XY\nZ", new FontStyle(null, null, Boolean.TRUE, Boolean.TRUE, null, null));
            }
        });
        assertSame(Element.INLINE, inserted.kind);
        assertEquals(1, inserted.start);
        // Offsets 1 to 4 hold X, Y, the break and Z, and the record reports end 4.
        assertEquals(4, inserted.end);
        assertEquals("aXY\nZb\ncd", chars());
        assertTrue(document.getFontAt(1).isBold() && document.getFontAt(4).isItalic());
        assertFalse(document.getFontAt(0).isBold() || document.getFontAt(5).isItalic());

        Change removed = change(new Callable<Element>() {
            public Element call() {
                return document.removeRange(1, 4);
            }
        });
        // Removal reports LIST as its kind, with the same 1 to 4 span.
        assertSame(Element.LIST, removed.kind);
        assertEquals(1, removed.start);
        assertEquals(4, removed.end);
        assertEquals("ab\ncd", chars());
        assertFalse(document.getFontAt(1).isBold());
        // a and b share one element again, while the break at 2 and c at 3 stay apart, so the
        // paragraph the inserted break split is joined back.
        assertSame(document.getElementAt(0), document.getElementAt(1));
        assertTrue(document.getElementAt(2) != document.getElementAt(3));
    }

    @Test
    public void aRowAddedToAnInsertedTableComesBackAsTheRowInsertRecord() throws Exception {
        editor = new EditorFixture(true);
        document = editor.host.getPageSet();
        Change table = change(new Callable<Element>() {
            public Element call() throws Exception {
                return document.insertTable(0, new FontSpec(null, "1", 3, 2, null, null, "1", "2", null, null, null));
            }
        });
        assertSame(Element.INLINE, table.kind);
        // Three columns by two rows give six cells, and the record ends at 6.
        assertEquals(6, table.end);
        Table2 part = document.getPart(0);
        assertEquals(2, part.getRowCount());
        assertEquals(3, part.getColumnCount());

        Change row = change(new Callable<Element>() {
            public Element call() throws Exception {
                return document.insertRow(0, true);
            }
        });
        assertTrue(row.record instanceof Table);
        assertSame(Table.ROW_INSERTED, row.kind);
        // Rows are three cells wide, so offset 3, where the record starts, is the first cell of
        // row 1, as getRowIndex(3) checks below.
        assertEquals(3, row.start);
        assertEquals(3, row.end);
        assertEquals(3, ((Table) row.record).getRows().length);
        assertSame(part, ((Table) row.record).getCaption());
        assertEquals(3, part.getRowCount());
        // Three rows of three cells give length 9.
        assertEquals(9, part.getLength());
        assertEquals(1, part.getRowIndex(3));
    }
}
