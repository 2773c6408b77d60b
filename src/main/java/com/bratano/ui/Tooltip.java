/*
 * Delayed tooltip canvas shared by several components. showFor sizes and places it for one owner
 * and arms a show timer; when that timer fires, the listener makes it visible and, if hideDelay is
 * positive, starts a hide timer. hideFor acts only for the current owner, so one component losing
 * the mouse does not close another's tip. Each DelayTimer runs on its own thread and reports
 * through TooltipListener, which ignores events from timers that are no longer current.
 */
package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Tooltip extends Canvas {
    private String text = null;
    private int delay=0, padding=0, reserved=0;
    TooltipListener listener=null;
    DelayTimer showTimer=null, hideTimer=null;
    int hideDelay=0, maxWidth, maxHeight;
    boolean active=false;
    protected Component owner=null;
    
    public void hideFor(Component c){
        if(owner==c){
            if(showTimer!=null)showTimer.cancel();
            setActive(false);	
        }
    }
    /**
     * Moves the tip only while hidden and only for its owner, clamping the same way showFor does.
     */
    public void placeNear(Component c,int x,int y){
        if(isShowing())return;
        if(c!=owner)return;  
        Rectangle dim=getBounds();
        int w=dim.width;
        int h=dim.height;
        if(maxWidth>0 && x+w>maxWidth)x=maxWidth-w;
        if(maxHeight>0 && y+h>maxHeight)y=y-h-20;
        setLocation(x,y);
    }
    /**
     * Defaults: empty text, 1000 ms before showing and 10000 ms before hiding.
     */
    public Tooltip(){
        this("",1000,10000);
    }
    public Tooltip(String text,int delay,int hideDelay) {
        active=true;
        setBackground(new Color(0xFFFFDC));
        setText(text);
        setDelay(delay);
        setHideDelay(hideDelay);
        setActive(false);
        listener=new TooltipListener();
    }
    public void paint(Graphics graphics) {
        super.paint(graphics);
        if(!active)return;
        FontMetrics fm=getFontMetrics(getFont());
        Rectangle bounds=getBounds();
        Color color=graphics.getColor();
        graphics.setColor(Color.black);
        graphics.drawRect(0,0,bounds.width-1,bounds.height-1);
        graphics.setColor(getForeground());
        if(text!=null && text.length()>0){
            // Centres the text horizontally, with the baseline a third of the font height below
            // the middle.
            graphics.drawString(text, (bounds.width-fm.stringWidth(text))/2, (bounds.height+1)/2+fm.getHeight()/3);
        }
        graphics.setColor(color);
    }
    protected boolean isActive(){
        return active;
    }
    public void setMaxBounds(int w,int h){
        maxWidth=w;
        maxHeight=h;
    }
    /**
     * Activation does not show the canvas; it cancels any pending hide and starts a show timer for
     * delay ms. Deactivation hides it at once.
     */
    protected void setActive(boolean active) {
        if (active){
            if(hideTimer!=null)hideTimer.cancel();
            showTimer=new DelayTimer(delay);
        } else{
            setVisible(false);
        }
        this.active=active;
        invalidate();
    }

    
    public Dimension getMinimumSize() {
        Dimension dim=new Dimension(16,16);
        FontMetrics fm=getFontMetrics(getFont());
        // Pads the text by 16 pixels in each dimension; empty text keeps the 16×16 floor.
        if(text.length()>0){
            dim.width=fm.stringWidth(text)+16;
            dim.height=fm.getHeight()+16;
        }
        return dim;
    }


	public Dimension getPreferredSize(){
		Dimension dim=getSize();
		Dimension dim2=getMinimumSize();
		return new Dimension(Math.max(dim.width,dim2.width),Math.max(dim.height,dim2.height));
	}

    public int getDelay() {
        return delay;
    }
    public void setDelay(int delay) {
        if(this.delay==delay)return;
        this.delay=delay;
    }
    public String getText() {
        return text;
    }public void setBounds(int x,int y,int w,int h){
        super.setBounds(x,y,w,h);
        if(!isValid()){
            repaint();
        }
    }
    public void setText(String text) {
        if(this.text==null || !this.text.equals(text)){
            this.text=text;
            repaint();
        }
    }

    
    public void showFor(Component c,int x,int y,String text){
        owner=c;
        FontMetrics fm=getFontMetrics(getFont());
        int w=fm.stringWidth(text)+8;
        int h=fm.getHeight()+4;
        setText(text);
        // Clamps into the max bounds: with maxWidth 400, x 380 and width 50, x becomes 350. A tip
        // that would pass maxHeight moves above the point by its height plus 20 pixels. A max of
        // zero turns that clamp off.
        if(maxWidth>0 && x+w>maxWidth)x=maxWidth-w;
        if(maxHeight>0 && y+h>maxHeight)y=y-h-20;
        setBounds(x,y,w,h);
        setActive(true);
    }
    public int getHideDelay() {
        return hideDelay;
    }
    public void setHideDelay(int hideDelay) {
        if(this.hideDelay==hideDelay)return;
        this.hideDelay=hideDelay;
    }
    public void reset(){
        listener=null;
        if(showTimer!=null)
            showTimer.cancel();
        if(hideTimer!=null)
            hideTimer.cancel();
        showTimer=null;
        hideTimer=null;
        owner=null;
        text=null;
    }
    class DelayTimer implements Runnable{
        
        private Thread thread=null;
        private int delay=0;
        DelayTimer(int delay){
            this.delay=delay;
            thread=new Thread(this);
            thread.start();
        }
        public void run(){
            try{Thread.sleep(delay);}
            catch(InterruptedException ie){
                // An interrupted show timer returns silently, but an interrupted hide timer falls
                // through and still delivers its event.
                if(this==showTimer)return;
            }
            thread=null;
            if(listener!=null) 
                listener.actionPerformed(new ActionEvent(this,1001,getText()));
        }
        public void cancel(){
            if(thread!=null){
                try{
                    thread.interrupt();
                }
                catch(Exception e){}
                thread=null;
            }
        }
    }
    class TooltipListener implements ActionListener{
        /**
         * Events are matched by identity against the current showTimer and hideTimer, so an event
         * from a replaced timer changes nothing. After reset the listener is null and no timer
         * delivers events.
         */
        public void actionPerformed(ActionEvent ae) {
            if(listener==null)return;
            if(!active)return;
            if(ae.getSource()==showTimer){
                setVisible(true);
                repaint();
                if(hideDelay>0)
                    hideTimer=new DelayTimer(hideDelay);
            }
            if(ae.getSource()==hideTimer){
                setVisible(false);
                repaint();
            }
        }
        
    }
}
