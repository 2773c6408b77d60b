/*
 * Label whose preferred size is a fixed width and height; a non-positive dimension is taken from
 * the label's natural preferred size, and the result is cached after the first call.
 */
package com.bratano.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;

public class SizedLabel extends Label {
	Dimension preferredSize = null;
	int width;
	int height;

	public SizedLabel(String text, int width, int height) {
		this(text, width, height, null);
	}

	public SizedLabel(String text, int width, int height, Font font) {
		super(text);
		if (font != null) {
			setFont(font);
		}
		this.width = width;
		this.height = height;
	}

	public Dimension getPreferredSize()
	{
		if(preferredSize != null)
			return preferredSize;
		// Missing dimensions are filled in place, so a width of 0 becomes the text width on the
		// first call.
		if(width <= 0)
			width = super.getPreferredSize().width;
		if(height <= 0)
			height = super.getPreferredSize().height;
		if(width > 0 && height > 0)
		{
			preferredSize = new Dimension(width, height);
			return preferredSize;
		}
		return super.getPreferredSize();
	}
}
