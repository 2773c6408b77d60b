package com.bratano.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the system info dialog when the user clicks its close box.
 */
class SystemInfoCloseListener extends WindowAdapter {
  final SystemInfoDialog dialog;
  SystemInfoCloseListener(SystemInfoDialog dialog) {
    super();
    this.dialog = dialog;
  }
  /**
   * The dialog returns no result, so closing the window is the same as OK.
   */
  public void windowClosing(WindowEvent evt) {
    dialog.dispose();
  }
}
