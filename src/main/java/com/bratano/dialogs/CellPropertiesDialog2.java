/*
 * Shows a modal AWT dialog for editing a row's or column's size, vertical alignment and background
 * color, reading the current settings from the wrapper's attributes and writing the results back
 * to them. doDialog reads the "height" or "width", "valign" and "bgcolor" attribute vectors, where
 * element 0 is a value or null and element 1 is a Boolean flag. It sets up the checkboxes and
 * controls, then blocks on the modal CellPropertiesWindow until that window is disposed. The
 * window validates the size on OK or Enter and sets confirmed; only then does doDialog write back
 * each group whose checkbox is not gray. A gray checkbox marks a group that was flagged off on
 * entry and has not been clicked: CheckboxToggleListener turns it black and toggles its controls,
 * and ColorSwatchListener opens a shared color chooser that sets the swatch.
 */
package com.bratano.dialogs;

import com.bratano.config.AppletHost;
import com.bratano.config.Theme;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.ui.ColorButton;
import com.bratano.ui.MessageDialog;
import com.jw.util.ColorNames;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

public class CellPropertiesDialog2 extends CustomDialogWrapper
{

    /**
     * HEIGHT_MODE and ROW_MODE share the value 1, and WIDTH_MODE and COLUMN_MODE share 2, so the
     * code tests dialogMode against either name for the same case. The doDialog branches treat
     * every value other than HEIGHT_MODE (1), including CELL_MODE, as the width case.
     */
    public static final int HEIGHT_MODE = 1;
    public static final int WIDTH_MODE = 2;
    public static final int ROW_MODE = 1;
    public static final int COLUMN_MODE = 2;
    public static final int CELL_MODE = 3;

    /**
     * This is the pixel width between the field and unit choice.
     */
    final int fieldRightInset = 5;

    /**
     * This is the pixel inset of some components from the left edge of the
     * dialog window.
     */
    final int leftInset = 3;

    /**
     * This is the pixel vertical inset of most components.
     */
    final int verticalInset = 3;

    /**
     * The modal window, built on the first doDialog call and reused on every later call.
     */
    protected CellPropertiesWindow dialog = null;
    /**
     * Holds the message dialog most recently opened by validateInput.
     */
    protected MessageDialog errorDialog = null;

    /* Settings for this dialog */
    protected int dialogMode;
    protected int defaultMode = HEIGHT_MODE;

    Vector values = new Vector();

    Vector entries = new Vector();

    Vector items = new Vector();

    /* Components of the dialog */
    Checkbox sizeCheckbox = new Checkbox();
    Checkbox bgColorCheckbox = new Checkbox();
    Checkbox valignCheckbox = new Checkbox();
    Choice unitChoice = new Choice();
    TextField valueField = new TextField ("", 4);

    /**
     * Rebuilt on every doDialog call from the "bgcolor" attribute. Its value is either a Color or
     * the String "Automatic", and a String value means no explicit color.
     */
    ColorButton colorSwatch = null;

    Choice valignChoice = new Choice();

    /**
     * Created lazily by ColorSwatchListener on the first swatch click and reused after that.
     */
    CustomDialogWrapper colorDialog = null;
    /**
     * Created in the window constructor and passed to the toolbar's color chooser factory.
     */
    Hashtable colorTable;
    AppletHost application;

    /* Attributes of the dialog */
    Button okButton = null;         // OK button
    Button cancelButton = null;     // Cancel button
    /**
     * Set true only by the window, when OK or Enter passes validateInput; doDialog reads it after
     * the modal show returns.
     */
    boolean confirmed = false;
    boolean changed = false;


    //------------------------------------------------------------------------
    /**
     * This function executes the show() method. This function also
     * retrieves the initial values of the fields within the frame, and
     * updates the variables of the frame to the values submitted by the
     * frame.
     */
    //------------------------------------------------------------------------
    public boolean doDialog()
    {
        application = (AppletHost)getAttribute("application");
        // Must be read before the window is built, because the constructor chooses the checkbox
        // labels from it.
        dialogMode = ((Integer)getAttribute("dialogmode")).intValue();

        // ROW_MODE takes the "RTL" title string; any other mode takes "CTL".
        String title = dialogMode==ROW_MODE?((JwLangBase)getAttribute("langbase")).getString("RTL"):((JwLangBase)getAttribute("langbase")).getString("CTL");

        // A null vector means the attribute is absent; otherwise index 0 holds the value string
        // and index 1 holds the Boolean flag.
        Vector bgcolors = (Vector)getAttribute("bgcolor");
        Color bgcolor = null;
        if (bgcolors != null)
            bgcolor = ColorNames.parseColor((String)bgcolors.elementAt(0));
        // With no vector, or when parseColor returns null, the swatch starts black and is given
        // the value "Automatic" instead of a Color.
        if (bgcolor == null) {
            colorSwatch = new ColorButton(((AppletHost)getAttribute("application")).getApplet(),
                                          (Theme)getAttribute("windowsetting"),
                                          Color.black,
                                          "colorfull", 22, 22, 3, false);
            
            colorSwatch.setValue("Automatic");
        } else {
            colorSwatch = new ColorButton(((AppletHost)getAttribute("application")).getApplet(),
                                          (Theme)getAttribute("windowsetting"),
                                          bgcolor,
                                          "colorfull", 22, 22, 3, false);
        }

        if (bgcolors != null) {
            // The flag is compared by identity with Boolean.TRUE. On a match the group starts
            // checked and black with its control enabled; otherwise it starts unchecked, gray and
            // disabled, which makes the write-back after the dialog skip it.
            if ((Boolean)bgcolors.elementAt(1) == Boolean.TRUE) {
                bgColorCheckbox.setState(true);
                bgColorCheckbox.setForeground(Color.black);
                colorSwatch.setEnabled(true);
            } else {
                bgColorCheckbox.setState(false);
                bgColorCheckbox.setForeground(Color.gray);
                colorSwatch.setEnabled(false);
            }
        } else {
            // With no bgcolor attribute the group starts checked and black, so a confirm writes
            // the swatch value.
            bgColorCheckbox.setState(true);
            bgColorCheckbox.setForeground(Color.black);
            colorSwatch.setEnabled(true);
        }
        // Must follow the swatch creation, because the constructor attaches a ColorSwatchListener
        // to owner.colorSwatch. The window is built only on the first call, so later calls keep
        // its layout and listeners.
        if (dialog == null)
            dialog = new CellPropertiesWindow(this, (Frame)getAttribute("frame"), title);

        String valign = null;
        Vector valigns = (Vector)getAttribute("valign");
        if (valigns != null) {
            // Same identity test on the flag as for bgcolor.
            if ((Boolean)valigns.elementAt(1) == Boolean.TRUE) {
                valignCheckbox.setState(true);
                valignCheckbox.setForeground(Color.black);
                valignChoice.setEnabled(true);
                valign = (String)valigns.elementAt(0);
                // A null value selects index 0. Known names are matched case-insensitively to
                // indices 1–4, and any other string falls back to 0; for example "Middle" selects
                // 2.
                if (valign == null)
                    valignChoice.select(0);
                else if (valign.equalsIgnoreCase("top"))
                    valignChoice.select(1);
                else if (valign.equalsIgnoreCase("middle"))
                    valignChoice.select(2);
                else if (valign.equalsIgnoreCase("bottom"))
                    valignChoice.select(3);
                else if (valign.equalsIgnoreCase("baseline"))
                    valignChoice.select(4);
                else
                    valignChoice.select(0);
            } else {
                valignCheckbox.setState(false);
                valignCheckbox.setForeground(Color.gray);
                valignChoice.setEnabled(false);
            }
        } else {
            // With no valign attribute the group starts checked, black and on index 0.
            valignCheckbox.setState(true);
            valignCheckbox.setForeground(Color.black);
            valignChoice.setEnabled(true);
            valignChoice.select(0);
        }



        // The stored size string, for example "50%" or "120".
        String prevValue = null;

        //Retrieve initialization data from object
        Vector heights = (Vector)getAttribute("height");
        Vector widths = (Vector)getAttribute("width");

        //Update fields accordingly
        if (dialogMode == HEIGHT_MODE) {
            if (heights != null) {
                prevValue = (String)heights.elementAt(0);
                if ((Boolean)heights.elementAt(1) == Boolean.TRUE) {
                    sizeCheckbox.setState(true);
                    sizeCheckbox.setForeground(Color.black);
                    unitChoice.setEnabled(true);
                    valueField.setEnabled(true);
                }
                else {
                    sizeCheckbox.setState(false);
                    sizeCheckbox.setForeground(Color.gray);
                    unitChoice.setEnabled(false);
                    valueField.setEnabled(false);
                }
            } else {
                // With no height attribute the box starts unchecked but black, so the group is
                // still processed on confirm; if the box stays unchecked, nothing is written.
                prevValue = null;
                sizeCheckbox.setState(false);
                sizeCheckbox.setForeground(Color.black);
                unitChoice.setEnabled(false);
                valueField.setEnabled(false);
            }
            if (prevValue == null)
                valueField.setText("");
            else {
                // Any "%" in the value picks unit index 0 and drops the last character; otherwise
                // index 1 is picked and the text is kept. For example, "50%" gives index 0 and
                // field "50", while "120" gives index 1 and "120".
                if (prevValue.indexOf("%") == -1) {
                    unitChoice.select(1);
                    valueField.setText(prevValue);
                }
                else {
                    unitChoice.select(0);
                    valueField.setText(prevValue.substring(0, prevValue.length()-1));
                }
            }
        }
        else {
            if (widths != null) {
                prevValue = (String)widths.elementAt(0);
                if ((Boolean)widths.elementAt(1) == Boolean.TRUE) {
                    sizeCheckbox.setState(true);
                    sizeCheckbox.setForeground(Color.black);
                    unitChoice.setEnabled(true);
                    valueField.setEnabled(true);
                }
                else {
                    sizeCheckbox.setState(false);
                    sizeCheckbox.setForeground(Color.gray);
                    unitChoice.setEnabled(false);
                    valueField.setEnabled(false);
                }
            }
            else {
                // Unlike the height branch, a missing width leaves the box gray, so nothing is
                // written on confirm unless the user clicks the box.
                prevValue = null;
                sizeCheckbox.setState(false);
                sizeCheckbox.setForeground(Color.gray);
                unitChoice.setEnabled(false);
                valueField.setEnabled(false);
            }
            if (prevValue == null)
                valueField.setText("");
            else {
                if (prevValue.indexOf("%") == -1) {
                        unitChoice.select(1);
                        valueField.setText(prevValue);
                }
                else {
                    unitChoice.select(0);
                    valueField.setText(prevValue.substring(0, prevValue.length()-1));
                }
            }
        }
        // The window is hidden and recentered over the frame before every show, because it is
        // reused across calls.
        dialog.setVisible(false);
        centerOnComponent((Frame)getAttribute("frame"), dialog);
        // Because the window is modal, show blocks until one of the window's handlers calls
        // dispose, and confirmed is already set or left by then.
        dialog.show();


        // Each group is written back only when its checkbox is not gray, meaning it was flagged on
        // at entry or the user clicked it.
        if (confirmed) {
            //Set legitimate data
            if (dialogMode == HEIGHT_MODE) {
                if (sizeCheckbox.getForeground() != Color.gray) {
                    // Unchecking clears an existing vector in place: the value becomes null and
                    // the flag becomes TRUE, with no setAttribute call.
                    if (sizeCheckbox.getState() == false) {
                        if ((Vector)getAttribute("height") != null) {
                            heights.setElementAt(null, 0);
                            heights.setElementAt(Boolean.TRUE, 1);
                        }
                    }
                    else {
                        if ((Vector)getAttribute("height") != null) {
                            // Empty text is treated as clearing the value, the same as unchecking.
                            if (valueField.getText().equals("")) {
                                heights.setElementAt(null, 0);
                                heights.setElementAt(Boolean.TRUE, 1);
                            }
                            else {
                                // Unit index 0 appends "%": text "50" stores "50%" with index 0
                                // and "50" with index 1. The flag is forced to TRUE.
                                heights.setElementAt(new String(valueField.getText()+(unitChoice.getSelectedIndex()==0?"%":"")), 0);
                                heights.setElementAt(Boolean.TRUE, 1);
                                setAttribute("height", heights);
                            }
                        }
                        else if (valueField.getText().equals("") == false) {
                            Vector newheight = new Vector();
                            newheight.addElement(new String(valueField.getText()+(unitChoice.getSelectedIndex()==0?"%":"")));
                            newheight.addElement(Boolean.TRUE);
                            setAttribute("height", newheight);
                        }
                    }
                }
            }
            else {
                // Same steps as the height branch, applied to the width vector.
                if (sizeCheckbox.getForeground() != Color.gray) {
                    if (sizeCheckbox.getState() == false) {
                        if ((Vector)getAttribute("width") != null) {
                            widths.setElementAt(null, 0);
                            widths.setElementAt(Boolean.TRUE, 1);
                        }
                    }
                    else {
                        if ((Vector)getAttribute("width") != null) {
                            if (valueField.getText().equals("")) {
                                widths.setElementAt(null, 0);
                                widths.setElementAt(Boolean.TRUE, 1);
                            }
                            else {
                                widths.setElementAt(new String(valueField.getText()+(unitChoice.getSelectedIndex()==0?"%":"")), 0);
                                widths.setElementAt(Boolean.TRUE, 1);
                                setAttribute("width", widths);
                            }
                        }
                        else if (valueField.getText().equals("") == false) {
                            Vector newwidth = new Vector();
                            newwidth.addElement(new String(valueField.getText()+(unitChoice.getSelectedIndex()==0?"%":"")));
                            newwidth.addElement(Boolean.TRUE);
                            setAttribute("width", newwidth);
                        }
                    }
                }
            }

            // Set background color
            Vector newbgcolor; 
            bgcolors = (Vector)getAttribute("bgcolor");
            // Follows the size logic, but the value comes from the swatch: a String (Automatic)
            // stores null, and a Color stores the ColorNames.toHex result. With no prior vector, a
            // new one is made only for a Color.
            if (bgColorCheckbox.getForeground() != Color.gray) {
                if (bgColorCheckbox.getState() == false) {
                    if ((Vector)getAttribute("bgcolor") != null) {
                        bgcolors.setElementAt(null, 0);
                        bgcolors.setElementAt(Boolean.TRUE, 1);
                        setAttribute("bgcolor", bgcolors);
                    }
                } else {
                    if ((Vector)getAttribute("bgcolor") != null) {
                        if (colorSwatch.getValue() instanceof String) {
                            bgcolors.setElementAt(null, 0);
                            bgcolors.setElementAt(Boolean.TRUE, 1);
                            setAttribute("bgcolor", bgcolors);
                        } else {
                            bgcolors.setElementAt(ColorNames.toHex((Color)colorSwatch.getValue()), 0);
                            bgcolors.setElementAt(Boolean.TRUE, 1);
                            setAttribute("bgcolor", bgcolors);
                        }
                    } else if (colorSwatch.getValue() instanceof String == false) {
                        newbgcolor = new Vector();
                        newbgcolor.addElement(ColorNames.toHex((Color)colorSwatch.getValue()));
                        newbgcolor.addElement(Boolean.TRUE);
                        setAttribute("bgcolor", newbgcolor);
                    }
                }
            }

            // Set vertical align
            if (valignCheckbox.getForeground() != Color.gray) {
                // Unchecking clears an existing valign vector. Checking always stores a new
                // vector, where index 0 maps to null and indices 1–4 map to names; for example,
                // index 3 stores "bottom".
                if (valignCheckbox.getState() == false) {
                    if (valigns != null) {
                        valigns.setElementAt(null, 0);
                        valigns.setElementAt(Boolean.TRUE, 1);
                        setAttribute("valign", valigns);
                    }
                } else {
                    String valigns_str = null;
                    switch (valignChoice.getSelectedIndex()) {
                        case 1: valigns_str = "top"; break;
                        case 2: valigns_str = "middle"; break;
                        case 3: valigns_str = "bottom"; break;
                        case 4: valigns_str = "baseline"; break;
                    }
                    valigns = new Vector();
                    valigns.addElement(valigns_str);
                    valigns.addElement(Boolean.TRUE);
                    setAttribute("valign", valigns);
                }
            }
        } // if (confirmed)
        // Runs whether or not the dialog was confirmed, storing the application's current
        // getPages() result under "customcolor".
        setAttribute("customcolor", application.getPages());
        // Stays false after Escape, Cancel or closing the window, since none of these set
        // confirmed.
        return confirmed;
    }

    //inner class CellPropertiesWindow
    static class CellPropertiesWindow extends Dialog implements ActionListener, KeyListener {

        /**
         * The window is a static nested class, so it reaches the dialog's components, attributes
         * and confirmed flag only through this reference.
         */
        final CellPropertiesDialog2 owner;

        CellPropertiesWindow(CellPropertiesDialog2 owner, Frame frame, String title)
        {
            // The true argument makes the window modal, which is what makes dialog.show() in
            // doDialog block.
            super(frame, title, true);
            this.owner = owner;
            owner.colorTable = new Hashtable();

            //Initialize GUI
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    // Closing the window disposes it without setting confirmed, so doDialog treats
                    // this as a cancel.
                    dispose();
                }
            });
            // The key listener is added to the window and to every control, so Escape and Enter
            // work whichever component has focus.
            addKeyListener(this);
            // Both button labels are padded with three spaces on each side. A Button's action
            // command defaults to its label, so actionPerformed trims before comparing.
            owner.okButton = new Button("   "+((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK")+"   ");
            owner.cancelButton = new Button("   "+((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL")+"   ");
            owner.okButton.addActionListener(this);
            owner.cancelButton.addActionListener(this);
            owner.okButton.addKeyListener(this);
            owner.cancelButton.addKeyListener(this);
            owner.sizeCheckbox.addKeyListener(this);
            owner.valignCheckbox.addKeyListener(this);
            owner.bgColorCheckbox.addKeyListener(this);
            owner.valueField.addKeyListener(this);
            owner.unitChoice.addKeyListener(this);
            owner.valignChoice.addKeyListener(this);
            // Needs owner.colorSwatch to be non-null, so doDialog creates the swatch before
            // building the window.
            owner.colorSwatch.addMouseListener(new ColorSwatchListener(this, owner.colorSwatch));

            // The three checkboxes share one listener class, which tells them apart by the labels
            // set further down.
            owner.sizeCheckbox.addMouseListener(new CheckboxToggleListener(owner, owner.sizeCheckbox));
            owner.bgColorCheckbox.addMouseListener(new CheckboxToggleListener(owner, owner.bgColorCheckbox));
            owner.valignCheckbox.addMouseListener(new CheckboxToggleListener(owner, owner.valignCheckbox));


            // Index 0 is the unit whose values get a "%" suffix in doDialog and a 0–100 check in
            // validateInput. Index 1 gets no suffix and only a non-negative check.
            owner.unitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
            owner.unitChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
            owner.unitChoice.select(0);
            // Indices 0–4 must stay in step with the select calls and the switch on valignChoice
            // in doDialog.
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("DFL"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("TOP"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("MDL"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BTM"));
            owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BLN"));
            owner.valignChoice.select(0);

            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            setLayout(gridbag);
            // The labels chosen here are the strings CheckboxToggleListener compares against to
            // find which box was clicked.
            if (owner.dialogMode == WIDTH_MODE)
                owner.sizeCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("CW"));
            else
                owner.sizeCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("RH"));
            // Each row starts with a checkbox at the left inset. The row's last component gets
            // gridwidth REMAINDER and weightx 1 to end the row and take the spare width, then both
            // are reset for the next row.
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(owner.verticalInset, owner.leftInset, owner.verticalInset, 0);
            // setConstraints stores a copy of c, so the same object can be changed for each
            // component that follows.
            gridbag.setConstraints(owner.sizeCheckbox, c);
            add(owner.sizeCheckbox);

            c.insets = new Insets(owner.verticalInset, 0, owner.verticalInset, owner.fieldRightInset);
            gridbag.setConstraints(owner.valueField, c);
            add(owner.valueField);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            c.insets = new Insets(owner.verticalInset, 0, owner.verticalInset, 0);
            gridbag.setConstraints(owner.unitChoice, c);
            add(owner.unitChoice);
            c.gridwidth = 1;
            c.weightx = 0;

            if (owner.dialogMode == HEIGHT_MODE)
                owner.valignCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("RVAL"));
            else
                owner.valignCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("CVAL"));
            c.insets = new Insets(owner.verticalInset, owner.leftInset, owner.verticalInset, 0);
            gridbag.setConstraints(owner.valignCheckbox, c);
            add(owner.valignCheckbox);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            c.insets = new Insets(owner.verticalInset, 0, owner.verticalInset, 0);
            gridbag.setConstraints(owner.valignChoice, c);
            add(owner.valignChoice);
            c.gridwidth = 1;
            c.weightx = 0;
            if (owner.dialogMode == ROW_MODE)
                owner.bgColorCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("RCL"));
            else
                owner.bgColorCheckbox.setLabel(((JwLangBase)owner.getAttribute("langbase")).getString("CCL"));
            c.insets = new Insets(owner.verticalInset, owner.leftInset, owner.verticalInset, 0);
            gridbag.setConstraints(owner.bgColorCheckbox, c);
            add(owner.bgColorCheckbox);

            // The swatch ends the background-color row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            gridbag.setConstraints(owner.colorSwatch, c);
            add(owner.colorSwatch);

            Panel panel = new Panel();
            panel.add(owner.okButton);
            panel.add(owner.cancelButton);
            // weighty 1 gives the button row the spare vertical space.
            c.weighty = 1.0;
            c.insets = new Insets(owner.verticalInset, 0, 1, 0);
            gridbag.setConstraints(panel, c);
            add(panel);

            // The window is packed to its preferred size once and then fixed in size.
            pack();
            setResizable(false);
        }

        public void keyTyped(KeyEvent event) {}

        public void keyPressed(KeyEvent event) {
            // Escape cancels. Enter on the Cancel button also cancels, and Enter on any other
            // component confirms only if validateInput passes.
            if(event.getKeyCode() == KeyEvent.VK_ESCAPE)
                dispose();
            else if(event.getKeyCode() == KeyEvent.VK_ENTER) {

                if (event.getComponent().equals(owner.cancelButton))
                    dispose();
                else if (validateInput()) {
                    owner.confirmed = true;
                    dispose();
                }
            }
        }

        //---------------------------------------------------------------------
        /**
         * This handles the action events of any of the components of the
         * CellPropertiesWindow object.
         */
        //---------------------------------------------------------------------
        public void actionPerformed(ActionEvent event) {
            // Both the command and the looked-up button strings are trimmed and compared ignoring
            // case; any other command is ignored.
            String cmd = new String(event.getActionCommand()).trim();
            String ok = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK"));
            String cancel = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL"));
            ok = ok.trim();
            cancel = cancel.trim();
            if (cmd.equalsIgnoreCase(ok)) {
                if (validateInput()) {
                    owner.confirmed = true;
                    dispose();
                }
            }
            else if (cmd.equalsIgnoreCase(cancel))
                dispose();

        } // actionPerformed

        public void keyReleased(KeyEvent event) {}

        /**
         * Empty text passes, whatever the checkbox state. Otherwise the text must parse as an int,
         * and the message strings are chosen by WIDTH_MODE versus any other mode. For example,
         * "abc" or "12.5" fails parsing, "150" fails with unit index 0 but passes with index 1,
         * and "-5" fails with either unit.
         */
        private boolean validateInput() {
            if (owner.valueField.getText().equals("") == false) {
                Integer value = null;
                try {
                    value = Integer.valueOf(owner.valueField.getText());
                }
                catch (NumberFormatException e) {
                    if (owner.dialogMode == WIDTH_MODE) {
                        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WV"));
                        owner.errorDialog.show();
                    }
                    else {
                        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("HV"));
                        owner.errorDialog.show();
                    }
                    return false;
                }
                if (owner.unitChoice.getSelectedIndex() == 0) {
                    // Both ends of the percent range are inclusive, so 0 and 100 pass.
                    if (value.intValue() > 100 || value.intValue() < 0) {
                        if (owner.dialogMode == WIDTH_MODE) {
                            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WLIP"));
                            owner.errorDialog.show();
                        }
                        else {
                            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("HLIP"));
                            owner.errorDialog.show();
                        }
                        return false;
                    }
                }
                else {
                    if (value.intValue() < 0) {
                        if (owner.dialogMode == WIDTH_MODE) {
                            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WP"));
                            owner.errorDialog.show();
                        }
                        else {
                            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("HP"));
                            owner.errorDialog.show();
                        }
                        return false;
                    }
                }
            }
            return true;
        }

        //-------------------------------------------------------------------------------------------
        //
        /** 
        	<p><b>ColorSwatchListener</b> helps to show the color selection
        	dialog window when the color swatch is pressed.</p>
        */
        //
        //-------------------------------------------------------------------------------------------
        protected static class ColorSwatchListener extends MouseAdapter {

        	ColorButton swatch = null;
        	Color backgroundColor = new Color(0x00ffffff);
        	String caption = null;
        	Object currentValue = null;
        	String tempValue = null;
        	/**
        	 * One Point object is reused for every click and handed to the chooser as its
        	 * "location" attribute.
        	 */
        	Point dialogLocation = new Point();
        	final CellPropertiesWindow window;

            public ColorSwatchListener(CellPropertiesWindow window, ColorButton swatch) {
            	this.window = window;
            	this.swatch = swatch;
            }

            /**
             * Opens the chooser just below the swatch: a swatch at screen (200, 300) with height
             * 22 places the chooser at (200, 322).
             */
            public void mouseReleased(MouseEvent event) {
            	swatch.mouseExited(null);
            	dialogLocation.x = swatch.getLocationOnScreen().x;
            	dialogLocation.y = swatch.getLocationOnScreen().y + (int)swatch.getSize().height;
            	currentValue = swatch.getValue();
            	// A String value means automatic, so the chooser is given the page set's default
            	// color instead.
            	if(currentValue instanceof String) {//current color is automatic
            		currentValue = window.owner.application.getPageSet().getDefaultColor();
            	}
            	// Created on the first click and reused afterwards, using the dialog's shared
            	// colorTable.
            	if (window.owner.colorDialog == null)
            		window.owner.colorDialog = (CustomDialogWrapper)window.owner.application.getToolbar().createColorChooserDialog(window.owner.colorTable);

            	((CustomDialogWrapper)window.owner.colorDialog).setAttribute("location", dialogLocation);
            	((CustomDialogWrapper)window.owner.colorDialog).setAttribute("standardcolors", window.owner.application.getColors());
                ((CustomDialogWrapper)window.owner.colorDialog).setAttribute("customcolors", window.owner.application.getPages());
            	((CustomDialogWrapper)window.owner.colorDialog).setAttribute("automaticcolorenabled", Boolean.TRUE);
            	((CustomDialogWrapper)window.owner.colorDialog).setAttribute("customcolorsenabled", window.owner.application.getTrialFlag());
            	((CustomDialogWrapper)window.owner.colorDialog).setAttribute("color", currentValue);

            	// The chooser's attributes are reset before each run. On confirm, a null color
            	// becomes "Automatic", which doDialog later stores as a null value.
            	if(window.owner.colorDialog != null && ((CustomDialogWrapper)window.owner.colorDialog).doDialog()) {
            		Object selectedColor = ((CustomDialogWrapper)window.owner.colorDialog).getAttribute("color");
                    swatch.setValue(selectedColor == null ? "Automatic" : selectedColor);
                }
                // When the trial flag is true, the chooser's custom colors are copied back to the
                // application, whether or not the chooser was confirmed.
                if (window.owner.application.getTrialFlag()) {
                    window.owner.application.setPages((Vector)((CustomDialogWrapper)window.owner.colorDialog).getAttribute("customcolors"));
                }
            }
        	
        } // protected static class ColorSwatchListener extends MouseAdapter
        

    }

    /**
     * One instance per checkbox. It finds which group was clicked by label, enables that group's
     * controls to match the box, and turns the box black so doDialog writes that group on confirm.
     */
    protected static class CheckboxToggleListener extends MouseAdapter {

        Checkbox checkbox;
        String osName = null;
        boolean macMode;
        final CellPropertiesDialog2 owner;

        public CheckboxToggleListener(CellPropertiesDialog2 owner, Checkbox checkbox)
        {
            this.owner = owner;
            this.checkbox = checkbox;
            try {
                // Read once per listener; any exception from the lookup is ignored.
                osName = System.getProperty("os.name");
            } catch (Exception e) {}
            // macMode is true when os.name begins with "Mac OS".
            if (osName.startsWith("Mac OS")) {
                macMode = true;
            } else {
                macMode = false;
            }
        }

        /**
         * The three label tests run in turn, and only the test whose labels match this checkbox
         * takes effect. Each test compares labels by identity (==) with the strings returned by
         * the lookup.
         */
        public void mouseReleased(MouseEvent event) {
            String cwString = ((JwLangBase)owner.getAttribute("langbase")).getString("CW");
            String rhString = ((JwLangBase)owner.getAttribute("langbase")).getString("RH");
            if (checkbox.getLabel() == cwString || checkbox.getLabel() == rhString)
                if (checkbox.getState() == true) {
                    // On Mac OS the state read here is already the new one, so a checked box turns
                    // black here; off Mac OS it turns black on the false branch.
                    if (macMode)
                        owner.sizeCheckbox.setForeground(Color.black);
                    // The field and unit choice are enabled with macMode here and !macMode in the
                    // other branch, so after a click they follow the box's final state on both
                    // platforms.
                    owner.valueField.setEnabled(macMode);
                    owner.unitChoice.setEnabled(macMode);
                } else {
                    if (! macMode) {
                        owner.sizeCheckbox.setForeground(Color.black);
                    }
                    owner.valueField.setEnabled(!macMode);
                    owner.unitChoice.setEnabled(!macMode);
                }

            String cclString = ((JwLangBase)owner.getAttribute("langbase")).getString("CCL");
            String rclString = ((JwLangBase)owner.getAttribute("langbase")).getString("RCL");
            // Same handling for the color group; repaint refreshes the swatch's look after its
            // enabled state changes.
            if (checkbox.getLabel() == cclString || checkbox.getLabel() == rclString) {
                if (checkbox.getState() == true) {
                    if (macMode)
                        owner.bgColorCheckbox.setForeground(Color.black);
                    owner.colorSwatch.setEnabled(macMode);
                } else {
                    if (! macMode)
                        owner.bgColorCheckbox.setForeground(Color.black);
                    owner.colorSwatch.setEnabled(!macMode);
                }
                owner.colorSwatch.repaint();
            }

            String cvalString = ((JwLangBase)owner.getAttribute("langbase")).getString("CVAL");
            String rvalString = ((JwLangBase)owner.getAttribute("langbase")).getString("RVAL");
            // Same handling for the alignment group, toggling only valignChoice.
            if (checkbox.getLabel() == cvalString || checkbox.getLabel() == rvalString) 
                if (checkbox.getState() == true) {
                    if (macMode)
                        owner.valignCheckbox.setForeground(Color.black);
                    owner.valignChoice.setEnabled(macMode);
                } else {
                    if (! macMode)
                        owner.valignCheckbox.setForeground(Color.black);
                    owner.valignChoice.setEnabled(!macMode);
                }
        }


    }

}
