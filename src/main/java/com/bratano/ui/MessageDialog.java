/*
 * Shows a modal dialog with one message label and a localized OK button, centred over the host
 * frame. Pressing OK or closing the window disposes the dialog.
 */
package com.bratano.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MessageDialog extends Dialog implements ActionListener {

    private com.bratano.config.AppletHost app = null;


    public MessageDialog(com.bratano.config.AppletHost anApp, String title, String theMessage ) {
        super( anApp.getFrame(), title, true );
        this.app = anApp;
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();  // release all the OS resources allocated to dialog
            }
        });

        setLayout(new BorderLayout());

        Container topPanel = new PaddedPanel( 5, 5, 5, 5 );
        topPanel.setLayout( new FlowLayout(FlowLayout.CENTER) );
	topPanel.add( new Label(theMessage) );

        Container bottomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        // The button's default action command is this localized label, which actionPerformed
        // compares against.
        Button buttonOK = new Button( anApp.getLanguage().getString("BTN_OK") );
        buttonOK.addActionListener(this);

        bottomPanel.add(buttonOK);

        add(topPanel, BorderLayout.CENTER);
        add(bottomPanel,  BorderLayout.SOUTH);

        // pack runs before the size is read, so the centring uses the packed size.
        pack();
        setResizable(false);


		// Place it in the middle of the parent frame
		Point dialogLocation    = anApp.getFrame().getLocation();
		Dimension parentSize    = anApp.getFrame().getSize();

		Point dialogOrigLocation= getLocation();
		Dimension dialogSize    = getSize();

		// With the frame at x=50, width 600 and the dialog 200 wide, x = 50 + 200 = 250.
		int x                   = dialogLocation.x +
								(parentSize.width-dialogSize.width)/2;

		int y                   = dialogLocation.y +
								(parentSize.height-dialogSize.height)/2;

		setLocation(x,y);
    }


    public void actionPerformed(ActionEvent e) {
        // Matches the OK label ignoring case, the same lookup used to create the button.
        if (e.getActionCommand().equalsIgnoreCase(this.app.getLanguage().getString("BTN_OK"))) {
            dispose();
        }
    }

}
