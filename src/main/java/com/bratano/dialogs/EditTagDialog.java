package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.JwLangBase;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*****************************************************************************
 * A dialog used to edit the code of an unknown tag.
 *****************************************************************************
 */
public class EditTagDialog extends CustomDialogWrapper
{
  /**
   * Shows the code entry dialog and stores the edited code in the
   * code attribute.
   *****************************************************************************
   *
   * @return Whether the dialog was confirmed
   */
   public boolean doDialog ( )
   {
     // A new dialog is built on every call, so the preset code always comes from the current
     // attribute.
     TagTextDialog dialog;
     Frame frame = (Frame)this.getAttribute( "frame" );

     // create the dialog
     dialog = new TagTextDialog(this, frame, ((JwLangBase)this.getAttribute( "langbase" )).getString( "EDIT_TAG" ), true );
     // show the dialog modal

     // center the dialog on the frame
     dialog.setVisible(false);
     centerOnComponent(frame, dialog);
     // setVisible(true) on this modal dialog blocks until dispose(), so the text area and the flag
     // are final when the next line runs.
     dialog.setVisible(true);

     // The text is stored whether or not the dialog was accepted. Callers must check the return
     // value before using code.
     this.setAttribute("code", dialog.textArea.getText());
     return dialog.accepted;
   }


  /*****************************************************************************
   * Dialog for editing the tag code.
   *****************************************************************************
   */
  protected static class TagTextDialog extends Dialog implements ActionListener
  {
    /** Text area containing the code to be edited */
    protected TextArea textArea;

    /** Whether the dialog was closed with the ok button */
    protected boolean accepted;

    final EditTagDialog owner;

    public TagTextDialog(final EditTagDialog owner, Frame parent, String title, boolean modal )
    {
      super( parent, title, modal );

      this.owner = owner;

      // Data members initialization
      textArea = null;
      accepted = false;

      setLayout( new BorderLayout() );
      // Closing the window leaves accepted false, so it counts as a cancel.
      addWindowListener( new WindowAdapter() {
	      public void windowClosing( WindowEvent e )
	      {
          TagTextDialog.this.dispose();
        }
      } );

      // Prompt
      add( "North", new Label( ((JwLangBase)owner.getAttribute( "langbase" )).getString("WARNING_EDIT_UNKOWN_TAG") ) );
      // Code text area
      add( "Center", textArea = new TextArea() );
      textArea.setRows( 5 );
      // Dialog Buttons
      Container southPanel = new Panel( new FlowLayout( FlowLayout.CENTER ) );
      Button okButton = new Button( ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK") );
      okButton.addActionListener( this );
      southPanel.add( okButton );

      Button cancelButton = new Button( ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_CANCEL") );
      cancelButton.addActionListener( this );
      southPanel.add( cancelButton );

      add( "South", southPanel );
      pack();


      // preset and select the current code
      String code = (String)owner.getAttribute("code");
      // Without a code attribute the text area starts empty and nothing is selected.
      if (code != null)
      {
       textArea.setText(code);
       // All of the preset code is selected, e.g. 0 to 12 for 12 characters, so typing replaces
       // it.
       textArea.setSelectionStart(0);
       textArea.setSelectionEnd(code.length());
      }
    }

    /**
     * Closes the dialog, accepting it if the ok button was pressed.
     *
     * @param e The button event
     */
    public void actionPerformed( ActionEvent e )
    {
      // The action command is the button label, compared with the localized OK caption, ignoring
      // case. Any other button cancels.
      if ( e.getActionCommand().equalsIgnoreCase( ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_OK") ) )
      {
        accepted = true;
        dispose();
      }
      else
      {
        dispose();
      }
    }
  }

}
