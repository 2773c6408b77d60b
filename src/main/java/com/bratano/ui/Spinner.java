/*
 * Up/down arrow control drawn on a canvas, with the top half as the up button and the bottom half
 * as the down button. A press records which half was hit and draws it sunken; release redraws it
 * raised. A click acts only if it lands in the same half the press started in. The action goes to
 * a MouseHandler when one is given (released for up, pressed for down); otherwise it steps the
 * integer in an attached text component within the min and max limits. paint must run before any
 * mouse handling, since it sets the size and half-height that hit tests and drawing use.
 */
package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class Spinner extends Canvas implements MouseListener {
    /**
     * Values for state, which mousePressed sets and mouseClicked and mouseReleased check; 0 means
     * no press has happened yet.
     */
    private final int UP = 1;
    private final int DOWN = 2;

    private final float widthRatio = 0.4F;   // width with respect to total width
    private final float heightRatio = 0.4F;  // height with respect to half of total height

    public static final int ARROW_WIDTH  = 15;
    public static final int ARROW_HEIGHT = 20;
    private final Dimension preferredSize = new Dimension(ARROW_WIDTH, ARROW_HEIGHT);
    private final Color arrowColor = new Color(Color.darkGray.getRGB());

    private com.bratano.ui.MouseHandler listener = null;
    private TextComponent textField = null;

    private Dimension size = null;
    /**
     * Only width and height are set; the origin stays at 0,0, so as a Rectangle it covers the top
     * half.
     */
    private Dimension upArea = new Dimension();

    private int state = 0;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;


	public void setMinValue(int value) { this.minValue = value; }

    public void mouseClicked(MouseEvent evt) {
        Point point = evt.getPoint();
        // The up action needs both the click inside the top half and a press that started there.
        Rectangle upArea = new Rectangle(this.upArea);
        if (upArea.contains(point) && state == UP) {
            if (listener != null)
                this.listener.released(evt);
	        else if(textField != null) {
				// Unparsable text starts from -1, so with the default maxValue it becomes 0 after
				// the increment.
				int value = -1;
				try {
					value = Integer.valueOf(this.textField.getText()).intValue();
				} catch(NumberFormatException e) {
				}
				// Increments only while below maxValue; with maxValue 10, a 10 stays 10.
				if(value < maxValue)
					value++;
				this.textField.setText(String.valueOf(value));
			}
        } else if(!upArea.contains(point) && state == DOWN) {
            if (listener != null)
                listener.pressed(evt);
            else if(textField != null) {
				// Unparsable text starts from 1, so with the default minValue of 0 it becomes 0.
				int value = 1;
				try {
					value = Integer.valueOf(textField.getText()).intValue();
				} catch(NumberFormatException e) {
				}
				// Decrements only above minValue; a value at or below the limit is written back
				// unchanged.
				if(value > minValue)
					value--;
				this.textField.setText(String.valueOf(value));
			}
        }
    }

    public void mousePressed(MouseEvent evt) {
        // Draws directly on the component's graphics for immediate feedback, then disposes that
        // context.
        Graphics g = getGraphics();
        Point point = evt.getPoint();

        Rectangle upArea = new Rectangle(this.upArea);

        if (upArea.contains(point)) {
            drawUpArrow(g, true);
            state =  UP;
        } else {
            drawDownArrow(g, true);
            state = DOWN;
        }
        g.dispose();
    }

    public Spinner() {
        this(null, null);
    }

    public void mouseReleased(MouseEvent evt) {
        Graphics g = getGraphics();
        if (state == UP) {
            drawUpArrow(g, false);
        } else {
            drawDownArrow(g, false);
        }
        g.dispose();
    }

    public Spinner(MouseHandler listener) {
        this(listener, null);
    }

    public Spinner(TextComponent textField) {
		this(null, textField);
	}

    /**
     * Registers itself as its own mouse listener; when both arguments are null, presses only
     * redraw the arrows.
     */
    public Spinner(MouseHandler listener, TextComponent textField) {
        this.listener = listener;
        this.textField = textField;
        addMouseListener(this);
    }

    public void paint(Graphics g) {
        Dimension temp = getSize();
        size = temp;
        // Half-height is rounded down and the stored height is reset to twice it, so a height of
        // 21 gives halves of 10 and a size height of 20.
        upArea.height = size.height / 2;
        upArea.width = size.width;
        size.height = 2 * upArea.height;

        drawUpArrow(g, false);
        drawDownArrow(g, false);
    }

	public void setMaxValue(int value) { this.maxValue = value; }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    private void drawUpArrow(Graphics g, boolean down) {
        // The arrow base spans 40 percent of the width, centred and widened one pixel on each
        // side; width 15 gives offset 6, diff 4 and x points 3, 7, 12.
        int offset = (int) (size.width * widthRatio);
        int diff = (size.width - offset) / 2;
        int xpoints[] = {
            diff - 1,
            size.width / 2,
            size.width - diff + 1
        };

        // Arrow height is 40 percent of the half-height, centred vertically; a half of 10 gives
        // heightOffset 4, topY 3 and bottomY 7.
        int heightOffset = (int) (heightRatio * upArea.height);
        int bottom = upArea.height - heightOffset;
        int topY = bottom / 2;
        int bottomY = topY + heightOffset;
        int ypoints[] = new int[] {0, 0, 0};
        g.setColor(Color.lightGray);
        // When pressed, the button is filled sunken and the arrow moves up one pixel.
        if(down) {
            bottomY--;
            topY--;

            g.fill3DRect(0, 0, size.width, upArea.height-1, false);
            ypoints[0] = bottomY;
            ypoints[1] = topY;
            ypoints[2] = bottomY;

            g.setColor(arrowColor);
            g.fillPolygon(xpoints, ypoints, 3);
        } else {
            g.fill3DRect(0, 0, size.width, upArea.height-1, true);
            ypoints[0] = bottomY;
            ypoints[1] = topY;
            ypoints[2] = bottomY;

            g.setColor(arrowColor);
            g.fillPolygon(xpoints, ypoints, 3);
        }
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Mirrors drawUpArrow in the bottom half with the apex at bottomY, and shifts the pressed
     * arrow down one pixel; the base here is not widened.
     */
    private void drawDownArrow(Graphics g, boolean down) {
        g.setColor(Color.lightGray);

        int offset = (int) (size.width * widthRatio);
        int diff = (size.width - offset) / 2;
        int xpoints[] = {
            diff,
            size.width / 2,
            size.width - diff
        };

        int heightOffset = (int) (heightRatio * upArea.height);
        int bottom = upArea.height - heightOffset;
        int topY = bottom / 2;
        int bottomY = topY + heightOffset;
        int ypoints[] = new int[] {0, 0, 0};

        if(down) {
            g.fill3DRect(0, upArea.height, size.width, size.height-1, false);
            ypoints[0] = upArea.height + topY + 1;
            ypoints[1] = upArea.height + bottomY + 1;
            ypoints[2] = upArea.height + topY + 1;

            g.setColor(arrowColor);
            g.fillPolygon(xpoints, ypoints, 3);
        } else {
            g.fill3DRect(0, upArea.height, size.width, size.height-1, true);
            ypoints[0] = upArea.height + topY;
            ypoints[1] = upArea.height + bottomY;
            ypoints[2] = upArea.height + topY;

            g.setColor(arrowColor);
            g.fillPolygon(xpoints, ypoints, 3);
        }
    }
}
