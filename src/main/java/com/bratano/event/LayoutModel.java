/*
 * Declares what a document layout offers: its size, whether invisible marks are shown, hit tests
 * and rectangles that map page points to offsets and back, and painting of the whole page, a
 * region or one element. Callers pass a Renderer to the point-based and painting methods. Size
 * changes are reported to ResizeListeners added through addListener.
 */
package com.bratano.event;

import com.beldarex.document.Element;
import com.beldarex.document.Renderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Lays out and paints a document, and maps between offsets and points on the page.
 */
public interface LayoutModel {

  public Dimension getSize2();

  public void setSize(Dimension size);

  public void setShowInvisibles(boolean show);

  public boolean isEmpty();

  public int[] getSpanOf(int offset);

  public int[] hitTestSpan(Point point);

  public int getHitIndex(Point point);

  public int locateIndex(Point point);

  public int findOffset(Point point, Renderer renderer);

  public int getHitOffset(Point point, Renderer renderer);

  public Rectangle getLineRect(int index);

  public Rectangle getCharRect(int modelOffset);

  public Rectangle getBoundsAt(Point point, Renderer renderer);

  public Rectangle getRectAt(int index, Renderer renderer);

  public void paintRegion(Rectangle bounds, Element element, Graphics g, Renderer renderer);

  public void paintElement(Element element, Graphics g, Renderer renderer);

  public void paint(Graphics g, Renderer renderer);

  /**
   * Each listener receives a ResizeEvent carrying the size before and after the change.
   */
  public void addListener(ResizeListener listener);

  public void removeListener(ResizeListener listener);

  public void dispose();
}
