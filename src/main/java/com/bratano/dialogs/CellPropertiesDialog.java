/*
 * Edits a table cell's border, width, padding, spacing, background color, border color and
 * vertical alignment through a modal AWT dialog. doDialog reads these values from the wrapper's
 * attributes into shared components and opens the nested CellEditorDialog, which lays out those
 * same components. It blocks until the user confirms or cancels, then writes the edited values
 * back as attributes. The nested dialog checks the numeric fields and sets the owner's confirmed
 * flag. ColorButtonListener opens one color chooser cached on the owner, and ValignCheckListener
 * enables or disables the alignment choice when the checkbox is clicked.
 */
package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.bratano.config.AppletHost;
import com.bratano.config.Theme;
import com.bratano.ui.ColorButton;
import com.bratano.ui.MessageDialog;
import com.bratano.ui.SeparatorLine;
import com.bratano.ui.Spinner;
import com.jw.util.ColorNames;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the input components and state shared with the nested editor dialog, and carries the
 * attribute map that doDialog reads from and writes to.
 */
public class CellPropertiesDialog extends CustomDialogWrapper {
    /**
     * Pixel gaps used to build the GridBag insets for each row of the editor; rows swap top and
     * bottom gaps to vary the spacing between rows.
     */
    final int       gapRight    = 1;
    final int       gapLeft     = 3;
    final int       gapTop      = 3;
    final int       gapBottom   = 1;
    final int       gapMiddle   = 1;
    /**
     * Created lazily on the first doDialog call and then reused, so the layout and listeners are
     * built only once per instance.
     */
    protected CellEditorDialog propertiesDialog = null;
    /**
     * Replaced with a new message dialog each time validateInput finds a bad value.
     */
    protected MessageDialog    errorDialog      = null;
    /**
     * Index 0 means percent and index 1 means pixels; doDialog appends "%" only for index 0, and
     * validateInput picks its range check by the same index.
     */
    Choice       widthUnitChoice  = new Choice();
    /**
     * A gray foreground marks vertical alignment as switched off, and doDialog skips the valign
     * write-back in that case, so the color carries meaning as well as the checked state.
     */
    Checkbox     valignCheckbox   = new Checkbox();
    /**
     * Indices 0 to 4 map to no alignment, top, middle, bottom and baseline, in the order the
     * editor adds the items.
     */
    Choice       valignChoice     = new Choice();
    ColorButton  bgColorButton    = null;
    ColorButton  borderColorButton= null;
    /**
     * These text fields are added directly to the editor dialog and wrapped by its spinners, so
     * whatever the user types is read here once the modal dialog returns.
     */
    TextField    borderField      = new TextField("", 4);
    TextField    widthField       = new TextField("", 4);
    TextField    cellpaddingField = new TextField("", 4);
    TextField    cellspacingField = new TextField("", 4);    
    /**
     * Passed to the toolbar when the shared color chooser is first created.
     */
    Hashtable    colorContext;
    /**
     * One color chooser shared by both color buttons and kept across clicks.
     */
    CustomDialogWrapper colorDialog = null;
    /**
     * Set at the start of doDialog and used by the color listener to reach the applet, page set,
     * toolbar and color lists.
     */
    AppletHost   app;
    /**
     * Set to true only by the editor after validation passes on OK or Enter; doDialog returns it
     * and writes back attributes only when it is true.
     */
    boolean      confirmed = false;

    /**
     * Loads the current attributes into the components, shows the modal editor, and once the
     * editor is closed writes the edited values back if the user confirmed; returns whether the
     * edit was confirmed.
     */
    public boolean doDialog() {
        // Must be set before the color buttons are built, because their constructors take the
        // host's applet.
        app = (AppletHost) getAttribute("application");
        Vector valignVector;
        Color bgColor = null;
        Color borderColor = null;
        String tempColor;
        // A missing or unparseable background color gives a null bgColor and falls through to the
        // automatic case.
        tempColor = (String)getAttribute("bgcolor");
        if (tempColor != null)
            bgColor = ColorNames.parseColor(tempColor);
        if (bgColor == null) {
            // With no usable color the button shows black but holds the string "Automatic"; on
            // confirm a String value removes the bgcolor attribute rather than writing a color.
            bgColorButton= new ColorButton(app.getApplet(),
            (Theme) getAttribute("windowsetting"), Color.black, "colorfull", 22, 22, 3, false);
            bgColorButton.setValue("Automatic");            
        } else {
            bgColorButton= new ColorButton(app.getApplet(),
            (Theme) getAttribute("windowsetting"), bgColor, "colorfull", 22, 22, 3, false);
        }
        // Border color follows the same rule as background: no parseable value means a black
        // button holding "Automatic".
        tempColor = (String)getAttribute("bordercolor");
        if (tempColor != null)
            borderColor = ColorNames.parseColor(tempColor);
        if (borderColor == null) {
            borderColorButton= new ColorButton(app.getApplet(),
            (Theme) getAttribute("windowsetting"), Color.black, "colorfull", 22, 22, 3, false);
            borderColorButton.setValue("Automatic");            
        } else {
            borderColorButton= new ColorButton(app.getApplet(),
            (Theme) getAttribute("windowsetting"), borderColor, "colorfull", 22, 22, 3, false);
        }
        // Built only after both color buttons exist, because the editor's constructor attaches
        // mouse listeners to them and places them in its layout.
        if (propertiesDialog == null)
            propertiesDialog = new CellEditorDialog(this, (Frame) getAttribute("frame"),
                    ((JwLangBase) getAttribute("langbase")).getString("TPT"));
        // The valign attribute is a two-element Vector: element 0 is the alignment String or null,
        // and element 1 is a Boolean that switches the feature on.
        valignVector = (Vector) getAttribute("valign");
        if (valignVector != null) {
            // When element 1 is Boolean.TRUE, alignment is shown as active: box checked, label
            // black, choice enabled.
            if ((Boolean)valignVector.elementAt(1) == Boolean.TRUE) {
                valignCheckbox.setState(true);
                valignCheckbox.setForeground(Color.black);
                valignChoice.setEnabled(true);
                String temp = (String)valignVector.elementAt(0);
                // Matches without regard to case, so "Middle" selects index 2; null or any unknown
                // word such as "center" falls back to index 0.
                if (temp == null)
                    valignChoice.select(0);
                else if (temp.equalsIgnoreCase("top"))
                    valignChoice.select(1);
                else if (temp.equalsIgnoreCase("middle"))
                    valignChoice.select(2);
                else if (temp.equalsIgnoreCase("bottom"))
                    valignChoice.select(3);
                else if (temp.equalsIgnoreCase("baseline"))
                    valignChoice.select(4);
                else
                valignChoice.select(0);
            } else {
                // A gray label both shows and records the disabled state, which makes the
                // write-back step leave valign untouched.
                valignCheckbox.setState(false);
                valignCheckbox.setForeground(Color.gray);
                valignChoice.setEnabled(false);
            }
        } else {
            // With no valign attribute at all, alignment starts active with the default item
            // selected.
            valignCheckbox.setState(true);
            valignCheckbox.setForeground(Color.black);
            valignChoice.setEnabled(true);            
            valignChoice.select(0);
        }
        // Each field is filled only when its attribute is present; otherwise the field keeps
        // whatever text it already holds.
        String tempBorder = (String) getAttribute("border");
        String tempCellpadding = (String) getAttribute("cellpadding");
        String tempCellspacing = (String) getAttribute("cellspacing");
        String tempWidth = (String) getAttribute("width");
        if (tempBorder != null)
            borderField.setText(tempBorder);
        if (tempCellpadding != null)
            cellpaddingField.setText(tempCellpadding);
        if (tempCellspacing != null)
            cellspacingField.setText(tempCellspacing);            
        // A width without '%' counts as pixels and is shown as is, for example "120" gives unit 1
        // and text "120"; with '%' the last character is dropped, so "50%" gives unit 0 and text
        // "50".
        if (tempWidth == null)
            widthField.setText("");
        else if (tempWidth.indexOf('%') == -1) {
            widthUnitChoice.select(1);
            widthField.setText(tempWidth);
        } else {
            widthUnitChoice.select(0);
            widthField.setText(tempWidth.substring(0, tempWidth.length() - 1));
        }
        // The editor is hidden, centered on the frame and then shown; because it is modal, show
        // blocks here until the editor disposes itself.
        propertiesDialog.setVisible(false);
        centerOnComponent((Frame)getAttribute("frame"), propertiesDialog);        
        propertiesDialog.show();
        // An empty field removes its attribute by setting null, and width gets "%" appended for
        // unit 0, so "50" with percent selected is stored as "50%".
        if (confirmed) {
            // BORDER
                if (borderField.getText().equals(""))
                    setAttribute("border", null);
                else
                    setAttribute("border", borderField.getText());
            // WIDTH
                if (widthField.getText().equals(""))
                    setAttribute("width", null);
                else
                    setAttribute("width", new String(widthField.getText() + (widthUnitChoice.getSelectedIndex()
                            == 0 ? "%"
                                 : "")));
            // CELLPADDING
                if (cellpaddingField.getText().equals(""))
                    setAttribute("cellpadding", null);
                else
                    setAttribute("cellpadding", cellpaddingField.getText());
            // CELLSPACING
                if (cellspacingField.getText().equals(""))
                    setAttribute("cellspacing", null);
                else
                    setAttribute("cellspacing", cellspacingField.getText());
            // BGCOLOR
                if (bgColorButton.getValue() instanceof String)
                    setAttribute("bgcolor", null);
                else
                    setAttribute("bgcolor", ColorNames.toHex((Color) bgColorButton.getValue()));
            // BORDERCOLOR
                if (borderColorButton.getValue() instanceof String)
                    setAttribute("bordercolor", null);
                else
                    setAttribute("bordercolor", ColorNames.toHex((Color) borderColorButton.getValue()));
            // VALIGN
                if (valignCheckbox.getForeground() != Color.gray) {                
                    // With the label not gray but the box unchecked, an existing vector is reused
                    // with a null alignment and element 1 left TRUE; when there was no vector,
                    // nothing is written.
                    if (valignCheckbox.getState() == false) {
                        if(valignVector != null) {
                            valignVector.setElementAt(null,0);
                            valignVector.setElementAt(Boolean.TRUE, 1);
                            setAttribute("valign", valignVector);
                        } 
                    } else {
                        // Index 0 leaves vAlign null, which is stored as element 0 and reads back
                        // as the default item next time.
                        String vAlign = null;
                        switch(valignChoice.getSelectedIndex()) {
                            case 0:
                        	break;
                            case 1:
                        	vAlign = "top";
                        	break;                            
                            case 2:
                        	vAlign = "middle";
                        	break;
                            case 3:
                        	vAlign = "bottom";
                        	break;
                            case 4:
                        	vAlign = "baseline";
                        	break;
                        }
                        // Builds a new vector with the same two-element shape that doDialog reads:
                        // alignment String or null, then Boolean.TRUE.
                        Vector vector = new Vector();
                        vector.addElement(vAlign);
                        vector.addElement(Boolean.TRUE);
                        setAttribute("valign", vector);
                    }
                }
        }
        // Stays false if the editor was closed by Cancel, Escape or the window's close box.
        return confirmed;
    }

    /**
     * Modal dialog that lays out the owner's components with spinners, labels and OK and Cancel
     * buttons, and turns Enter, Escape and button clicks into a confirmed or cancelled close.
     */
    static class CellEditorDialog extends Dialog implements ActionListener, KeyListener {
        Button  okButton             = null;
        Button  cancelButton         = null;
        Spinner  cellpaddingField;
        Spinner  cellspacingField;
        Spinner  borderField;
        /**
         * Shared with the owner: the editor reads its fields for validation and sets its confirmed
         * flag.
         */
        final CellPropertiesDialog owner;

        /**
         * Expects the owner's color buttons to exist already, because it registers listeners on
         * them and adds them to the layout.
         */
        CellEditorDialog(CellPropertiesDialog parent, Frame frame, String title) {
            super(frame, title, true);            
            owner = parent;
            okButton         = null;
            cancelButton     = null;
            // Each Spinner is built around the matching owner text field and placed beside it in
            // the same row.
            cellpaddingField = new Spinner(((CellPropertiesDialog)parent).cellpaddingField);
            cellspacingField = new Spinner(((CellPropertiesDialog)parent).cellspacingField);
            borderField      = new Spinner(((CellPropertiesDialog)parent).borderField);
            // Add Window Listener
                this.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        dispose();
                    }
                });
            // Add keyListener
                this.addKeyListener(this);
            // Instantiate
                okButton = new Button("   " + ((JwLangBase) owner.getAttribute("langbase")).getString("BTN_OK") + "   ");
                cancelButton = new Button("   " + ((JwLangBase) owner.getAttribute("langbase")).getString("BTN_CANCEL")
                        + "   ");
            // Adjust UI
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
                okButton.addKeyListener(this);
                cancelButton.addKeyListener(this);
                owner.borderField.addKeyListener(this);
                owner.widthField.addKeyListener(this);
                owner.widthUnitChoice.addKeyListener(this);
                owner.cellpaddingField.addKeyListener(this);
                owner.cellspacingField.addKeyListener(this);
                // Each color button gets its own listener, but both open the single chooser cached
                // on the owner.
                owner.bgColorButton.addMouseListener(new CellEditorDialog.ColorButtonListener(this, owner.bgColorButton));
                owner.borderColorButton.addMouseListener(new CellEditorDialog.ColorButtonListener(this, owner.borderColorButton));
                owner.valignCheckbox.addMouseListener(new CellPropertiesDialog.ValignCheckListener(owner, owner.valignCheckbox));
                // Item order fixes the indices used elsewhere: 0 for percent and 1 for pixels.
                owner.widthUnitChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("P%"));
                owner.widthUnitChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("PX"));
                owner.widthUnitChoice.select(0);
                // Item order here must match the index mapping in doDialog and its switch on the
                // selected index.
                owner.valignChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("DFL"));
                owner.valignChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("TOP"));
                owner.valignChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("MDL"));
                owner.valignChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("BTM"));
                owner.valignChoice.add(((JwLangBase) owner.getAttribute("langbase")).getString("BLN"));
                owner.valignChoice.select(0);
            // LAYOUT SETUP
                GridBagLayout grid = new GridBagLayout();
                GridBagConstraints constraints = new GridBagConstraints();
                this.setLayout(grid);
            // 1. LAYOUT CELL WIDTH
                Label widthLabel = null;
                widthLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("TW"));
                constraints.gridwidth = 1;
                // The NORTHWEST anchor is set only here and applies to every later component,
                // because the constraints object is shared.
                constraints.insets = new Insets(owner.gapTop, owner.gapLeft, owner.gapBottom, owner.gapMiddle);
                constraints.anchor = GridBagConstraints.NORTHWEST;
                grid.setConstraints(widthLabel, constraints);
                this.add(widthLabel);
                constraints.gridwidth = 1;                
                constraints.insets = new Insets(owner.gapTop, owner.gapMiddle, owner.gapBottom, owner.gapRight);
                grid.setConstraints(owner.widthField, constraints);
                this.add(owner.widthField);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.insets = new Insets(owner.gapTop, owner.gapMiddle, owner.gapBottom, owner.gapMiddle);
                grid.setConstraints(owner.widthUnitChoice, constraints);
                this.add(owner.widthUnitChoice);
            // 2. LAYOUT BORDER WIDTH
                // 2.A. LABEL                
                Label borderLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("BLW"));
                // This row swaps the top and bottom gaps, giving 1 pixel above and 3 below, which
                // alternates the spacing against the width row.
                constraints.insets = new Insets(owner.gapBottom, owner.gapLeft, owner.gapTop, owner.gapMiddle);
                constraints.gridwidth = 1;
                grid.setConstraints(borderLabel, constraints);
                this.add(borderLabel);                                
                // 2.B. TEXT FIELD
                constraints.insets = new Insets(owner.gapBottom, owner.gapMiddle, owner.gapTop, owner.gapMiddle);
                grid.setConstraints(owner.borderField, constraints);
                this.add(owner.borderField);
                // 2.C. SPINNER
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.insets = new Insets(owner.gapBottom, 0, owner.gapTop, 0);
                grid.setConstraints(borderField, constraints);
                this.add(borderField);                
            // 3. LAYOUT SEPARATOR_LINE
                SeparatorLine separatorLine = new SeparatorLine();
                // Separator width is the width label's text plus the first unit item plus 160
                // pixels; for example 40 and 20 pixels of text give a 220-pixel line.
                FontMetrics fm = widthLabel.getFontMetrics(widthLabel.getFont());
                int thisWidth = fm.stringWidth(widthLabel.getText()) + fm.stringWidth(owner.widthUnitChoice.getItem(0)) + 160;
                separatorLine.setSize(thisWidth, 5);
                // gridwidth is still REMAINDER from the spinner row, so the separator takes a full
                // row.
                constraints.insets = new Insets(owner.gapBottom, 0, owner.gapTop, 0);
                grid.setConstraints(separatorLine, constraints);
                this.add(separatorLine);                
            // 4. LAYOUT CELLPADDING
                Label cellpaddingLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("CP"));
                cellpaddingLabel.setSize(borderLabel.getSize());
                constraints.insets = new Insets(owner.gapTop, owner.gapLeft, owner.gapBottom, owner.gapMiddle);
                constraints.gridwidth = 1;
                grid.setConstraints(cellpaddingLabel, constraints);
                this.add(cellpaddingLabel);
                constraints.insets = new Insets(owner.gapTop, owner.gapMiddle, owner.gapBottom, 0);
                grid.setConstraints(owner.cellpaddingField, constraints);
                this.add(owner.cellpaddingField);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.insets = new Insets(owner.gapTop, 0, owner.gapBottom, 0);
                grid.setConstraints(cellpaddingField, constraints);
                this.add(cellpaddingField);                
            // 5. LAYOUT CELLSPACING
                Label cellspacingLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("CS"));
                cellspacingLabel.setSize(borderLabel.getSize());
                constraints.insets = new Insets(owner.gapBottom, owner.gapLeft, owner.gapTop, owner.gapMiddle);
                constraints.gridwidth = 1;
                grid.setConstraints(cellspacingLabel, constraints);
                this.add(cellspacingLabel);
                constraints.insets = new Insets(owner.gapBottom, owner.gapMiddle, owner.gapTop, owner.gapMiddle);
                grid.setConstraints(owner.cellspacingField, constraints);
                this.add(owner.cellspacingField);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.insets = new Insets(owner.gapBottom, 0, owner.gapTop, 0);
                grid.setConstraints(cellspacingField, constraints);
                this.add(cellspacingField);                
            // 6. LAYOUT VALIGN
                constraints.gridwidth = 1;
                // The checkbox gets no extra horizontal space and the choice gets weight 1, so the
                // choice takes up any spare width in the row.
                constraints.weightx = 0.0d;
                owner.valignCheckbox.setLabel(((JwLangBase) owner.getAttribute("langbase")).getString("TVAL"));
                constraints.insets = new Insets(owner.gapTop, owner.gapLeft, owner.gapTop, 0);
                grid.setConstraints(owner.valignCheckbox, constraints);
                this.add(owner.valignCheckbox);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.weightx = 1.0d;                
                constraints.insets = new Insets(owner.gapTop, 0, owner.gapTop, 0);
                grid.setConstraints(owner.valignChoice, constraints);
                this.add(owner.valignChoice);
            // 7. LAYOUT SEPARATOR_LINE
                separatorLine = new SeparatorLine();
                separatorLine.setSize(thisWidth, 5);
                constraints.insets = new Insets(owner.gapBottom, 0, owner.gapTop, 0);
                grid.setConstraints(separatorLine, constraints);
                this.add(separatorLine);                
            // 8. LAYOUT COLOR
                // 8.A. L&C OF BACKGROUND
                constraints.gridwidth = 1;
                constraints.weightx = 0.0d;
                Label tempLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("TABGCL"));
                tempLabel.setSize(borderLabel.getSize());
                constraints.insets = new Insets(owner.gapTop, owner.gapLeft, owner.gapBottom, owner.gapMiddle);
                grid.setConstraints(tempLabel, constraints);
                this.add(tempLabel);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                grid.setConstraints(owner.bgColorButton, constraints);
                this.add(owner.bgColorButton);                
                // 8.B. L&C OF BORDER
                constraints.gridwidth = 1;
                constraints.weightx = 0.0d;
                tempLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("TABDCL"));
                tempLabel.setSize(borderLabel.getSize());
                constraints.insets = new Insets(owner.gapTop, owner.gapLeft, owner.gapBottom, owner.gapMiddle);
                constraints.gridwidth = 1;
                grid.setConstraints(tempLabel, constraints);
                this.add(tempLabel);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                grid.setConstraints(owner.borderColorButton, constraints);
                this.add(owner.borderColorButton);                
            // 9. LAYOUT OK & CANCEL BUTTON
                Panel buttonPanel = new Panel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                grid.setConstraints(buttonPanel, constraints);
                this.add(buttonPanel);
            // 10. AFTERMATH
                this.pack();
                this.setResizable(false);
        }

        public void keyTyped(KeyEvent evt) {}

        /**
         * Key code 27 (Escape in KeyEvent) closes without confirming. Key code 10 (Enter) confirms
         * only if validation passes and focus is not on Cancel. A failed validation returns and
         * keeps the dialog open; Enter on Cancel just closes.
         */
        public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode() == 27) {
                dispose();
                return;
            } else if (evt.getKeyCode() == 10) {
                if (!evt.getComponent().equals(cancelButton)) {
                    if(!validateInput())
                        return;
                    else
                        owner.confirmed = true;
                }
                dispose();
            }
        }

        /**
         * Matches the trimmed action command against the trimmed localized OK and Cancel labels,
         * ignoring case; OK closes only after validation passes, and any other command does
         * nothing.
         */
        public void actionPerformed(ActionEvent evt) {
            String ac = new String(evt.getActionCommand()).trim();
            String ok = new String(((JwLangBase) owner.getAttribute("langbase")).getString("BTN_OK"));
            String nok = new String(((JwLangBase) owner.getAttribute("langbase")).getString("BTN_CANCEL"));
            ok = ok.trim();
            nok = nok.trim();
            if (ac.equalsIgnoreCase(ok)) {
                if(validateInput()) {
                    owner.confirmed = true;
                    dispose();
                }
            } else if (ac.equalsIgnoreCase(nok)) {
                dispose();
            }
        }

        public void keyReleased(KeyEvent evt) {}

        /**
         * Checks border, width, cellpadding and cellspacing in that order, skips empty fields, and
         * stops at the first bad one by showing a message dialog and returning false.
         * Integer.valueOf does not trim, so " 5" is rejected as not a number.
         */
        private boolean validateInput() {
            Integer numVal;
            if(owner.borderField.getText().equals("") == false) {
                try {
                    numVal = Integer.valueOf(owner.borderField.getText());
                } catch (NumberFormatException e) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("BV"));
                    owner.errorDialog.show();
                    return false;                
                }
                // Border may be zero or more; for example "0" passes and "-1" fails.
                if(numVal.intValue() < 0) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("BP"));
                    owner.errorDialog.show();
                    return false;                
                }
            } 
            if(owner.widthField.getText().equals("") == false) {
                try {
                    numVal = Integer.valueOf(owner.widthField.getText());
                } catch (NumberFormatException e) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WV"));
                    owner.errorDialog.show();
                    return false;                
                }
                // Percent widths must fall in 1 to 100 and pixel widths must be at least 1; for
                // example "0" fails in both units, "100" passes as percent, and "150" passes only
                // as pixels.
                if (owner.widthUnitChoice.getSelectedIndex() == 0) {
                    if((numVal.intValue() > 100) || (numVal.intValue() <= 0)) {
                        owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                                ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase) owner.getAttribute("langbase")).getString("WLIP2"));
                        owner.errorDialog.show();
                        return false;                
                    }
                } else {
                    if(numVal.intValue() <= 0) {
                        owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                                ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase) owner.getAttribute("langbase")).getString("WGTZ"));
                        owner.errorDialog.show();
                        return false;                
                    }                
                }
            } 
            if(owner.cellpaddingField.getText().equals("") == false) {
                try {
                    numVal = Integer.valueOf(owner.cellpaddingField.getText());
                } catch (NumberFormatException e) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("CPV"));
                    owner.errorDialog.show();
                    return false;                
                }
                // Cellpadding and cellspacing, like border, accept zero but no negative value.
                if(numVal.intValue() < 0) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("CPP"));
                    owner.errorDialog.show();
                    return false;                
                }
            } 
            if(owner.cellspacingField.getText().equals("") == false) {
                try {
                    numVal = Integer.valueOf(owner.cellspacingField.getText());
                } catch (NumberFormatException e) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("CSV"));
                    owner.errorDialog.show();
                    return false;                
                }
                if(numVal.intValue() < 0) {
                    owner.errorDialog = new MessageDialog((AppletHost) owner.getAttribute("application"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase) owner.getAttribute("langbase")).getString("CSP"));
                    owner.errorDialog.show();
                    return false;                
                }
            }
            
            return true;
        }
        
        
        /**
         * Opens the shared color chooser just below a color button and stores the picked color, or
         * "Automatic", back into that button.
         */
        protected static class ColorButtonListener extends MouseAdapter {
            ColorButton    colorButton;
            Color          initialColor  = new Color(16777215);
            String         colorName     = null;
            Object         colorValue    = null;
            String         tempName      = null;
            Point          location      = new Point();
            final CellEditorDialog editor;

            public ColorButtonListener(CellEditorDialog editor, ColorButton button) {
                super();
                this.editor = editor;                
                colorButton = button;
            }

            /**
             * Sets up the shared chooser for this button, runs it, and updates the button only
             * when the chooser is confirmed.
             */
            public void mouseReleased(MouseEvent e) {
                colorButton.mouseExited(null);
                CustomDialogWrapper colorDialog =  editor.owner.colorDialog;
                // The chooser is placed at the button's left edge, directly below it: screen y
                // plus the button's height.
                location.x = colorButton.getLocationOnScreen().x;
                location.y = colorButton.getLocationOnScreen().y + colorButton.getSize().height;
                Object val = colorButton.getValue();
                // A String value means automatic, so the chooser starts from the page set's
                // default color instead of a string.
                if(val instanceof String)
                    val = editor.owner.app.getPageSet().getDefaultColor();                
                // Created on first use and cached on the owner, so both buttons and later clicks
                // share one chooser.
                if(colorDialog == null) {
                    editor.owner.colorDialog = editor.owner.app.getToolbar().createColorChooserDialog(editor.owner.colorContext);
                    colorDialog = editor.owner.colorDialog;
                }
                // All attributes are set again on every click because the same chooser serves both
                // buttons and must not keep the other button's color or location.
                colorDialog.setAttribute("location", location);
                colorDialog.setAttribute("standardcolors", editor.owner.app.getColors());
                colorDialog.setAttribute("customcolors", editor.owner.app.getPages());
                colorDialog.setAttribute("automaticcolorenabled", Boolean.TRUE);
                colorDialog.setAttribute("customcolorsenabled", editor.owner.app.getTrialFlag());
                colorDialog.setAttribute("color", val);                    
                if(editor.owner.colorDialog != null) {
                    // A confirmed null color becomes the string "Automatic", which doDialog later
                    // turns into a removed attribute.
                    if(editor.owner.colorDialog.doDialog() == true) {
                        val = editor.owner.colorDialog.getAttribute("color");
                        if(val == null)
                            val = "Automatic";
                        colorButton.setValue(val);
                    }
                }
                // When the trial flag is set, the chooser's custom color list is copied back to
                // the host whether or not the chooser was confirmed.
                if(editor.owner.app.getTrialFlag()) {
                    editor.owner.app.setPages((Vector) editor.owner.colorDialog.getAttribute("customcolors"));
                }
            }
        }
    }

    /**
     * Turns clicks on the valign checkbox into enabling or disabling the alignment choice,
     * allowing for when the platform updates the checkbox state.
     */
    protected static class ValignCheckListener extends MouseAdapter {
        Checkbox  checkbox;
        String osName = null;
        boolean macOs;
        final CellPropertiesDialog owner;

        public ValignCheckListener(CellPropertiesDialog parent, Checkbox checkbox) {
            super();
            owner = parent;
            this.checkbox = checkbox;
            // Any exception while reading the property leaves osName null, which is treated the
            // same as a non-Mac system.
            try {
                osName = System.getProperty("os.name");
            } catch (Exception e) {}
            if (osName != null && osName.startsWith("Mac OS")) {
                macOs = true;
            } else {
                macOs = false;
            }
        }

        public void mouseReleased(MouseEvent e) {
            // On Mac OS the checkbox state read here is treated as already toggled, and elsewhere
            // as not yet toggled, so the same click enables or disables the choice in opposite
            // branches. Checked on Mac enables it and turns the box black; checked elsewhere
            // disables it because the click is about to clear the box.
            if(checkbox.getState()) {
                // This listener only ever sets the label to black, never gray, so after any click
                // the write-back in doDialog treats alignment as active; only doDialog sets it
                // gray.
                if(macOs)
                    owner.valignCheckbox.setForeground(Color.black);
                owner.valignChoice.setEnabled(macOs);
            } else {
                if(!macOs)
                    owner.valignCheckbox.setForeground(Color.black);
                owner.valignChoice.setEnabled(!macOs);
            }
        }
    }

}
