/*
 * Builds a modal palette of 192 characters in a 6 by 32 grid: printable ASCII, two extra symbols,
 * then codes 161 to 255. Each SymbolCell reports clicks and arrow keys back to the dialog, whose
 * selected, selectedIndex and preview fields hold the shared selection. select keeps these fields
 * in step and moves the highlight and focus. The Insert button or Enter passes the chosen
 * character to the host document's insertChar. The dialog stays open until Close, Escape or the
 * window close box disposes it.
 */
package com.bratano.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.bratano.config.AppletHost;

    /** Dialog list of symbol characters.
     */
public class SymbolDialog extends Dialog implements ActionListener {

        /** Currently selected cell.
        */
    SymbolCell selected = null;

        /** Label to show currently selected character.
        */
    Label preview = null;

        /** Index of selected cell.
        */
    int selectedIndex = 0;

        /** Font to use for text.
        */
    Font cellFont = new Font("Serif", Font.PLAIN, 11);

        /** List of symbol cells.
        */
    SymbolCell cells[] = new SymbolCell[6*32];

        /** Editor that this dialog works with.
        */
    AppletHost editor = null;

        /** Flag to indicate whether this is running on MacOS.
        */
    boolean isMac = false;

        /** Create symbol dialog.
         * @param parent Editor that this dialog is a part of.
         */
    public SymbolDialog(AppletHost parent) {
        super(parent.getFrame(), parent.getLanguage().getString("INSERT_SYMBOL"), true);
        editor = parent;
        // Closing the window only disposes the dialog; nothing is inserted.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        try {
            // Where reading os.name is forbidden, the SecurityException is swallowed and isMac
            // stays false, so cells skip the explicit repaint after a color change.
            if ( System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
                isMac = true;
            }
        }
        catch (SecurityException se_) {}
        setLayout(new BorderLayout(3, 3));

            // Bevel around table.
        BevelPanel bevel = new BevelPanel(this);
        bevel.setLayout(new GridLayout(6, 32));

            // Create cells to make table.
        int code = 32;
        int i = 0;
        // Codes 32 to 126 fill indices 0 to 94, which is 95 cells. A cell's index is its array
        // slot, and keyboard navigation relies on that.
        do {
            char symbol = (char)code;
            cells[i] = new SymbolCell(this, "" + symbol, i);
            bevel.add(cells[i]);
            code++;
            i++;
        } while ( code <= 126);

        code = 8364;  // Euro currency symbol
        cells[i] = new SymbolCell(this, "" + (char)code, i);
        bevel.add(cells[i]);
        i++;

        code = 8482;  // Trademark symbol
        cells[i] = new SymbolCell(this, "" + (char)code, i);
        bevel.add(cells[i]);
        i++;

        // Codes 161 to 255 fill indices 97 to 191, so the 192-slot array and the 6 by 32 grid end
        // exactly full.
        code = 161;
        do {
            char symbol = (char)code;
            cells[i] = new SymbolCell(this, "" + symbol, i);
            bevel.add(cells[i]);
            code++;
            i++;
        } while ( code <= 255);
        
        add(BorderLayout.CENTER, bevel);

            // Bottom bar with insert button, preview and close button.
        Panel pan = new Panel();
        pan.setLayout(new GridLayout(1, 2));

        Panel left = new Panel();
        left.setLayout(new FlowLayout(FlowLayout.LEFT));
        Button button = new Button(parent.getLanguage().getString("INSERT"));
        button.addActionListener(this);
        left.add(button); 
        preview = new BevelLabel(this);      
        preview.setFont(new Font("Serif", Font.PLAIN, 22));
        preview.setBackground(Color.white);
        left.add(preview);
        pan.add(left);

        Panel right = new Panel();
        right.setLayout(new FlowLayout(FlowLayout.RIGHT));
        Component spacer = new BevelLabel(this, false);
        right.add(spacer);
        button = new Button(parent.getLanguage().getString("CLOSE"));
        button.addActionListener(this);
        right.add(button); 
        pan.add(right);
        add(BorderLayout.SOUTH, pan);
        pack();
        setResizable(false);
        // The first cell is selected after pack, so the preview shows a character and Insert has
        // something to insert.
        cells[0].select();
        cells[selectedIndex].requestFocus();
    }

    public void actionPerformed(ActionEvent evt) {
        // Buttons are told apart by action command, which defaults to the button label, so it is
        // compared with the same localized strings used for the labels.
        if (evt.getActionCommand().equalsIgnoreCase( editor.getLanguage().getString("CLOSE"))) {
            cells[selectedIndex].requestFocus();
            dispose();
        }
        else if (evt.getActionCommand().equalsIgnoreCase( editor.getLanguage().getString("INSERT"))) {
            // Insert uses the preview's first character, which select keeps equal to the selected
            // cell's text. Focus then returns to that cell so arrow keys keep working.
            if ( preview.getText().length() != 0) {
                editor.getDocument().insertChar( preview.getText().charAt(0));
                cells[selectedIndex].requestFocus();
            }
        }
    }

        /** Class that implemens one symbol cell.
         */
    protected static class SymbolCell extends Label implements MouseListener, KeyListener {
        /**
         * This color is restored when another cell takes the selection; it is always white once
         * the constructor ends.
         */
        Color background;
        Dimension preferredSize;
        int index;
        char character;

        final protected SymbolDialog owner;

        /**
         * The parameter x is the cell's index in the owner's cells array and must match its slot.
         */
        public SymbolCell(SymbolDialog dlg, String text, int x) {
            super(text, Label.CENTER);
            owner = dlg;
            background = null;
            preferredSize = new Dimension(17, 17);
            character = text.charAt(0);
            addMouseListener(this);
            addKeyListener(this);
            setFont(owner.cellFont);
            background = Color.white;
            index = x;
        }

        public void mouseClicked(MouseEvent evt) {}
        public void mousePressed(MouseEvent evt) { select(); } 
        public void mouseReleased(MouseEvent evt) {}
        public void mouseEntered(MouseEvent evt) {}
        public void mouseExited(MouseEvent evt) {}

        public void keyTyped(KeyEvent evt) {}
        /**
         * The grid is 32 cells wide, so up and down move by 32 and left and right by one, wrapping
         * to the neighbouring row at the row ends. Moves past index 0 or 191 are ignored. For
         * example, from index 40, up selects 8, and a second up does nothing since 8 - 32 is
         * negative.
         */
        public void keyPressed(KeyEvent evt) {
            switch ( evt.getKeyCode()) {
                case KeyEvent.VK_UP:    if ( owner.selectedIndex - 32 >= 0)
                                            owner.cells[ owner.selectedIndex - 32].select(); 
                                        return;
                case KeyEvent.VK_DOWN:  if ( owner.selectedIndex + 32 < owner.cells.length)
                                            owner.cells[ owner.selectedIndex + 32].select(); 
                                        return;
                case KeyEvent.VK_LEFT:  if ( owner.selectedIndex - 1 >= 0)
                                            owner.cells[ owner.selectedIndex - 1].select(); 
                                        return;
                case KeyEvent.VK_RIGHT: if ( owner.selectedIndex + 1 < owner.cells.length)
                                            owner.cells[ owner.selectedIndex + 1].select(); 
                                        return;
                // Enter inserts without closing the dialog, reading the selected cell's own text
                // rather than the preview.
                case KeyEvent.VK_ENTER: owner.editor.getDocument().insertChar( owner.cells[ owner.selectedIndex].getText().charAt(0));
                                        return; 
                case KeyEvent.VK_ESCAPE:owner.dispose();
                                        return;
            }
        }
        public void keyReleased(KeyEvent evt) {}

        /**
         * Highlights this cell, restores the previous one, and updates the owner's preview and
         * index. Focus moves here so later key events reach this cell's listener.
         */
        public void select() {
            setBackground(Color.yellow);
            // Reselecting the same cell skips the restore, so it stays yellow.
            if ( owner.selected != null && !owner.selected.equals(this)) owner.selected.restoreBackground();
            owner.selected = this;
            owner.preview.setText(getText());
            owner.selectedIndex = index;
            if ( owner.isMac) {
                repaint();
            }
            requestFocus();
        }

        /**
         * Fixed 17 by 17 size; with the panel's 5-pixel insets, 32 columns make the table at least
         * 554 pixels wide.
         */
        public Dimension getPreferredSize() { return preferredSize; }
    
        public void restoreBackground() {
            setBackground(background);
            if ( owner.isMac) {
                repaint();
            }
        }
    }

        /** Class that implemens beveled panel.
         */
    protected static class BevelPanel extends Panel {
        final protected SymbolDialog owner;
        /**
         * Five-pixel insets keep the cells clear of the two-pixel bevel drawn in paint.
         */
        public Insets getInsets() { return new Insets( 5, 5, 5, 5); }
        public BevelPanel( SymbolDialog dlg) {
            owner = dlg;
            setBackground(Color.white);
        }
        public void paint( Graphics g) {
            paintBevel( g, getSize());
        }
        /**
         * Gray and dark gray on the top and left edges, with light gray and white on the bottom
         * and right, give a sunken look two pixels deep.
         */
        private void paintBevel( Graphics g, Dimension sz) {
            g.setColor( Color.gray);
            g.drawLine( 0, sz.height - 1, 0, 0);
            g.drawLine( 0, 0, sz.width - 1, 0);
            g.setColor( Color.darkGray);
            g.drawLine( 1, sz.height - 2, 1, 1);
            g.drawLine( 1, 1, sz.width - 2, 1);
            g.setColor( Color.lightGray);
            g.drawLine( sz.width - 2, 2, sz.width - 2, sz.height - 2);
            g.drawLine( sz.width - 2, sz.height - 2, 2, sz.height - 2);
            g.setColor( Color.white);
            g.drawLine( sz.width - 1, 1, sz.width - 1, sz.height - 1);
            g.drawLine( sz.width - 1, sz.height - 1, 1, sz.height - 1);
        }
    }

        /** Class that implemens simple beveled label.
         */
    protected static class BevelLabel extends Label {
        /**
         * Fixed 32 by 32 preferred size, so the unbordered spacer on the right matches the
         * preview's size.
         */
        Dimension preferredSize;
        boolean bordered;
        final protected SymbolDialog owner;

        public Insets getBevelInsets() { return new Insets( 5, 5, 5, 5); }

        public BevelLabel( SymbolDialog dlg) {
            this( dlg, true);
        }

        public BevelLabel( SymbolDialog dlg, boolean border) {
            super();
            owner = dlg;
            preferredSize = new Dimension( 32, 32);
            bordered = true;
            bordered = border;
            setAlignment(Label.CENTER);
        }

        /**
         * A bordered label draws only the bevel here, without calling the Label's own paint; the
         * unbordered spacer keeps the default painting.
         */
        public void paint( Graphics g) {
            if ( bordered)
                paintBevel( g, getSize());
            else
                super.paint(g);
        }
        private void paintBevel( Graphics g, Dimension sz) {
            g.setColor( Color.gray);
            g.drawLine( 0, sz.height - 1, 0, 0);
            g.drawLine( 0, 0, sz.width - 1, 0);
            g.setColor( Color.darkGray);
            g.drawLine( 1, sz.height - 2, 1, 1);
            g.drawLine( 1, 1, sz.width - 2, 1);
            g.setColor( Color.lightGray);
            g.drawLine( sz.width - 2, 2, sz.width - 2, sz.height - 2);
            g.drawLine( sz.width - 2, sz.height - 2, 2, sz.height - 2);
            g.setColor( Color.white);
            g.drawLine( sz.width - 1, 1, sz.width - 1, sz.height - 1);
            g.drawLine( sz.width - 1, sz.height - 1, 1, sz.height - 1);
        }

        public Dimension getPreferredSize() { return preferredSize; }
    }
}
