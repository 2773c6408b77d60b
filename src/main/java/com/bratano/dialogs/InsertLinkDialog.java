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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/***************************************************************************
 * A dialog used to enter a URL, either to open it or to insert it at the
 * current position, depending on the attributes supplied.
 ***************************************************************************/
public class InsertLinkDialog extends CustomDialogWrapper
{
  /*************************************************************************
   * Shows the URL entry dialog.<br><br>
   *
   * The doDialog method reads the <i>frame</i>, <i>langbase</i>,
   * <i>insert</i> and <i>url</i> values. After the dialog returns the
   * entered text is stored in the <i>url</i> value.
   *
   * @return Whether the dialog was confirmed.
   ***********************************************************************
   */
   public boolean doDialog ( )
   {
     LinkDialog dialog = null;
     Frame frame = (Frame)this.getAttribute( "frame" );        

     // A new dialog is built on every call, so the caption and the preset URL always reflect the
     // current attributes.
     dialog = new LinkDialog( this, frame, this.getDialogCaption(), true );
     // center the dialog on the frame
     dialog.setVisible(false);
     // Centering happens while hidden. setVisible(true) on this modal dialog blocks until
     // dispose(), so the reads below see the final state.
     centerOnComponent(frame, dialog);
     dialog.setVisible(true);

     // The field text is stored whether or not the dialog was accepted. Callers must check the
     // return value before using url.
     this.setAttribute("url", dialog.urlField.getText());

     // return whether all was okay
     return dialog.accepted;
   }

  /*************************************************************************
   * Get the specific caption of the dialog depending on the calling
   * mode.
   *
   * @return The title of the dialog window.
   *************************************************************************
   */
  protected String getDialogCaption()
  {
    String message = null;
    Object insert = null;
    JwLangBase langbase = null;

    // init the access to the language texts
    langbase = (JwLangBase)this.getAttribute( "langbase" );

    // get caption for the link dialog
    insert = this.getAttribute("insert");
    // Any non-null insert value selects the insert caption, even Boolean.FALSE. Only an absent
    // attribute gives the open caption.
    if ( insert == null )
    {
      message = langbase.getString( "OPEN" );
    }
    else
    {
      message = langbase.getString( "INSERT_HTML_AT_CURRENT_POSITION" );
    }

    return( message );    
  }


  /***********************************************************************
   * Dialog for entering the URL. Allows insertion and opening.
   */
  protected static class LinkDialog extends Dialog implements ActionListener,
      KeyListener
  {
    private Button okButton;
    private Button cancelButton;

    protected TextField urlField;

    protected boolean accepted;
    final InsertLinkDialog owner;

    public LinkDialog( final InsertLinkDialog owner, Frame parent, String title, boolean modal )
    {
      super( parent, title, modal );

      this.owner = owner;

      // Data members initialization
      okButton = null;
      cancelButton = null;

      urlField = null;

      accepted = false;

      setLayout( new BorderLayout() );
      addWindowListener( new WindowAdapter() {
	      public void windowClosing( WindowEvent e )
	      {
          // Closing the window leaves accepted false, so it counts as a cancel.
          LinkDialog.this.dispose();
        }
      } );

      // Prompt
      add( "North", new Label
          ( ((JwLangBase)owner.getAttribute("langbase")).
              getString("TYPE_THE_URL_TARGET") ) );
              
      //east
      add( "East", new Label( "   " ) );
          
      //west
      add( "West", new Label( ((JwLangBase)owner.getAttribute("langbase")).
          getString("URL") ));

      //middle
      add( "Center", urlField = new TextField( 50 ) );

      // Dialog Buttons
      Container southPanel = new Panel( new FlowLayout( FlowLayout.CENTER ) );
      okButton = new Button( ((JwLangBase)owner.getAttribute("langbase")).
          getString("BTN_OK") );
      okButton.addActionListener( this );
      southPanel.add( okButton );

      cancelButton = new Button( ((JwLangBase)owner.getAttribute("langbase")).
          getString("BTN_CANCEL") );
      cancelButton.addActionListener( this );
      southPanel.add( cancelButton );

      add( "South", southPanel );
      pack();

      // set initial text if necessary
      String s = (String)owner.getAttribute("url");
      // Without a url attribute the field starts empty.
      if ( s != null )
      {
        urlField.setText( s );
        // The caret goes after the preset text, e.g. position 3 for "abc", so typing appends.
        urlField.setCaretPosition( s.length() );
      }

      //Key Listener
      urlField.addKeyListener(this);
      okButton.addKeyListener(this);
      cancelButton.addKeyListener(this);
    }

    /** Not used. */
    public void keyTyped(KeyEvent e)
    {
    }

    /** Closes the dialog on <enter> or <escape> */
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // Enter on the cancel button rejects. Enter anywhere else, including the URL field,
        // accepts.
        if (e.getSource().equals(cancelButton))
          accepted = false;
        else
          accepted = true;
        dispose();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        // Escape only closes, so accepted keeps its current value, which is false for a fresh
        // dialog.
        dispose();
      }
    }

    /** Not used. */
    public void keyReleased(KeyEvent e)
    {
    }

    /** Closes the dialog, accepting it if the ok button was pressed */
    public void actionPerformed( ActionEvent e )
    {
      // The action command defaults to the button label, so OK is recognised by its localized
      // caption, ignoring case. Any other button cancels.
      if ( e.getActionCommand().equalsIgnoreCase( ((JwLangBase)owner.getAttribute("langbase")).
          getString("BTN_OK")) )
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
