package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** SeparatorLine draws with gray color in left/upper and white color in right/bottom */
public class SeparatorLine extends Canvas {
    public void paint(Graphics g) {
        Dimension size = this.getSize();
        // Draws two lines at the middle row and the row below it. For example, height 5 paints
        // rows 2 and 3, so the height needs at least halfHeight+2.
        final int halfHeight = size.height/2;
        // draw gray at top.
        g.setColor(Color.gray);
        g.drawLine(0, halfHeight, size.width, halfHeight);
        // move down one pixel and paint white.
        g.setColor(Color.white);
        g.drawLine(0, 1 + halfHeight, size.width, 1 + halfHeight);
    }
}
