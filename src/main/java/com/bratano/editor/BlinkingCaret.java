package com.bratano.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * This class implements all the mechanics of the blinking caret and serves
 * as a timer for its blinking.
 */
public class BlinkingCaret extends Thread implements Caret {
  /**
   * Reference to constant toolkit
   */
  protected Toolkit toolkit = Toolkit.getDefaultToolkit();

  /**
   * Indicates if caret is visible
   */
  protected boolean visible = false;

  /**
   * Indicates if caret is focused
   */
  protected boolean focused = false;

  /**
   * Caret position
   */
  protected Point position = new Point();

  /**
   * Caret height.
   * Caret width is equal to 2. There is no setter/getter.
   */
  protected int height;

  /**
   * Graphics object of the associated canvas.
   * Set to XOR mode. Draws black vertical bar.
   */
  protected Graphics graphics;

  /**
   * Indicates if blicking is active
   */
  protected boolean active = false;

  /**
   * Lock object used for wait/notify
   */
  protected Object lock = new Object();

  /**
   * Indicator used by blinker. If true, caret is drawn.
   */
  protected boolean blinkDue;

  /**
   * Place caret. Depending on state it will reposition
   * previous caret, then redraw.
   */
  public synchronized void placeCaret(Rectangle r, boolean drawEnabled,
                                      boolean showCaret) {
    // Stops the blinker and erases the caret at the old position before it moves.
    hide();

    position.setLocation(r.x, r.y);
    height = r.height;

    if (showCaret && !visible)
      drawCaret();

    if (drawEnabled && !active)
      startBlinking();
  }

  /**
   * Set visible state
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Set focused state
   */
  public synchronized void setFocused(boolean focused) {
    this.focused = focused;
  }

  /**
   * BlinkingCaret constructor without graphics.
   */
  public BlinkingCaret() {
  }

  /**
   * BlinkingCaret constructor.
   *
   * @param graphics the graphics object of the associated view panel
   */
  public BlinkingCaret(Graphics graphics) {
    setGraphics(graphics);
  }

  /**
   * Get position of the caret in the associated  panel
   *
   * @return caret position
   */
  public Point getPosition() {
    return position;
  }

  /**
   * Set graphics object
   */
  public void setGraphics(Graphics graphics) {
    this.graphics = graphics;
    // With XOR mode, drawing the same bar twice restores the pixels. This must be called with
    // non-null graphics before any draw.
    this.graphics.setXORMode(Color.white);
    this.graphics.setColor(Color.black);
  }

  /**
   * Get graphics object associated with caret
   *
   * @return graphics object
   */
  public Graphics getGraphics() {
    return graphics;
  }

  /**
   * Returns visible state
   *
   * @return true if the caret is seen
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Every call flips both the pixels and visible. setVisible changes the flag without drawing, so
   * the two can diverge.
   */
  synchronized protected void drawCaret() {
    graphics.drawLine(position.x, position.y,
                      position.x, position.y + height);
    // The second line makes the caret 2 pixels wide.
    graphics.drawLine(position.x + 1, position.y,
                      position.x + 1, position.y + height);

    toolkit.sync();
    if (visible)
      visible = false;
    else
      visible = true;
  }

  public Rectangle getBounds() {
    return new Rectangle(position.x, position.y, 0, height);
  }

  public void run() {
    try {
      for ( ; ; ) {
        // stopBlinking clears blinkDue, so a toggle scheduled during the 500 ms sleep is skipped.
        blinkDue = true;
        sleep(500);
        if (active) {
          synchronized (this) {
            if (active && blinkDue)
              drawCaret();
          }
        } else {
          synchronized(lock) {
            // While inactive, the thread waits here until startBlinking notifies. An interrupt
            // ends the thread.
            if (!active)
              lock.wait();
          }
        }
      }
    } catch (InterruptedException ex) {
    }
  }

  /**
   * Is blinking enabled?
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Hide caret and stop blinking.
   */
  public synchronized void hide() {
    stopBlinking(false);
    if (visible)
      drawCaret();
  }

  /**
   * Stop blinking, leaving the caret shown or hidden.
   */
  public synchronized void stopBlinking(boolean showCaret) {
    if (!active)
      return;

    // When already inactive, this returns early; hide() erases the caret itself.
    active = false;
    blinkDue = false;

    if (!showCaret) {
      if (visible)
        drawCaret();
    } else {
      if (!visible)
        drawCaret();
    }
  }

  /**
   * Start blinking.
   */
  public void startBlinking() {
    // active is set before notify so the woken thread blinks instead of waiting again.
    active = true;
    if (!visible)
      drawCaret();

    synchronized(lock) {
      lock.notify();
    }
  }

  /**
   * Move caret to place.
   */
  public synchronized void moveCaret(Rectangle r) {
    // This erases the old position if the caret is shown. The draw then flips visible at the
    // new place.
    hide();
    position.setLocation(r.x, r.y);
    height = r.height;
    drawCaret();
  }

  /**
   * Move caret to a place and activate blinking if requested.
   */
  public synchronized void moveCaretBlink(Rectangle r, boolean blink) {
    hide();
    position.setLocation(r.x, r.y);
    height = r.height;
    drawCaret();

    if (blink && !active)
      startBlinking();
  }
}
