/*
 * Paints a fixed-size button as either a solid color swatch or, in automatic mode, through the
 * superclass paint, which is given the icons/autocolor.gif image. setValue switches between a
 * chosen Color, automatic mode, enabled or disabled, and flat or 3D, and getValue reports the same
 * choice back. In flat mode the four mouse handlers return before the superclass sees the event,
 * so the button shows no press or hover feedback.
 */
package com.bratano.ui;

import com.bratano.config.Theme;
import com.jw.util.ImageLoader;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class ColorButton extends ImageButton {
	Color emptyColor = new Color(0xffffff);
	String label = new String();
	boolean flat = false;
	boolean automatic = false;
	Color color;

	/**
	 * Accepts a Color, or a string compared case-insensitively; any other object or string is
	 * ignored. FLAT and 3D only set the flag and do not repaint.
	 */
	public void setValue(Object o) {
		if (o instanceof Color) {
			automatic = false;
			color = (Color)o;
			repaint();
		}
		else if (o instanceof String) {
			if (((String)o).equalsIgnoreCase("Automatic")) {
				automatic = true;
				repaint();
			}
			else if (((String)o).equalsIgnoreCase("DISABLE")) {
				toggle = true;
				setEnabled(false);
				repaint();
			}
			else if (((String)o).equalsIgnoreCase("ENABLE")) {
				toggle = false;
				setEnabled(true);
				repaint();
			}
			else if (((String)o).equalsIgnoreCase("FLAT"))
				flat = true;
			else if (((String)o).equalsIgnoreCase("3D")) {
				flat = false;
			}
		}
	}

	/**
	 * Returns null while disabled, otherwise the stored Color or the string "Automatic", matching
	 * what setValue accepts.
	 */
	public Object getValue() {
		if (!isEnabled())
			return null;
		if (!automatic)
			return color;
		return new String("Automatic");
	}

	public void mousePressed(MouseEvent me) {
		if (flat)
			return;
		super.mousePressed(me);
	}

	/**
	 * The icon is sized to fit inside the inset on each side: w=20, h=20, inset=3 gives a 14×14
	 * image.
	 */
	public ColorButton(Applet applet, Theme theme, Color color, String s, int w, int h, int inset, boolean b) {
		super(theme, ImageLoader.loadImage(applet, "icons/autocolor.gif", w - inset * 2, h - inset * 2), s, b);
		this.color = color;
		this.inset = inset;
		setSize(w, h);
	}

	public ColorButton(Applet applet, Theme theme, Color color, String s, int w, int h, int inset) {
		this(applet, theme, color, s, w, h, inset, true);
	}

	/**
	 * Starts in automatic mode, with black as the stored color until setValue supplies one.
	 */
	public ColorButton(Applet applet, Theme theme, Image img, String s, int w, int h, int inset, boolean b) {
		this(applet, theme, Color.black, s, w, h, inset, b);
		automatic = true;
	}

	public ColorButton(Applet applet, Theme theme, Image img, String s, int w, int h, int inset) {
		this(applet, theme, img, s, w, h, inset, true);
	}

	public void paint(Graphics g) {
		Dimension d;
		d = getSize();
		if (automatic)
			paintBase(g);
		else
			paintSwatch(g, d);
		if (pressed)
			drawBevel(g, d, true);
	}

	public void mouseReleased(MouseEvent me) {
		if (flat)
			return;
		super.mouseReleased(me);
	}

	public void mouseEntered(MouseEvent me) {
		if (flat)
			return;
		super.mouseEntered(me);
	}

	public void mouseExited(MouseEvent me) {
		if (flat)
			return;
		super.mouseExited(me);
	}

	/**
	 * The width is d.width - 2*inset - 1 because drawRect covers one pixel more than its width:
	 * with d.width=20 and inset=3 the outline spans x=3 to x=16. A disabled button shows only the
	 * gray outline.
	 */
	protected void paintSwatch(Graphics g, Dimension d) {
		if (isEnabled()) {
			g.setColor(color);
			g.fillRect(inset, inset, d.width - inset * 2 - 1, d.height - inset * 2 - 1);
		}
		g.setColor(Color.gray);
		g.drawRect(inset, inset, d.width - inset * 2 - 1, d.height - inset * 2 - 1);
	}

	protected void paintBase(Graphics g) {
		super.paint(g);
	}

	public void release() {
		super.release();
		emptyColor = null;
		label = null;
		color = null;
	}
}
