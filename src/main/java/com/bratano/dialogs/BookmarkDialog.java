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

/***************************************************************************
 * A dialog used to insert, edit or remove a bookmark name.
 ***************************************************************************/
public class BookmarkDialog extends CustomDialogWrapper {

  /** The gap between dialog borders and text elements */
  final int horizontalGap = 3;
  /** The gap between dialog borders and text elements */
  final int verticalGap = 3;

  /**
   * The text entry dialog
   */
  protected BookmarkEntryDialog dialog = null;
  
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
   * The remove button
   * part of the dialog
   */
  Button removeButton = null; 

   /**
    * The name text field
    * part of the dialog
    */
  TextField nameField = new TextField( 50 );

  /**
   * Label for the name field. It is created by the entry dialog's constructor.
   */
  Label nameLabel = null;
  

  /** Whether the dialog was confirmed */
  boolean accepted = false;

  /**
   * The raw edit attribute, compared case-insensitively with "true". The entry dialog's
   * constructor reads it to decide whether the remove button is shown.
   */
  String editValue = null;

  /*****************************************************************************
   * Shows the dialog. The name is preset from the name attribute, and the
   * edit attribute selects between inserting and editing. An empty name is
   * stored when the bookmark is removed.
   *****************************************************************************
   */
  public boolean doDialog ( )
  {
    // data members and arguments
    Frame frame = (Frame)this.getAttribute( "frame" );        

    // set initial name 
    String name = (String)this.getAttribute( "name" );
    // This must be set before the entry dialog is built below, because the constructor reads it.
    editValue = (String)this.getAttribute("edit");
    // Without a name attribute, the reused field keeps whatever text it held from an earlier call.
    if (name != null)
    {
      nameField.setText(name);
    }

    // show the dialog modal
    if (dialog == null)
    { 
      // The dialog is built only once. Its title and the presence of the remove button follow the
      // edit value seen on the first call.
      if (editValue != null && editValue.equalsIgnoreCase("true") == true)
      {
        dialog = new BookmarkEntryDialog( this, frame, ((JwLangBase)getAttribute( "langbase" )).getString("BM_EDT"));
      }
      else
      {
        dialog = new BookmarkEntryDialog( this, frame, ((JwLangBase)getAttribute( "langbase" )).getString("BM_INS"));
      }
    }
    dialog.setVisible(false);
    centerOnComponent(frame, dialog);
    // show() blocks on this modal dialog until dispose(), so accepted and the field text are final
    // afterwards.
    dialog.show();

    // should name entry contents be ignored
    if (accepted && (editValue == null || editValue.equalsIgnoreCase("true") == false))
    {
      // In insert mode a blank name, e.g. "   ", turns a confirmation into a cancel. In edit mode
      // a blank name stays accepted, which is how a removal is reported.
      if (nameField.getText().trim().length() == 0)
      {
        accepted = false;
      } 
    }


    // store the contents of the entry field into the global attribute
    if ( accepted )
    {
      // The name is stored trimmed, so "  top " becomes "top". After a removal it is stored as "".
      setAttribute( "name", nameField.getText().trim() );    
    }
    
    // return whether all was okay
    return( accepted );
  }


  /*****************************************************************************
   * A ok/cancel dialog for the name entry.
   *****************************************************************************
   */
  static class BookmarkEntryDialog extends Dialog implements ActionListener,
      KeyListener
  {
    final BookmarkDialog owner;
    BookmarkEntryDialog(final BookmarkDialog owner, Frame parent, String title)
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

      // The dialog itself listens for keys as well as each control, so Enter and Escape work
      // wherever the focus is.
      this.addKeyListener(this);
          // create the buttons
      owner.cancelButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_CANCEL") + "   ");
      owner.okButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK") + "   ");
      // The remove button is always created but is added to the panel only in edit mode.
      owner.removeButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BM_RMV") + "   ");

      // create the name label
      owner.nameLabel = new Label(((JwLangBase)owner.getAttribute( "langbase" )).getString("BM_NM"));
      
      // register as listener and add to panel
      owner.cancelButton.addActionListener(this);
      owner.cancelButton.addKeyListener(this);
      owner.okButton.addActionListener(this);
      owner.okButton.addKeyListener(this);
      owner.removeButton.addActionListener(this);
      owner.removeButton.addKeyListener(this);
      owner.nameField.addKeyListener(this);

      // layout the dialog
      GridBagLayout grid = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(grid);

      // prompt field
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.weightx = 0;
      constraints.gridwidth = 1;
      constraints.insets = new Insets(owner.verticalGap, owner.horizontalGap, 0, 0);
      grid.setConstraints(owner.nameLabel, constraints);
      this.add(owner.nameLabel);
      // name text field
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      grid.setConstraints(owner.nameField, constraints);
      this.add(owner.nameField);

      // button field
      Panel buttonPanel = new Panel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      if (owner.editValue != null && owner.editValue.equalsIgnoreCase("true") == true)
        buttonPanel.add(owner.removeButton);
      buttonPanel.add(owner.okButton);
      buttonPanel.add(owner.cancelButton);
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.weighty = 1;
      constraints.insets = new Insets(owner.verticalGap, 0, 1, 0);
      grid.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);

      // show the dialog
      this.pack();
      // disallow resizing
      this.setResizable(false);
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
        // Enter on any component other than cancel confirms, including Enter in the name field.
        if (e.getComponent().equals(owner.cancelButton) == false)
        {
          owner.accepted = true;
          if (e.getComponent().equals(owner.removeButton) == true)
          {
            // Enter on the remove button clears the name, so the caller receives an empty name
            // with a true result.
            owner.nameField.setText("");
          }
        }
        dispose();
      }
    }
   
    /** Not used. */
    public void keyReleased(KeyEvent e)
    {
    }


    /** Reacts on the ok, remove and cancel buttons */
    public void actionPerformed(ActionEvent e)
    {
       // Need to trim the values at first
      String actLabel = new String(e.getActionCommand()).trim();
      String okLabel = new String(((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK"));
      String rmvLabel = new String(((JwLangBase)owner.getAttribute( "langbase" )).getString("BM_RMV"));
             
      // Button labels are padded with three spaces on each side, so the trimmed command "   OK   "
      // becomes "OK" before it is compared.
      if (actLabel.equalsIgnoreCase(okLabel.trim()) == true)
      {
        owner.accepted = true;
      }
      else if (actLabel.equalsIgnoreCase(rmvLabel) == true)
      {
        owner.accepted = true;
        // Removal is reported as an accepted dialog with an empty name.
        owner.nameField.setText("");
      }
      // Any other command, such as cancel, closes the dialog without changing accepted.
      dispose();
    }
  }
}
