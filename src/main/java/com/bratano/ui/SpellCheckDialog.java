package com.bratano.ui;

import com.bratano.config.AppletHost;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;
import com.wintertree.ssce.TypographicalComparator;
import com.wintertree.ssce.WordComparator;
import com.wintertree.ssce.WordParser;
import com.wintertree.util.MessageBox;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that walks the parser's text with the session, one flagged word at a time. Showing
 * it runs the first check. If nothing is flagged, the dialog is disposed and never appears.
 */
public class SpellCheckDialog extends Dialog {
    // Some global constants for build the dialog box
    final int outerGap = 10;
    final int innerGap = 10;
    final int gapUnit = 10;
    final int wideGap = 20;
    final int narrowGap = 10;
    final int listRows = 4; // Number of rows in the changeToList
    // Reuseable layout constraints object
    GridBagConstraints theConstraints;
    // Components
    protected AppletHost appContext = null;
    Button cancelButton = null;
    Button changeButton = null;
    Button changeAllButton = null;
    TextField replacementField = null;
    Button ignoreButton = null;
    Button ignoreAllButton = null;
    TextField wordField = null;
    Label messageLabel = null;
    Button suggestButton = null;
    List suggestionList = null;
    Label changeToLabel = null;
    Label suggestionsLabel = null;
    // Default offset for word suggestions
    public int defaultOffset = 0;
    // Set to true if the operation was cancelled
    protected boolean cancelled = false;
    // Some objects used for searching
    protected WordComparator comparator = null;
    protected WordParser parser = null;
    protected SpellingSession session = null;

    // Private flag that keeps track of wether we have a doubled word
    private boolean doubledWord = false;
    // Offset parameter for word suggestions
    private int offset = 0;
    // Store the last word given to the suggest method so we can detect
    // when a new word has been loaded
    private String lastWord = null;

    // Performs the ActionEvent for the "ignore" button
    void onIgnore(ActionEvent ae) {
        // Move to the next word
        parser.nextWord();
        // Proceed with checking
        checkNextWord();
    }

    // Performs ActionEvent for "ignore all" button
    void onAddWord(ActionEvent ae) {
        // Try to find an existing MemTextLexicon in the session
        MemTextLexicon lex = getMemLexicon();
        // Add the word we're looking at
        try {
            // Any exception from addWord is dropped. The parser is not advanced, so the check
            // below starts again at this same word, which is now in the mem lexicon.
            lex.addWord(wordField.getText());
        } catch (Exception ignore) {
        }
        // Proceed
        checkNextWord();
    }

    // Performs ActionEvent for "Replace" button
    void onChange(ActionEvent ae) {
        // If this is a doubled word, delete it
        if (doubledWord) {
            // A doubled word shows an empty, disabled replacement field, so it is deleted rather
            // than replaced with empty text.
            deleteWord();
        } // Otherwise just replace the word
        else {
            replaceWord();
        } // Proceed
        // Replacing or deleting moves no cursor here; the next check resumes from the parser's
        // position.
        checkNextWord();
    }

    // Returns the number of replacements made
    public int getReplacementCount() {
        // Includes the automatic replacements made in checkNextWord, since those also go through
        // parser.replaceWord.
        return parser.getNumReplacements();
    }

    // Performs ActionEvent for "Change All" button
    void onChangeAll(ActionEvent ae) {
        // If there is a user-entered replacement word
        if (!wordField.getText().equals(replacementField.getText())) {
            // Get the working mem lexicon
            MemTextLexicon mem = getMemLexicon();
            // Only the mem lexicon learns the word and its replacement; the current word is not
            // replaced here. The next check starts at it again, and the automatic-replacement path
            // in checkNextWord applies whatever replacement the session returns.
            if (mem != null) {
                try {
                    // Pass the word we're looking at
                    mem.addWord(wordField.getText(), 65,
                            replacementField.getText());
                } catch (Exception e) {
                    // A failed save is reported, but checking still continues below.
                    MessageBox.createMessageBox(this.getTitle(),
                            "Error saving word: " + e);
                }
            }
        } // Proceed
        // Also reached when the replacement equals the word, in which case nothing is stored.
        checkNextWord();
    }

    // This is a non-operation
    public void noOp() {
    }

    // Performs ActionEvent for "Suggest" button
    void onSuggest(ActionEvent ae) {
        // Save off the last word we loaded
        lastWord = wordField.getText();
        // Call generate suggestions
        if (generateSuggestions() > 0) {
            // Put the first one in the replacement field
            replacementField.setText(suggestionList.getItem(0));
        } // Consider suggestions to be increasingly speculative
        // lastWord now matches the word, so updateButtons keeps this offset. Starting from
        // defaultOffset 10, presses use 10, 20, ... 90; after the ninth press offset is 100 and
        // Suggest is disabled.
        offset += 10;
        // Update button states
        updateButtons();
    }

    // Used for suggesting replacement words
    protected int generateSuggestions() {
        // Create a set for the results
        SuggestionSet set = new SuggestionSet(16);
        // Show the wait cursor
        setWaitCursor(true);
        // Call the session's suggest method
        session.suggest(wordField.getText(), offset, comparator, set);
        // Remove all items from the drop-down list
        suggestionList.removeAll();
        // Loop through the set and add items to the list
        int i;
        // The list is rebuilt on every call. The returned count lets callers copy item 0 into the
        // replacement field only when it exists.
        for (i = 0; i < set.size(); i++) {
            suggestionList.addItem(set.wordAt(i));
        } // Return the wait cursor
        setWaitCursor(false);
        return i;
    }

    // This is called when an entry in the suggestion list is activated
    void onSuggestionActivated(ActionEvent ae) {
        // Just call the replace method
        replaceWord();
        // And proceed
        checkNextWord();
    }

    // Fired when an entry in the Suggest list is selected
    void onSuggestionSelected(java.awt.event.ItemEvent ie) {
        // Get the selected item
        int index = suggestionList.getSelectedIndex();
        // If the user highlighted an item...
        if (index >= 0) {
            // Put the test in the replacement field
            replacementField.setText(suggestionList.getItem(index));
        }
    }

    // Performs the ActionEvent for the "Cancel" button
    void onCancel(ActionEvent ae) {
        // Set the cancelled flag to true
        cancelled = true;
        // And close the dialog
        dispose();
    }

    // Returns true if the user cancelled the operation
    public boolean wasCancelled() {
        return cancelled;
    }

    // This function handles the WindowClosing event
    void closeDialog(WindowEvent e) {
        // Closing the window does not set cancelled, so wasCancelled reports false in that case.
        dispose();
    }

    // Overrides the setVisible method to enforce the rule that the
    // dialog can't be made visible until a misspelling is found
    public void setVisible(boolean state) {
        // If state is true and there are no misspellings, don't me visible
        if (state) {
            // Call the checkNextWord method to check for misspellings
            if (checkNextWord()) {
                // If spelling is incorrect, call the base method
                super.setVisible(state);
            }
        } // If state is false, always call the base method
        else {
            // Hiding never runs a check. When the dialog is modal, the showing call above returns
            // only after a dispose, so callers can then read wasCancelled and the counts.
            super.setVisible(state);
        }
    }

    /**
     * Builds the UI through the protected constructor, then attaches the session and parser. Both
     * must be non-null, since every check and button handler uses them. A null comparator becomes
     * a TypographicalComparator.
     */
    public SpellCheckDialog(AppletHost context, SpellingSession aSession,
                            WordParser aParser, WordComparator aComparator, FileTextLexicon[] dictionaries) {
        this(context, true);
        // Assign member variables
        session = aSession;
        parser = aParser;
        // Set the comparator object
        comparator = aComparator;
        // Set defaults if nulls were passed in
        if (comparator == null) {
            comparator = new TypographicalComparator();
        }
        // Set the doubled word flag
        doubledWord = false;
        // Set the default suggestion offset
        defaultOffset = 10;
        // Set the current distance
        offset = 0;
        // Set lastWord to an empty string
        lastWord = "";
    }

    /**
     * Title and all labels come from the host's language strings. The public constructor always
     * passes modal = true.
     */
    protected SpellCheckDialog(AppletHost context, boolean modal) {
        super(context.getFrame(), context.getLanguage().getString(
                "SPELLCHECKDIALOGTITLE"), modal);
        appContext = context;
        // Declare components
        cancelButton = new Button();
        changeButton = new Button();
        changeAllButton = new Button();
        replacementField = new TextField();
        changeToLabel = new Label();
        ignoreButton = new Button();
        ignoreAllButton = new Button();
        wordField = new TextField();
        messageLabel = new Label();
        suggestButton = new Button();
        suggestionList = new List(listRows);
        suggestionsLabel = new Label();
        // Create a panel to hold all of the components
        Panel componentPanel = new Panel();
        // Create and set new layout manager
        GridBagLayout theLayout = new GridBagLayout();
        // One constraints object is reused for every component. GridBagLayout.setConstraints
        // stores a copy, so changing it afterwards does not affect components already set.
        theConstraints = new GridBagConstraints();
        componentPanel.setLayout(theLayout);
        // Configure Message Label
        messageLabel.setText(appContext.getLanguage().getString(
                "NOT_IN_DICTIONARY")
                + ":");
        // Placement follows the order of the add calls. Each row is a column-0 field or label,
        // then a button whose gridwidth 0 (REMAINDER) ends the row.
        setGridConstraints(0, 0, GridBagConstraints.REMAINDER, 1,
                narrowGap, gapUnit, 4, narrowGap);
        theLayout.setConstraints(messageLabel, theConstraints);
        componentPanel.add(messageLabel);
        // Configure Word TextField
        setGridConstraints(0, 1, 1, 1, 0, gapUnit, 4,
                wideGap);
        theLayout.setConstraints(wordField, theConstraints);
        componentPanel.add(wordField);
        // Configure Suggest Button
        suggestButton.setLabel(appContext.getLanguage().getString("SUGGEST"));
        setGridConstraints(1, 1, 0, 1, 0, 0, 4,
                narrowGap);
        // Set after setGridConstraints, which resets ipadx to 0 on every call.
        theConstraints.ipadx = 30;
        theLayout.setConstraints(suggestButton, theConstraints);
        componentPanel.add(suggestButton);
        // Configure Replace with Label
        changeToLabel.setText(appContext.getLanguage().getString("CHANGE_TO")
                + ":");
        setGridConstraints(0, 2, 1, 1, 0, gapUnit, 4,
                wideGap);
        theLayout.setConstraints(changeToLabel, theConstraints);
        componentPanel.add(changeToLabel);
        // Configure Ignore Button
        ignoreButton.setLabel(appContext.getLanguage().getString("IGNORE"));
        setGridConstraints(1, 2, 0, 1, 0, 0, 4,
                narrowGap);
        theLayout.setConstraints(ignoreButton, theConstraints);
        componentPanel.add(ignoreButton);
        // Configure Replace With Field
        setGridConstraints(0, 3, 1, 1, 0, gapUnit, 4,
                wideGap);
        theLayout.setConstraints(replacementField, theConstraints);
        componentPanel.add(replacementField);
        // Configure Ignore All Button
        ignoreAllButton.setLabel(appContext.getLanguage()
                .getString("IGNORE_ALL"));
        setGridConstraints(1, 3, 0, 1, 0, 0, 4,
                narrowGap);
        theLayout.setConstraints(ignoreAllButton, theConstraints);
        componentPanel.add(ignoreAllButton);
        // Configure Suggestions Label
        suggestionsLabel.setText(appContext.getLanguage().getString(
                "SUGGESTIONS")
                + ":");
        setGridConstraints(0, 4, 1, 1, 0, gapUnit, 4,
                wideGap);
        theLayout.setConstraints(suggestionsLabel, theConstraints);
        componentPanel.add(suggestionsLabel);
        // Configure Change Button
        changeButton.setLabel(appContext.getLanguage().getString("CHANGE"));
        setGridConstraints(1, 4, 0, 1, 0, 0, 4,
                narrowGap);
        theLayout.setConstraints(changeButton, theConstraints);
        componentPanel.add(changeButton);
        // Configure Suggest List as a MUST be visible item
        setGridConstraints(0, 5, 1, 7,
                0, gapUnit, outerGap, wideGap);
        // With height 7, the list spans the rows of the Change All and Cancel buttons. The padding
        // gives it a minimum width of about 200 pixels beyond its preferred width.
        theConstraints.ipadx = 200;
        theConstraints.ipady = 30;
        theConstraints.fill = GridBagConstraints.HORIZONTAL;
        theLayout.setConstraints(suggestionList, theConstraints);
        componentPanel.add(suggestionList);
        // Configure Change All Button
        changeAllButton.setLabel(appContext.getLanguage()
                .getString("CHANGE_ALL"));
        setGridConstraints(1, 5, 0, 1, 0, 0, 4,
                narrowGap);
        theLayout.setConstraints(changeAllButton, theConstraints);
        componentPanel.add(changeAllButton);
        // Configure Cancel Button
        cancelButton.setLabel(appContext.getLanguage().getString("BTN_CANCEL"));
        setGridConstraints(1, 6, 0, 1, 0, 0, 4,
                narrowGap);
        theLayout.setConstraints(cancelButton, theConstraints);
        componentPanel.add(cancelButton);
        // Allow for window closing
        addWindowListener(new WindowCloser(this));
        // Add button handlers
        ButtonHandler handler = new ButtonHandler();
        ignoreButton.addActionListener(handler);
        ignoreAllButton.addActionListener(handler);
        changeButton.addActionListener(handler);
        changeAllButton.addActionListener(handler);
        suggestButton.addActionListener(handler);
        // AWT List fires an ActionEvent when an item is double-clicked or Enter is pressed; that
        // is treated as "replace with this item".
        suggestionList.addActionListener(handler);
        cancelButton.addActionListener(handler);
        // Add list selection handler
        SuggestionSelectHandler selectHandler = new SuggestionSelectHandler();
        suggestionList.addItemListener(selectHandler);
        // Add the panel to the dialog
        add(componentPanel);
        // Finalize the dialog box settings
        this.pack();
        this.setResizable(false);
    }

    protected void setWaitCursor(boolean state) {
        // Set cursor depending on state
        if (state) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Dispatches by source identity; one instance serves all buttons and the list.
     */
    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            Object obj = ae.getSource();
            if (obj == ignoreButton) {
                onIgnore(ae);
            } else if (obj == ignoreAllButton) {
                onAddWord(ae);
            } else if (obj == changeButton) {
                onChange(ae);
            } else if (obj == changeAllButton) {
                onChangeAll(ae);
            } else if (obj == suggestButton) {
                onSuggest(ae);
            } else if (obj == suggestionList) {
                onSuggestionActivated(ae);
            } else if (obj == cancelButton) {
                onCancel(ae);
            }
        }
    }

    class SuggestionSelectHandler implements ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent ie) {
            if (ie.getSource() == suggestionList) {
                onSuggestionSelected(ie);
            }
        }
    }

    static class WindowCloser extends WindowAdapter {
        final SpellCheckDialog dialog;

        WindowCloser(SpellCheckDialog dialog) {
            this.dialog = dialog;
        }

        public void windowClosing(WindowEvent e) {
            if (e.getSource() == dialog)
                dialog.closeDialog(e);

        }
    };

    /**
     * Runs the session from the parser's position until it stops on a word to show. Returns true
     * with the fields filled in, or disposes the dialog and returns false when checking ends.
     */
    protected boolean checkNextWord() {

        // While checking, the menu state reads "loading" unless it already holds 1. It is cleared
        // to null before a true return.
        if (((Integer) appContext.getMenu().getItemValue("ExportImportProgress")).intValue() != ProgressBar.STATE_ACTIVE) {
            appContext.getMenu().setItemValue("ExportImportProgress", "loading");
        }

        // Clear suggestion field
        suggestionList.removeAll();
        // Clear word field
        wordField.setText("");
        // Clear replacement field
        replacementField.setText("");
        // Reset change button
        this.changeButton.setLabel(appContext.getLanguage().getString("CHANGE"));
        // Reset the doubled word flag
        doubledWord = false;
        // Reset values
        lastWord = "";
        // Since we've reset everything, enable/disable buttons
        updateButtons();
        // Parse through the text
        StringBuffer rep = new StringBuffer();
        // flags is a bit set from session.check. Bit 1 repeats the loop to apply an automatic
        // replacement, bit 8 ends checking, and the others pick the message shown.
        int flags = 0;
        int lastWordPos = -1;
        int repeatCount = 0;
        int lastReplenSize = 0;
        do {
            setWaitCursor(true);
            flags = session.check(parser, rep);
            setWaitCursor(false);

            // Apply automatic replacements, watching for a replacement loop
            if ((flags & 1) != 0) {
                // If it appears we're in a loop, skip ahead...
                int wordPos = parser.getCursor();
                // A cursor inside the text just written counts as a repeat. For example, a
                // 5-character replacement at 40 makes a cursor of 42 a repeat. The first pass
                // starts with -1 and 0, an empty range, so it never counts.
                if (wordPos >= lastWordPos && wordPos < lastWordPos + lastReplenSize) {
                    ++repeatCount;
                } else {
                    repeatCount = 0;
                }
                // After five repeats in a row the word is skipped instead of being replaced again.
                if (repeatCount >= 5) {
                    parser.nextWord();
                } else {
                    // Reset the current replacement word
                    wordField.setText(parser.getWord());
                    replacementField.setText(rep.toString());
                    // A replacement identical to the word is skipped rather than written back.
                    if (wordField.getText().equals(replacementField.getText())) {
                        // No point in asking about this one...
                        parser.nextWord();
                    } else {
                        replaceWord();
                        lastWordPos = wordPos;
                        lastReplenSize = rep.length();
                    }
                }
            }
        } while ((flags & 1) != 0);

        // Evaluate the results
        if ((flags & 8) != 0) {
            // We're at the end calling it quits
            dispose();
            // Bit 8 set: the dialog closes and setVisible keeps it hidden.
            return false;
        } else {
            // Whether or not we aborted, highlight the word
            parser.highlightWord();
            // Only the first matching bit in this chain is handled, so the order of the tests
            // decides priority when several bits are set.
            if ((flags & 0x10) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "NOT_IN_DICTIONARY")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set the replacement field to the same as the word
                replacementField.setText(rep.toString());
                // Reset the offset
                offset = defaultOffset;
                // Generate suggestions and place into the list
                if (generateSuggestions() > 0) {
                    // Select the first item
                    replacementField.setText(suggestionList.getItem(0));
                }
                updateButtons();
            } else if ((flags & 2) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "CONSIDER_CHANGING")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set the replacement field to the same as the word
                replacementField.setText(rep.toString());
                // Reset the offset
                offset = defaultOffset;
                // Generate suggestions and place into the list
                generateSuggestions();
                updateButtons();
            } else if ((flags & 0x80) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "CAPITALIZATION")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set the replacement field to the same as the word
                replacementField.setText(rep.toString());
                updateButtons();
            } else if ((flags & 4) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "DOUBLED_WORD")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set a flag indicating this is a doubled word so we will
                // delete the word in the replace operation
                replacementField.setText("");
                // With this flag set, Change becomes Delete, and the replacement field, Ignore
                // All, Change All and Suggest are disabled.
                doubledWord = true;
                updateButtons();
            } else if ((flags & 0x20) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "MIXED_CASE")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set the replacement field to the same as the word
                replacementField.setText(rep.toString());
                updateButtons();
            } else if ((flags & 0x40) != 0) {
                // Indicate to the user
                messageLabel.setText(appContext.getLanguage().getString(
                        "CONTAINS_DIGITS")
                        + ":");
                // Place th word in the word field
                wordField.setText(parser.getWord());
                // Set the replacement field to the same as the word
                replacementField.setText(rep.toString());
                updateButtons();
            }
        }
        // Reset the main menu
        appContext.getMenu().setItemValue("ExportImportProgress", null);
        return true;
    }

    // Replaces the word in the buffer with the word in the replace field
    protected void replaceWord() {
        // Writes whatever the replacement field holds, even if it is empty.
        parser.replaceWord(replacementField.getText());
    }

    // Deletes a word from the search buffer
    protected void deleteWord() {
        StringBuffer buffer = new StringBuffer();
        // The deleted text is written into this buffer, which is not read afterwards.
        parser.deleteWord(buffer);
    }

    // Returns the number of words processed
    public int getWordCount() {
        return parser.getNumWords();
    }

    // Updates states of the various buttons based on current parameters
    protected void updateButtons() {
        // Update the offset
        if (!wordField.getText().equals(lastWord))
            offset = defaultOffset;
        // Enable/disable the replace field
        replacementField.setEnabled(doubledWord ? false : true);
        // Enable/disable the Ignore button
        ignoreButton.setEnabled(true);
        // Enable/disable Ignore All button
        ignoreAllButton.setEnabled(doubledWord == false
                && this.getMemLexicon() != null);
        // Set/enable the text of the Change button
        if (doubledWord) {
            changeButton.setLabel(appContext.getLanguage().getString("DELETE"));
        } else {
            changeButton.setLabel(appContext.getLanguage().getString("CHANGE"));
        }
        changeButton.setEnabled(true);
        // Set/enable Change All button
        changeAllButton.setEnabled(doubledWord == false
                && this.getMemLexicon() != null);
        // Enable/disable Suggest button
        if (doubledWord == false && offset < 100) {
            // Suggest needs a non-empty word, no doubled word, and offset under 100. offset
            // returns to defaultOffset whenever the shown word differs from lastWord.
            if (wordField.getText().length() > 0)
                suggestButton.setEnabled(true);
            else
                suggestButton.setEnabled(false);
        } else
            suggestButton.setEnabled(false);
        // Set/enable Cancel button
        cancelButton.setEnabled(true);
    }

    // Uses the layout constraints to initialize some values
    private void setGridConstraints(int gridX, int gridY, int gridWidth,
                                    int gridHeight, int insetTop, int insetLeft, int insetBottom,
                                    int insetRight) {
        // Set the initial values
        theConstraints.ipadx = 0;
        // The shared constraints still carry the previous component's values, so padding, anchor
        // and fill are reset on every call; callers override them afterwards.
        theConstraints.ipady = 0;
        theConstraints.anchor = GridBagConstraints.WEST;
        theConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Modify based on passed parameters
        theConstraints.gridwidth = gridWidth;
        theConstraints.gridheight = gridHeight;
        // A fresh Insets is used each time so stored constraints never share one instance.
        theConstraints.insets = new Insets(insetTop, insetLeft, insetBottom,
                insetRight);
    }

    // Tries to find an instance of a mem lexicon in the
    // session, returns null if one doesn't exist
    protected MemTextLexicon getMemLexicon() {
        // Make sure the dictionary list is valid
        Lexicon lex[] = session.getLexicons();
        // Returns the first MemTextLexicon, or null when there is none or no lexicon array. A null
        // here disables Ignore All and Change All.
        if (lex == null)
            // Return a null pointer
            return null;
        // Loop through list looking for a MemTextLexicon
        for (int i = 0; i < lex.length; i++)
            if (lex[i] instanceof MemTextLexicon)
                return (MemTextLexicon) (lex[i]);
        // Not found
        return null;
    }

    // Returns the first lexicon in the session with a matching file name
    protected FileTextLexicon findFileLexicon(String fileName) {
        // Make sure the dictionary list is valid
        Lexicon lex[] = session.getLexicons();
        // The first lexicon in the session's order whose file name matches wins.
        if (lex == null)
            // Return a null pointer
            return null;
        // Loop through list looking for a FileTextLexicon
        for (int i = 0; i < lex.length; i++)
            if (lex[i] instanceof FileTextLexicon
                    && ((FileTextLexicon) lex[i]).getFileName()
                    .equals(fileName))
                return (FileTextLexicon) lex[i];
        // Not found
        return null;
    }
}
