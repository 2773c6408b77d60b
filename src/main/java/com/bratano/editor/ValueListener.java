package com.bratano.editor;

import java.util.EventListener;

/**
 * Purpose of this interface is to declare the methods used to notify changes 
 * in the value of a model.
 */
public interface ValueListener extends EventListener {
  
  /**
   * Called with an event carrying the value of a model.
   */
  public void valueChanged(ValueEvent e);
}
