package com.bratano.event;

import java.awt.Dimension;
import java.util.EventObject;

/**
 * Carries the size before and after a change.
 */
public class ResizeEvent extends EventObject {

  protected Dimension oldSize;
  protected Dimension newSize;

  public ResizeEvent(Object source, Dimension oldSize, Dimension newSize) {
    super(source);
    this.oldSize = oldSize;
    this.newSize = newSize;
  }
}
