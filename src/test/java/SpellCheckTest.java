/*
 * Runs the spelling check from CmdSpellCheck and answers its dialog the way a user does. The
 * dialog's controls are read by position: the first label holds the message, the first text field
 * the queried word, the second text field the replacement, and the AWT list the suggestions (List
 * here is java.awt.List). One test walks through Change, Delete and Ignore All, then runs the
 * check again to show the ignored word is not asked about a second time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import org.junit.Test;

/** The spelling check through CmdSpellCheck, answered in its dialog as a user does. */
public class SpellCheckTest extends EditorTestCase {
    @Test
    public void checkChangesIgnoresAllAndDeletesDoubledWord() throws Exception {
        editor = new EditorFixture(true);
        // The text holds a misspelling twice and a doubled "the", so each answer meets its own
        // case.
        editor.type("we recieve the the letter we recieve");
        editor.click("CmdSpellCheck");
        Dialog dialog = EditorFixture.dialog();
        assertEquals("Spelling Check", dialog.getTitle());
        assertEquals("Not in dictionary:", message(dialog));
        assertEquals("recieve", word(dialog));
        assertTrue(Arrays.asList(list(dialog).getItems()).contains("receive"));
        choose(list(dialog), "receive");
        // Choosing a suggestion copies it into the replacement field.
        assertEquals("receive", EditorFixture.find(dialog, TextField.class).get(1).getText());
        EditorFixture.push(dialog, "Change");
        assertEquals("Doubled word:", message(dialog));
        assertEquals("the", word(dialog));
        // Delete removes the second "the". The next query is the second "recieve".
        EditorFixture.push(dialog, "Delete");
        assertEquals("recieve", word(dialog));
        EditorFixture.push(dialog, "Ignore All");
        // Ignore All on the last query ends the check and closes the dialog, and a completion
        // message follows.
        assertFalse(dialog.isShowing());
        Dialog done = EditorFixture.dialog();
        assertEquals("The spelling check is complete.", message(done));
        EditorFixture.press(done, "OK");

        // The second run stops at once, because Ignore All still holds for this fixture.
        editor.click("CmdSpellCheck");
        done = EditorFixture.dialog();
        assertEquals("The spelling check is complete.", message(done));
        EditorFixture.press(done, "OK");
        assertEquals("<p align=\"left\">we receive the letter we recieve</p>", EditorFixture.body(editor.html()));
    }

    private static String message(Dialog dialog) {
        return EditorFixture.find(dialog, Label.class).get(0).getText();
    }

    private static String word(Dialog dialog) {
        return EditorFixture.find(dialog, TextField.class).get(0).getText();
    }

    private static List list(Dialog dialog) {
        return EditorFixture.find(dialog, List.class).get(0);
    }

    /** Picks a suggestion in the list as a click on it does. */
    private static void choose(final List list, final String item) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting by program fires no item event, so the listeners are called by hand on
                // the event thread with the item's index.
                int index = Arrays.asList(list.getItems()).indexOf(item);
                list.select(index);
                ItemListener[] listeners = list.getItemListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(index), ItemEvent.SELECTED));
            }
        });
    }
}
