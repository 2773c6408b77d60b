package com.bratano.ui;

import java.awt.Graphics;
import java.awt.Point;

/**
 *
 *  The LineHatcher class is a utilty class to draw hatched (dashed) horizontal or vertical lines.
 *  Length of each dash and of each gap is defined by instance variable spacing
 *
 */

public class LineHatcher {

  Graphics g;
  private int spacing = 4;    // Length of each dash and of each gap

  /**
   *  Constructs a new LineHatcher object with the given graphics.
   *
   *  @param g The graphics
   */
  public LineHatcher (Graphics g) {
      this.g = g;
  }

  /**
   *  Draws a horizontal or vertical hatched-line between the given endpoints.
   *
   *  @param p1 The first given point
   *  @param p2 The second given point
   */
  public void drawHatch (Point p1, Point p2) {

     // Equal x coordinates mean a vertical line. Any other pair is drawn horizontally at p1.y, and
     // p2.y is ignored. Identical points draw nothing.
     if ((p1.x - p2.x) == 0) {
         // ********************** Draw vertical lines ***********************//

            if (p1.y < p2.y) {
                // Each dash spans spacing pixels because drawLine includes both ends, and a gap of
                // spacing follows it. With spacing 4 from y=0 to y=10, the dashes are 0-3 and
                // 8-10, the last clipped to the end point.
                for (int i = p1.y; i < p2.y; i += 2 * spacing)
                    if (i + spacing - 1 > p2.y)
                        g.drawLine (p1.x, i, p1.x, p2.y);
                    else
                        g.drawLine (p1.x, i, p1.x, i + spacing - 1);
            }
            else {
               // Dashes always start at p1, so the pattern is anchored there whichever way the
               // line runs.
               for (int i = p1.y; i > p2.y; i -= 2 * spacing)
                   if (i - spacing + 1 < p2.y)
                      g.drawLine (p1.x, i, p1.x, p2.y);
                   else
                      g.drawLine (p1.x, i, p1.x, i - spacing + 1);
            }
      }
      else {
            // ********************** Draw horizontal lines ***********************//

            if (p1.x < p2.x) {
                for (int i = p1.x; i < p2.x; i += 2 * spacing)
                    if (i + spacing - 1 > p2.x)
                        g.drawLine (i, p1.y, p2.x, p1.y);
                    else
                        g.drawLine (i, p1.y, i + spacing - 1, p1.y);
            }
            else {
                for (int i = p1.x; i > p2.x; i -= 2 * spacing)
                    if (i - spacing + 1 < p2.x)
                        g.drawLine (i, p1.y, p2.x, p1.y);
                    else
                        g.drawLine (i, p1.y, i - spacing + 1, p1.y);
            }
       }
   }

  /**
   *  Draws a horizontal or vertical hatched-line between points (x1,y1) and (x2,y2).
   *
   *  @param x1 The x-coordinate of the first given point
   *  @param y1 The y-coordinate of the first given point
   *  @param x2 The x-coordinate of the second given point
   *  @param y2 The y-coordinate of the second given point
   */
  public void drawHatch (int x1, int y1, int x2, int y2) {

    drawHatch (new Point (x1,y1), new Point (x2,y2));
  }
}
