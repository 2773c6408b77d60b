/*
 * Builds a fresh EditorFixture per test and drives it as a user would. The toolbar test registers
 * Recorder listeners on the host display, clicks commands through the fixture and counts what each
 * listener received. The dialog tests run a dialog's blocking doDialog on a second thread through
 * answer, while the test thread fills the dialog's text fields and presses a button. They then
 * read back the attributes the dialog holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratano.custom.CustomDialogWrapper;
import com.bratano.dialogs.BookmarkDialog;
import com.bratano.ui.CommandEvent;
import com.bratano.ui.EditorToolbar;
import com.bratano.ui.FiredListener;

import java.awt.Dialog;
import java.awt.TextField;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** Toolbar commands reach their listeners; dialogs built by DialogFactory exchange their attributes. */
public class ToolbarAndDialogsTest extends EditorTestCase {
    /**
     * Keeps every event it is handed in arrival order; when built with consume true it also
     * consumes each one, so a listener registered after it for the same command should receive
     * nothing.
     */
    static class Recorder implements FiredListener {
        final List<CommandEvent> events = new ArrayList<CommandEvent>();
        final boolean consume;

        Recorder(boolean consume) {
            this.consume = consume;
        }

        public void eventFired(CommandEvent e) {
            events.add(e);
            if (consume)
                e.consume();
        }
    }

    @Test
    public void aToolbarClickReachesItsListenersUntilOneConsumesAndNotWhileDisabled() throws Exception {
        editor = new EditorFixture(true);
        // first and second share CmdHr with first registered ahead, so second's count shows
        // whether consuming stops delivery; bold sits on another command and does not consume.
        Recorder first = new Recorder(true), second = new Recorder(false), bold = new Recorder(false);
        editor.host.getDisplay().addCommandListener("CmdHr", first);
        editor.host.getDisplay().addCommandListener("CmdHr", second);
        editor.host.getDisplay().addCommandListener("CmdFontBold", bold);
        editor.click("CmdHr");
        editor.click("CmdFontBold");
        assertEquals(1, first.events.size());
        assertEquals("CmdHr", first.events.get(0).getCommand());
        assertEquals("CLICKED", first.events.get(0).getArgument());
        // second saw nothing because first consumed the only CmdHr event.
        assertEquals(0, second.events.size());
        // The bold command is a toggle, so its first click carries ON where the plain CmdHr
        // command carries CLICKED.
        assertEquals("ON", bold.events.get(0).getArgument());

        ((EditorToolbar) editor.host.getDisplay()).setCommandDisabled("CmdHr", true);
        ((EditorToolbar) editor.host.getDisplay()).setCommandDisabled("CmdFontBold", true);
        editor.click("CmdHr");
        editor.click("CmdFontBold");
        // With both commands disabled, the two clicks above add no events, so the counts stay at
        // one each.
        assertEquals(1, first.events.size());
        assertEquals(1, bold.events.size());
    }

    /** Runs the dialog as its callers do, and answers it with the given href and button. */
    boolean answer(CustomDialogWrapper dialog, String href, String button) throws Exception {
        // A one-element array lets the anonymous thread hand back doDialog's result; it stays
        // false if the thread never finishes.
        final boolean[] result = new boolean[1];
        final CustomDialogWrapper shown = dialog;
        // doDialog blocks until the dialog closes, so it runs off the test thread, which must stay
        // free to fill in and press the window.
        Thread run = new Thread() {
            public void run() {
                result[0] = shown.doDialog();
            }
        };
        run.start();
        Dialog window = EditorFixture.dialog();
        List<TextField> fields = EditorFixture.find(window, TextField.class);
        // A null href leaves the fields as the dialog filled them; otherwise the first field takes
        // the href and the second the target.
        if (href != null) {
            fields.get(0).setText(href);
            fields.get(1).setText("_blank");
        }
        EditorFixture.press(window, button);
        // The five-second bound keeps a dialog that never closes from hanging the test; result[0]
        // is then still false.
        run.join(5000);
        return result[0];
    }

    @Test
    public void theLinkDialogHandsBackItsAttributesWithTheUsersChangesAndCancelChangesNothing() throws Exception {
        editor = new EditorFixture(true);
        Hashtable params = new Hashtable();
        params.put("href", "http://");
        params.put("title", "Home");
        // The params give the initial href and a title; the title is never typed, so it should
        // come back unchanged.
        CustomDialogWrapper dialog = editor.host.getToolbar().createInsertHyperlinkDialog(params);
        assertTrue(answer(dialog, "http://example.com/", "OK"));
        assertEquals("http://example.com/", dialog.getAttribute("href"));
        assertEquals("_blank", dialog.getAttribute("target"));
        assertEquals("Home", dialog.getAttribute("title"));

        dialog = editor.host.getToolbar().createInsertHyperlinkDialog(params);
        assertFalse(answer(dialog, null, "Cancel"));
        assertEquals("http://", dialog.getAttribute("href"));
        assertEquals("", dialog.getAttribute("target"));
    }

    @Test
    public void aConfiguredDialogClassIsBuiltWithTheSharedTable() throws Exception {
        editor = new EditorFixture(true);
        // The class name is resolved and instantiated; each shared entry is checked with
        // assertSame, so the dialog holds the host's own objects, not copies.
        CustomDialogWrapper dialog = editor.host.getToolbar().createDialogNamed("com.bratano.dialogs.BookmarkDialog");
        assertTrue(dialog instanceof BookmarkDialog);
        assertSame(editor.host, dialog.getAttribute("application"));
        assertSame(editor.applet, dialog.getAttribute("applet"));
        assertSame(editor.host.getLanguage(), dialog.getAttribute("langbase"));
        assertSame(editor.host.getLook(), dialog.getAttribute("windowsetting"));
        assertSame(editor.host.getFrame(), dialog.getAttribute("frame"));
        // A class name that does not resolve gives null rather than an exception.
        assertEquals(null, editor.host.getToolbar().createDialogNamed("com.bratano.dialogs.NoSuchDialog"));
    }
}
