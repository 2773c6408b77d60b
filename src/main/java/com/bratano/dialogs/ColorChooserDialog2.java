/*
 * Edits height, width, vertical alignment and background color attributes through a modal AWT
 * dialog, driven by doDialog. doDialog reads the incoming string attributes, builds the color
 * swatch, creates the inner PaletteDialog on the first call and loads the fields. It then blocks
 * while the dialog is shown, and afterwards writes the edited values back as attributes, but only
 * if the dialog set confirmed. PaletteDialog and its swatch listener work directly on the outer
 * object's fields (buttons, choices, text fields, confirmed, colorDialog, dialogCache) instead of
 * holding their own copies. Clicking the swatch opens a second, lazily created color chooser whose
 * accepted result replaces the swatch value.
 */
package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.bratano.config.AppletHost;
import com.bratano.config.Theme;
import com.bratano.ui.ColorButton;
import com.bratano.ui.MessageDialog;
import com.jw.util.ColorNames;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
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
 * Modal dialog that edits the height, width, vertical alignment and
 * background color attributes.
 **/
public class ColorChooserDialog2 extends CustomDialogWrapper {
    /**
     * Pixel insets for the palette dialog's grid: leftGap goes before each label, rightGap after
     * each text field, and verticalGap above and below the edit rows.
     */
    final int rightGap = 5;
    final int leftGap = 3;
    final int verticalGap = 3;

// PaletteDialog class --------------------------------------------------------------------------------------------------------------

    protected PaletteDialog paletteDialog = null; // The main dialog

    /**
     * Modal editor window; doDialog creates it only while paletteDialog is null and reuses it
     * afterwards.
     */
    static class PaletteDialog extends Dialog implements ActionListener, KeyListener {
        // Dialog of Bgcolor, width, height and alignment

        final ColorChooserDialog2 owner;

        /**
         * The owner's colorSwatch must already exist, because a mouse listener is attached to it
         * here; doDialog creates the swatch before constructing this dialog. The constructor also
         * adds items to the owner's field-initialized choices, so building it a second time would
         * duplicate those items.
         */
        PaletteDialog( ColorChooserDialog2 owner_, Frame parent, String title ) {
            super(parent, title, true);
            owner = owner_;
            // This fresh cache is handed to the toolbar when SwatchMouseListener first creates the
            // color chooser.
            owner.dialogCache = new Hashtable();
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    dispose();
                }
            });
            // Key listeners on the dialog and on every input component let Escape and Enter act
            // wherever focus is.
            addKeyListener(this);
            // Create OK/Cancel buttons
            owner.okButton = new Button("   " + ((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK") + "   ");
            owner.cancelButton = new Button("   " + ((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL") + "   ");
            // ActionListener
            owner.okButton.addActionListener(this);
            owner.cancelButton.addActionListener(this);
            // KeyListener
            owner.okButton.addKeyListener(this);
            owner.cancelButton.addKeyListener(this);
            owner.heightField.addKeyListener(this);
            owner.widthField.addKeyListener(this);
            owner.heightUnitChoice.addKeyListener(this);
            owner.widthUnitChoice.addKeyListener(this);
            owner.valignChoice.addKeyListener(this);
            // MouseListener
            owner.colorSwatch.addMouseListener(new SwatchMouseListener(this, owner.colorSwatch));
            // Add items to the choice menus
            owner.heightUnitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
            owner.heightUnitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
            // Index 0 is the percent unit and index 1 is pixels; validateInput and doDialog both
            // rely on this order.
            owner.heightUnitChoice.select(0);
            owner.widthUnitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
            owner.widthUnitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
            owner.widthUnitChoice.select(0);
            // Alignment indexes 0 to 4 are used by doDialog: index 0 writes no valign attribute,
            // and 1 to 4 map to top, middle, bottom and baseline.
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("DFL"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("TOP"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("MDL"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BTM"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BLN"));
            owner.valignChoice.select(0);

            // Set the layout of this dialog
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            setLayout(gridbag);

            Label heightLabel = new Label();
            Label widthLabel = new Label();
            heightLabel.setText(((JwLangBase)owner.getAttribute("langbase")).getString("CEH"));
            widthLabel.setText(((JwLangBase)owner.getAttribute("langbase")).getString("CEW"));

            // Each size row is a label, a text field, then a choice whose REMAINDER width ends the
            // row; only the choice gets horizontal weight, so any extra width goes to it.
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(owner.verticalGap, owner.leftGap, owner.verticalGap, 0);
            gridbag.setConstraints(heightLabel, gbc);
            add(heightLabel);
            gbc.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, owner.rightGap);
            gridbag.setConstraints(owner.heightField, gbc);
            add(owner.heightField);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, 0);
            gridbag.setConstraints(owner.heightUnitChoice, gbc);
            add(owner.heightUnitChoice);
            // After the row's last component, gridwidth and weightx are reset so the next label
            // starts a new row with default sizing.
            gbc.gridwidth = 1;
            gbc.weightx = 0.0;

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(owner.verticalGap, owner.leftGap, owner.verticalGap, 0);
            gridbag.setConstraints(widthLabel, gbc);
            add(widthLabel);
            gbc.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, owner.rightGap);
            gridbag.setConstraints(owner.widthField, gbc);
            add(owner.widthField);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, 0);
            gridbag.setConstraints(owner.widthUnitChoice, gbc);
            add(owner.widthUnitChoice);
            gbc.gridwidth = 1;
            gbc.weightx = 0.0;
            Label blankChoiceCol = null;

            Label valignLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("VAL"));
            gbc.insets = new Insets(owner.verticalGap, owner.leftGap, owner.verticalGap, 0);
            gridbag.setConstraints(valignLabel, gbc);
            add(valignLabel);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, 0);
            gridbag.setConstraints(owner.valignChoice, gbc);
            add(owner.valignChoice);
            gbc.gridwidth = 1;
            gbc.weightx = 0.0;
            Label blankChoiceCol2 = null;

            Label Label = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CECL"));
            gbc.insets = new Insets(owner.verticalGap, owner.leftGap, owner.verticalGap, 0);
            gridbag.setConstraints(Label, gbc);
            add(Label);
            // The swatch ends the color row; gridwidth stays REMAINDER, so the button panel below
            // it also takes a whole row.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gridbag.setConstraints(owner.colorSwatch, gbc);
            add(owner.colorSwatch);

            Panel buttonsPanel = new Panel();
            buttonsPanel.add(owner.okButton);
            buttonsPanel.add(owner.cancelButton); // OK/Cancel buttons
            // weighty gives any extra height to the button row, and the bottom inset of 1 keeps
            // the buttons close to the lower edge.
            gbc.weighty = 1.0;
            gbc.insets = new Insets(owner.verticalGap, 0, 1, 0);
            gridbag.setConstraints(buttonsPanel, gbc);
            add(buttonsPanel);

            // pack sizes the dialog once from its components' preferred sizes; the size is then
            // fixed because resizing is turned off.
            pack();
            setResizable(false);
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
            // 27 is the Escape key code; the dialog closes without setting confirmed.
            if(e.getKeyCode() == 27)
                dispose(); /* Escape key */
            else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter on the Cancel button cancels. On any other component Enter acts like OK
                // and closes only if validation passes, so an invalid value keeps the dialog open
                // after the warning.
                if( e.getComponent().equals(owner.cancelButton) ) {
                    dispose();
                } else if( validateInput() ) // Enter on any other component validates and closes the dialog
                {
                    owner.confirmed = true;
                    dispose();
            }
        }
        }

        public void actionPerformed(ActionEvent e) {
            // An AWT button's action command defaults to its padded label, so both sides are
            // trimmed and compared ignoring case; any other command is ignored.
            String eStr = new String(e.getActionCommand()).trim();
            String currLvl_OK = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK"));
            String currLvl_Cancel = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL"));
            String str1 = currLvl_OK.trim();
            String str2 = currLvl_Cancel.trim();

            if(eStr.equalsIgnoreCase(str1)) {
                if( validateInput() ) {
                    owner.confirmed = true;
                    dispose();
                }
            }
            else if(eStr.equalsIgnoreCase(str2)) {
                dispose();
            }
        }  // OK/Cancel actionListener

        public void keyReleased(KeyEvent e) {
        }

        /**
         * Checks the height text, then the width text, returning at the first failure so only one
         * warning appears. Empty text passes, and doDialog then clears that attribute. A
         * non-integer fails with a warning. Under the percent unit (index 0) the value must be 0
         * to 100; under pixels it only has to be non-negative. Example: "150" fails with percent
         * but passes with pixels, and "-1" fails with either.
         */
        private boolean validateInput() {
            if( !owner.heightField.getText().equals("") ) {
                Integer heightInt;
                try {
                    // Integer.valueOf throws NumberFormatException for text such as " 5" or "2.5",
                    // or for a value beyond int range, and that is reported as an invalid value.
                    heightInt = Integer.valueOf(owner.heightField.getText());
                }// Height
                catch (NumberFormatException nfe) {
                    owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                            ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase)owner.getAttribute("langbase")).getString("HV"));
                    owner.warningDialog.show();
                    return false;
                }

                if( owner.heightUnitChoice.getSelectedIndex() == 0 ) {
                    if( (heightInt.intValue() > 100) || (heightInt.intValue() < 0) ) {
                        owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("HLIP"));
                        owner.warningDialog.show();
                        return false;
                    }
                }
                else {
                    if( heightInt.intValue() < 0 ) {
                        owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("HP"));
                        owner.warningDialog.show();
                        return false;
                    }
                }
            }

            // Width gets the same checks as height, with its own warning messages.
            if( !owner.widthField.getText().equals("") ) {
                Integer widthInt;
                try {
                    widthInt = Integer.valueOf(owner.widthField.getText());
                }              // Width
                catch (NumberFormatException nfe) {
                    owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                            ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                            ((JwLangBase)owner.getAttribute("langbase")).getString("WV"));
                    owner.warningDialog.show();
                    return false;
                }
                if( owner.widthUnitChoice.getSelectedIndex() == 0 ) {
                    if( (widthInt.intValue() > 100) || (widthInt.intValue() < 0) ) {
                        owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WLIP"));
                        owner.warningDialog.show();
                        return false;
                    }
                }
                else {
                    if( widthInt.intValue() < 0 ) {
                        owner.warningDialog = new MessageDialog((AppletHost)owner.getAttribute("application"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"),
                                ((JwLangBase)owner.getAttribute("langbase")).getString("WP"));
                        owner.warningDialog.show();
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * On mouse release, opens the color chooser just below the swatch and stores the chosen
         * color back into the swatch.
         */
        protected static class SwatchMouseListener extends MouseAdapter {
            ColorButton swatch;
            Color background = new Color(0xFFFFFF);
            String label = null;
            Object value = null;
            final PaletteDialog owner;

            public SwatchMouseListener( PaletteDialog owner_, ColorButton swatch_ ) {
                owner = owner_;
                swatch = swatch_;
            }

            String name = null;
            Point location = new Point();

            public void mouseReleased(MouseEvent e) {
                swatch.mouseExited(null);

                // The chooser is placed at the swatch's left edge, directly beneath it: y is the
                // swatch's screen top plus its height.
                location.x = swatch.getLocationOnScreen().x;
                location.y = swatch.getLocationOnScreen().y + swatch.getSize().height;

                Object currentSelectedColor = swatch.getValue();
                // A String value marks the automatic color, so the page set's default color is
                // offered as the starting color instead.
                if( currentSelectedColor instanceof String )
                    currentSelectedColor = owner.owner.application.getPageSet().getDefaultColor();
                // The chooser is created once and reused; it receives the dialogCache made in the
                // PaletteDialog constructor.
                if( owner.owner.colorDialog == null )
                    owner.owner.colorDialog = owner.owner.application.getToolbar().createColorChooserDialog(owner.owner.dialogCache); /* color chooser */

                // These attributes are set again before each showing, so the current color lists
                // and trial flag are used every time.
                owner.owner.colorDialog.setAttribute( "location", location );
                owner.owner.colorDialog.setAttribute( "standardcolors", owner.owner.application.getColors() );
                owner.owner.colorDialog.setAttribute( "customcolors", owner.owner.application.getPages() );
                owner.owner.colorDialog.setAttribute( "automaticcolorenabled", Boolean.TRUE);
                owner.owner.colorDialog.setAttribute( "customcolorsenabled", owner.owner.application.getTrialFlag() );
                owner.owner.colorDialog.setAttribute( "color", currentSelectedColor );

                if( owner.owner.colorDialog != null ) {
                    // Only an accepted chooser changes the swatch. A null color from it stores the
                    // "Automatic" string, which doDialog later saves as no bgcolor.
                    if( owner.owner.colorDialog.doDialog() ) {
                        Object bgc = owner.owner.colorDialog.getAttribute("color");
                        if(bgc == null) swatch.setValue("Automatic");
                        else swatch.setValue(bgc);
                    }
                }

                // When the trial flag is set, the chooser's custom color list is copied back into
                // the application, whether or not the chooser was accepted.
                if( owner.owner.application.getTrialFlag() )
                    owner.owner.application.setPages( (Vector)(owner.owner.colorDialog.getAttribute("customcolors")) );
            }
        }
    }

    /**
     * Holds the most recent warning shown by validateInput; each failed check replaces it.
     */
    protected MessageDialog warningDialog = null;

// End of PaletteDialog class -------------------------------------------------------------------------------------------------------

//  CustomDialogWrapper ----------------------------------------------------------------------------------------------------

    AppletHost application;
    Button okButton = null;
    Button cancelButton = null;
    /**
     * These components are created together with the outer object. The palette dialog adds its
     * items and listeners to them once, and doDialog reloads their contents on every call.
     */
    Choice heightUnitChoice = new Choice();
    Choice widthUnitChoice = new Choice();
    TextField heightField = new TextField("", 4);
    TextField widthField = new TextField("", 4);
    ColorButton colorSwatch = null;
    Choice valignChoice = new Choice();
    /**
     * Set only by PaletteDialog after a validated OK or Enter; doDialog saves the edits only when
     * it is true and returns it.
     */
    boolean confirmed = false;
    boolean dirty = false;

    /**
     * Lazily created color chooser, shared across swatch clicks.
     */
    protected CustomDialogWrapper colorDialog = null;
    Hashtable dialogCache; // Attributes for the color chooser dialog

    // Interface methods --------------------------------------------------------------------------------------------------------

    public boolean doDialog() {
        application = (AppletHost)getAttribute("application");
        String name = ((JwLangBase)getAttribute("langbase")).getString("CETL");

        // When there is no bgcolor or parsing yields no color, the swatch starts black and holds
        // the "Automatic" string as its value.
        Color c = null;
        if( ((String)getAttribute("bgcolor")) != null )
            c = ColorNames.parseColor( (String)getAttribute("bgcolor") );
        if( c == null ) {
            // The swatch is rebuilt on every call, before the palette dialog may need it.
            colorSwatch = new ColorButton( application.getApplet(), (Theme)getAttribute( "windowsetting" ),
                               Color.black, "colorfull", 22, 22, 3, false);
            colorSwatch.setValue("Automatic");
        }
        else {
            colorSwatch = new ColorButton( application.getApplet(), (Theme)getAttribute( "windowsetting" ),
                               c, "colorfull", 22, 22, 3, false);
        }

        // The palette dialog is built only on the first call; later calls reuse it along with its
        // title.
        if( paletteDialog == null ) {
            paletteDialog = new PaletteDialog(this, (Frame)getAttribute( "frame" ), name);
        }

        // Height text containing "%" selects percent and drops its last character, so "50%" loads
        // as 50 with percent. Text without "%", such as "120", selects pixels and loads unchanged.
        // With no attribute the field is emptied and the unit choice keeps its current selection.
        String tempStr = (String)getAttribute("height");
        if( tempStr == null ) {
            heightField.setText("");
        }
        else if( tempStr.indexOf("%") == -1 ) {
            heightUnitChoice.select(1);
            heightField.setText(tempStr);
        }
        else {
            heightUnitChoice.select(0);
            heightField.setText(tempStr.substring(0, tempStr.length() - 1));
        }

        // Width loads the same way as height.
        tempStr = (String)getAttribute("width");
        if( tempStr == null ) {
            widthField.setText("");
        }
        else if( tempStr.indexOf("%") == -1 ) {
            widthUnitChoice.select(1);
            widthField.setText(tempStr);
        }
        else {
            widthUnitChoice.select(0);
            widthField.setText(tempStr.substring(0, tempStr.length() - 1));
        }

        // Alignment is matched ignoring case; a missing or unrecognized value selects index 0.
        tempStr = (String)getAttribute("valign");
        if( tempStr == null )
            valignChoice.select(0);
        else if( tempStr.equalsIgnoreCase("top") )
            valignChoice.select(1);
        else if( tempStr.equalsIgnoreCase("middle") )
            valignChoice.select(2);
        else if( tempStr.equalsIgnoreCase("bottom") )
            valignChoice.select(3);
        else if( tempStr.equalsIgnoreCase("baseline") )
            valignChoice.select(4);
        else valignChoice.select(0);

        // The dialog is hidden, centered over the frame and then shown; because it is modal, show
        // returns only after it is disposed.
        paletteDialog.setVisible(false);
        centerOnComponent( (Frame)getAttribute("frame"), paletteDialog);
        paletteDialog.show();

        // Save properties to hashtable
        if(confirmed) {
            // Values are saved with "%" appended for unit index 0, so 50 with percent is stored as
            // "50%" and 50 with pixels as "50"; empty text stores null.
            if( !heightField.getText().equals("") ) {
                setAttribute("height", new String(heightField.getText() +
                             (heightUnitChoice.getSelectedIndex() == 0 ? "%" : "")));
            } else setAttribute("height", null);

            if( !widthField.getText().equals("") ) {
                setAttribute("width", new String(widthField.getText() +
                             (widthUnitChoice.getSelectedIndex() == 0 ? "%" : "")));
            } else setAttribute("width", null);

            // The "Automatic" string is saved as no bgcolor; a Color is saved in the hex form that
            // ColorNames.toHex produces.
            if(colorSwatch.getValue() instanceof String)
                setAttribute("bgcolor", null);
            else
                setAttribute("bgcolor", ColorNames.toHex((Color)colorSwatch.getValue()));

            String valign = null;
            // Index 0 matches no case, so valign stays null.
            switch (valignChoice.getSelectedIndex()) {
            case 1:
                valign = "top";
                break;
            case 2:
                valign = "middle";
                break;
            case 3:
                valign = "bottom";
                break;
            case 4:
                valign = "baseline";
                break;
            }
            setAttribute("valign", valign);
        } // if confirmed
        // The custom color list is published whether or not the edit was confirmed.
        setAttribute("customcolor", application.getPages());

        return confirmed;
    }

}
