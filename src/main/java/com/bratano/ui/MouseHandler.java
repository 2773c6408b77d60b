/*
 * Callback pair for a mouse press and a mouse release, each given its event.
 */
package com.bratano.ui;

import java.awt.event.MouseEvent;

public interface MouseHandler {
    void pressed(MouseEvent p0);
      
    void released(MouseEvent p0);
}
