// Stand-in for the spelling engine's MessageBox: a simple modal AWT message dialog.
package com.wintertree.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MessageBox extends Dialog implements ActionListener {

    public MessageBox(Frame owner, String title, String message) {
        super(owner, title, true);
        add(new Label(message), BorderLayout.CENTER);
        Panel buttons = new Panel();
        Button ok = new Button("OK");
        ok.addActionListener(this);
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Shows the message and returns once it is closed.
     */
    public static MessageBox createMessageBox(String title, String message) {
        Frame owner = new Frame();
        MessageBox box = new MessageBox(owner, title, message);
        box.setVisible(true);
        owner.dispose();
        return box;
    }
}
