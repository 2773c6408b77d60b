/*
 * Asks the user to confirm creating a new document and reports the answer. doDialog creates the
 * modal NewDocumentWindow on first use and reuses it on later calls. It centers the window over
 * the frame and shows it, which blocks until the window disposes itself. The window stores its
 * label and buttons in the wrapper's fields and sets the wrapper's accepted flag when the user
 * confirms; doDialog returns that flag.
 */
package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

/**
 * Displays a modal dialog and returns true if the user selected OK.
 */

public class NewDocumentDialog extends CustomDialogWrapper
{
  /**
   * Pixel gaps: the left inset of the message label and the space above the button row.
   */
  final int insetLeft = 3;
  final int insetVertical = 3;
  final int maxValue = 100;


  // Attributes
  protected NewDocumentWindow newDocumentWindow = null;
  Label messageLabel;
  CustomDialogWrapper pendingDialog = null;
  Hashtable attributeTable;

  Button okButton = null;
  Button cancelButton = null;

  /**
   * Only the window's OK and Enter paths write this flag, and they always set it to true.
   */
  boolean accepted = false;


  /**
   * Constructor
   */
  public NewDocumentDialog ()
  {
  }


  /**
   * The doDialog method.
   */
  public boolean doDialog ()
  {
    Frame frame = (Frame) getAttribute("frame");
    String title = ((JwLangBase)getAttribute("langbase")).getString ("NEW_DOC");

    // The window is created once and kept, so later calls show the same instance.
    if (newDocumentWindow == null)
    {
      newDocumentWindow = new NewDocumentWindow (this, frame, title);
    }

    newDocumentWindow.setVisible (false);
    centerOnComponent (frame, newDocumentWindow);
    // show on a modal dialog blocks until dispose, so accepted is settled by the time it is read.
    newDocumentWindow.show ();

    return accepted;
  }


  /**
   * The NewDocumentWindow dialog
   */
  static class NewDocumentWindow extends Dialog implements ActionListener , KeyListener
  {
    final NewDocumentDialog dialog;

    NewDocumentWindow (NewDocumentDialog newDoc, Frame frame, String title)
    {
      super (frame, title, true);

      dialog = newDoc;
      
      dialog.attributeTable = new Hashtable ();

      addWindowListener (new WindowAdapter()
      {
        public void windowClosing (WindowEvent e)
        {
          NewDocumentWindow.this.dispose ();
        }
      });
      // The window listens for keys as well, so Enter and Escape work even when neither button has
      // focus.
      this.addKeyListener (this);

      dialog.messageLabel = new Label(((JwLangBase)dialog.getAttribute("langbase")).getString ("NEW_DOC_DLG"));

      // Captions are padded with three spaces on each side; actionPerformed trims them before
      // comparing.
      dialog.okButton = new Button ("   "+ ((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_OK")+ "   ");
      dialog.cancelButton = new Button ("   "+ ((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_CANCEL") + "   ");
      dialog.okButton.addActionListener (this);
      dialog.cancelButton.addActionListener (this);

      dialog.okButton.addKeyListener (this);
      dialog.cancelButton.addKeyListener (this);

      GridBagLayout      gbl = new GridBagLayout ();
      GridBagConstraints gbc = new GridBagConstraints ();

      setLayout (gbl);

      // The label takes a whole row with a 3-pixel left inset; the button panel follows on its own
      // row with weighty 1.0 and a 3-pixel top gap.
      gbc.insets = new Insets (1, dialog.insetLeft, 1, 0);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = gbc.WEST;
      gbc.weightx = 0.0;
      gbl.setConstraints (dialog.messageLabel, gbc);
      add (dialog.messageLabel);

      Container panl  = new Panel ();

      panl.add (dialog.okButton);
      panl.add (dialog.cancelButton);

      gbc.weighty = 1.0;
      gbc.insets = new Insets (dialog.insetVertical, 0, 1, 0);
      gbl.setConstraints (panl, gbc);
      add (panl);

      pack ();
      setResizable (false);
    } //NewDocumentWindow


    /**
     * The ActionPerformed
     * @param e the action event
     */
    public void actionPerformed (ActionEvent e)
    {
      // The action command is the padded label, so both sides are trimmed: "   OK   " matches
      // "OK", case ignored. Any other command does nothing.
      String command   = new String (e.getActionCommand ()).trim ();
      String okLabel   = new String (dialog.okButton.getLabel ());
      String canLabel  = new String (dialog.cancelButton.getLabel ());
      String okString  = okLabel.trim ();
      String canString = canLabel.trim ();

      if (command.equalsIgnoreCase (okString))
      {                                                  // Ok
         dialog.accepted = true;
         dispose ();
      }
      else if (command.equalsIgnoreCase (canString))
      {
         dispose ();
      }
    }

    public void keyPressed (KeyEvent e)
    {
      int keyCode = e.getKeyCode ();
      if (keyCode == KeyEvent.VK_ESCAPE)
      {
        dispose ();
        return;
      }

      // Enter on Cancel only closes; Enter on OK or on the window itself confirms.
      if (keyCode == KeyEvent.VK_ENTER)
      {
        if (e.getComponent ().equals (dialog.cancelButton))
          dispose ();
        else
        {
         dialog.accepted = true;
         dispose ();
        }
      }
    }

    public void keyTyped(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
  }
}
