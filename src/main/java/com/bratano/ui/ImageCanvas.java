package com.bratano.ui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class ImageCanvas extends Canvas {
    Image image = null;
    int padding = 0;
    public ImageCanvas(Image image) {
        super();
        this.image = image;
        padding = 3;
        // The image size must already be known here. Image.getWidth returns -1 while the image is
        // still loading.
        setSize(image.getWidth(null) + padding*2,
                image.getHeight(null) + padding*2);
    }
    public void paint(Graphics g) {
        // The image is drawn at the padding. For example, a 16px image on a 22px
        // canvas spans x 3 to 19.
        g.drawImage(image, padding, padding, null);
    }
    public Component asComponent() {
        return this;
    }
}
