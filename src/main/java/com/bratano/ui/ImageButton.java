/*
 * An AWT canvas that draws one image as a flat button and notifies its listeners when it is
 * clicked. While the pointer is over it, it shows a raised bevel, and while it is pressed, a
 * sunken one. Mouse events drive the shared pressed and raised flags, which paint reads to choose
 * how to draw. A release inside the bounds of an enabled button builds a CommandEvent carrying the
 * command key and hands it to each FiredListener in order. On first hover, if tooltip text is set,
 * it looks through its ancestors for a Tooltip component and caches it. Later hovers, moves and
 * presses show, move and hide that tooltip.
 */
package com.bratano.ui;

import com.bratano.config.Theme;
import com.jw.util.LayoutUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Vector;

public class ImageButton extends Canvas implements Bindable, MouseListener {
    protected Theme palette = null;
    protected Vector listeners;
    protected String command;
    protected Image image;
    protected int inset;
    protected boolean pressed = false;
    protected boolean raised = true;
    protected boolean toggle = false;
    protected boolean buttonEnabled = true;
    /**
     * Lazily built 16x16 off-screen copy of the image, used only in toggle mode.
     */
    Image cachedImage = null;
    Graphics cachedGraphics;
    String tooltip = null;
    /**
     * The first Tooltip found among the children of an ancestor container; stays null until a
     * hover with non-empty tooltip text runs toToolbarPoint.
     */
    Component toolbar = null;

    public void removeListener(FiredListener listener) {
        if (listeners == null || listeners.isEmpty()) return;
        // addListener accepts duplicates, so the loop keeps removing until no copy of the listener
        // remains.
        while (listeners.removeElement(listener)) {
        }
    }


    Point toToolbarPoint(int x, int y) {
        y += 20; // Place the tooltip below the mouse pointer
        Container p2 = this.getParent();
        // The search runs only until a Tooltip is found; the result is cached for every later
        // call.
        if (toolbar == null) {
            while ((p2 != null) && (toolbar == null)) {
            	Component[] list = p2.getComponents();
                for (int i = 0; i < list.length; i++) {
                    if (list[i] instanceof Tooltip) {
                        toolbar = list[i];
                        break;
                    }
                }
                p2 = p2.getParent();
            }

        }
        if (toolbar != null) {
        	Container p1 = toolbar.getParent();
        	Component c = this;
        // Adds up the offsets of this button and its ancestors up to the tooltip's parent, giving
        // a point in that parent's space. For example, pointer (5,5) becomes (5,25); a button at
        // (30,0) gives (35,25); a panel at (0,40) gives (35,65).
        while ((c != null) && (c != p1)) {
                x += c.getLocation().x;
                y += c.getLocation().y;
                c = c.getParent();
            }

        }
        return new Point(x, y);
    }

    public void setValue(Object arg) {
    }

    public Object getValue() {
        return null;

    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        pressed = true;

        if (toolbar != null) ((Tooltip) toolbar).hideFor(this);
        repaint();
    }

    /**
     * Delivers in the order listeners were registered; a listener that consumes the event stops
     * delivery to the rest.
     */
    protected void fireEvent(Object data) {
        if (listeners == null) return;
        if (listeners.isEmpty()) return;
        CommandEvent ce = new CommandEvent(this, command, data);
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            ((FiredListener) e.nextElement()).eventFired(ce);
            if (ce.isConsumed()) break;
        } ;
    }

    public ImageButton(Theme aContext, Image anImage, String commandKey, boolean bkg) {
        super();
        palette = aContext;
        image = anImage;
        command = commandKey;
        if (bkg) setBackground(palette.getButtonFace());
        inset = 3;
        // The image size must already be known here; a 16x16 image gives a 22x22 button.
        setSize(anImage.getWidth(null) + inset * 2,
                anImage.getHeight(null) + inset * 2);
        addMouseListener(this);
        addMouseMotionListener(new MouseMoveHandler(this));
        // An empty tip means hovering shows no tooltip until setTooltip supplies text.
        tooltip = "";
    }

    public void mouseReleased(MouseEvent me) {
        Dimension d = getSize();
        // Redraws right away through getGraphics, so the up image appears before the listeners run
        // instead of after a later repaint.
        Graphics g = getGraphics();

        pressed = false;
        // Draw the up image.
        clearBackground(g);
        paint(g);
        if (!raised) {
            drawBevel(g, d, false);
        }
        g.dispose();
        Point p = me.getPoint();

        // Only a release inside an enabled button fires, so dragging off before releasing cancels
        // the click.
        if (buttonEnabled && new Rectangle(d.width, d.height).contains(p)) {
            // When checkTrial rejects the event time, the click is dropped without notifying
            // listeners.
            if (!palette.checkTrial(me.getWhen())) return;
            fireEvent("CLICKED");
        }
    }

    public ImageButton(Theme aContext, Image anImage, String commandKey) {
        this(aContext, anImage, commandKey, true);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();

        // Built once, by drawing the image in XOR mode against dark gray; every later unpressed
        // paint reuses the cached copy.
        if (toggle && (cachedImage == null)) {
            cachedImage = this.createImage(16, 16);
            cachedGraphics = cachedImage.getGraphics();
            cachedGraphics.setXORMode(Color.darkGray);
            cachedGraphics.drawImage(image, 0, 0, Color.darkGray, this);
        }
        if (pressed) {
            if (toggle)
                g.setPaintMode();
            // The pressed image is shifted one pixel right and down, together with the sunken
            // bevel, so the button looks pushed in.
            g.drawImage(image, inset + 1, inset + 1, this);
            drawBevel(g, d, true);
        }

        else {
            if (toggle) {
                g.setPaintMode();
                g.drawImage(cachedImage, inset, inset, this);
            }
            else
                g.drawImage(image, inset, inset, this);
            // raised is false while the pointer is inside, so a hovering, non-toggle button keeps
            // its raised bevel.
            if (!raised && !toggle) drawBevel(g, d, false);
        }
    }

    public void setButtonEnabled(boolean b) {
        if (!toggle && b == false) setValue("DISABLE");
        // Only this flag is checked before a click fires; drawing and hover feedback go on as
        // before.
        buttonEnabled = b;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    public void addListener(FiredListener listener) {
        if (listeners == null) listeners = new Vector();
        listeners.addElement(listener);
    }

    public String getBindingName() {
        return command;
    }

    /**
     * A raised bevel has the border color on the top and left edges and the shadow color on the
     * right and bottom; a sunken one swaps them. The right and bottom lines start at 1 to leave
     * the corner already drawn.
     */
    protected void drawBevel(Graphics g, Dimension d, boolean sunken) {
        if (!sunken) {
            // Draw the left and top edges.
            g.setColor(palette.getBorderColor());
            g.drawLine(0, d.height - 1, 0, 0);
            g.drawLine(0, 0, d.width - 1, 0);

            // Draw the right and bottom edges
            g.setColor(palette.getShadowColor());
            g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
            g.drawLine(d.width - 1, d.height - 1, 1, d.height - 1);
        }

        else {
            // Draw the left and top edges.
            g.setColor(palette.getShadowColor());
            g.drawLine(0, d.height - 1, 0, 0);
            g.drawLine(0, 0, d.width - 1, 0);

            // Draw the right and bottom edges
            g.setColor(palette.getBorderColor());
            g.drawLine(d.width - 1, 1, d.width - 1, d.height - 1);
            g.drawLine(d.width - 1, d.height - 1, 1, d.height - 1);
        }
    }

    public java.awt.Component asComponent() {
        return this;
    }

    public void mouseEntered(MouseEvent me) {
        Graphics g = this.getGraphics();
        Dimension d = getSize();
        // Draws the bevel straight away instead of repainting. The flag is then set so later
        // paints keep the bevel.
        drawBevel(g, d, false);
        g.dispose();
        raised = false;

        // A tooltip appears only when text is set and the button is not being held down.
        if (tooltip != "" && tooltip.length() > 0 && !pressed) {
            Point p = toToolbarPoint(me.getX(), me.getY());
            if (toolbar != null) ((Tooltip) toolbar).showFor(this, p.x, p.y, this.getTooltip());


        }

    };

    public void mouseExited(MouseEvent me) {
        raised = true;
        if (toolbar != null) {
            ((Tooltip) toolbar).hideFor(this);
        }
        repaint();
    };

    private void clearBackground(Graphics g) {
        Dimension d = getSize();

        g.clearRect(0, 0, d.width, d.height);
    }

    static class MouseMoveHandler extends MouseMotionAdapter {
    	final ImageButton button;

    	MouseMoveHandler(ImageButton button) {
			this.button = button;
    	}
    	
        /**
         * Does nothing until a hover has located the tooltip; after that, moves inside the button
         * keep it following the pointer.
         */
        public void mouseMoved(MouseEvent me) {
            if (button.toolbar != null) {
                int x = me.getX();
                int y = me.getY();
                if (button.contains(x, y)) {
                    Point p = button.toToolbarPoint(x, y);
                    ((Tooltip) button.toolbar).placeNear(button, p.x, p.y);
                }

            }
        }
    }

    /**
     * Clears the palette and other references, so the button must not be painted, clicked or
     * hovered again afterwards.
     */
    public void release() {
        image.flush();
        palette = null;
        listeners = null;
        command = null;
        cachedImage = null;
        cachedGraphics = null;
        tooltip = null;
        toolbar = null;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String aTip) {
        // A null tip is ignored, and the button repaints only when the text actually changes.
        if (aTip != null && !LayoutUtil.equalsNullSafe(tooltip, aTip)) {
            tooltip = aTip;
            repaint();
        }
    };


}
