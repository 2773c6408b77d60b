package com.bratano.editor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
* Definition of a method set for controlling the paragraph cursor.
*/
public interface Caret {

  /**
   * Place caret. Depending on state it will reposition
   * previous caret, then redraw.
   */
  public void placeCaret(Rectangle r, boolean drawEnabled,
                         boolean showCaret);

  /**
   * Set the visible state.
   */
  public void setVisible(boolean visible);

  /**
   * Set the focused state.
   */
  public void setFocused(boolean focused); 

  /**
   * Get the caret position.
   */
  public Point getPosition();

  /**
   * Set the graphics of the view's canvas.
   */
  public void setGraphics(Graphics canvas);

  /**
   * Get the view's area of composition.
   */
  public Graphics getGraphics(); 

  /**
   * Returning caret property.
   */
  public boolean isVisible();

  /**
   * Start the caret.
   */
  public void start();
 
  /**
   * Get the bounds.
   */
  public Rectangle getBounds(); 

  /**
   * Specifies whether caret is enabled.
   */
  public boolean isActive();

  /**
   * Hide the caret.
   */
  public void hide(); 

  /**
   * Stop blinking, leaving the caret shown or hidden.
   */
  public void stopBlinking(boolean drawCaret);

  /**
   * Start blinking.
   */
  public void startBlinking();

  /**
   * Move caret to place.
   */
  public void moveCaret(Rectangle r);

  /**
   * Move caret to a place and activate blinking if requested.
   */
  public void moveCaretBlink(Rectangle r, boolean drawEnabled);
}
