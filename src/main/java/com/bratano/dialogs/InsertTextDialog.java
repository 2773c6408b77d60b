package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.JwLangBase;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*******************************************************************************
 * A dialog used to insert text, either as plain text or as HTML.
 * <P>
 * This dialog class reads the following dialog attributes:
 * <UL>
 * <LI><CODE>applet</CODE> The applet object for reading parameters
 * <LI><CODE>frame</CODE> The parent frame object for centering the dialog
 * <LI><CODE>langbase</CODE> The language texts accessor
 * </UL>
 * <P>
 * On success the entered text is stored in <CODE>text</CODE> and the plain
 * text selection in <CODE>textmode</CODE>.
 *******************************************************************************
 */
public class InsertTextDialog  extends CustomDialogWrapper {

  /** The gap between dialog borders and text elements */
  final int horizontalGap = 3;
  /** The gap between dialog borders and text elements */
  final int verticalGap = 3;

  /**
   * The text entry dialog
   */
  protected TextDialog dialog = null;
  
  /**
   * The cancel button
   * part of the dialog
   */
  Button cancelButton = null;

  /**
   * The ok button
   * part of the dialog
   */
  Button okButton = null;

   /**
    * The text area
    * part of the dialog
    */
  TextArea textArea = new TextArea( 10, 50);

  /** The prompt label */
  Label promptLabel = null;

  /** Group of the html and text format checkboxes */
  CheckboxGroup formatGroup =    new CheckboxGroup();

  /** The checkbox to insert as html */
  Checkbox htmlCheckbox = null;

  /** The checkbox to insert as plain text */
  Checkbox txtCheckbox = null;

  /** Whether the dialog was confirmed */
  boolean accepted = false;

  /** Indicates whether the applet allows html language selection */
  boolean htmlAllowed = false;

  /*****************************************************************************
   * Shows the dialog
   *****************************************************************************
   */
  public boolean doDialog ( )
  {
    // data members and arguments
    Applet applet = null;
    String appletParameter = null;

    // other attributes
    Frame frame = (Frame)this.getAttribute( "frame" );
    applet = (Applet)getAttribute("applet");

    // is html allowed in the applet?
    appletParameter = applet.getParameter("INSERTTEXT_HTML");
    if (appletParameter != null && appletParameter.equalsIgnoreCase("true") == true)
    {
      htmlAllowed = true;
    }

    // show the dialog modal
    if (dialog == null)
    {
      dialog = new TextDialog(this, frame, ((JwLangBase)getAttribute( "langbase" )).getString("EIT"));
    }
    dialog.setVisible(false);
    centerOnComponent(frame, dialog);
    dialog.show();

    if (textArea.getText().length() == 0)
      accepted = false;

    // store the contents of the text field into the global attribute
    if ( accepted )
    {
      // replace tabs with whitespace for display reason
      String backup = textArea.getText();
      
      while (backup.indexOf('\u0009') != -1)
      {
        String front = backup.substring(0, backup.indexOf('\u0009')) + "    ";
        String back = backup.substring(backup.indexOf('\u0009') + 1);
        backup = front + back;
      }
      setAttribute( "text", backup );
      setAttribute( "textmode", new Boolean(txtCheckbox.getState()) );
    }
    

    return( accepted );
  }

  /*****************************************************************************
   * A ok/cancel dialog for the text entry.
   *****************************************************************************
   */
  static class TextDialog extends Dialog implements ActionListener,
      KeyListener
  {
    final InsertTextDialog owner;
    TextDialog(final InsertTextDialog owner, Frame parent, String title)
    {
      //Parent calling dialog box, title shown in title bar, and modal
      super(parent, title, true);
      
      this.owner = owner;
      this.addWindowListener( new WindowAdapter() {
          public void windowClosing( WindowEvent e )
          {
            dispose();
          }
      } );

      this.addKeyListener(this);
          // create the buttons
      owner.cancelButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_CANCEL") + "   ");
      owner.okButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK") + "   ");

      // create the labels
      owner.promptLabel = new Label(((JwLangBase)owner.getAttribute( "langbase" )).getString("PT"));

      // create the checkboxes
      owner.htmlCheckbox = new Checkbox(((JwLangBase)owner.getAttribute( "langbase" )).getString("HTML"), owner.formatGroup, false);
      owner.txtCheckbox = new Checkbox(((JwLangBase)owner.getAttribute( "langbase" )).getString("TXT"), owner.formatGroup, true);
      
      // register as listener and add to panel
      owner.cancelButton.addActionListener(this);
      owner.cancelButton.addKeyListener(this);
      owner.okButton.addActionListener(this);
      owner.okButton.addKeyListener(this);
      owner.htmlCheckbox.addKeyListener(this);
      owner.txtCheckbox.addKeyListener(this);

      // layout the dialog
      GridBagLayout grid = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(grid);

      // prompt field
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.weightx = 0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.insets = new Insets(owner.verticalGap, owner.horizontalGap, 0, 0);
      grid.setConstraints(owner.promptLabel, constraints);
      this.add(owner.promptLabel);
      // text area field
      constraints.weightx = 1;
      grid.setConstraints(owner.textArea, constraints);
      this.add(owner.textArea);

      // checkboxes
      constraints.weightx = 0;
      constraints.gridwidth = 1;
      constraints.insets = new Insets(owner.verticalGap+2, owner.horizontalGap, 0, 0);
      grid.setConstraints(owner.txtCheckbox, constraints);
      this.add(owner.txtCheckbox);
      grid.setConstraints(owner.htmlCheckbox, constraints);
      this.add(owner.htmlCheckbox);

      // button field
      Panel buttonPanel = new Panel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(owner.okButton);
      buttonPanel.add(owner.cancelButton);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.anchor = GridBagConstraints.SOUTHEAST;
      constraints.weighty = 1;
      constraints.insets = new Insets(0, 0, 1, 0);
      grid.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);

      // show the dialog
      this.pack();
      // disallow resizing
      this.setResizable(false);
      
      if (owner.htmlAllowed == false)
      {
        owner.htmlCheckbox.setEnabled(false);
      }
    }

    /** Not used. */
    public void keyTyped(KeyEvent e)
    {
    }

    /** Act on the <enter> and <escape> keys in the dialog */
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
      {
        dispose();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ENTER) 
      {
        if (e.getComponent().equals(owner.cancelButton) == false)
        {
          owner.accepted = true;
        }
        dispose();
      }
    }
   
    /** Not used. */
    public void keyReleased(KeyEvent e)
    {
    }


    /** Closes the dialog, accepting it if the ok button was pressed */
    public void actionPerformed(ActionEvent e)
    {
       // Need to trim the values at first
      if (new String(e.getActionCommand()).trim().equalsIgnoreCase(new String(((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK")).trim()))
      {  
        owner.accepted = true;
      }
      dispose();
    }
  }
}
