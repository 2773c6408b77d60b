/*
 * An AWT Choice that binds by name. Each selection change is sent as a CommandEvent to its
 * FiredListeners in the order they were registered, stopping at the first listener that consumes
 * it. On hover it finds a Tooltip among its ancestors' children, caches it in tipHost, and shows
 * its display value there at a point translated into the tooltip's parent coordinates. A mouse
 * press hides the tooltip and suppresses it until release. The focused flag is set on press and
 * cleared on focus loss.
 */
package com.bratano.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Vector;

public class ChoiceBox extends java.awt.Choice 
	implements Bindable, ItemListener,MouseListener{
    boolean enabled = true;
    boolean focused = false;
    private String name;
    private Vector listeners;
    String value = null;
	java.awt.Component tipHost = null;
	boolean hoverEnabled = true;
	
    public void removeListener( FiredListener listener ) {
        // The loop removes every occurrence, so a listener added twice is fully removed.
        if (listeners == null || listeners.isEmpty()) return;
        while (listeners.removeElement(listener));
    }
       
	/**
	 * The point starts 20 px below the pointer. While tipHost is null, each ancestor's children
	 * are searched for the first Tooltip. The locations of this and of each ancestor up to the
	 * tooltip's parent are then added. Example: pointer (5,3), choice at (10,40) in a panel at
	 * (0,100) whose parent holds the tooltip gives (15,163).
	 */
	java.awt.Point toOverlayPoint(int x,int y){
		int xpos = x, ypos = y + 20;		
		java.awt.Container parent = getParent();			
		java.awt.Component aContainer;
		
		//find the Tooltip among the children of the ancestors
		while(parent != null && tipHost == null)
		{				
			java.awt.Component[] subComps = parent.getComponents();
			for(int i=0;i<subComps.length;i++){
				if(subComps[i] instanceof Tooltip){
					tipHost = subComps[i];								
					break;				
				}
			}			
			parent = parent.getParent();		
		}
		
		//we compute x and y position
		if (tipHost != null)
		{	
			parent = tipHost.getParent();
			aContainer = this;
			
			while ( aContainer != null && aContainer != parent)
			{				
				xpos += aContainer.getLocation().x;
				ypos += aContainer.getLocation().y;				
				aContainer = aContainer.getParent();
			}
			
		}
		return new java.awt.Point(xpos,ypos);		
	}           
        
    public void setValue(Object value) {
        // The value must be a String; select leaves the selection alone when no item matches.
        this.select((String)value);
    }
            
    public Object getValue() {
        // Returns a new String copy of the selected item, or null when nothing is selected.
        if( getSelectedItem()!= null )
            return new String(getSelectedItem()) ;
        else  
            return null;
    }

    
    public void mouseClicked(java.awt.event.MouseEvent param) {           
    }
    
    /**
     * Pressing marks the box focused and suppresses the hover tooltip until mouseReleased clears
     * it.
     */
    public void mousePressed(java.awt.event.MouseEvent param) {
        this.focused = true; 
        this.hoverEnabled = false;
		if(this.tipHost!=null){
			((Tooltip)this.tipHost).hideFor(this);
		}
    }    
    
    public void handleCode(int code) {                   	                        
    }
            
    public ChoiceBox(String name) {
        super(); 
        this.name=name;
        this.addItemListener(this); 
        this.addMouseListener(this);
        this.addFocusListener(new FocusLostHandler(this));        
		this.addMouseMotionListener(new HoverHandler(this));	   
		this.value = "";
    }
            
    public void itemStateChanged(java.awt.event.ItemEvent e) {
		String value = getSelectedItem();
                       
		// With no listener ever added, selection changes are dropped.
		if(listeners == null) return;
			
		CommandEvent aCmdEvt = new CommandEvent(this,name, value);
		Enumeration enlisteners = listeners.elements();
			
		while(enlisteners.hasMoreElements()) {							
			((FiredListener)enlisteners.nextElement()).eventFired(aCmdEvt);
			if (aCmdEvt.isConsumed()) {
				break;
			}
		}			
    }
	   
   public void mouseReleased(java.awt.event.MouseEvent param){
		hoverEnabled = true;   
   }       
    
    /**
     * Only disables the real component; passing true updates the flag but does not re-enable a
     * component that is already disabled.
     */
    public void setEnabledFlag(boolean flag) {
        if( this.isEnabled()==true && !flag ) {
            this.setEnabled(flag);
        }
        enabled = flag;
    }

    public boolean isEnabledFlag() {
        return this.enabled;
    }
   
    public void addListener(FiredListener listener) {
        if (listeners == null){
            listeners = new Vector();
        }
        listeners.addElement(listener);        
    }

    public String getBindingName(){
	return this.name;
    }       
    
    public java.awt.Component asComponent(){
	return this;
    }
    
	public void mouseEntered(java.awt.event.MouseEvent param){
		// The tooltip is shown only for a non-empty display value while no press is in progress.
		if( value != "" && value.length() > 0 && hoverEnabled)
		{												
			java.awt.Point p = toOverlayPoint(param.getX(),param.getY());				
			if (tipHost != null)
				((Tooltip)tipHost).showFor(this, p.x, p.y, getDisplayValue()); 		
		}
	}
	
	public void mouseExited(java.awt.event.MouseEvent param){
		if (tipHost != null)
			((Tooltip)tipHost).hideFor(this);	
	}
	
	public void release(){
	}

	
	static class FocusLostHandler extends FocusAdapter {
		final ChoiceBox owner;

		FocusLostHandler(ChoiceBox choiceBox) {
			super();
			owner = choiceBox;
		}
		
		public void focusLost(java.awt.event.FocusEvent param) {
			owner.focused = false;
		}
	}

	public String getDisplayValue()
	{
		return value;
	}
	
	public void setDisplayValue(String disp)
	{
		// Null and unchanged values are ignored so that no repaint is needed.
		if(disp != null && !com.jw.util.LayoutUtil.equalsNullSafe(value,disp)){
			value = disp;					
			repaint();			
		}
	}
	
	static class HoverHandler extends MouseMotionAdapter {
		final ChoiceBox owner;

		HoverHandler(ChoiceBox choiceBox) {
			super();
			owner = choiceBox;
		}
		
		public void mouseMoved(java.awt.event.MouseEvent param) {	
			// The tooltip is moved only after mouseEntered has located it, and only while the
			// pointer is inside the box.
			if(owner.tipHost != null)
			{					
					int x = param.getX();
					int y = param.getY();				
					if( owner.contains(x,y) )
					{														
						java.awt.Point p = owner.toOverlayPoint(x,y);
						((Tooltip)owner.tipHost).placeNear(owner,p.x,p.y);							
					}		
				
			}
		}
	}
	
	/**
	 * The box reports itself focus-traversable only while the focused flag is set.
	 */
	public synchronized boolean isFocusTraversable (){
		return this.focused;
	}
	
	
}
