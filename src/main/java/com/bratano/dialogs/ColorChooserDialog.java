/*
 * Shows a modal colour palette and reports the user's choice back through the wrapper's
 * attributes. doDialog reads its inputs from attributes, builds the palette on the first call,
 * loads the custom colours and the current colour, then blocks in show() until a listener disposes
 * the palette. The palette's listeners write selectedColor and colorChanged on the outer object
 * through the owner field, and doDialog then stores them back. Custom colours live in seven
 * swatches, with enabledCount and nextSlot making them a ring that wraps when full.
 */
package com.bratano.dialogs;

import com.bratano.config.AppletHost;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.ui.ColorButton;
import com.bratano.ui.PaddedPanel;
import com.bratano.ui.SeparatorLine;
import com.jw.util.ColorNames;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class ColorChooserDialog extends CustomDialogWrapper {

  /**
   * Built on the first doDialog call and reused afterwards, so its layout reflects the standard
   * colours and enable flags present at that first call.
   */
  protected ColorPaletteDialog paletteDialog = null;

  AppletHost application = null;

  Vector standardColors = null;
  /**
   * getCustomColors clears and refills this same Vector read from the customcolors attribute, so
   * the caller's Vector is changed in place.
   */
  Vector customColors = null;

  /**
   * Set by the palette's listeners on a selection; null stands for the automatic cell.
   */
  Color selectedColor = Color.black;

  /**
   * Both flags are unboxed where they are read, so the attributes must hold non-null Booleans.
   */
  Boolean automaticEnabled, customEnabled;

  /**
   * Created by the palette only when custom colours are enabled; the palette's keyPressed compares
   * event sources against it.
   */
  Button addButton;

  /**
   * Cleared each time the palette window is activated and set only by a selection, so it stays
   * false when the palette closes through Escape, losing focus or the close box.
   */
  boolean colorChanged = false;

  /**
   * Display this color chooser at the location given by the "location"
   * attribute. Return true if a color was selected; the new color is then
   * stored in the "color" attribute. Return false if the user did not
   * select a color.
   *
   * @return true if a color was selected
   */
  public boolean doDialog() {

    // Every input comes from attributes the caller sets beforehand; each cast fails if an
    // attribute holds another type.
    Frame parent = (Frame)getAttribute ("frame");

    application = (AppletHost)getAttribute ("application");

    langBase = (JwLangBase)getAttribute ("langbase");

    standardColors = (Vector)getAttribute ("standardcolors");
    customColors = (Vector)getAttribute ("customcolors");
    selectedColor = (Color)getAttribute ("color");
    automaticEnabled = (Boolean)getAttribute ("automaticcolorenabled");
    customEnabled = (Boolean)getAttribute ("customcolorsenabled");

    // The palette's constructor reads standardColors, automaticEnabled and customEnabled from this
    // object, which is why they are assigned above before it is built.
    if (paletteDialog == null) paletteDialog = new ColorPaletteDialog (this, parent, langBase.getString ("COLORS"));

    Point p = (Point)getAttribute ("location");
    // The location attribute must be set, because its coordinates are read without a check.
    paletteDialog.setLocation (p.x, p.y);

    // Update parameters of the dialog

    if (customEnabled) paletteDialog.setCustomColors (customColors);

    // A null colour is shown as black.
    paletteDialog.setDisplayColor (selectedColor);

    // The palette is modal, so this call blocks until a listener disposes it; the lines below then
    // read the outcome.
    paletteDialog.show ();

    // For example, clicking the Auto cell leaves selectedColor null with colorChanged true, so the
    // "color" attribute becomes null.
    if (colorChanged) setAttribute ("color", selectedColor);

    // Written back even when no colour was chosen, so colours added with the add button are kept
    // after Escape.
    if (customEnabled) setAttribute ("customcolors", paletteDialog.getCustomColors ());

    return colorChanged;
  }

  /**
   *  This is the window that displays the palette.  This window
   *  represents the default and custom colors.
   */

    static class ColorPaletteDialog extends Dialog implements KeyListener {

        final ColorChooserDialog	owner;
        /**
         * Only its class is used, as an instance test that tells whether a swatch value is a
         * Color.
         */
        Color			backgroundColor = new Color (0x00ffffff);
        TextField            	hexField = new TextField();
        String               	hexValue = new String ();

        ColorButton		            tempSwatch;
        ColorButton                 displaySwatch;
        ColorButton                 spareSwatch;

        /**
         * Number of leading custom slots that hold a colour, from 0 to 7; getCustomColors returns
         * exactly these.
         */
        int                   		enabledCount = 0;
        /**
         * Slot the next added custom colour goes into, cycling from 0 to 6, so once all seven are
         * full the slots are overwritten in turn.
         */
        int                       	nextSlot = 0;
        ColorButton[]               customSwatches = new ColorButton[7];

        /**
         * One constraints object is shared by every component. GridBagLayout.setConstraints stores
         * a copy, and setGridCell resets the fields before each use, so settings do not leak from
         * one component to the next.
         */
        GridBagConstraints		    layoutConstraints;

        /**
         *  Construct a color palette with the specified owner and title.
         */

        ColorPaletteDialog (ColorChooserDialog owner, Frame frame, String title) {

            // Modal, so show() in doDialog waits for the palette to be disposed.
            super (frame, title, true);

            this.owner = owner;

            addWindowListener (new DialogWindowListener (this));

            addKeyListener (this);

            Container matrix = new PaddedPanel (5, 5, 5, 5);

            int     	rows = 2;
            boolean	hasRows = false;
            int     	numColors;
            int     	n = 0;

            if (owner.standardColors != null) numColors = owner.standardColors.size ();
            else numColors = 0;

            // One extra cell is counted for Auto; when standardColors is null the grid is skipped
            // entirely, so Auto is not shown.
            if (owner.automaticEnabled.booleanValue ()) numColors += 1;

           	if (owner.standardColors != null && numColors != 0) {

        		// Rounds up to whole rows of seven. For example, 10 standard colours plus Auto
        		// give 11 cells, so n = 1 + 1 = 2 rows; idx 10 becomes Auto and 11 to 13 are
        		// blank.
        		n = numColors / 7 + (numColors % 7 == 0 ? 0 : 1);

        		rows += 1+n; // row of labels + n rows of color cells

        		hasRows = true;
     	   	}

            if (owner.customEnabled) rows += 3;

            GridBagLayout	layout = new GridBagLayout();

            layoutConstraints = new GridBagConstraints();

            matrix.setLayout (layout);

            if (hasRows) {

                Label label = new Label (owner.application.getLanguage().getString ("STANDARD_COLORS"));

                // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the label takes a row
                // of its own.
                setGridCell (0, 1);
                layout.setConstraints (label, layoutConstraints);
                matrix.add (label);

			    for (int u=0; u<n; u++) {

				    for (int v=0; v<7; v++) {

					    int idx = u*7 + v;

					    // Auto always occupies the last real cell, after every standard colour.
					    if (idx == numColors - 1 && owner.automaticEnabled) {

                            // Built from a null image rather than a Color; the listeners treat any
                            // value that is not a Color as automatic.
                            tempSwatch = new ColorButton (owner.application.getApplet(), owner.application.getLook(), (Image) null, "Auto", 22, 22, 3, false);
						    tempSwatch.addMouseListener (new ColorCellListener (this, tempSwatch));
					    }

					    else {

						    if (numColors > idx) {
                                tempSwatch = new ColorButton (owner.application.getApplet(), owner.application.getLook(), (Color) owner.standardColors.elementAt (idx), "STD", 22, 22, 3, false);
							    tempSwatch.addMouseListener (new ColorCellListener (this, tempSwatch));
						    }
						    else { // Blank cell
							    tempSwatch = new ColorButton (owner.application.getApplet(), owner.application.getLook(), Color.black, "STD", 22, 22, 3, false);
							    // Blank cells get no mouse listener, so they only pad the final
							    // row and never select anything.
							    tempSwatch.setValue ("DISABLE");
						     }
					    }

					    // The seventh cell takes the rest of the row and ends it; the other cells
					    // take one column each.
					    if (v==6) setGridCell (0, 1);
					    else setGridCell (1,1);

					    layout.setConstraints (tempSwatch, layoutConstraints);
					    matrix.add (tempSwatch);
			  	    }
		   	    }
		    }

            if (owner.customEnabled) {

                SeparatorLine separator = new SeparatorLine();

               	separator.setSize (6, 7);
              	setGridCell (0, 1);
                // Insets and fill are set after setGridCell, because that call resets them.
                layoutConstraints.insets = new Insets (3, 0, 3, 0);
                layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
                layout.setConstraints (separator, layoutConstraints);

                matrix.add (separator);

                Label label = new Label (owner.application.getLanguage().getString ("CUSTOM_COLORS"));

                setGridCell (0, 1);
                layout.setConstraints (label, layoutConstraints);
                matrix.add (label);

                for (int i = 0; i < 7; i++) {

                    // Starts black; setCustomColors later enables the slots that hold a colour and
                    // disables the rest.
                    customSwatches[i] = new ColorButton (owner.application.getApplet(), owner.application.getLook(), Color.black, "Custom", 22, 22, 3, false);
                    customSwatches[i].addMouseListener (new ColorCellListener (this, customSwatches[i]));

                    if (i==6) setGridCell (0, 1);
                    else setGridCell (1,1);

                    layout.setConstraints (customSwatches[i], layoutConstraints);
                    matrix.add (customSwatches[i]);
                }
            }

            if (owner.customEnabled) {

                SeparatorLine separator = new SeparatorLine();

                setGridCell (0, 1);
                layoutConstraints.insets = new Insets (3, 0, 3, 0);
                layoutConstraints.fill = GridBagConstraints.HORIZONTAL;

                separator.setSize (6, 7);
                layout.setConstraints (separator, layoutConstraints);

                matrix.add (separator);

                Label label = new Label ("RGB :");

                // On the RGB row the label spans two columns, the field four and the display
                // swatch the remainder, matching the seven-column grid.
                setGridCell (2, 1);
                layout.setConstraints (label, layoutConstraints);
                matrix.add (label);

                // The key listener filters what can be typed, and the text listener previews each
                // change in the display swatch.
                hexField.addKeyListener (new HexInputKeyListener (this));
                hexField.addTextListener (new HexTextListener());

               	setGridCell (4, 1);
                layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
                layoutConstraints.insets = new Insets (0, 0, 0, 2);
                layout.setConstraints (hexField, layoutConstraints);
                matrix.add (hexField);

                displaySwatch = new ColorButton (owner.application.getApplet(), owner.application.getLook(), Color.darkGray, "Display", 22, 22, 3, false);
                // Clicking the display swatch selects the colour currently previewed.
                displaySwatch.addMouseListener (new ColorCellListener (this, displaySwatch));

                setGridCell (0, 1);
                layout.setConstraints (displaySwatch, layoutConstraints);
                matrix.add (displaySwatch);
            }
            else { // no custom colors and no hex field, just simple display swatch

                SeparatorLine separator = new SeparatorLine();

                setGridCell (0, 1);
                layoutConstraints.insets = new Insets (3, 0, 5, 0);
                layoutConstraints.fill = GridBagConstraints.BOTH;
                // The extra padding applies only to the separator, because setGridCell clears
                // ipady again for the swatch.
                layoutConstraints.ipady = 2;
                layout.setConstraints (separator, layoutConstraints);

                matrix.add (separator);

                displaySwatch = new ColorButton (owner.application.getApplet(), owner.application.getLook(), Color.darkGray, "Display", 22, 22, 3, false);
                displaySwatch.addMouseListener (new ColorCellListener (this, displaySwatch));

                setGridCell (0, 1);
                layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
                layout.setConstraints (displaySwatch, layoutConstraints);

                matrix.add (displaySwatch);
            }

            if (owner.customEnabled) {

                owner.addButton = new Button (owner.application.getLanguage().getString ("ADD_TO_CUSTOM_COLORS"));
                owner.addButton.addMouseListener (new AddCustomListener (this));
			    // Also routed to the palette's keyPressed, so Enter while the button has focus
			    // adds the colour.
			    owner.addButton.addKeyListener (this);

                setGridCell (0, 1);
                layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
                layoutConstraints.insets = new Insets (5, 0, 0, 0);
                layout.setConstraints (owner.addButton, layoutConstraints);

                matrix.add (owner.addButton);
            }

            add (matrix);

            pack ();

            setResizable (false);

            requestFocus();
        }

        // ****************************************************** //
        //                 Key Listener implementation
        // ****************************************************** //

        public void keyTyped (KeyEvent e) {}
        /**
         * Escape closes without setting colorChanged, so doDialog reports no selection.
         */
        public void keyPressed (KeyEvent e) {

			if (e.getKeyCode () == KeyEvent.VK_ESCAPE) dispose ();

			else if (e.getSource () == owner.addButton && e.getKeyCode () == KeyEvent.VK_ENTER)
			    addCustomColor ();

		}
        public void keyReleased (KeyEvent e) {}

    	 /**
    	  * Restores defaults (west anchor, no fill, no padding, no insets) and sets the span.
    	  * Callers change insets or fill only after calling it, otherwise the reset would undo
    	  * them.
    	  */
    	 private void setGridCell (int width, int height) {
    	     	layoutConstraints.ipadx = 0;
                layoutConstraints.ipady = 0;
                layoutConstraints.anchor = GridBagConstraints.WEST;
                layoutConstraints.fill = GridBagConstraints.NONE;
                layoutConstraints.gridwidth = width;
                layoutConstraints.gridheight = height;
                layoutConstraints.insets = new Insets (0,0,0,0);
         }

        /**
         *  Return a vector of the custom colors.
         */

        public Vector getCustomColors() {

            // Creates the Vector if the attribute held none.
            if (owner.customColors == null) owner.customColors = new Vector ();

            owner.customColors.removeAllElements ();

            // Only the first enabledCount slots are read, so disabled slots never reach the
            // result.
            for (int i = 0; i < enabledCount; i++) owner.customColors.addElement (customSwatches[i].getValue ());

            return owner.customColors;
        }

        /**
         *  Supply the palette with the list of colors to display as custom
         *  colors.
         */

        public void setCustomColors (Vector colors) {

            enabledCount = 0;

            // With a null list the count stays 0 and the swatches keep whatever state they had.
            if (colors != null) {

                int numColors = colors.size();

                // Colours beyond the seventh are ignored, and any unused slot is disabled.
                for (int i = 0; i < 7; i++) {

                    if (i < numColors) {
                        customSwatches[i].setValue ("ENABLE");
                        customSwatches[i].setValue (((Color) colors.elementAt (i)));
                        enabledCount++;
                    }
                    else customSwatches[i].setValue ("DISABLE");
                }
            }

            // Three colours fill slots 0 to 2 and nextSlot becomes 3; seven give 7 % 7 = 0, so the
            // next addition overwrites slot 0.
            nextSlot = enabledCount%7;
        }

        /**
         *  Show the given color in the edit field and the display swatch.
         */

        public void setDisplayColor (Color color) {

            if (color == null) color = Color.black;

            // The hex field is on screen only when custom colours are enabled, so it is updated
            // only then.
            if (owner.customEnabled) {

                hexField.setText ((ColorNames.toHex (color)).substring(1).toUpperCase());
            }

            displaySwatch.setValue (color);
        }

        /**
         *  Add the current color to the user's custom colors.
         */
        void addCustomColor () {

            boolean isUnique = true;

            Color color = (Color) displaySwatch.getValue ();

            // The duplicate check covers only the enabled slots.
            for (int i = 0; i < enabledCount; i++)

                if (((Color) customSwatches[i].getValue ()).equals (color)) {
                    isUnique = false;
                    break;
                }

            // A colour already among the standard colours is not added either; Vector.contains
            // compares by equals.
            if (isUnique && (owner.standardColors == null || !owner.standardColors.contains (color))) {

                customSwatches[nextSlot].setValue ("ENABLE");
                customSwatches[nextSlot].setValue (displaySwatch.getValue ());

                // With all seven full and nextSlot at 2, slot 2 is overwritten, enabledCount stays
                // 7 and nextSlot becomes 3; from slot 6 it wraps to 0.
                if (enabledCount < 7) enabledCount++;
                if (nextSlot < 6) nextSlot++;
                else nextSlot = 0;
            }
        }

        protected static class DialogWindowListener extends WindowAdapter {

      		final ColorPaletteDialog owner;

      		           /**
         * If the window loses the focus lose the color selection.
         */

            public DialogWindowListener (ColorPaletteDialog owner) {
                super();
                this.owner = owner;
            }

            /**
             * Losing activation, for example by clicking another window, closes the palette with
             * no selection.
             */
            public void windowDeactivated (WindowEvent e) {
                owner.dispose();
            }

            public void windowClosing (WindowEvent evt) {
                owner.dispose();
            }

            public void windowActivated (WindowEvent evt) {
                // Each showing starts with no selection, and the hex field takes focus so that
                // typing starts there.
                owner.owner.colorChanged = false;
                owner.hexField.requestFocus ();
            }
       };

        protected static class ColorCellListener extends MouseAdapter {

     		final ColorPaletteDialog owner;

     		ColorButton swatch;
     		String tooltipText = null;
     		Object cellColor = null;
     		String hexText = null;

     		public ColorCellListener (ColorPaletteDialog owner, ColorButton swatch) {
                super();
                this.owner = owner;
                this.swatch = swatch;
            }

            public void mouseReleased (MouseEvent evt) {

                // A null value is ignored and leaves the palette open.
                if (swatch.getValue () == null) return;

                cellColor = swatch.getValue ();
                // A value that is not a Color (the Auto cell) is stored as null. The dispose below
                // ends the modal show() in doDialog.
                owner.owner.selectedColor = (owner.backgroundColor.getClass ().isInstance (cellColor)) ? (Color) cellColor : null;
                owner.owner.colorChanged = true;
                owner.dispose();
            }

            public void mouseEntered (MouseEvent evt) {

                cellColor = swatch.getValue ();

                if (owner.backgroundColor.getClass ().isInstance (cellColor)) {

                    tooltipText = ColorNames.nameOf ((Color) cellColor);

       	  			// When nameOf returns a name rather than a "#" string, the title shows the
       	  			// upper-cased hex followed by the name in parentheses; otherwise the hex
       	  			// string alone is shown upper-cased.
       	  			if (!tooltipText.startsWith ("#")) {
                    	hexText = (ColorNames.toHex ((Color) cellColor)).toUpperCase();
                    	tooltipText = hexText + " (" + tooltipText + ")";
                    }
                    else tooltipText = tooltipText.toUpperCase();
                }
                else tooltipText = "Automatic";

                owner.setTitle (tooltipText);
            }

            public void mouseExited (MouseEvent evt) {
                // Restores the title when the pointer leaves a cell.
                owner.setTitle (owner.owner.application.getLanguage().getString("COLORS"));
            }
        };

        protected static class HexInputKeyListener extends KeyAdapter {

     		final ColorPaletteDialog owner;

     		public HexInputKeyListener (ColorPaletteDialog owner) {
                super();
                this.owner = owner;
            }

            public void keyPressed (KeyEvent e) {

                int keyCode = e.getKeyCode();

                // Tab passes through unfiltered so that focus can move.
                if (keyCode == KeyEvent.VK_TAB) return;

                // Enter selects the previewed colour, just as clicking the display swatch does.
                if (keyCode == KeyEvent.VK_ENTER)

                    // Select as color

                    { Object value = owner.displaySwatch.getValue ();

                        owner.owner.selectedColor = (owner.backgroundColor.getClass ().isInstance (value)) ? (Color) value : null;
                        owner.owner.colorChanged = true;
                        owner.dispose();
                    }

                    else

              if (keyCode == KeyEvent.VK_ESCAPE) { owner.dispose(); }

              else
              if (owner.hexField.getText ().length () >= 6 && owner.hexField.getSelectedText ().equalsIgnoreCase ("") &&
              	 keyCode != KeyEvent.VK_DELETE &&
                 keyCode != KeyEvent.VK_BACK_SPACE &&
                 keyCode != KeyEvent.VK_SHIFT &&
                 keyCode != KeyEvent.VK_CAPS_LOCK && keyCode != KeyEvent.VK_HOME &&
                 keyCode != KeyEvent.VK_END && keyCode != KeyEvent.VK_LEFT && keyCode != KeyEvent.VK_RIGHT) {
                    // Once the field holds six characters and nothing is selected, every key
                    // except deletion, shift, caps lock, home, end, left and right is swallowed,
                    // which caps input at six digits.
                    e.consume();
              }
              else
              if ((!(keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) &&
                   !(keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_F) &&
                   !(keyCode == KeyEvent.VK_DELETE) &&
                   !(keyCode == KeyEvent.VK_BACK_SPACE) &&
                   !(keyCode == KeyEvent.VK_SHIFT) &&
                   !(keyCode == KeyEvent.VK_CAPS_LOCK) &&
                   !(keyCode == KeyEvent.VK_HOME) && !(keyCode == KeyEvent.VK_END) &&
                   !(keyCode == KeyEvent.VK_LEFT) && !(keyCode == KeyEvent.VK_RIGHT))) {
                    // Otherwise only 0-9, A-F and those editing keys pass. Key codes do not depend
                    // on case, so lower-case a-f also get through.
                    e.consume();
              }
            }
        };

        /**
         * Non-static so that it can reach hexField and displaySwatch directly.
         */
        protected class HexTextListener implements TextListener {

            Color color;

            public void textValueChanged (TextEvent evt) {

                // Empty or unparsable text previews black, so the display swatch always holds a
                // Color.
                if (hexField.getText ().length () == 0) color = Color.black;
                else {
                    color = ColorNames.parseHexColor (hexField.getText ());
                    if (color == null) color = Color.black;
                }

                displaySwatch.setValue (color);
            }
        };

        protected static class AddCustomListener extends MouseAdapter {

     		final ColorPaletteDialog owner;

     	    /**
     	     * Fires on press, not release.
     	     */
     	    public void mousePressed (MouseEvent e) { owner.addCustomColor (); }

     		public AddCustomListener (ColorPaletteDialog owner) {
                super();
                this.owner = owner;
            }
        };
    };
};
