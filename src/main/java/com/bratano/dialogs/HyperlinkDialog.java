/*
 * Asks the user for a link address and a target window, both to insert a new link and to edit an
 * existing one. doDialog reads the frame, applet and theme attributes, then builds the modal
 * HyperlinkEditor. The editor takes its captions, initial href and target, and the edit flag from
 * the same attribute store. Showing the editor blocks until one of its handlers disposes it.
 * doDialog then copies both text fields back into the href and target attributes and returns the
 * editor's accepted flag. The target can be typed or picked from a popup menu under the image
 * button.
 */
package com.bratano.dialogs;

import com.bratano.config.Theme;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.ui.ImageButton;
import com.jw.util.JwLangBase;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Its attributes carry the input (frame, applet, windowsetting, langbase, edit, href, target), and
 * after doDialog they also carry the output (href, target).
 */
public class HyperlinkDialog extends CustomDialogWrapper
{

  
  /**
   * The HyperlinkDialog constructor.
   */
  public HyperlinkDialog ()
  {
    super ();
  }


  /**
   * The internal Hyperlink editor.
   */
  protected static class HyperlinkEditor extends Dialog implements ActionListener,
                                                                   KeyListener
  {
    //Components
    protected Button removeButton;
    protected Button okButton; 
    protected Button cancelButton;
    protected TextField hrefField;
    protected TextField targetField;
    protected ImageButton linkImageButton;
    
    //State parameters
    protected boolean accepted;
    /**
     * Built by buildTargetMenu and added to this dialog, because AWT can only show a popup menu
     * over a component in its parent hierarchy, here the image button.
     */
    protected PopupMenu targetMenu;
   
    /**
     * We need this variable to know if the text actually changes
     */
    private String originalHref;
    /**
     * Owning wrapper; every caption, the initial field values, the edit flag, the applet and the
     * theme are read through it.
     */
    final HyperlinkDialog dialog;


    /**
     * Construct a Hyperlink editor with it's components.
     * @param frame the parent frame
     * @param title the dialog title
     * @param modal dialog modal or not
     */
    public HyperlinkEditor (HyperlinkDialog dlg, Frame frame, String title, boolean modal)
    {
      super (frame, title, modal);
      dialog = dlg;
      removeButton = null;
      okButton = null;
      cancelButton = null;
      hrefField = null;
      targetField = null;
      linkImageButton = null;

      accepted = false;
      targetMenu = null;
      originalHref = null;

      String strtmp = null;

      // Grid plan: row 0 holds the prompt across two columns. Rows 1 and 2 hold the HREF and
      // TARGET labels and fields, with the image button in column 2 of row 2. The button panel
      // sits in row 4, spanning two columns.
      GridBagLayout gbl = new GridBagLayout ();
      GridBagConstraints gbc = new GridBagConstraints ();
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.insets = new Insets (0, 0, 0, 0);
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;

      this.setLayout (gbl);

      this.addWindowListener (new WindowAdapter ()
      {
        public void windowClosing (WindowEvent e)
        {
          // Closing from the window frame leaves accepted false, so doDialog treats it as a
          // cancel.
          HyperlinkEditor.this.dispose ();
        }
      });

      //Type the URL target
      Label tmpLabel = new Label (((JwLangBase)dialog.getAttribute("langbase")).getString ("TYPE_THE_URL_TARGET"));
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 2;
      gbl.setConstraints (tmpLabel, gbc);
      this.add (tmpLabel);
      
      //HREF
      gbc.gridwidth = 1;
      tmpLabel = new Label (((JwLangBase)dialog.getAttribute("langbase")).getString ("HREF"));
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbl.setConstraints (tmpLabel, gbc);
      this.add (tmpLabel);

      hrefField = new TextField (40);
      gbc.gridx = 1;
      gbc.gridy = 1;
      // Fields are anchored east and labels west, so the anchor is switched back before each
      // label.
      gbc.anchor = GridBagConstraints.EAST;
      gbl.setConstraints (hrefField, gbc);
      this.add (hrefField);

      //TARGET
      tmpLabel = new Label (((JwLangBase)dialog.getAttribute("langbase")).getString ("TARGET"));
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints (tmpLabel, gbc);
      this.add (tmpLabel);

      targetField = new TextField (40);
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.EAST;
      gbl.setConstraints (targetField, gbc);
      this.add (targetField);

      //ImageButton
      String iconPath = "icons/target_link.gif";
      // Loads the icon relative to the applet's code base, so doDialog must assign applet before
      // this constructor runs.
      Image linkImage = dialog.applet.getImage (dialog.applet.getCodeBase (), iconPath);

      MediaTracker tracker = new MediaTracker (this);
      tracker.addImage (linkImage, 1);

      // Blocks until the icon finishes loading so the button has its image before the dialog is
      // packed; an interrupt only ends the wait early.
      try { tracker.waitForAll(); } catch (InterruptedException exc) {}
 
      linkImageButton = new ImageButton (dialog.windowSettings, linkImage, "link", false);
      linkImageButton.addMouseListener (new PopupMouseAdapter (this));
      linkImageButton.setSize (22, 22);
      gbc.gridx = 2;
      gbc.gridy = 2;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints (linkImageButton, gbc);
      this.add (linkImageButton);

      //Buttons
      Container panel  = new Panel (new FlowLayout (FlowLayout.CENTER));

      // A Remove link button is offered only in edit mode (any non-null edit attribute), placed
      // before OK and Cancel; otherwise removeButton stays null.
      if (dialog.getAttribute("edit") != null)
      {
        removeButton = new Button (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_REMOVELINK"));
        removeButton.addActionListener (this);
        panel.add (removeButton);
      }

      okButton = new Button (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_OK"));
      okButton.addActionListener (this);
      panel.add (okButton);

      cancelButton = new Button (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_CANCEL"));
      cancelButton.addActionListener (this);
      panel.add (cancelButton);

      gbc.gridx = 0;
      gbc.gridy = 4;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.gridwidth = 2;
      gbl.setConstraints (panel, gbc);
      this.add (panel);

      this.pack ();

      // Initial values come from the target and href attributes; a missing attribute leaves its
      // field empty.
      strtmp = (String)dialog.getAttribute("target");
      if ( strtmp != null)
      {
        targetField.setText (strtmp);
      }

      strtmp = (String)dialog.getAttribute("href");
      if (strtmp != null)
      {
        // originalHref keeps the starting text, or an empty string when there was none, so the
        // insert-mode check can reject an unchanged address; the caret is placed after the last
        // character.
        originalHref = new String (strtmp);
        hrefField.setText (strtmp);
        hrefField.setCaretPosition (strtmp.length ());
      }
      else
      {
        originalHref = new String ("");
      }

      // Every control gets this key listener so Enter and Escape work wherever focus is;
      // removeButton is skipped when absent.
      if (removeButton != null)
      {
        removeButton.addKeyListener (this);
      }
      okButton.addKeyListener (this);
      cancelButton.addKeyListener (this);

      hrefField.addKeyListener (this);
      targetField.addKeyListener (this);

      buildTargetMenu ();
      this.add (targetMenu);
    }


    /**
     * Builds the popup menu shown by the target link button.
     */
    protected void buildTargetMenu ()
    {
      // Each item shows a localized caption but writes the literal frame name (_self, _top, _blank
      // or _parent) into the target field, replacing any typed text.
      targetMenu = new PopupMenu ("Target link");

      String itemLabel = ((JwLangBase)dialog.getAttribute("langbase")).getString ("_SELF");
      MenuItem menuItem = new MenuItem (itemLabel);
      menuItem.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          HyperlinkEditor.this.targetField.setText ("_self");
        }
      });
      targetMenu.add (menuItem);
 
      itemLabel = ((JwLangBase)dialog.getAttribute("langbase")).getString ("_TOP");
      menuItem = new MenuItem (itemLabel);
      menuItem.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          HyperlinkEditor.this.targetField.setText ("_top");
        }
      });
      targetMenu.add (menuItem);

      itemLabel = ((JwLangBase)dialog.getAttribute("langbase")).getString ("_BLANK");
      menuItem = new MenuItem (itemLabel);
      menuItem.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          HyperlinkEditor.this.targetField.setText ("_blank");
        }
      });
      targetMenu.add (menuItem);

      itemLabel = ((JwLangBase)dialog.getAttribute("langbase")).getString ("_PARENT");
      menuItem = new MenuItem (itemLabel);
      menuItem.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          HyperlinkEditor.this.targetField.setText ("_parent");
        }
      });
      targetMenu.add (menuItem);
    }


    /**
     * Key pressed.
     * @param e the KeyEvent
     */
    public void keyPressed (KeyEvent e)
    {
      int iCode = e.getKeyCode ();
      
      // Enter decides by the focused component: Cancel rejects, Remove link clears both fields and
      // accepts, and any other control acts like OK. Enter and Escape both dispose, which releases
      // the blocked doDialog.
      if (iCode == KeyEvent.VK_ENTER)
      {
        // equals returns false when removeButton is null, so in insert mode the remove branch is
        // never taken.
        if (e.getSource ().equals (cancelButton))
        {
          accepted = false;
        }
        else if (e.getSource ().equals (removeButton))
        {
          hrefField.setText ("");
          targetField.setText ("");
          accepted = true;
        }
        else
        {
          hrefField.setText (hrefField.getText ().trim());
          if (dialog.getAttribute("edit") != null)
          {
            accepted = true;
          }
          else
          {
            // Insert mode accepts only a non-empty address that differs, ignoring case, from the
            // starting one. From an empty original, "  abc  " trims to "abc" and is accepted,
            // while "ABC" over an original "abc" is not. Edit mode accepts any text, even empty.
            if ( (!originalHref.equalsIgnoreCase (hrefField.getText ())) && 
                 (!(hrefField.getText ().equals ("")))
               )
            {
              accepted = true;
            }
            else
            {
              accepted = false;
            }
          }
        }
        dispose ();
      }
      else if (iCode == KeyEvent.VK_ESCAPE)
      {
        accepted = false;
        dispose ();
      }
    }


    /**
     * Key typed.
     * @param e the KeyEvent
     */
    public void keyTyped (KeyEvent e)
    {
    }


    /**
     * Key released.
     * @param e the KeyEvent
     */
    public void keyReleased (KeyEvent e)
    {
    }

    
    /**
     * Called when user clicks on OK, Remove link or Cancel button.
     * @param e ActionEvent
     */
    public void actionPerformed (ActionEvent e)
    {
      String command = e.getActionCommand();

      // Buttons are told apart by their action command, which defaults to the label, compared
      // case-insensitively with the localized captions. Cancel matches neither test and only
      // disposes, so accepted stays false.
      if (command.equalsIgnoreCase(((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_OK")) )
      { // Ok           
        // Same rule as the Enter path in keyPressed; the trimmed text is written back, so doDialog
        // returns it without surrounding spaces.
        hrefField.setText (hrefField.getText ().trim());
        if (dialog.getAttribute("edit") != null)
        {
          accepted = true;
        }
        else
        {
          if ((!originalHref.equalsIgnoreCase (hrefField.getText ()))
               && (!(hrefField.getText ().equals ("")))
             )
          {
            accepted = true;
          }
          else
          {
            accepted = false;
          }
        }
      } 
      else if (command.equalsIgnoreCase (((JwLangBase)dialog.getAttribute("langbase")).getString ("BTN_REMOVELINK")))
      {
        // doDialog then returns true with both href and target attributes set to empty strings.
        hrefField.setText ("");
        targetField.setText ("");
        accepted = true;
      }
      dispose ();
    }

    
    /**
     * Shows the target menu on mouse press, or on mouse click on Linux.
     */
    static class PopupMouseAdapter extends MouseAdapter
    {
      String osName;

      final HyperlinkEditor editor;

      public PopupMouseAdapter (HyperlinkEditor dlg)
      {
        editor = dlg;
        osName = "";

        try
        {
          // If reading os.name is denied, osName stays empty and the non-Linux behaviour applies.
          osName = System.getProperty ("os.name");
        }
        catch (java.lang.SecurityException exc) {}
      }


      public void mousePressed (MouseEvent e)
      {
        // Off Linux the menu opens on press, at the button's left edge and just below it (y equals
        // the button height).
        if (!osName.startsWith("Linux"))
        {
          editor.targetMenu.show (e.getComponent(), 0, e.getComponent().getSize ().height);
        }
        // The press is then passed on to the button's mouseReleased handler.
        editor.linkImageButton.mouseReleased (e);
      }


      public void mouseClicked (MouseEvent e)
      {
        // On click, the button's mouseExited handler is called with a null event. On Linux the
        // menu opens here instead of on press.
        editor.linkImageButton.mouseExited (null);
        if (osName.startsWith ("Linux"))
        {
          editor.targetMenu.show (e.getComponent(), 0, e.getComponent().getSize ().height);
        }
      }
    } //Mouse adapter class
  }


  /**
   * Show the HyperlinkDialog
   */
  public boolean doDialog ()
  {
    boolean accepted;

    // applet and windowSettings must be assigned before the editor is built, because its
    // constructor loads the icon through applet and builds the image button with the theme.
    Frame frame = (Frame) getAttribute("frame");
    applet = (Applet) getAttribute("applet");
    windowSettings = (Theme) getAttribute("windowsetting");

    HyperlinkEditor linkEditor = new HyperlinkEditor (this, frame, getDialogTitle (), true);
    // Positioned while hidden. Because the editor is modal, setVisible(true) does not return until
    // a handler or the window close disposes it.
    linkEditor.setVisible (false);
    centerOnComponent (frame, linkEditor);
    linkEditor.setVisible (true);

    // Both fields are copied back whatever the outcome, so after a cancel the attributes hold
    // whatever text was left in the fields.
    setAttribute ("href", linkEditor.hrefField.getText ());
    setAttribute ("target", linkEditor.targetField.getText ());

    accepted = linkEditor.accepted;

    return accepted;
  }


  /**
   * Returns the dialog window title.
   */
  protected String getDialogTitle ()
  {
    String title;

    // Any non-null edit attribute selects the edit caption; otherwise the insert caption is used.
    if (getAttribute("edit") != null)
    { //Edit link
      title = ((JwLangBase)getAttribute("langbase")).getString ("EDIT_HYPERLINK");
    }
    else
    { //Insert link
      title = ((JwLangBase)getAttribute("langbase")).getString ("INSERT_HYPERLINK");
    }

    return (title);
  }
  

  /**
   * Filled from attributes by doDialog and read by the editor's constructor.
   */
  protected Applet applet = null;
  protected Theme windowSettings = null;

} //HyperlinkDialog
