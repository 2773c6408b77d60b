/*
 * An EditModeIndicator that takes the values "DISABLE" and "ENABLE" as commands to switch a dimmed
 * state, and passes any other value to the superclass. While dimmed it paints only a flat
 * button-face rectangle.
 */
package com.bratano.ui;

import java.awt.Dimension;
import java.awt.Graphics;

public class DimmableButton extends EditModeIndicator {
    boolean dimmed = false;

    public void setValue(Object value) {
        if( ((String)value ).equals("DISABLE")== true ){

            dimmed = true;
			// The box is resized to its computed size before the repaint.
			this.setSize( this.computeSize() );
            repaint();
            return;
        }

        if( ((String)value ).equals("ENABLE") == true ){

            dimmed = false;
            this.setSize( this.computeSize() );
            repaint();
            return;
        }
	super.setValue( value );
    }

    
    public DimmableButton( com.bratano.config.AppletHost envApp, String stateValue, String name) {
	super( envApp,stateValue,name );
    }

    public void paint(Graphics g) {
        Dimension d = this.getSize();

        if( dimmed == true ) {
            g.setColor ( session.getLook().getButtonFace() );
            g.fillRect(0,0,this.getSize().width, this.getSize().height);
        }
        else super.paint(g);
   }
}
