/*
 * Shows the current edit mode as a small AWT status box with localized text, turning red for
 * overwrite. The constructor or setValue picks the text, and computeSize measures it with the
 * component's own graphics. paint draws into an offscreen image, which is recreated whenever the
 * component size changes.
 */
package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import com.bratano.config.AppletHost;

public class EditModeIndicator extends Canvas implements ValueField {

        /** Offscreen buffer used for painting.
        */
    Image offscreenImage;

        /** Graphics context of the offscreen buffer.
        */
    Graphics offscreenGraphics;
    
        /** Size the offscreen buffer was created for.
        */
    Dimension lastSize;

        /** Host that supplies texts and colors.
        */
    protected AppletHost session = null;

    protected String label = null;
    protected String mode = null;
    protected String statusText = null;
    protected Font font = new Font("Helvetica",Font.PLAIN, 10);

    public String getFieldName() { return label; }

    /**
     * Width is the text width plus 6 (3 pixels on each side, matching the x offset used in paint),
     * and height is the font height plus 1. For example, 40-pixel text in a 12-pixel font gives 46
     * by 13. If getGraphics yields nothing usable, the exception is caught and a 0 by 0 size is
     * returned.
     */
    protected Dimension computeSize() {
        Graphics g = null;
        try {
            g = getGraphics();
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            return new Dimension( fm.stringWidth( statusText) + 6, fm.getHeight() + 1);
        }
        catch ( Exception e) {
            return new Dimension();
        }
        finally {
            // The graphics context from getGraphics is owned here, so it is disposed on every
            // path.
            if ( g != null) {
                g.dispose();
            }
        }
    }

    public void setValue(Object v) {
        mode = (String)v;
        // Any mode other than INSERT, compared without case, gets the overwrite text, though paint
        // turns the box red only for OVERWRITE.
        statusText = session.getLanguage().getString(mode.equalsIgnoreCase("INSERT") ? "STATUS_EDIT_INSERT" : "STATUS_EDIT_OVERWRITE");
        setSize( computeSize());
        repaint();
    }
    public void setIndex(int idx) {
    }
    public Object getValue() { return mode; }

    public EditModeIndicator( AppletHost s, String lbl, String m) {
        session = s;
        label = lbl;
        // The constructor sets the text but no size; the layout takes the size from
        // getPreferredSize.
        mode = new String(m);
        statusText = session.getLanguage().getString(m.equalsIgnoreCase("INSERT") ? "STATUS_EDIT_INSERT" : "STATUS_EDIT_OVERWRITE");
    }

    public void paint( Graphics g) {

        Dimension newSize = getSize();
        // create (or recreate) the offscreen graphics context,
        // if necessary
        if (offscreenImage == null || !newSize.equals(lastSize)) {
            offscreenImage = createImage(newSize.width, newSize.height);
            offscreenGraphics = offscreenImage.getGraphics();
            lastSize = newSize;
        }

        offscreenGraphics.setFont(font);
        offscreenGraphics.setColor(session.getLook().getBackgroundColor());
        offscreenGraphics.fillRect( 0, 0, getSize().width, getSize().height);

        if ( mode != null) {
            // The red fill stops one pixel short, so the border drawn below covers the last row
            // and column.
            if ( mode.equalsIgnoreCase("OVERWRITE")) {
                offscreenGraphics.setColor(Color.red);
                offscreenGraphics.fillRect( 0, 0, getSize().width - 1, getSize().height - 1);
            }
            offscreenGraphics.setColor(session.getLook().getTextColor());
            // The baseline sits the font descent plus one pixel above the bottom edge, so
            // descenders stay inside the border.
            offscreenGraphics.drawString( statusText, 3, getSize().height - offscreenGraphics.getFontMetrics().getDescent() - 1);
            offscreenGraphics.setColor(session.getLook().getBorderColor());
            offscreenGraphics.drawRect( 0, 0, getSize().width - 1, getSize().height - 1);
        }
        g.drawImage(offscreenImage, 0, 0, this);
     }

    public Component asComponent() { return (Component)this; }

    public Dimension getPreferredSize() { return computeSize(); }
}
