/*
 * Modal AWT dialog that edits seven font styles held in a FontTable, plus a link color and a
 * background color. load copies the table's styles into the styles array and shows the first one
 * in the controls. The style list, the font and size choices, three check boxes and the black
 * swatch then edit one style at a time. A style switch copies edited controls back into styles,
 * tracked by the dirty flag, and OK or Enter writes every style back to the table through
 * saveCurrentStyle. load must run before the user can press OK, because saveCurrentStyle and the
 * listeners read document and styles, and only load sets them.
 */
package com.bratano.ui;

import com.bratano.config.AppletHost;
import com.bratano.custom.CustomDialogWrapper;
import com.beldarex.document.FontStyle;
import com.beldarex.document.FontTable;
import com.beldarex.document.FormatCommandHandler;
import com.jw.util.ColorNames;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public class FontStyleDialog extends Dialog implements ActionListener {
    /**
     * Set by actionPerformed and KeyHandler; the close box disposes the dialog through
     * FontStyleCloseListener without changing this flag, so it keeps its earlier value, false for
     * a fresh dialog.
     */
    boolean cancelled = false;
    /**
     * Both choices report a fixed 100 by 22 preferred size through SizedChoice, whatever the
     * length of their items.
     */
    Choice fontChoice = new SizedChoice(this, 100, 22);
    Choice sizeChoice = new SizedChoice(this, 100, 22);
    List styleList = new List(7);
    Checkbox boldBox = null;
    Checkbox italicBox = null;
    Checkbox underlineBox = null;
    ColorButton blackSwatch;
    ColorButton blueSwatch;
    ColorButton whiteSwatch;
    /**
     * Set to this at the end of the constructor; ColorSwatchListener, a static nested class,
     * changes the dialog title through it.
     */
    FontStyleDialog self = null;
    /**
     * Created on the first swatch click and then shared by all three swatches, which is why each
     * click sends every attribute again.
     */
    CustomDialogWrapper colorDialog = null;
    Hashtable attributes;
    public boolean isCancelled() { return cancelled; }
    String baseTitle = null;
    /**
     * Maps each position in styleList and styles to a FontTable style id: position 0 is id 0xf,
     * the same id defaultStyle reads, and positions 1 to 6 are ids 0 to 5. Its length of seven
     * must match styleNames.
     */
    private byte[] styleIndexes = { (byte) 0xf, (byte) 0, (byte) 1,
                    (byte) 2, (byte) 3, (byte) 4, (byte) 5 };
    private String[] styleNames;
    private FontTable document = null;
    /**
     * Commits the controls into the shown style only when dirty is set, then writes all seven
     * styles to the table whether or not they changed. The selected size text goes through
     * nextFontSizes before parsing, the reverse of the prevFontSizes lookup in load and
     * StyleSelectListener, so every sizeChoice item needs a key there or Integer.valueOf throws
     * NumberFormatException.
     */
    void saveCurrentStyle() {
        if (dirty) {
            Integer next = Integer.valueOf((String)
                FormatCommandHandler.nextFontSizes.get(sizeChoice.getSelectedItem()));
            int nextSize = next.intValue();
            styles[currentIndex] = new FontStyle(
                                            fontChoice.getSelectedItem(),
                                            nextSize,
                                            boldBox.getState(),
                                            italicBox.getState(),
                                            underlineBox.getState(),
                                            (Color) blackSwatch.getValue());
        }
        // document is only set by load, so this loop needs load to have run first.
        for (int i = 0; i < styleIndexes.length; i++) {
            document.setStyle(styleIndexes[i], styles[i]);
        }
    }
    /**
     * Working copies filled by load and indexed like styleIndexes; the table itself is not touched
     * until saveCurrentStyle.
     */
    FontStyle[] styles;
    /**
     * Position in styles of the style the controls currently show.
     */
    int currentIndex;
    /**
     * Set by ChangeFlagListener and by a black swatch color pick; cleared by load and by each
     * style switch.
     */
    boolean dirty = false;
    protected AppletHost context = null;

    public FontStyleDialog(AppletHost context, String title) {
        // Modal, so showing the dialog blocks the caller until dispose runs.
        super(context.getFrame(), title, true);
        this.context = context;

        // custom color dialog
        attributes = new Hashtable();

        boldBox = new Checkbox(context.getLanguage().getString("FONT_BOLD"));
        italicBox = new Checkbox(context.getLanguage().getString("FONT_ITALIC"));
        underlineBox = new Checkbox(context.getLanguage().getString("FONT_UNDERLINE"));
        styleNames = new String[]
            { context.getLanguage().getString("PSD"),
              context.getLanguage().getString("PH1"),
              context.getLanguage().getString("PH2"),
              context.getLanguage().getString("PH3"),
              context.getLanguage().getString("PH4"),
              context.getLanguage().getString("PH5"),
              context.getLanguage().getString("PH6") };
        // Kept so mouseExited can restore the title that mouseEntered replaces with a color
        // description.
        baseTitle = new String(title);

        // add a window listener so that if the user hit the close box
        // on the window, we don't just leave it there, unusable.
        addWindowListener(new FontStyleCloseListener(this));
        String[] fontList = Toolkit.getDefaultToolkit().getFontList();
        for (int i = 0; i < fontList.length; i++)
            fontChoice.addItem(fontList[i]);
        // Serif is only the starting face; load selects the face stored in the table.
        fontChoice.select("Serif");

        // One handler serves both choices and the style list, so Enter or Escape in any of them
        // closes the dialog.
        KeyHandler keyHandler = new KeyHandler();
        fontChoice.addKeyListener(keyHandler);

        // default point sizes
        sizeChoice.addItem(String.valueOf(8));
        sizeChoice.addItem(String.valueOf(10));
        sizeChoice.addItem(String.valueOf(12));
        sizeChoice.addItem(String.valueOf(14));
        sizeChoice.addItem(String.valueOf(18));
        sizeChoice.addItem(String.valueOf(24));
        sizeChoice.addItem(String.valueOf(36));
        // Index 2 is the 12 entry of 8, 10, 12, 14, 18, 24, 36; load replaces it with the stored
        // size.
        sizeChoice.select(2);
        sizeChoice.addKeyListener(keyHandler);

        // colors
        blackSwatch = new ColorButton(context.getApplet(),
                                      context.getLook(),
                                      Color.black,
                                      "Black",
                                      22, 22, 3, false);
        // The black swatch holds the text color of the shown style; the blue and white swatches
        // hold the link and background colors, which are not per style.
        blackSwatch.addMouseListener(new ColorSwatchListener(this, blackSwatch));

        blueSwatch = new ColorButton(context.getApplet(),
                                     context.getLook(),
                                     Color.blue,
                                     "Blue",
                                     22, 22, 3, false);
        blueSwatch.addMouseListener(new ColorSwatchListener(this, blueSwatch));

        whiteSwatch = new ColorButton(context.getApplet(),
                                      context.getLook(),
                                      Color.white,
                                      "White",
                                      22, 22, 3, false);

        whiteSwatch.addMouseListener(new ColorSwatchListener(this, whiteSwatch));

        // populate style list
        for (int i = 0; i < styleNames.length; i++)
            styleList.addItem(styleNames[i]);
        styleList.select(0);
        styleList.addKeyListener(keyHandler);
        // StyleSelectListener reacts only to user picks, because programmatic select calls in AWT
        // fire no item events.
        styleList.addItemListener(new StyleSelectListener());

        // flesh out the dialog box.
        Container stylePanel = new Panel();
        GridBagLayout layout = new GridBagLayout();
        // One constraints object is reused for every component; GridBagLayout.setConstraints
        // stores a copy, so each change only affects components set after it.
        GridBagConstraints constraints = new GridBagConstraints();
        stylePanel.setLayout(layout);

        Component styleLabel = new Label(context.getLanguage().getString("STYLE"));
        Component propertiesLabel = new Label(context.getLanguage().getString("STYLE_PROPERTIES"));

        styleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        propertiesLabel.setFont(new Font("Dialog", Font.BOLD, 12));

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(styleLabel, constraints);
        stylePanel.add(styleLabel);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(propertiesLabel, constraints);
        stylePanel.add(propertiesLabel);

        // The style list spans 15 rows and takes the vertical weight, so the font panel, check
        // boxes and color row stack in the columns beside it; gridheight stays 2 for each later
        // component in this panel.
        constraints.gridheight = 15;
        constraints.weighty = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(1, 3, 0, 5);
        layout.setConstraints(styleList, constraints);
        stylePanel.add(styleList);

        Container fontPanel = new Panel();
        fontPanel.setLayout(new GridLayout(2, 2));
        fontPanel.add(new Label(context.getLanguage().getString("FONT")));
        fontPanel.add(fontChoice);
        fontPanel.add(new Label(context.getLanguage().getString("FONT_SIZE")));
        fontPanel.add(sizeChoice);

        constraints.gridheight = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(fontPanel, constraints);
        stylePanel.add(fontPanel);

        constraints.gridwidth = 1;
        constraints.insets = new Insets(1, 6, 0, 5);
        layout.setConstraints(boldBox, constraints);
        stylePanel.add(boldBox);

        constraints.insets = new Insets(1, 3, 0, 5);
        // RELATIVE makes italic next-to-last in its row and REMAINDER makes underline last, so the
        // three boxes share one row.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(italicBox, constraints);
        stylePanel.add(italicBox);

        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(underlineBox, constraints);
        stylePanel.add(underlineBox);

        Label label = new Label(context.getLanguage().getString("FONT_COLOR"));
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        layout.setConstraints(label, constraints);
        stylePanel.add(label);

        blackSwatch.setSize(70, 22);
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(blackSwatch, constraints);
        stylePanel.add(blackSwatch);

        // The dialog keeps Dialog's default BorderLayout, so North, Center and South hold the
        // style panel, the link and background colors, and the buttons.
        add("North", stylePanel);

        Container mainPanel = new Panel();
        GridBagLayout mainLayout = new GridBagLayout();
        mainPanel.setLayout(mainLayout);

        Component topSpacer = new SeparatorLine();

        topSpacer.setSize(350, 5);

        // Settings from the style panel, such as weightx 1, carry over; REMAINDER width puts the
        // spacer and the color panel on rows of their own.
        constraints.insets = new Insets(5, 0, 0, 0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        mainLayout.setConstraints(topSpacer, constraints);
        mainPanel.add(topSpacer);

        Container colorPanel = new Panel();

        colorPanel.setLayout(new GridLayout(2, 2));

        Label label1 = new Label(context.getLanguage().getString("LINK_COLOR"));
        Label label2 = new Label(context.getLanguage().getString("BACKGROUND_COLOR"));

        colorPanel.add(label1);
        colorPanel.add(label2);

        blueSwatch.setSize(70, 22);
        whiteSwatch.setSize(70, 22);

        colorPanel.add(blueSwatch);
        colorPanel.add(whiteSwatch);

        mainLayout.setConstraints(colorPanel, constraints);
        mainPanel.add(colorPanel);

        Component bottomSpacer = new SeparatorLine();

        bottomSpacer.setSize(350, 5);

        mainPanel.add(bottomSpacer);

        add("Center", mainPanel);

        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        // The labels are padded with spaces; actionPerformed trims before comparing, since a
        // Button's action command defaults to its label.
        Button okButton = new Button("   " + context.getLanguage().getString("BTN_OK") + "   ");

        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        Button cancelButton = new Button("   " + context.getLanguage().getString("BTN_CANCEL") + "   ");

        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        add("South", buttonPanel);

        // modification flag.
        ChangeFlagListener changeListener = new ChangeFlagListener();

        fontChoice.addItemListener(changeListener);
        sizeChoice.addItemListener(changeListener);
        boldBox.addItemListener(changeListener);
        italicBox.addItemListener(changeListener);
        underlineBox.addItemListener(changeListener);
        self = this;
        // pack sizes the dialog to its components' preferred sizes before resizing is turned off.
        pack();
        setResizable(false);
    }

    /**
     * Any command other than the trimmed OK text counts as Cancel, for example the padded Cancel
     * label. Both paths dispose, which ends the modal wait.
     */
    public void actionPerformed(ActionEvent event) {

        // call to actionPerformed signals one of the
        // two buttons have been pressed
        String ok = context.getLanguage().getString("BTN_OK");
        String cmd = event.getActionCommand().toString();
        String strOk = ok.trim();
        String strCmd = cmd.trim();
        boolean equals = strCmd.equals(strOk);

        if (equals) {
            saveCurrentStyle();
            cancelled = false;
        }
        else
            cancelled = true;
        dispose();
    }

    public Color getBackgroundColor() {
        return (Color)whiteSwatch.getValue();
    }
    public Color getLinkColor() {
        return (Color)blueSwatch.getValue();
    }
     /**
      * Copies the seven table styles into new FontStyle objects, so edits stay local until
      * saveCurrentStyle, and shows style 0. The stored size goes through prevFontSizes to find the
      * size item to select. The link and background colors come from the caller, not the table.
      */
     public void load(FontTable document, Color linkColor, Color bgColor) {
        this.document = document;
        styleList.select(0);
        currentIndex = 0;
        dirty = false;
        styles = new FontStyle[styleIndexes.length];
        for (int i = 0; i < styleIndexes.length; i++) {
            styles[i] = new FontStyle(document.getStyle(styleIndexes[i]));
        }
        String prev =
            (String) FormatCommandHandler.prevFontSizes.get(
                String.valueOf(styles[0].getSize()));

        sizeChoice.select(prev);
        fontChoice.select(styles[0].getFontName());
        blackSwatch.setValue(styles[0].getFontColor());
        boldBox.setState(styles[0].isBold());
        italicBox.setState(styles[0].isItalic());
        underlineBox.setState(styles[0].isUnderline());

        blueSwatch.setValue(linkColor);
        whiteSwatch.setValue(bgColor);
    }

    /**
     * Builds a style from the table's id 0xf entry read one field at a time, the same id as
     * position 0 of styleIndexes; it needs load first because document starts null.
     */
    public FontStyle defaultStyle() {
        return new FontStyle(
                document.getFaceName((byte) 0xF),
                document.getSize((byte) 0xF),
                document.isBold((byte) 0xF),
                document.isItalic((byte) 0xF),
                document.isUnderline((byte) 0xF),
                document.getColor((byte) 0xF));
    }

    /**
     * Reports the size given at construction as its preferred size, so layouts give it that size
     * and not one based on its items.
     */
    protected static class SizedChoice extends Choice {
        Dimension size = null;
        final FontStyleDialog dialog;

        public SizedChoice(FontStyleDialog dialog, int width, int height) {
            super();
            this.dialog = dialog;
            size = new Dimension(width, height);
        }

        public Dimension getPreferredSize() {
            return size;
        }
    }

    /**
     * Commits edits to the outgoing style just as saveCurrentStyle does, then fills the controls
     * from the incoming one and clears dirty. Example: with currentIndex 0 and dirty set, picking
     * index 3 stores the controls into styles[0] and shows styles[3]; picking the index already
     * shown does nothing.
     */
    protected class StyleSelectListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            int index = styleList.getSelectedIndex();
            if (currentIndex != index) {
                if (dirty) {
                    Object obj =
                        FormatCommandHandler.nextFontSizes.get(sizeChoice.getSelectedItem());

                    Integer next = Integer.valueOf((String) obj);
                    int nextSize = next.intValue();
                    styles[currentIndex] = new FontStyle(
                                                    fontChoice.getSelectedItem(),
                                                    nextSize,
                                                    boldBox.getState(),
                                                    italicBox.getState(),
                                                    underlineBox.getState(),
                                                    (Color) blackSwatch.getValue());
                }

                String prev =
                    (String) FormatCommandHandler.prevFontSizes.get(String.valueOf(
                        styles[index].getSize()));

                // These programmatic select and setState calls fire no item events in AWT, so
                // ChangeFlagListener does not mark the new style as edited.
                sizeChoice.select(prev);
                fontChoice.select(styles[index].getFontName());
                blackSwatch.setValue(styles[index].getFontColor());
                boldBox.setState(styles[index].isBold());
                italicBox.setState(styles[index].isItalic());
                underlineBox.setState(styles[index].isUnderline());
                currentIndex = index;
                dirty = false;
            }
        }
    }

    /**
     * Any item change on the watched controls sets dirty without comparing values, so ticking a
     * box and unticking it again still counts as an edit.
     */
    protected class ChangeFlagListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            dirty = true;
        }
    }

    /**
     * Enter saves and closes like OK, Escape closes like Cancel, and other keys are ignored.
     */
    protected class KeyHandler implements KeyListener {
        public void keyTyped(KeyEvent event) {
        }

        public void keyPressed(KeyEvent event) {
            switch (event.getKeyCode()) {
            case KeyEvent.VK_ESCAPE: {
                cancelled = true;
                dispose();
                break;
            }
            case KeyEvent.VK_ENTER: {
                saveCurrentStyle();
                cancelled = false;
                dispose();
                break;
            }
            }
        }

        public void keyReleased(KeyEvent event) {
        }
    }

    /**
     * Opens the shared color chooser for one swatch on mouse release, and shows the swatch's color
     * in the dialog title while the pointer is over it.
     */
    protected static class ColorSwatchListener extends MouseAdapter {
        final FontStyleDialog dialog;
        ColorButton button;
        Color defaultColor = new Color(0xFFFFFF);
        String tooltip = null;
        Object currentColor = null;
        String hexText = null;
        Point location = new Point();

        public ColorSwatchListener(FontStyleDialog dialog,
                                   ColorButton button) {
            super();
            this.dialog = dialog;
            this.button = button;
        }

        public void mouseReleased(MouseEvent mouseEvent) {
            button.mouseExited(null);
            // Places the chooser just below the swatch: a swatch at screen point (200, 300) that
            // is 22 pixels high gives (200, 322).
            location.x = button.getLocationOnScreen().x;
            location.y = button.getLocationOnScreen().y +
                button.getSize().height;

            Object color = button.getValue();
            if (dialog.colorDialog == null) {
                dialog.colorDialog =
                    dialog.context.getToolbar().createColorChooserDialog(dialog.attributes);
            }
            dialog.colorDialog.setAttribute("location", location);
            dialog.colorDialog.setAttribute("standardcolors", dialog.context.getColors());
            dialog.colorDialog.setAttribute("customcolors", dialog.context.getPages());
            // automatic enabled = false
            dialog.colorDialog.setAttribute("automaticcolorenabled", Boolean.FALSE);
            dialog.colorDialog.setAttribute("customcolorsenabled", dialog.context.getTrialFlag());
            // Seeds the chooser with the swatch's current value.
            dialog.colorDialog.setAttribute("color", color);
            boolean result = false;
            if (dialog.colorDialog != null) {
                result = dialog.colorDialog.doDialog();
                // Only the black swatch is part of a style, so only it marks the shown style as
                // edited; the link and background colors are read later through the getters.
                if (result) {
                    Color rgb = (Color)dialog.colorDialog.getAttribute("color");
                    button.setValue(rgb);
                    if (button == dialog.blackSwatch) {
                        dialog.dirty = true;
                    }
                }
            }
            // When the trial flag is set, the chooser's customcolors attribute is handed back to
            // the host through setPages.
            if (dialog.context.getTrialFlag()) {
                dialog.context.setPages((Vector)dialog.colorDialog.getAttribute("customcolors"));
            }
        }

        public void mouseEntered(MouseEvent mouseEvent) {
            currentColor = button.getValue();
            // defaultColor serves only to get the Color class: a Color value gets a name or hex
            // title, and any other value shows Automatic.
            if (defaultColor.getClass().isInstance(currentColor)) {
                tooltip = ColorNames.nameOf((Color)currentColor);
                // A name that does not start with # is put in parentheses after the upper-cased
                // hex form; a # form is shown as it is.
                if (!tooltip.startsWith("#")) {
                    hexText = ColorNames.toHex((Color)currentColor).toUpperCase();
                    tooltip = hexText + " (" + tooltip + ")";
                }
            }
            else {
                tooltip = "Automatic";
            }
            dialog.self.setTitle(tooltip);
        }

        public void mouseExited(MouseEvent mouseEvent) {
            // Restores the title that mouseEntered replaced.
            dialog.self.setTitle(dialog.baseTitle);
        }
    }

}
