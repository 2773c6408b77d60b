package com.bratano.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the font style dialog when the user clicks its close box.
 */
class FontStyleCloseListener extends WindowAdapter {
  final FontStyleDialog dialog;
  public FontStyleCloseListener(FontStyleDialog dialog) {
    super();
    this.dialog = dialog;
  }
  
  /**
   * cancelled is left as it was; only the buttons and the Escape and Enter keys set it.
   */
  public void windowClosing(WindowEvent evt) {
    dialog.dispose();
  }
}
