/*
 * Canvas that, while running, animates a striped segment bouncing across a bevelled track. A
 * background thread draws each frame into an off-screen buffer and paints it; when idle, the
 * canvas shows the localized ready text in a box instead. setValue and setIndex switch between the
 * two states, and getValue reports STATE_ACTIVE or STATE_IDLE as an Integer. The buffer is created
 * in addNotify, so drawing, clearing and resetting need the component to be displayable first.
 */
package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

public class ProgressBar extends Canvas implements Runnable,ValueField {

    public static final int DEFAULT_WIDTH = 50;
    public static final int DEFAULT_HEIGHT = 10;
    public static final int DEFAULT_DELAY = 40;
    public static final int BORDER_WIDTH = 2;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_IDLE = 0;
    private int offset = 0;
    private int segmentLength ;

    private int delay;
    private int border ;
    private int speed = 2;

    private int yOffset = 0;

    private Dimension preferredSize;
    private Dimension visibleSize;
    private boolean running = false;
    private boolean reversing = false;
    private Thread thread = null;
    private Color color = new Color( Color.blue.getRGB() );
    private Image buffer;
    private String text = null;
    private String statusText = null;
    private Font font = null;
    private boolean drawn = false;
    private com.bratano.config.AppletHost app = null;
    private Graphics bufferGraphics = null;

    /**
     * Setting running to false ends the run loop. The offset puts the segment just off the left
     * edge, so the next start enters from the left.
     */
    public void reset() {
		running=false;
		offset = (- segmentLength);
		reversing=false;
        repaint();
        clearBuffer();
    }

    public synchronized void clearBuffer() {
		bufferGraphics.clearRect(0, 0, visibleSize.width, visibleSize.height);
    }

    public String getFieldName() {
		return text;
    }

    public void setValue(Object value) {

		// Any non-null value starts the animation and null resets it; the canvas is then painted
		// at once, and paint ignores the null graphics of a non-displayable canvas.
		if ( (String) value != null) {
			start();
		}else{
			reset();
		}

		Graphics g = getGraphics();
		paint( g ); // Refresh the GUI
		if (g != null) g.dispose();

    }

    public void setIndex(int index){
		if(index == STATE_ACTIVE) start();
		else reset();
    }

    public Object getValue() {
		return new Integer( (running==true)? STATE_ACTIVE : STATE_IDLE);
    }

  public void setBorder(int border) {
    this.border = border ;

  }

  public ProgressBar(com.bratano.config.AppletHost anApp, String text) {
    this(anApp, text, DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_DELAY);
  }

  public ProgressBar(com.bratano.config.AppletHost anApp, String text, int minWidth, int minHeight) {
    this(anApp, text, minWidth, minHeight, DEFAULT_DELAY);
  }

  /**
   * The preferred size is at least the ready text's size. The track height is capped at 10 and
   * centred: a height of 16 gives h=10 and yOffset=3. The segment is a third of the width, so a
   * width of 80 gives 26.
   */
  public ProgressBar(com.bratano.config.AppletHost anApp, String text, int minWidth, int minHeight, int delay) {
    this.app = anApp;
    this.text= new String(text);
    this.delay=delay;
    this.border=BORDER_WIDTH;

    statusText = new String( anApp.getLanguage().getString("STATUS_APP_READY"));
    font = new Font("Helvetica", Font.PLAIN, 10);
    Label tempLabel = new Label();
    FontMetrics metrics = tempLabel.getFontMetrics(font);
    Dimension statusSize = new Dimension( metrics.stringWidth(statusText)+5, metrics.getHeight()+1  );

    int width, height;

    width = (statusSize.width > minWidth)? statusSize.width : minWidth;
    height= (statusSize.height > minHeight)? statusSize.height : minHeight;

    preferredSize = new Dimension(width,height );
    segmentLength = preferredSize.width/3;
    offset = (- segmentLength);
    visibleSize = new Dimension();

    int h = (height>10)? 10 : height ;

    yOffset = ( height - h ) / 2;
    visibleSize.setSize(width, h);
  }

  @Override
public void addNotify() {
    super.addNotify();
    // Buffer and graphics exist only from here on, sized to the preferred size.
    buffer = createImage(preferredSize.width, preferredSize.height );
    bufferGraphics = buffer.getGraphics();
  }

  public int getBorder() {
		return border;
  }

  public void paint(Graphics g) {

    if (g == null) return;

    // While running, the first frame is drawn if none has been drawn yet, then the buffer is
    // copied at (1,1). When idle, the text sits on the bottom edge less the font descent, inside a
    // rectangle 6 px wider than the text.
    if(running){

        if( drawn == false ) { drawFrame(); }

        if ( buffer != null ) g.drawImage(buffer, 1,1, null);

    }else{
        g.clearRect(0,0,this.getSize().width, this.getSize().height );
        g.setColor(app.getLook().getTextColor() );
	g.setFont(font);
	g.drawString(statusText, 4, getSize().height - g.getFontMetrics().getDescent() );

	int statusWidth = g.getFontMetrics(font).stringWidth(statusText);
        statusWidth += 6;

        g.setColor( app.getLook().getHighlightColor() );
	g.drawRect(1, 1, statusWidth-1, getSize().height-2);

    }

  }

  public void setSpeed(int aSpeed) {
		speed = aSpeed;
  }

  public int getSpeed() {
		return speed;
  }

   public java.awt.Component asComponent(){
	return this;
   }


  public void setSegmentLength(int aSegLength) {
		segmentLength = aSegLength ;
  }

  public int getSegmentLength() {
		return segmentLength;
  }

  /**
   * Starts a thread only when idle, so repeated calls do not create extra animators.
   */
  public void start() {
		if (!running) {
			thread = new Thread(this);
			running = true;
			thread.start();

		}
	}

 /**
  * Each call redraws the track, adds `border` bevel lines with dark top and left edges and light
  * bottom and right edges, then moves the segment one pixel. The segment turns back at the visible
  * width and at -segmentLength. Every second column inside the border is filled: with border 2,
  * width 50 and offset 0, columns 2 to 14 are drawn.
  */
 public synchronized void drawFrame() {

    bufferGraphics.clearRect(0, 0, visibleSize.width, visibleSize.height);

    bufferGraphics.setColor(java.awt.Color.white);
    bufferGraphics.fillRect(0, yOffset + 1, visibleSize.width-1, visibleSize.height-2);

    for( int loop = 0; loop < border; loop++) {
      bufferGraphics.setColor( java.awt.Color.darkGray );
      bufferGraphics.drawLine(loop, yOffset + loop, visibleSize.width-loop-2, yOffset + loop);
      bufferGraphics.drawLine(loop, yOffset + loop, loop, visibleSize.height - loop - 1+yOffset);
      bufferGraphics.setColor( java.awt.Color.lightGray );
      bufferGraphics.drawLine(loop, visibleSize.height - loop+yOffset,
	    visibleSize.width - loop - 1, visibleSize.height - loop+yOffset);
      bufferGraphics.drawLine(visibleSize.width - loop - 2, yOffset+loop, visibleSize.width - loop - 2,
	    visibleSize.height - loop - 1+yOffset);
    }

    if (running) {
      if (reversing) {
        offset--;
        if (offset == (-segmentLength)) {
          reversing = false;
        }
      } else {
        offset ++;
        if (offset == visibleSize.width) {
          reversing = true;
        }
      }

      bufferGraphics.setColor(color);
      for( int loop = offset; loop < offset + segmentLength; loop+=2) {
        if ((loop > border - 1) && (loop < visibleSize.width - border - 1)) {
          bufferGraphics.drawLine(loop, border+yOffset, loop, visibleSize.height - border+yOffset);
        }
      }
    }
    drawn = true;
  }

  @Override
public Dimension getPreferredSize() {
		return preferredSize;
  }

  @Override
public void run() {
		// The loop ends when running is cleared or another thread replaces this one. An
		// interrupted sleep is ignored, and the loop still paints and continues.
		while (running && thread == Thread.currentThread()) {
			try {
				drawFrame();
				Thread.sleep(delay);
			} catch (InterruptedException e) {}

			Graphics g = getGraphics();
			if (g != null) {
			  paint(g);
			  g.dispose();
			}

		}
  }

  public void setDelay(int aDelay) {
        delay=aDelay;
  }

  public int getDelay() {
        return delay;
  }

  public boolean isRunning(){
	return running;
  }

  public void setColor(java.awt.Color aColor) {
	// Rebuilding from the RGB value drops any alpha, so the bar colour is always opaque.
	color = new java.awt.Color( aColor.getRGB() );
  }

  public java.awt.Color getColor() {
	return new java.awt.Color( color.getRGB() );
  }
}
