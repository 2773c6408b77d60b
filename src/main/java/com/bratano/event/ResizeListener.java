package com.bratano.event;

import java.util.EventListener;

/**
 * Notified when a layout changes its size.
 */
public interface ResizeListener extends EventListener {

  public void resized(ResizeEvent e);
}
