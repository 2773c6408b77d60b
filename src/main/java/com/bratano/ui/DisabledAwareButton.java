/*
 * A ToggleButton variant that reuses the inherited toggle flag as a disabled state. The strings
 * DISABLE and ENABLE passed to setValue switch it. While it is set, the mouse handlers stop
 * forwarding to the superclass, and getValue returns a marker for the pressed or unpressed
 * disabled state.
 */
package com.bratano.ui;

import com.bratano.config.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class DisabledAwareButton extends ToggleButton {

  public DisabledAwareButton (Theme look, Image im, String info) {

    super (look, im, info);
  }

  public void paint (Graphics g) {

    Dimension d = getSize ();

    // Ask to draw before overlaying background

    super.paint (g);

    if (pressed) {
        // XOR drawing applies only while the button is disabled.
        if (toggle) g.setXORMode (Color.darkGray);
        drawBevel (g, d, true);
    }
  }

  public void setValue (Object value) {

      // The value must be a String. ENABLE clears the disabled state only while buttonEnabled is
      // true.
      if (((String) value).equals ("DISABLE")) setDisabled (true);
      else if (((String) value).equals ("ENABLE") && buttonEnabled) setDisabled (false);

      super.setValue (value);
  }

  public Object getValue () {

        if (!toggle) return super.getValue ();
       else
       if (pressed) return new String ("ONDISABLE");
       else return new String ("OFFDISABLE");
  }

  public void mousePressed (MouseEvent e) {
        if (!toggle) super.mousePressed (e);
  }

  protected void setDisabled (boolean isDisabled) {

        toggle = isDisabled;
  }

  public void mouseReleased (MouseEvent e) {

      if (!toggle) super.mouseReleased (e);
  }

  public void mouseEntered (MouseEvent e) {

      // raised is updated before the disabled check, so it follows the pointer even while the
      // button is disabled.
      raised = false;

      if (!toggle) super.mouseEntered (e);
  }

  public void mouseExited (MouseEvent e) {

      raised = true;

      if (!toggle) super.mouseExited (e);
  }
}
