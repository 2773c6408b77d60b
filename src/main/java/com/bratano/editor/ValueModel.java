package com.bratano.editor;

/**
 * This interface is implemented by a class used as a value data model.
 */
public interface ValueModel {
  
  /**
   * Get the maximum value.
   */
  public int getMaxValue();
  
  /**
   * Set the value
   */
  public void setValue(int value); 

  /**
   * Adds a ValueListener.
   * @param l the ValueListener to add.
   */
  public void addValueListener(ValueListener l);

  /**
   * Get the value.
   */
  public int getValue();

  /**
   * Reset the model.
   */
  public void reset();
  
  /**
   * Enable or disable the model.
   */
  public void setEnabled(boolean value);

  /**
   * Removes a ValueListener.
   * @see #addValueListener
   * @param l the ValueListener to remove
   */
  public void removeValueListener(ValueListener l);
  
  /**
   * Get the next value.
   */
  public int nextValue(int currentValue, boolean up);
  
  /**
   * Set the range.
   */ 
  public void setRange(int minimum, int maximum);

  /**
   * Set the range, animated.
   */ 
  public void setRangeAnimated(int minimum, int maximum, boolean stopAfter);
  
  /**
   * Get the animation step.
   */
  public int getStep();
  
  /**
   * Set the animation step.
   */
  public void setStep(int step);
  
  /**
   * Set the value, animated.
   */
  public void setValueAnimated(int newValue, boolean stopAfter);
  
  /**
   * Get the maximum value in range.
   */
  public int getMaximum();
  
  /**
   * Is model running?
   */
  public boolean isRunning();
}
