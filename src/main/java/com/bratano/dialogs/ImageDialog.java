/*
 * Shows a modal form for an image's source, alternate text, border, width and height, prefilled
 * from the wrapper's attributes. doDialog builds a new ImageEditDialog on each call and blocks
 * while it is visible. It then copies all five text fields back into the attributes and returns
 * whether the user accepted. The inner dialog places labels and fields in a two-column grid and
 * closes on OK, Cancel, Enter, Escape or the window's close button.
 */
package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog with OK and Cancel buttons for inserting or editing an image's
 * source, alternate text, border and size.
 **/

public class ImageDialog extends CustomDialogWrapper {
    /**
     * A new dialog is built on every call, so nothing typed in an earlier showing carries over
     * except through the attributes.
     */
    public boolean doDialog() {
        Frame parent = (Frame) getAttribute("frame");

        ImageDialog.ImageEditDialog theEditDialog = new ImageDialog.ImageEditDialog(this, parent, getDialogTitle(), true);
        theEditDialog.setVisible(false);
        centerOnComponent(parent, theEditDialog);
        // Because the dialog was created modal, setVisible(true) returns only after it is
        // disposed.
        theEditDialog.setVisible(true);

        // The field texts are stored even after a cancel, so callers should check the return
        // value; a cleared field is stored as an empty string, not null.
        setAttribute("src", theEditDialog.srcField.getText());
        setAttribute("alt", theEditDialog.altField.getText());
        setAttribute("width", theEditDialog.widthField.getText());
        setAttribute("height", theEditDialog.heightField.getText());
        setAttribute("border", theEditDialog.borderField.getText());

        return theEditDialog.confirmed;
    }

    /**
     * An "edit" attribute with any non-null value selects the edit title; otherwise the insert
     * title is used.
     */
    protected String getDialogTitle() {
        if (getAttribute("edit") != null)
            return ((JwLangBase)getAttribute("langbase")).getString("EDIT_IMAGE");
        else
            return ((JwLangBase)getAttribute("langbase")).getString("INSERT_IMAGE");
    }

    static protected class ImageEditDialog extends Dialog implements ActionListener, KeyListener {
        private Button okButton = null;
        private Button cancelButton = null;

        protected TextField spareField = null;
        protected TextField spareField2 = null;

        protected TextField srcField = null;
        protected TextField heightField = null;
        protected TextField widthField = null;
        protected TextField altField = null;
        protected TextField borderField = null;
        /**
         * True only after OK, or Enter on anything other than Cancel; doDialog reads it after the
         * dialog closes.
         */
        protected boolean confirmed = false;
        final ImageDialog owner;

        public ImageEditDialog(ImageDialog owner_, Frame parent, String title, boolean modal) {
            super(parent, title, modal);
            owner = owner_;
            // The constraints start from explicit defaults. Each component then sets its own gridx
            // and gridy, and only anchor and gridwidth change between rows.
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;

            setLayout(gridbag);

            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    dispose();
                }
            });

            // Row 0 holds an instruction label spanning both columns; gridwidth returns to 1 for
            // the label and field rows below it.
            Label tmpLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TYPE_THE_URL_TARGET"));
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            gridbag.setConstraints(tmpLabel, gbc);
            add(tmpLabel);

            gbc.gridwidth = 1;

            tmpLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("SOURCE"));
            gbc.gridx = 0;
            gbc.gridy = 1;
            gridbag.setConstraints(tmpLabel, gbc);
            add(tmpLabel);

            // Rows 1 to 4 each put a west-anchored label in column 0 and its east-anchored input
            // in column 1.
            srcField = new TextField(50);
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(srcField, gbc);
            add(srcField);

            tmpLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("ALT_IMAGE"));
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gridbag.setConstraints(tmpLabel, gbc);
            add(tmpLabel);

            altField = new TextField(50);
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(altField, gbc);
            add(altField);

            tmpLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("BORDER_IMAGE"));
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.WEST;
            gridbag.setConstraints(tmpLabel, gbc);
            add(tmpLabel);

            borderField = new TextField(4);
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(borderField, gbc);
            add(borderField);

            tmpLabel = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("SIZE"));
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.anchor = GridBagConstraints.WEST;
            gridbag.setConstraints(tmpLabel, gbc);
            add(tmpLabel);

            // Width and height share one cell: a right-aligned panel with no gaps holds the width
            // field, an "x" label and the height field.
            FlowLayout gl = new FlowLayout(FlowLayout.RIGHT);
            gl.setHgap(0);
            gl.setVgap(0);

            Panel tmpPanel = new Panel(gl);
            widthField = new TextField(4);
            tmpPanel.add(widthField);
            tmpPanel.add(new Label("x"));
            heightField = new TextField(4);
            tmpPanel.add(heightField);

            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(tmpPanel, gbc);
            add(tmpPanel);


            // Row 5 centers the OK and Cancel buttons across both columns.
            tmpPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
            okButton = new Button(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK"));
            okButton.addActionListener(this);
            tmpPanel.add(okButton);

            cancelButton = new Button(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL"));
            cancelButton.addActionListener(this);
            tmpPanel.add(cancelButton);

            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridwidth = 2;
            gridbag.setConstraints(tmpPanel, gbc);
            add(tmpPanel);

            // pack runs before the fields are filled; TextField sizes come from their column
            // counts, so the loaded text does not change the layout.
            pack();

            String tmpStr = (String)owner.getAttribute("src");
            if (tmpStr != null) {
                srcField.setText(tmpStr);
                // Places the caret after the last character of the loaded source.
                srcField.setCaretPosition(tmpStr.length());
            }
            tmpStr = (String)owner.getAttribute("alt");
            if (tmpStr != null) {
                altField.setText(tmpStr);
            }
            tmpStr = (String)owner.getAttribute("width");
            if (tmpStr != null) {
                widthField.setText(tmpStr);
            }
            tmpStr = (String)owner.getAttribute("height");
            if (tmpStr != null) {
                heightField.setText(tmpStr);
            }
            tmpStr = (String)owner.getAttribute("border");
            if (tmpStr != null) {
                borderField.setText(tmpStr);
            }

            // Key listeners on every field and both buttons make Enter and Escape work wherever
            // focus is.
            srcField.addKeyListener(this);
            altField.addKeyListener(this);
            widthField.addKeyListener(this);
            heightField.addKeyListener(this);
            borderField.addKeyListener(this);
            okButton.addKeyListener(this);
            cancelButton.addKeyListener(this);
        }

        public void keyTyped(KeyEvent evt) {
        }

        public void keyPressed(KeyEvent e) {
            // 10 is the Enter key code: Enter on Cancel closes without confirming, and anywhere
            // else it confirms without checking the field values. 27 (Escape) closes and leaves
            // confirmed unchanged.
            if (e.getKeyCode() == 10) {
                if (e.getSource().equals(cancelButton))
                    confirmed = false;
                else
                    confirmed = true;
                dispose();
            } else if (e.getKeyCode() == 27)
                dispose();
        }

        public void actionPerformed(ActionEvent e) {
            String eStr = e.getActionCommand();
            // Only a command equal to the localized OK label, ignoring case, confirms; any other
            // action, including Cancel, just closes the dialog.
            if (eStr.equalsIgnoreCase(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK"))) {
                confirmed = true;
                dispose();
            } else
                dispose();
        }

        public void keyReleased(KeyEvent e) {
        }

    }
}
