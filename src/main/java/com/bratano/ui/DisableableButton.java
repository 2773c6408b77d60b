/*
 * An ImageButton disabled through toggle (true means disabled). setValue accepts "DISABLE" and
 * "ENABLE", and enabling also requires buttonEnabled; other values are ignored. While disabled,
 * press, release, enter and exit skip the superclass handling, but enter and exit still set
 * raised.
 */
package com.bratano.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class DisableableButton extends ImageButton {

    public void setValue(Object value) {
        if( ((String)value ).equals("DISABLE")== true && toggle == false  ) {
            toggle = true;
            repaint();
            return;
        }

        if( ((String)value ).equals("ENABLE")== true && toggle == true && buttonEnabled == true ) {
            toggle = false;
            repaint();
            return;
        }
    }

    @Override
	public void mousePressed( MouseEvent aMouseEvent ) {
		if ( toggle == false ) {
	        super.mousePressed( aMouseEvent );       // Do the preprocessing of the super
		}
    }

    public DisableableButton( com.bratano.config.Theme anApp, Image image, String actionCommand ) {
        this( anApp, image, actionCommand, true );
    }

    public DisableableButton( com.bratano.config.Theme anApp, Image image, String actionCommand, boolean anEnabledFlag ) {
        super( anApp, image, actionCommand );
	// toggle is the inverse of the enabled flag, so passing false starts the button disabled.
	this.toggle = !anEnabledFlag ;
    }

    @Override
	public void paint(Graphics g) {

        Dimension d = this.getSize();

	super.paint( g );
   }


   @Override
public void mouseReleased( MouseEvent aMouseEvent ) {
		if ( toggle == false ) {
			super.mouseReleased( aMouseEvent );      // Do the post processing of the super
		}
    }


   @Override
public void mouseEntered( MouseEvent aMouseEvent ) {
	   if( this.toggle == false)
		super.mouseEntered( aMouseEvent );

      // raised is set even while disabled, so the look matches the hover state once the button is
      // enabled again.
      raised = false;
   }

    @Override
	public void mouseExited( MouseEvent aMouseEvent ) {
	    if( this.toggle == false)
		super.mouseExited( aMouseEvent );

      raised = true;
    }
}
