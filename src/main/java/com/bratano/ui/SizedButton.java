/*
 * AWT button whose preferred size is fixed at construction; setPreferredSize changes that
 * Dimension in place.
 */
package com.bratano.ui;

import java.awt.Button;

public class SizedButton extends Button {
	java.awt.Dimension preferredSize = null;
  
  public SizedButton(String label, int width, int height){
		super(label);
		this.preferredSize = new java.awt.Dimension(width,height);
   }
   
   
  /**
   * Returns the stored Dimension itself, so callers that change it change the button.
   */
  public java.awt.Dimension getPreferredSize(){
	return preferredSize;
  }
  
  public void setPreferredSize(int width, int height){
	preferredSize.width = width;
	preferredSize.height = height;
  }
}
