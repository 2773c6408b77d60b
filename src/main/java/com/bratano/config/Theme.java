/*
 * Keeps the colours used to paint the controls, with fixed defaults, along with a demo flag and
 * the state of a trial check. checkTrial records a reference time on its first call and compares
 * later inputs against expiryTime.
 */
package com.bratano.config;

import java.awt.Color;

public class Theme
{
    private Color buttonFace = new Color(212, 208, 200);
    private Color borderColor = new Color(221, 221, 221);
    private Color highlightColor = Color.white;
    private Color shadowColor = Color.gray;
    private Color textColor = Color.black;
    private Color backgroundColor = new Color(234, 232, 227);
    /**
     * Stays 0 until setExpiryTime is called, so a later checkTrial returns true for any positive
     * sum when demo is off.
     */
    private long expiryTime = 0;
    private long startTime = 0;
    private boolean started = false;
    private boolean demo = false;
    public void setDemo(boolean demo)
    {
    	this.demo = demo;
    }
    public boolean isDemo()
    {
    	return demo;
    }
    // The first call stores the reference time and returns !demo; later calls
    // return true once expiryTime is exceeded, never in demo mode.
    public boolean checkTrial(long trialStart)
    {
        if (started)
        {
            // Worked example: a first call at clock 1000 with trialStart 200 stores startTime 800.
            // A later call with 500 sums to 1300 and returns true only if expiryTime is below 1300
            // and demo is false.
            if (trialStart + startTime > expiryTime && !demo)
                return true;
            else
                return false;
        }
        else
        {
            // Stores the current clock minus the first trialStart, so later sums are measured
            // against the time of this first call.
            startTime = System.currentTimeMillis() - trialStart;
            started = true;
            if (demo)
            	return false;
            return true;
        }
    }

    public Color getHighlightColor()
    {
        return highlightColor;
    }
    public void setHighlightColor(Color HighlightColor)
    {
        this.highlightColor = HighlightColor;
    }
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }
    public void setBackgroundColor(Color SdtFaceColor)
    {
        this.backgroundColor = SdtFaceColor;
    }
    public Color getBorderColor()
    {
        return borderColor;
    }
    public void setBorderColor(Color BorderColor)
    {
        this.borderColor = BorderColor;
    }
    public Color getShadowColor()
    {
        return shadowColor;
    }
    public void setShadowColor(Color ShadowColor)
    {
        this.shadowColor = ShadowColor;
    }
    public Color getTextColor()
    {
        return textColor;
    }
    public void setTextColor(Color TextColor)
    {
        this.textColor = TextColor;
    }
    public long getExpiryTime()
    {
        return expiryTime;
    }
    public Color getButtonFace()
    {
        return buttonFace;
    }
    public void setButtonFace(Color buttonFace)
    {
        this.buttonFace = buttonFace;
    }
    public void setExpiryTime(long expiryTime)
    {
        this.expiryTime = expiryTime;
    }
}
