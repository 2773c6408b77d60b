/*
 * Asks whether to split into columns or rows, and into how many parts, then stores the answer.
 * doDialog creates the modal SplitOptionsDialog once, reuses it, and shows it. After it closes,
 * doDialog writes splitType ("Col" or "Row") and splitNr (the count as typed) if the user
 * confirmed. The options dialog stores its radios, label and buttons in the wrapper's fields,
 * which doDialog, validateInput and SplitRadioMouseAdapter all read. OK and Enter confirm only
 * after validateInput accepts the count; otherwise a message box is shown.
 */
package com.bratano.dialogs;

import com.bratano.config.AppletHost;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.ui.MessageDialog;
import com.bratano.ui.Spinner;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dialog;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

public class SplitDialog extends CustomDialogWrapper
{
  /**
   * Left inset and vertical gap in pixels for the grid rows; maxSplitNr is passed to the spinner
   * as its maximum.
   */
  final int insetLeft = 3;
  final int insetVertical = 3;
  final int maxSplitNr = 100;


  // Attributes
  protected SplitOptionsDialog splitOptionsDialog = null;
  protected MessageDialog messageDialog = null;
  CheckboxGroup splitGroup = new CheckboxGroup ();
  Checkbox colRadio = null;
  Checkbox rowRadio = null;
  Label splitNrLabel = null;
  /**
   * Created once with the wrapper, starting at "2", and handed to the spinner, so its text is what
   * validateInput parses and doDialog stores.
   */
  TextField splitNrField = new TextField ("2", 4);
  CustomDialogWrapper pendingDialog = null;
  Hashtable attributeTable;
  AppletHost application;

  Button okButton = null;
  Button cancelButton = null;

  /**
   * Set only after a successful validateInput, from OK or Enter.
   */
  boolean accepted = false;


  /**
   * Constructor
   */
  public SplitDialog ()
  {
  }


  /**
   * Shows the split dialog and stores the chosen split settings.
   */
  public boolean doDialog ()
  {
    // application must be present, because its getPages result is stored at the end of every call.
    application = (AppletHost) getAttribute("application");
    String title = ((JwLangBase)getAttribute("langbase")).getString ("SPLT");


    if (splitOptionsDialog == null)
    {
      splitOptionsDialog = new SplitOptionsDialog (this, (Frame) getAttribute("frame"), title);
    }

    splitOptionsDialog.setVisible (false);
    centerOnComponent ((Frame) getAttribute("frame"), splitOptionsDialog);
    splitOptionsDialog.show ();

    // Only a confirmed, validated dialog writes splitType and splitNr; splitNr stays a string such
    // as "3".
    if (accepted)
    {
      // Store the chosen split type and count
      if (colRadio.getState ())
        setAttribute ("splitType", "Col");
      else
        setAttribute ("splitType", "Row");

      setAttribute ("splitNr", splitNrField.getText ());
    }

    // Stored after every showing, whether accepted or not.
    setAttribute ("customcolor", application.getPages ());
    return accepted;
  }


  static class SplitOptionsDialog extends Dialog implements ActionListener , KeyListener{
    Spinner splitNrSpinner;

    final SplitDialog dialog;


        SplitOptionsDialog (SplitDialog splitDialog, Frame frame, String title){
          super (frame, title, true);

          dialog = splitDialog;

          splitNrSpinner = new Spinner (dialog.splitNrField);
          dialog.attributeTable = new Hashtable();

          addWindowListener (new WindowAdapter()
          {
            public void windowClosing (WindowEvent e)
            {
               SplitOptionsDialog.this.dispose ();
            }
          });

          // Column is the default choice, and the shared CheckboxGroup keeps exactly one radio
          // selected.
          dialog.colRadio = new Checkbox (((JwLangBase)dialog.getAttribute("langbase")).getString ("SPLT_COL"), 
                                          dialog.splitGroup, true);

          dialog.rowRadio = new Checkbox (((JwLangBase)dialog.getAttribute("langbase")).getString ("SPLT_ROW"), 
                                          dialog.splitGroup, false);

          // Passes 100 as the spinner maximum; validateInput itself checks only that the count is
          // a positive integer.
          splitNrSpinner.setMaxValue (dialog.maxSplitNr);
          dialog.okButton = new Button ("   "+((JwLangBase)dialog.getAttribute("langbase")).
                                          getString ("BTN_OK")+"   ");

          dialog.cancelButton = new Button ("   "+((JwLangBase)dialog.getAttribute("langbase")).
                                               getString ("BTN_CANCEL")+"   ");

          dialog.okButton.addActionListener (this);
          dialog.cancelButton.addActionListener (this);
          // These adapters switch the count label between its column and row captions when a radio
          // is clicked.
          dialog.colRadio.addMouseListener (new SplitRadioMouseAdapter (dialog, dialog.colRadio));
          dialog.rowRadio.addMouseListener (new SplitRadioMouseAdapter (dialog, dialog.rowRadio));

          dialog.okButton.addKeyListener (this);
          dialog.cancelButton.addKeyListener (this);
          // Key listeners on every control let Enter and Escape work wherever focus is.
          dialog.colRadio.addKeyListener (this);
          dialog.rowRadio.addKeyListener (this);
          dialog.splitNrField.addKeyListener (this);

          GridBagLayout      gbl = new GridBagLayout();
          GridBagConstraints gbc = new GridBagConstraints();

          setLayout (gbl);

          // Rows: the column radio, then the row radio, each full width; then the count label,
          // field and spinner on one row; then the button panel.
          gbc.anchor = GridBagConstraints.WEST;
          gbc.gridwidth = GridBagConstraints.REMAINDER;
          gbc.weightx = 1.0;
          gbc.insets = new Insets (dialog.insetVertical, dialog.insetLeft, dialog.insetVertical, 0);
          gbl.setConstraints (dialog.colRadio, gbc);
          add (dialog.colRadio);

          gbc.gridwidth = 1;
          gbc.weightx = 0.0;

          gbc.gridwidth = GridBagConstraints.REMAINDER;
          gbc.weightx = 1.0;
          gbc.insets = new Insets (dialog.insetVertical, dialog.insetLeft, dialog.insetVertical, 0);
          gbl.setConstraints (dialog.rowRadio, gbc);
          add (dialog.rowRadio);

          gbc.gridwidth = 1;
          gbc.weightx = 0.0;
          dialog.splitNrLabel = new Label (((JwLangBase)dialog.getAttribute("langbase")).
												getString ("SPLT_NR_COL"));
          gbc.insets = new Insets (1, dialog.insetLeft, 1, 0);
          gbc.anchor = gbc.WEST;
          gbc.weightx = 0.0;
          gbc.gridwidth = 1;
          gbl.setConstraints (dialog.splitNrLabel, gbc);
          add (dialog.splitNrLabel);

          gbc.weightx = 1.0;
          gbc.anchor = GridBagConstraints.WEST;
          gbl.setConstraints (dialog.splitNrField, gbc);
          add (dialog.splitNrField);
          gbc.gridwidth = GridBagConstraints.REMAINDER;
          gbl.setConstraints (splitNrSpinner, gbc);
          add (splitNrSpinner);

          Container panl  = new Panel ();
          panl.add (dialog.okButton);
          panl.add (dialog.cancelButton);
          gbc.weighty = 1.0;
          gbc.insets = new Insets(dialog.insetVertical, 0, 1, 0);
          gbl.setConstraints (panl, gbc);
          add(panl);

          pack ();
          setResizable (false);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // The command (the padded label) is trimmed and compared with the trimmed localized
      // captions, so "   OK   " matches "OK", case ignored.
      String command   = new String (e.getActionCommand ()).trim ();
      String okLabel   = new String (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_OK"));
      String canLabel  = new String (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_CANCEL"));
      String okString  = okLabel.trim ();
      String canString = canLabel.trim ();

      if (command.equalsIgnoreCase (okString))
      {                                                  // Ok
        // An invalid count leaves the dialog open after its message box. Cancel closes without
        // validating.
        if (validateInput ())
        {
          dialog.accepted = true;
          this.dispose ();
        }
      }
      else if (command.equalsIgnoreCase (canString))
      {
         this.dispose ();
      }
    }


    public void keyPressed(KeyEvent e)
    {
      int iCode = e.getKeyCode ();
      if (iCode == KeyEvent.VK_ESCAPE)
      {
        this.dispose ();
        return;
      }

      if (iCode == KeyEvent.VK_ENTER)
      {
        // Enter on Cancel closes; Enter on any other control confirms, but only if the count is
        // valid.
        if (e.getComponent ().equals (dialog.cancelButton))
          this.dispose ();
        else
          if (validateInput ())
          {
            dialog.accepted = true;
            this.dispose ();
          }
      }
    }

    public void keyTyped(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}

    private boolean validateInput ()
    {
      Integer splitNr;
      String errMsg;

      try
      {
        // Integer.valueOf rejects empty text, letters, surrounding spaces, decimals and values
        // beyond int range, such as " 2" or "2.5", and control passes to the catch.
        splitNr = Integer.valueOf (dialog.splitNrField.getText ());
      }
      catch (NumberFormatException nfe)
      {
        
        // The error text depends on the label: CCV when it shows the column caption, RCV
        // otherwise.
        if (dialog.splitNrLabel.getText () == ((JwLangBase)dialog.getAttribute("langbase")).
                                           getString ("SPLT_NR_COL"))
        {
          errMsg = ((JwLangBase)dialog.getAttribute("langbase")).getString ("CCV");
        }
        else
        {
          errMsg = ((JwLangBase)dialog.getAttribute("langbase")).getString ("RCV");
        }                                                               // else

        // The message box gets the application and the localized WTL caption along with the chosen
        // text.
        dialog.messageDialog = new MessageDialog((AppletHost)dialog.getAttribute("application"),
                                                 ((JwLangBase)dialog.getAttribute("langbase")).
                                                 getString ("WTL"), errMsg);
        dialog.messageDialog.show ();

        return (false);
      }                                                                 // catch


      // "0" or "-3" parse but fail here with the greater-than-zero message (CCGTZ or RCGTZ); "2"
      // passes.
      if (splitNr.intValue () <= 0)
      {
        if (dialog.splitNrLabel.getText () == ((JwLangBase)dialog.getAttribute("langbase")).
                                                              getString ("SPLT_NR_COL"))
        {
          errMsg = ((JwLangBase)dialog.getAttribute("langbase")).getString ("CCGTZ");
        }
        else
        {
          errMsg = ((JwLangBase)dialog.getAttribute("langbase")).getString ("RCGTZ");
        }                                                               // else

        dialog.messageDialog = new MessageDialog((AppletHost)dialog.getAttribute("application"),
                                                 ((JwLangBase)dialog.getAttribute("langbase")).
                                                 getString ("WTL"), errMsg);
        dialog.messageDialog.show ();

        return (false);
      }                                                                 // if

      return (true);
    }                                                                   // validateInput
  }                                                                     // SplitOptionsDialog

  /**
   * Keeps the count label in step with whichever radio the mouse selected.
   */
  protected static class SplitRadioMouseAdapter extends MouseAdapter
  {
    Checkbox checkbox;
    final SplitDialog dialog;

    public SplitRadioMouseAdapter (SplitDialog d,Checkbox cb)
    {
      dialog = d;
      checkbox = cb;
    }

    public void mouseReleased (MouseEvent e)
    {
      // Selecting a grouped checkbox deselects the other one through the CheckboxGroup. The label
      // change happens on mouse release only.
      checkbox.setState (true);

      // Matches the clicked checkbox's label against the localized column and row captions and
      // shows the matching count caption.
      if (checkbox.getLabel () == ((JwLangBase)dialog.getAttribute("langbase")).
                                  getString ("SPLT_COL"))
        dialog.splitNrLabel.setText (((JwLangBase)dialog.getAttribute("langbase")).
                                     getString ("SPLT_NR_COL"));

      if (checkbox.getLabel () == ((JwLangBase)dialog.getAttribute("langbase")).
                                  getString ("SPLT_ROW"))
        dialog.splitNrLabel.setText (((JwLangBase)dialog.getAttribute("langbase")).
                                     getString ("SPLT_NR_ROW"));
    }
  }                                                              // SplitRadioMouseAdapter
}                                                                   // SplitDialog
