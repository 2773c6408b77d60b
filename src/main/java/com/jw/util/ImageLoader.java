package com.jw.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

public class ImageLoader {

	/**
	 * Loads an image relative to the applet's code base, scaled to w x h when both are positive,
	 * and waits until it has loaded or failed.
	 */
	public static Image loadImage(Applet applet, String path, int w, int h) {
		Image image = applet.getImage(applet.getCodeBase(), path);
		if (w > 0 && h > 0)
			image = image.getScaledInstance(w, h, Image.SCALE_DEFAULT);
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(image, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
		}
		return image;
	}

	/**
	 * A w x h image with a gray border and the icon at path in its top left corner. A size that
	 * is not positive is taken from the icon.
	 */
	public static Image loadImageWithBorder(Applet applet, String path, int w, int h) {
		Image icon = loadImage(applet, path, 0, 0);
		if (w <= 0)
			w = Math.max(icon.getWidth(null), 1) + 4;
		if (h <= 0)
			h = Math.max(icon.getHeight(null), 1) + 4;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		if (icon.getWidth(null) > 0)
			g.drawImage(icon, 2, 2, null);
		g.setColor(Color.gray);
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		return image;
	}
}
