/*
 * Image button that latches on or off. A press only draws the sunken look; a release inside the
 * enabled button flips pressed and fires "ON" or "OFF", the same two strings setValue and getValue
 * use. The armed flag holds back the tooltip from press until release. Press and release are
 * ignored unless palette.checkTrial accepts the event time.
 */
package com.bratano.ui;

import com.bratano.config.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ToggleButton extends ImageButton {
	boolean armed = true;

	/**
	 * Any string other than ON or OFF leaves pressed unchanged but still repaints and drops the
	 * cached image.
	 */
	public void setValue(Object o) {
		if (((String)o).equals("ON")) {
			pressed = true;
			setBackground(palette.getHighlightColor());
		}
		else if (((String)o).equals("OFF")) {
			pressed = false;
			setBackground(palette.getBackgroundColor());
		}
		repaint();
		// Cleared so the next paint with toggle set rebuilds the 16×16 XOR image.
		cachedImage = null;
	}

	public Object getValue() {
		if (pressed)
			return new String("ON");
		return new String("OFF");
	}

	/**
	 * Left empty so a click does not act twice; toggling happens in mouseReleased.
	 */
	public void mouseClicked(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
		if (!palette.checkTrial(me.getWhen()))
			return;
		Graphics g = getGraphics();
		Dimension d = getSize();
		armed = false;
		if (toolbar != null)
			((Tooltip)toolbar).hideFor(this);
		// An already pressed button is left as drawn; the state itself changes only on release.
		if (!pressed) {
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			paintState(g, true);
			drawBevel(g, d, true);
		}
		if (g != null)
			g.dispose();
	}

	public ToggleButton(Theme theme, Image img, String s) {
		super(theme, img, s);
		inset = 3;
		// A 16×16 image with inset 3 gives a 22×22 button.
		setSize(img.getWidth(null) + inset * 2, img.getHeight(null) + inset * 2);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		// The cached copy is drawn in XOR mode over dark gray and is 16×16 whatever the image
		// size.
		if (toggle && cachedImage == null) {
			cachedImage = createImage(16, 16);
			cachedGraphics = cachedImage.getGraphics();
			cachedGraphics.setXORMode(Color.darkGray);
			cachedGraphics.drawImage(image, 0, 0, Color.darkGray, null);
		}
		if (pressed) {
			if (toggle) {
				g.setPaintMode();
				g.drawImage(cachedImage, inset + 1, inset + 1, null);
			}
			else
				g.drawImage(image, inset + 1, inset + 1, null);
			drawBevel(g, d, true);
		}
		else {
			if (toggle) {
				g.setPaintMode();
				g.drawImage(cachedImage, inset, inset, null);
			}
			else
				g.drawImage(image, inset, inset, null);
		}
	}

	public void mouseReleased(MouseEvent me) {
		if (!palette.checkTrial(me.getWhen()))
			return;
		armed = true;
		Dimension d = getSize();
		Graphics g = getGraphics();
		Point p = me.getPoint();
		// The rectangle sits at the origin in component coordinates: a 22×22 button contains
		// (21,5) but not (22,5).
		Rectangle r = new Rectangle(d.width, d.height);
		if (buttonEnabled && r.contains(p)) {
			// A release outside, or on a disabled button, leaves the state alone but still re-arms
			// the tooltip.
			pressed = !pressed;
			g.setColor(palette.getBackgroundColor());
			g.fillRect(0, 0, d.width, d.height);
			if (pressed) {
				paintState(g, true);
				drawBevel(g, d, true);
				fireEvent("ON");
			}
			else {
				paintState(g, false);
				drawBevel(g, d, false);
				fireEvent("OFF");
			}
		}
		if (g != null)
			g.dispose();
	}

	public void mouseEntered(MouseEvent me) {
		Graphics g = getGraphics();
		Dimension d = getSize();
		raised = false;
		if (!pressed)
			drawBevel(g, d, false);
		else
			setBackground(palette.getBackgroundColor());
		if (g != null)
			g.dispose();
		// The tooltip opens only while armed, never between a press and its release.
		if (tooltip != "" && tooltip.length() > 0 && armed) {
			Point p = toToolbarPoint(me.getX(), me.getY());
			if (toolbar != null)
				((Tooltip)toolbar).showFor(this, p.x, p.y, getTooltip());
		}
	}

	public void mouseExited(MouseEvent me) {
		raised = true;
		if (toolbar != null)
			((Tooltip)toolbar).hideFor(this);
		if (!pressed)
			repaint();
		else
			setBackground(palette.getHighlightColor());
	}

	public void paintState(Graphics g, boolean pressed) {
		if (pressed)
			g.drawImage(image, inset + 1, inset + 1, null);
		else
			g.drawImage(image, inset, inset, null);
	}
}
