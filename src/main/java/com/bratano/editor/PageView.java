package com.bratano.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.event.KeyListener;

/**
* Defines methods and properties of a page editor or viewer.
*/
public interface PageView {

  /**
  * Set the background color.
  */
  public void setBackground(Color c);

  /**
  * Set the interactive mode.
  */
  public void setInteractive(boolean interactive);

  /**
   * Get the caret.
   */
  public Caret getCaret();

  /**
  * Show or hide caret.
  */
  public void setCaretEnabled(boolean showCaret);

  /**
  * Add a key listener.
  */
  public void addKeyListener(KeyListener listener);
  
  /**
   * Get the page canvas.
   */
  public Canvas getCanvas();
  
  /**
   * Refresh assisting user interface elements.
   */
  public void refresh();
 
  /**
   * Drops the references held by the view.
   */
  public void dispose();

  /**
   * Render the given page.
   */
  public void renderPage(com.beldarex.document.Element page, boolean startFrom, boolean refresh, 
          boolean focus);
  
  /**
   * Show the given page.
   */ 
  public void showPage(com.beldarex.document.Element page);

  /**
   * Show the given page, focused or not.
   */
  public void showPageFocused(com.beldarex.document.Element page, boolean focused);

  /**
   * Is some page shown?
   */
  public boolean isPageShown();   
}
