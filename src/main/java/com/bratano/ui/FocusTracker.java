/*
 * Keeps keyboard focus on the editor canvas. Tracked image buttons hand focus straight on when
 * they gain it, and choice boxes hand it on after a selection changes. track registers this object
 * as a focus listener or an item listener depending on the kind of Bindable.
 */
package com.bratano.ui;

import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.bratano.config.AppletHost;

public class FocusTracker extends Display implements ItemListener{
    public FocusTracker(AppletHost app, Image orangeP,Image whiteP,Image border){
        super(app, orangeP,whiteP,border);
    }
    
    /**
     * Reached from ChoiceBox selections; does nothing while no session exists.
     */
    public void itemStateChanged(ItemEvent ie) {
        if(host.getSession()!=null)
            host.getSession().getCanvas().requestFocus();
    }
    
    public void focusLost(FocusEvent fe) {}
    
    public void track(Bindable b){
        super.track(b);
        if(b instanceof ImageButton){
            b.asComponent().addFocusListener(this);
        } else if(b instanceof ChoiceBox){
            ((ChoiceBox)b.asComponent()).addItemListener(this);
        }
    }
    
    public void focusGained(FocusEvent fe) {
        // Focus on a ChoiceBox is left alone; itemStateChanged returns it to the canvas after a
        // selection.
        if(fe.getSource() instanceof ChoiceBox){
            return;
        } else if(fe.getSource() instanceof ImageButton){
            if(host.getSession()!=null)
                host.getSession().getCanvas().requestFocus();
            else
                // waits until an editor is available, then hands it the focus
                new Thread(){
                    public void run(){
                        boolean fetching=true;
                        // Checks every 50 ms and keeps looping when interrupted; it ends only once
                        // a session exists.
                        while(fetching){
                            if(host.getSession()==null)
                                try{Thread.sleep(50);}
                                catch(InterruptedException ie){}
                            else{
                                fetching=false;
                                host.getSession().
                                getCanvas().requestFocus();
                            }
                        }
                    }
                }.start();
        }
    }
    
}
