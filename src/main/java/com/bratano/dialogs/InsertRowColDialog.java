package com.bratano.dialogs;

import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Font;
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

/*****************************************************************************
 * A dialog for inserting a table row or column.
 * The position of the new row or column is chosen with two radio buttons.<br>
 * <br>
 * The dialog class reads these attributes:<br>
 * <UL>
 * <LI><CODE>frame</CODE> The parent frame instance to center the dialog on 
 * <LI><CODE>dialogmode</CODE> Selects row or column insertion
 * <LI><CODE>langbase</CODE> The language texts accessor
 * </UL>
 * <br>
 * The return value of the doDialog method is <I>true</I> if the insertion 
 * was confirmed; the choice is then stored in <I>insertrowcol</I>.
 *******************************************************************************
 */
public class InsertRowColDialog extends CustomDialogWrapper {

  /** Dialog mode for inserting a row */
  final static public int ROW_MODE = 1;

  /** Dialog mode for inserting a column */
  final static public int COLUMN_MODE = 2;

  /** Result stored when no position was chosen */
  final static public int ROW_RESULT = 1;

  /** Result stored when the first position option was chosen */
  final static public int COLUMN_RESULT = 2;

  /** Result stored when the second position option was chosen */
  final static public int BOTH_RESULT = 3;

  /** The padding between dialog border and edit areas */
  final int padding = 5;

  /** The gap between dialog borders and text elements */
  final int horizontalGap = 3;
  /** The gap between dialog borders and text elements */
  final int verticalGap = 3;

  /**
   * The row/column dialog
   */
  protected RowColDialog dialog = null;

  /** The insertion manner */
  protected int dialogMode;

  /** Default mode value */
  protected int mode = ROW_MODE;

  /**
   * The radio group for the position selection
   * part of the dialog
   */
  CheckboxGroup group =    new CheckboxGroup();

  /**
   * The first position radio button
   * part of the dialog
   */
  Checkbox rowRadio = new Checkbox ("", group, true);

  /**
  * The second position radio button
  * part of the dialog
  */
  Checkbox colRadio =  new Checkbox ("", group, false);

  /**
   * The cancel button
   * part of the dialog
   */
  Button cancelButton = null;

  /**
   * The ok button
   * part of the dialog
   */
  Button okButton = new Button( );

  /****************************************************************************
   * The flag indicating whether the insertion was confirmed
   ****************************************************************************
   */
  boolean accepted = false;

  /****************************************************************************
   * The flag indicating whether a position was chosen
   ****************************************************************************
   */
  boolean columnChosen = false;

  /****************************************************************************
   * Shows the dialog window centered on the frame. If the dialog is
   * cancelled false is returned. Otherwise the insertrowcol attribute
   * indicates the chosen position.
   ****************************************************************************
   */
  public boolean doDialog ( )
  {
    // init the data members and arguments
    Frame frame = (Frame)this.getAttribute( "frame" );

    // get the calling mode
    dialogMode = ((Integer)getAttribute("dialogmode")).intValue();

    // create the dialog
    if (dialog == null)
    {
      // The dialog is built only on the first call. The title, prompt and radio labels come from
      // the dialogMode at that time, while the action handler reads dialogMode on each event.
      dialog = new RowColDialog(this, frame, "");
    }
    
     // show the dialog modal
    dialog.setVisible(false);
    centerOnComponent(frame, dialog);
    // show() blocks on this modal dialog until dispose(), so accepted and columnChosen are final
    // when it returns.
    dialog.show();

    // if dialog did everything well
    if ( !accepted )
    {
      // user aborted dialog
      return( false );
    }

    // store the chosen position
    if (columnChosen)
    {
      // The first radio maps to COLUMN_RESULT (2) and the second to BOTH_RESULT (3). Which side
      // each means depends on the mode labels set in the constructor.
      if (rowRadio.getState())
      {
        setAttribute( "insertrowcol", new Integer(COLUMN_RESULT));
      }
      else
      {
        setAttribute( "insertrowcol", new Integer(BOTH_RESULT)); 
      }
    }
    else
    {
      // Stored as ROW_RESULT (1) when the position flag was not set.
      setAttribute( "insertrowcol", new Integer(ROW_RESULT));
    }

    // Both flags are instance fields set by the handlers and are not reset here between calls.
    return( true );
  }

  /*****************************************************************************
   * A ok/cancel dialog for the position selection.
   *****************************************************************************
   */
  static class RowColDialog extends Dialog implements ActionListener,
      KeyListener
  {
    final InsertRowColDialog owner;
    RowColDialog(final InsertRowColDialog owner, Frame parent, String title)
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
      owner.cancelButton = new Button("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_CANCEL") + "   " );
      
      // register as listener and add to panel
      owner.cancelButton.addActionListener( this );
      // The OK button is created with the owner, but its label is only set below according to the
      // mode.
      owner.okButton.addActionListener( this );
      owner.okButton.addKeyListener(this);
      owner.cancelButton.addKeyListener(this);
      owner.okButton.addKeyListener(this);
      owner.rowRadio.addKeyListener(this);
      owner.colRadio.addKeyListener(this);

      // layout the dialog
      GridBagLayout grid = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(grid);

      // prompt label
      Label topLabel = new Label();
      Label promptLabel = new Label();

      // add the caption as new label below
      promptLabel.setFont(new Font("Dialog", Font.BOLD, 12));

      // Any mode other than COLUMN_MODE gets the row captions and labels.
      if (owner.dialogMode == COLUMN_MODE)
      {
        this.setTitle(((JwLangBase)owner.getAttribute( "langbase" )).getString("IC"));

        promptLabel.setText(((JwLangBase)owner.getAttribute( "langbase" )).getString("IC"));
        owner.rowRadio.setLabel(((JwLangBase)owner.getAttribute( "langbase" )).getString("LS"));
        owner.colRadio.setLabel(((JwLangBase)owner.getAttribute( "langbase" )).getString("RS"));
        // The OK label is padded with three spaces on each side. actionPerformed trims the command
        // before comparing it with the caption.
        owner.okButton.setLabel("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("IC") + "   " );
      }
      else
      {
        this.setTitle(((JwLangBase)owner.getAttribute( "langbase" )).getString("IR"));

        promptLabel.setText(((JwLangBase)owner.getAttribute( "langbase" )).getString("IR"));
        owner.rowRadio.setLabel(((JwLangBase)owner.getAttribute( "langbase" )).getString("AS"));
        owner.colRadio.setLabel(((JwLangBase)owner.getAttribute( "langbase" )).getString("BS"));
        owner.okButton.setLabel("   " + ((JwLangBase)owner.getAttribute( "langbase" )).getString("IR") + "   " );
      }

      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.weightx = 0;
      // REMAINDER puts the prompt, each radio button and the button panel on their own rows.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.insets = new Insets(owner.verticalGap, owner.horizontalGap, 0, 0);
      grid.setConstraints(promptLabel, constraints);
      this.add(promptLabel);

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      // The small bottom inset keeps the two radio buttons close together. The larger one below
      // separates them from the buttons.
      constraints.insets = new Insets(0, owner.horizontalGap, 1, 0);
      grid.setConstraints(owner.rowRadio, constraints);
      this.add(owner.rowRadio);
      constraints.insets = new Insets(0, owner.horizontalGap, owner.verticalGap, 0);
      grid.setConstraints(owner.colRadio, constraints); 
      this.add(owner.colRadio);
      
      // button panel 
      Panel buttonPanel = new Panel();
      buttonPanel.add(owner.okButton);
      buttonPanel.add(owner.cancelButton);
      // Extra vertical space goes to the button row, so the labels and radio buttons stay at the
      // top.
      constraints.weighty = 1;
      constraints.insets = new Insets(owner.verticalGap, 0, 1, 0);
      grid.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);

      // pack up the dialog
      this.pack();
      // This is called after pack(), so the dialog keeps its packed size.
      this.setResizable(false);
    }


    /** Not used. */
    public void keyTyped(KeyEvent e)
    {
    }

    /** Closes the dialog on <enter> or <escape> */
    public void keyPressed(KeyEvent e)
    {
      // close the dialog
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
      {
        dispose();
      }

      // if enter key hit, then this could mean ok button
      else if (e.getKeyCode() == KeyEvent.VK_ENTER) 
      {
        // Enter on any component other than cancel confirms and marks a position as chosen.
        if (e.getComponent().equals(owner.cancelButton) == false)
        {
          owner.accepted = true;
          owner.columnChosen = true;
        }
        dispose();
      }
    }

    /** Not used. */
    public void keyReleased(KeyEvent e)
    {
    }


    /***************************************************************************
     * Reacts on the ok button and cancel button.
     ***************************************************************************
     */
    public void actionPerformed(ActionEvent e)
    {
      // compare the button label with the cancel and insert captions
      String clickLabel = new String(e.getActionCommand()).trim();
      // The cancel caption is compared trimmed, because the button label carries three spaces on
      // each side.
      String markedRegions = new String(((JwLangBase)owner.getAttribute( "langbase" )).getString("BTN_CANCEL"));
      String captionLabel = new String();
                   
      // In ROW_MODE the OK button shows the IR caption. Otherwise this compares against IC.
      if (owner.dialogMode == ROW_MODE)
        captionLabel = ((JwLangBase)owner.getAttribute( "langbase" )).getString("IR");
      else
        captionLabel = ((JwLangBase)owner.getAttribute( "langbase" )).getString("IC");
     
      String cancelString = markedRegions.trim();
      captionLabel = captionLabel.trim();
      
      // Commands matching neither caption are ignored, and the dialog stays open.
      if (clickLabel.equalsIgnoreCase(cancelString) == true)
      {
        // close without inserting
        dispose();
      }
      else if (clickLabel.equalsIgnoreCase(captionLabel) == true)
      {
        // A click on the insert button sets the same flags as Enter.
        owner.columnChosen = true;
        owner.accepted = true;
        dispose();
      }
    }
  }
}
