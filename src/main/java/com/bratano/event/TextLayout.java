/*
 * Lays out and paints a character model with one rectangle per character. measureCell sizes a Cell
 * for each offset from font metrics, image sizes or fixed rule sizes. Row.layoutLine wraps those
 * cells into Lines by word, and Row.layoutWithAlign aligns and stacks each paragraph's lines from
 * the bottom of the row before it. Every Line also sits in the shared LineList, which the
 * hit-testing methods walk to turn points and offsets into cells, spans and caret rectangles.
 * Cells must exist before rows are laid out, and rows must be laid out in document order because
 * getRowTop reads the previous row's getBottom.
 */
package com.bratano.event;

import com.bratano.config.AppletHost;
import com.beldarex.document.CharElement;
import com.beldarex.document.Element;
import com.beldarex.document.ElementType;
import com.beldarex.document.FontStyle;
import com.beldarex.document.HorizontalRule;
import com.beldarex.document.ImageElement;
import com.beldarex.document.ImageElement2;
import com.beldarex.document.ParagraphFormat;
import com.beldarex.document.ElementList;
import com.beldarex.document.Renderer;
import com.beldarex.document.Table;
import com.beldarex.document.Table2;
import com.bratano.ui.LineHatcher;
import com.jw.util.JwList;
import com.jw.util.WordBounds;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class TextLayout implements LayoutModel {

  /**
   * Keeps the visible size as the given width minus a 15 px margin, so Sizing(100, 0) yields a
   * visible 85 x 0 and a full 100 x 0. scratch is overwritten with the old size just before each
   * change, so notifyListeners can pass the old and new sizes together.
   */
  protected class Sizing {
    protected Dimension scratch;
    protected Dimension visibleSize;
    protected Vector listeners;
    protected int margin;

    public Sizing(int wide, int deep) {
      margin = 15;
      visibleSize = new Dimension(wide - margin, deep);
      scratch = new Dimension(0, 0);
    }

    public Dimension getFullSize() {
      return new Dimension(visibleSize.width + margin, visibleSize.height);
    }

    /**
     * Returns a new Dimension, so callers cannot change visibleSize through it.
     */
    public Dimension getVisibleSize() {
      return new Dimension(visibleSize);
    }

    /**
     * Fires only on a real change; scratch must be filled before visibleSize is updated, or the
     * event would carry the new height as the old one.
     */
    public void setHeight(int height) {

      if (height != visibleSize.height) {
        scratch.setSize(visibleSize);
        visibleSize.height = height;
        notifyListeners();
      }
    }

    /**
     * The incoming width includes the margin: with margin 15 and a visible width of 85,
     * setWidth(100) changes nothing, while setWidth(120) makes it 105 and notifies.
     */
    public void setWidth(int width) {

      if (width - margin != visibleSize.width) {
        scratch.setSize(visibleSize);
        visibleSize.width = width - margin;
        notifyListeners();
      }
    }

    public void removeListener(ResizeListener listener) {

      if (listeners != null)
        listeners.removeElement(listener);
    }

    /**
     * The Vector is made on first add; removing a listener before any add does nothing.
     */
    public void addListener(ResizeListener listener) {

      if (listeners == null)
        listeners = new Vector();

      listeners.addElement(listener);
    }

    protected void notifyListeners() {

      if (listeners == null)
        return;

      // One event is built per change and handed to each listener in the order they were added; it
      // is given the scratch and visibleSize objects themselves.
      ResizeEvent evt = new ResizeEvent(Sizing.this, scratch, visibleSize);

      for (Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
        ResizeListener l = (ResizeListener)e.nextElement();
        l.resized(evt);
      }
    }
  }

  /**
   * Holds the Lines of all rows; the hit-testing methods enumerate it from the head and stop at
   * the first match, so the order kept by insertLine decides which line they find.
   */
  protected class LineList {

    protected JwList lines;

    public Enumeration elements() {
      return lines.elements();
    }

    public Line lastLine() {
      return (Line)lines.getLast();
    }

    public Line peekLast() {
      return (Line)lines.getFirst();
    }

    public LineList() {
      lines = new JwList();
    }

    /**
     * Takes the line out of the shared list; Row.removeLine and unregisterLines call it when a row
     * drops its lines.
     */
    public void addLine(Line line) {
      lines.remove(line);
    }

    /**
     * Puts the line right after the line that ends where it starts, keeping lines in character
     * order. Example: with [0,10) and [10,20), a line starting at 20 matches the second line at
     * position 1 and goes in at 2. A line matching nothing goes at the end, since the loop leaves
     * index at size().
     */
    public void insertLine(Line line) {

      int index;

      for (index = 0; index < lines.size(); index++) {

        if (((Line)lines.get(index)).endIndex == line.startIndex) {
          index++;
          break;
        }
      }
      lines.insertNode(line, index);
    }
  }

  /**
   * A run of consecutive cells laid out on one visual line.
   */
  protected class Line {
    /**
     * startIndex is inclusive and endIndex exclusive, as containsIndex tests; both index into
     * cells.
     */
    int startIndex;
    int endIndex;
    /**
     * layoutLine stores the lowest cell bottom in top, so getTop is the line's lower edge; descent
     * holds the whole span from the highest cell top to that edge, which getHeight subtracts to
     * give the upper edge.
     */
    int top;
    int descent;


    public Line() {
      startIndex = endIndex = 0;
    }

    public Line(int start, int end) {
      startIndex = start;
      endIndex = end;
    }

    public void shiftIndices(int delta) {
      startIndex += delta;
      endIndex += delta;
    }

    public int getDescent() {
      return descent;
    }

    public void setDescent(int value) {
      descent = value;
    }

    public int getStartIndex() {
      return startIndex;
    }

    public void setStartIndex(int value) {
      startIndex = value;
    }

    public int getEndIndex() {
      return endIndex;
    }

    public void setEndIndex(int value) {
      endIndex = value;
    }

    public int getTop() {
      return top;
    }

    public int getHeight() {
      return top - descent;
    }

    public void setTop(int value) {
      top = value;
    }

    /**
     * Moves each of the line's cells and its stored lower edge by the same offsets; descent is a
     * span and stays as it is.
     */
    public void translateLine(int dx, int dy) {
      Cell cell = null;

      for (int ii = startIndex; ii < endIndex; ii++) {
        cell = (Cell)cells.get(ii);
        cell.translate(dx, dy);
      }

      top += dy;
    }

    public boolean containsIndex(int index) {

      if (startIndex <= index && endIndex > index)
        return true;
      else
        return false;
    }

    /**
     * Reads the first and last cells of the line, so the line must hold at least one cell. The
     * rectangle runs from the first cell's x to the last cell's right edge and from getHeight()
     * down to top; e.g. top 120 and descent 20 give y 100 and height 20.
     */
    public Rectangle getBounds() {
      Cell theCell = null;

      int left = ((Cell)cells.get(startIndex)).x;
      int top2 = top - descent;

      theCell = (Cell)cells.get(endIndex - 1);

      int right = theCell.x + theCell.width;

      return new Rectangle(left, top2, right - left, descent);
    }

  }

  /**
   * A character's box in layout coordinates plus its descent below the baseline. kind is compared
   * by identity with the two shared sentinels: createCells and updateCellSizes mark CHARACTER
   * cells LINE_START and all others NORMAL, and getRectAt reads it at the end of the text.
   */
  protected static class Cell extends Rectangle implements Cloneable {
    protected int descent;
    protected Cell kind;

    public static final Cell NORMAL = new Cell();
    public static final Cell LINE_START = new Cell();

    public Cell() {
      this(0, 0);
    }

    public Cell(int width, int height) {
      this(width, height, 0);
    }

    public Cell(int width, int height, int descent) {
      this(width, height, descent, NORMAL);
    }

    public Cell(int width, int height, int descent, Cell kind) {
      super(width, height);
      this.descent = descent;
      this.kind = kind;
    }

    /**
     * Rectangle.clone gives a field-by-field copy that callers can change without touching the
     * cell stored in cells; null comes back only if cloning throws.
     */
    public Object clone() {
      try {
        return super.clone();
      }
      catch (Exception cnsE) {
        return null;
      }
    }


    /**
     * Example: y 4, height 15 and descent 4 give a baseline at 15.
     */
    public int getBaseline() {
      return y + height - descent;
    }
  }

  /**
   * Layout state for one ParagraphFormat: its lines in order, kept both here and in the shared
   * LineList, and an origin that adds up the offsets passed to translate2 until resetOrigin clears
   * them. Scroll painting uses that origin as the copyArea offset for the row after the one
   * repainted.
   */
  protected class Row {
    protected Vector lines = null;
    protected ParagraphFormat item = null;
    protected Point origin = null;

    public Row() {
      this(null);
    }

    public Row(ParagraphFormat item) {
      lines = new Vector();
      origin = new Point(0, 0);
      this.item = item;
    }

    public Line[] getLineArray() {
      Line[] tmp = new Line[lines.size()];

      for (int ii = 0; ii < lines.size(); ii++) {
        tmp[ii] = (Line)lines.elementAt(ii);
      }
      return tmp;
    }

    /**
     * Measures from the first line's upper edge (Line.getHeight) to getBottom; e.g. an upper edge
     * of 40 and a bottom of 100 give 60. getTopEdge subtracts it back, so it returns that upper
     * edge, 40.
     */
    public int getHeight() {
      Line first = (Line)lines.firstElement();
      return getBottom() - first.getHeight();
    }

    public Enumeration lineElements() {
      return lines.elements();
    }

    /**
     * Registers the line in the shared LineList first, so it lands in character order next to the
     * line that ends where it begins.
     */
    public void addLine(Line line) {
      TextLayout.this.lines.insertLine(line);
      lines.addElement(line);
    }

    public void removeLine(Line line) {
      TextLayout.this.lines.addLine(line);
      lines.removeElement(line);
    }

    /**
     * Walks from the end back to just after the given line, so removals do not shift the indices
     * still to visit; a line not in the row gives index -1, and every line is removed.
     */
    public void removeLinesAfter(Line line) {
      int index = lines.indexOf(line);

      for (int ii = lines.size() - 1; ii > index; ii--) {
        removeLine((Line)lines.elementAt(ii));
      }
    }

    /**
     * Takes every line out of the shared list but leaves this row's own Vector as it is; rowsFor
     * calls it before dropping the row.
     */
    public void unregisterLines() {
      for (int ii = 0; ii < lines.size(); ii++) {
        Line line = (Line)lines.elementAt(ii);
        TextLayout.this.lines.addLine(line);
      }
    }

    /**
     * The value returned sets where the next row starts (see getRowTop). Non-list rows add
     * getRightIndent() below the last line. List rows add settings.getParagraphSpace() only when the next
     * paragraph is NORMAL, is another list type with a getSpaceBefore() no larger than this one's,
     * or one of the isEmptyAt tests below holds. Otherwise they touch the next row.
     */
    public int getBottom() {
      Line last = (Line)lines.lastElement();
      int bottom = last.getTop() + item.getRightIndent();

      if (item.getListType() == ElementList.ListType.alphabet || item.getListType() == ElementList.ListType.numbered
          || item.getListType() == ElementList.ListType.bullet) {
        // A list row starts with no gap below its last line; each test below can only set the same
        // spaced value, so the gap is added when any one of them holds.
        bottom = last.getTop();

        if (model.getNextElement(item) != null) {

          if (model.isEmptyAt(item.getStart()) && model.getPartAt(item.getStart()).cellAt(item.getStart()).lastLine() == item) {
            bottom = last.getTop() + settings.getParagraphSpace();
          }

          else {
            if (model.getNextElement(item).getListType() == ElementList.ListType.normal)
              bottom = last.getTop() + settings.getParagraphSpace();

            if (item.getListType() != model.getNextElement(item).getListType() && item.getSpaceBefore() >= model.getNextElement(item).getSpaceBefore()
                && model.getNextElement(item).getSpaceBefore() != 80)
              bottom = last.getTop() + settings.getParagraphSpace();

            if (!model.isEmptyAt(item.getStart()) && model.isEmptyAt(model.getNextElement(item).getStart()))
              bottom = last.getTop() + settings.getParagraphSpace();
          }
        }

      }
      return bottom;
    }

    public int startOf() {
      return ((Line)lines.firstElement()).startIndex;
    }

    public int getTopEdge() {
      return getBottom() - getHeight();
    }

    /**
     * The width always comes from sizing's visible width and the left edge is 0. layoutRows passes
     * its starting character index as lineIndent, which reaches layoutWithAlign as lastIndex: the
     * line holding it is rebuilt, and so are the lines after it.
     */
    public void layoutAt(int top, int lineIndent, int width) {
      layout(0, top, sizing.getVisibleSize().width, lineIndent);
    }

    /**
     * Greedy word wrap over cells from line.startIndex. It treats indices[0] from
     * WordBounds.findWordEnd as the first cell of the next word and indices[1] as the index past
     * it. Cells are placed left to right at y 0, and a word running past right moves whole to the
     * next line unless it is the first word, which is split. All cells are then shifted to share
     * the tallest cell's baseline, and the line's lower edge and span are stored. Returns the
     * index where the next line starts.
     */
    protected int layoutLine(Line line, int left, int right) {
      int lineIndex = line.startIndex;
      int lastIndex = line.endIndex;
      int breakIndex = 0;
      int boxLeft = left;
      boolean firstWord = true;
      int endIndex;
      int[] indices = null;

      for (;;) {
        indices = WordBounds.findWordEnd(model, lineIndex);
        int nextWordIndex = indices[0];

        while (nextWordIndex < indices[1]) {
          Cell curCell = (Cell)cells.get(nextWordIndex);

          curCell.x = boxLeft;
          curCell.y = 0;

          CharElement item = model.getItemAt(nextWordIndex);

          // A rule advances boxLeft by the whole line span, so nothing after it fits on the same
          // line, and its cell grows to at least the rule's size.
          if (item.getType() == ElementType.HORIZONTAL_RULE) {
            curCell.width = ((HorizontalRule)item).getWidth(right - left);
            boxLeft += (right - left);

            if (curCell.height < ((HorizontalRule)item).getSize()) {
              curCell.height = ((HorizontalRule)item).getSize();
            }
          }

          else
            boxLeft += curCell.width;

          // only a first word that is wider than the line gets broken inside the word
          if (!firstWord || boxLeft <= right) {
            nextWordIndex++;
            continue;
          }

          // A first word that overflows breaks before the cell that overflowed, but never before
          // its own first cell. Example: with right 50 and three 20 px cells, the third reaches
          // 60, so the line ends before it. A single 60 px first cell gives breakIndex one past
          // it, so the line still holds that cell.
          if (indices[0] != nextWordIndex)
            breakIndex = nextWordIndex;

          else
            breakIndex = nextWordIndex + 1;
          break;
        }

        // Ends the line at the break for an overflowing first word, otherwise before the word that
        // overflowed. A word ending in '\r' or exactly at lastIndex ends the line after it; a word
        // reaching past lastIndex is left for the next line.
        if (boxLeft > right) {
          endIndex = firstWord ? breakIndex : indices[0];
          break;
        }
        else if (model.getCharAt(indices[1] - 1) == '\r' ||
                   indices[1] == lastIndex) {
          endIndex = indices[1];
          break;
        }
        else if (indices[1] > lastIndex) {
          endIndex = indices[0];
          break;
        }
        else {
          lineIndex = indices[1];
          firstWord = false;
        }
      }

      // Picks the tallest cell; with equal heights the earliest wins because the test is strict.
      Cell lowCell = (Cell)cells.get(line.startIndex);

      for (int ii = line.startIndex + 1; ii < endIndex; ii++) {
        Cell cell = (Cell)cells.get(ii);

        if (cell.height > lowCell.height)
          lowCell = cell;
      }
      lowCell.y = 0;

      int top = 0;
      int bottom = 0;

      // Moves each cell by the gap between the tallest cell's baseline and its own, so baselines
      // align, and tracks the highest top and the lowest bottom. Example: the tallest has height
      // 20 and descent 10, so its baseline is 10; a cell of height 19 with descent 0 has baseline
      // 19 and moves to y -9, so top can go below 0.
      for (int ii = line.startIndex; ii < endIndex; ii++) {
        Cell thisCell = (Cell)cells.get(ii);
        int heightDelta = lowCell.y + lowCell.height - lowCell.descent -
          (thisCell.y + thisCell.height - thisCell.descent);
        thisCell.setLocation(thisCell.x, thisCell.y + heightDelta);

        if (ii == line.startIndex) {
          top = thisCell.y;
          bottom = thisCell.y + thisCell.height;
        }

        else {
          top = top > thisCell.y ? thisCell.y : top;
          bottom = bottom < thisCell.y + thisCell.height ? thisCell.y + thisCell.height : bottom;
        }
      }

      // top becomes the lowest bottom and descent the whole span, as Line.getHeight and getBounds
      // expect.
      line.setTop(bottom);
      line.setDescent(bottom - top);

      return endIndex;
    }

    public void layout(int left, int top, int width, int lastIndex) {
      layoutWithAlign(left, top, width, lastIndex, false);
    }

    /**
     * Keeps the lines wholly before lastIndex and rebuilds from there. The lines after the one
     * holding lastIndex are dropped, and that line too unless it is the first, in which case
     * relayout starts from it. If no line holds lastIndex, relayout starts from the last line.
     * Lines are then wrapped until one reaches item.getEnd(), and every line is aligned and
     * stacked downward from top. center also centers lines whose alignment is none.
     */
    public void layoutWithAlign(int left, int top, int width, int lastIndex, boolean center) {
      Line lastLine = null;
      Line lastToKeep = null;

      for (Enumeration e = lineElements(); e.hasMoreElements(); ) {
        lastLine = (Line)e.nextElement();

        if (!lastLine.containsIndex(lastIndex)) {
          lastToKeep = lastLine;
          continue;
        }
        removeLinesAfter(lastLine);

        if (lastLine != null && lastLine != lines.firstElement()) {
          removeLine(lastLine);
          lastLine = lastToKeep;
        }
        break;
      }

      // item.getStart() and item.getEnd() serve here as the row's first character index
      // and end index. The loop below adds lines until one ends at or past that end.
      if (lastLine == null) {
        lastLine = new Line(item.getStart(), item.getEnd());
        addLine(lastLine);
      }

      // left2 and width2 are the left and right edges after the paragraph's spaceBefore and
      // spaceAfter; layoutLine wraps between them.
      int left2 = left + item.getSpaceBefore();
      int width2 = left + width - item.getSpaceAfter();
      int lastIndex2;

      // The line that starts the relayout is opened up to the paragraph end, so layoutLine may
      // fill it as far as it fits.
      lastLine.endIndex = item.getEnd();

      for (;;) {
        lastIndex2 = layoutLine(lastLine, left2, width2);
        lastLine.endIndex = lastIndex2;

        if (lastIndex2 >= item.getEnd())
          break;
        lastLine = new Line(lastIndex2, item.getEnd());
        addLine(lastLine);
      }

      int top2 = top;

      for (int ii = 0; ii < lines.size(); ii++) {
        Line curLine = (Line)lines.elementAt(ii);
        ElementList.Alignment align = item.getAlignment();

        CharElement thisItem = model.getItemAt(curLine.startIndex);
        if (thisItem.getType() == ElementType.HORIZONTAL_RULE)
          align = ((HorizontalRule)thisItem).getAlignment();

        int left3 = 0;

        // Center example: left 0, width 85, spaceBefore 10, spaceAfter 5 and a 40 px line give 10
        // + (85 - 10 - 5 - 40) / 2 = 25. Any alignment other than left, none or center puts the
        // line's right edge at width2.
        if (align == ElementList.Alignment.left || align == ElementList.Alignment.none) {
          left3 = left + item.getSpaceBefore();
        }
        else if (align == ElementList.Alignment.center) {
          left3 = left + item.getSpaceBefore() +
            (width - item.getSpaceBefore() - item.getSpaceAfter() - curLine.getBounds().width) / 2;
        }
        else {
          left3 = width2 - curLine.getBounds().width;
        }
        if (center && align == ElementList.Alignment.none) {
          left3 = left + item.getSpaceBefore() + (width - item.getSpaceBefore() - item.getSpaceAfter() - curLine.getBounds().width) / 2;
        }

        // Shifts the line so its left edge is left3 and its upper edge is top2; the next line then
        // starts at this line's lower edge. Example: top2 100, upper edge -3 and lower edge 17
        // move it down 103, so it spans 100 to 120.
        curLine.translateLine(left3 - curLine.getBounds().x,
                              top2 - curLine.getHeight());
        top2 = curLine.getTop();
      }
    }

    public int getEndIndex() {
      return ((Line)lines.lastElement()).endIndex;
    }

    /**
     * Renumbers the lines so they follow on from startIndex without gaps, keeping each line's
     * length: [10,20) and [20,25) with startIndex 12 become [12,22) and [22,27). layoutRows uses
     * it when the previous row's end has moved.
     */
    public void setStartIndex(int startIndex) {
      Line line = null;

      for (int ii = 0; ii < lines.size(); ii++) {
        line = (Line)lines.elementAt(ii);
        line.shiftIndices(startIndex - line.startIndex);
        startIndex = line.endIndex;
      }
    }

    /**
     * The horizontal extent is the union of the line bounds; the vertical extent comes from
     * getTopEdge and getHeight. A zero width is raised to 1, and a row with no lines gives null.
     */
    public Rectangle getBounds2() {
      if (lines.size() == 0)
        return null;
      Line line = (Line)lines.elementAt(0);
      Rectangle bounds = line.getBounds();
      int left = bounds.x;
      int width = bounds.x + bounds.width;

      for (int ii = 1; ii < lines.size(); ii++) {
        line = (Line)lines.elementAt(ii);
        bounds = line.getBounds();
        left = left > bounds.x ? bounds.x : left;
        width = width < bounds.x + bounds.width
        ? bounds.x + bounds.width : width;
      }
      return new Rectangle(left, getTopEdge(), (width - left) == 0 ? 1 : width - left, getHeight());
    }

    /**
     * Draws every cell of each line whose bounds meet the clip rectangle, then adds the list
     * marker on the row's first line. Bullet rows get a 5 x 5 rounded dot 15 px left of the line,
     * 3 px above the middle of its span, in the renderer's background color. Paragraphs with the
     * orderedlist tag get the number from paintListNumber.
     */
    public void paintLines(Rectangle bounds, Graphics g, Renderer renderer, boolean titleOnly) {
      Line line = null;

      for (int ii = 0; ii < lines.size(); ii++) {
        line = (Line)lines.elementAt(ii);

        if (bounds.intersects(line.getBounds())) {

          for (int jj = line.startIndex; jj < line.endIndex; jj++) {
            paintChar(jj, g, renderer, titleOnly);
          }

          if (ii == 0 && item.getListType() == ElementList.ListType.bullet) {
            Cell cell = (Cell)cells.get(line.startIndex);
            g.setColor(renderer.getBackgroundColor());
            g.fillRoundRect(line.getBounds().x - 15, line.getTop() - (int)(line.getDescent() * 5.0 / 10.0) - 3, 5, 5, 3, 3);
          }

          else if (ii == 0 && ElementList.hasTag(item, "orderedlist")) {
            paintListNumber(g, renderer);
          }
        }
      }
    }

    public void paintIntersecting(Rectangle r, Graphics g, Renderer renderer) {
      paintLines(r, g, renderer, false);
    }

    /**
     * Draws one cell at its laid-out position. The color comes from renderer.getColorAt when the
     * style has no color, and from style.getFontColor otherwise. Images, raw tags and rules are
     * drawn as graphics and return early; CHARACTER, PLACEHOLDER and ANCHOR items are drawn as one
     * glyph at the cell's baseline.
     */
    protected void paintChar(int charIndex, Graphics g, Renderer renderer, boolean titleOnly) {
      Cell cell = (Cell)cells.get(charIndex);
      FontStyle style = renderer.getFontAt(charIndex);
      Font font = renderer.getFont(charIndex);
      Color color = style.getColor() == null ? renderer.getColorAt(charIndex) : style.getFontColor();
      char[] text = new char[1];
      CharElement item = renderer.getItemAt(charIndex);
      ElementType type = item.getType();

      if (type != ElementType.CHARACTER && type != ElementType.PLACEHOLDER && type != ElementType.ANCHOR) {

        if (type == ElementType.IMAGE || type == ElementType.LINKED_IMAGE) {
          int strokeCount = 0;
          Image img;

          if (renderer.getItemAt(charIndex) instanceof ImageElement2) {
            ImageElement2 image2 = (ImageElement2)renderer.getItemAt(charIndex);
            strokeCount = image2.getBorder();
            img = image2.getImage();
          }

          else {
            ImageElement image = (ImageElement)renderer.getItemAt(charIndex);
            strokeCount = image.getBorder();
            img = image.getImage();
          }

          // Each border stroke is a rectangle one pixel further in. With a border of 2 there are
          // rectangles at insets 0 and 1 and the image starts 2 px in, matching the 2 * border
          // that measureCell adds.
          for (int jj = 0; jj < strokeCount; jj++) {
            g.setColor(color);
            g.drawRect(cell.x + jj, cell.y + jj, cell.width - 2 * jj - 1, cell.height - 2 * jj - 1);
          }

          g.drawImage(img, cell.x + strokeCount, cell.y + strokeCount, null);

          return;
        }

        // RAW_TAG items show only while showInvisibles is on; otherwise measureCell gives them 0
        // width.
        if (type == ElementType.RAW_TAG && showInvisibles) {
          g.drawImage(renderer.getImage2(charIndex), cell.x, cell.y, null);
          return;
        }

        // The rule is centered on the cell's baseline, or drawn from the cell top once the cell is
        // taller than the 21 px that measureCell gives it.
        if (type == ElementType.HORIZONTAL_RULE) {
          int baseline = cell.getBaseline() - ((HorizontalRule)item).getSize() / 2;

          if (cell.height > 21)
            baseline = cell.y;

          // Rules with a color, or thinner than 2 px, are a solid bar, gray when no color is set.
          // noshade rules are a solid gray bar. The rest are drawn beveled, dark gray on the top
          // and left and light gray on the bottom and right.
          if (((HorizontalRule)item).getColor() != null || ((HorizontalRule)item).getSize() < 2) {

            if (((HorizontalRule)item).getColor() == null)
              g.setColor(Color.gray);
            else
              g.setColor(((HorizontalRule)item).getColor());

            g.fillRect(cell.x + 2, baseline, cell.width - 4, ((HorizontalRule)item).getSize());
            return;
          }

          if (((HorizontalRule)item).isNoShade()) {
            g.setColor(Color.gray);
            g.fillRect(cell.x + 2, baseline, cell.width - 4, ((HorizontalRule)item).getSize());
            return;
          }

          g.setColor(new Color(128, 128, 128));
          if (((HorizontalRule)item).getSize() != 2)
            g.drawLine(cell.x + 2, baseline + ((HorizontalRule)item).getSize(), cell.x + 2, baseline);
          g.drawLine(cell.x + 2, baseline, cell.x + 2 + cell.width - 4, baseline);
          g.setColor(new Color(192, 192, 192));
          if (((HorizontalRule)item).getSize() != 2)
            g.drawLine(cell.x + 2 + cell.width - 4, baseline, cell.x + 2 + cell.width - 4, baseline + ((HorizontalRule)item).getSize());
          // For a size-2 rule the side edges are skipped and the lower edge is drawn one pixel
          // under the upper one.
          int sd = ((HorizontalRule)item).getSize();
          if (((HorizontalRule)item).getSize() == 2)
            sd--;
          g.drawLine(cell.x + 2, baseline + sd, cell.x + 2 + cell.width - 4, baseline + sd);
        }
      }

      else {

        // A null font is fetched again and the style's font color is used. Otherwise the font and
        // color are set only when they differ by identity from what the Graphics holds.
        if (font == null) {
          font = renderer.getFont(charIndex);
          Color color2 = style.getFontColor();
          g.setFont(font);
          g.setColor(color2);
        }

        else {
          if (font != g.getFont())
            g.setFont(font);

          if (color != g.getColor())
            g.setColor(color);
        }
        text[0] = renderer.getCharAt(charIndex);

        char[] text4 = new char[1];
        text4[0] = text[0];

        // With showInvisibles on, '\n' and '\0' show as a pilcrow and spaces and no-break spaces
        // as a middle dot. '\r' shows as a glyph from a ZapfDingbats font 2 points smaller, kept
        // in the static fontCache by size and reused for later cells of that size.
        if (showInvisibles) {

          if (text[0] == '\n') {
            text[0] = '\u00b6';
            text4[0] = '\u00b6';
          }

          else if (text[0] == '\r') {
            Font tmp = (Font)fontCache.get(new Integer(font.getSize()));

            if (tmp == null) {
              tmp = new Font("ZapfDingbats", Font.PLAIN, font.getSize() - 2);
              fontCache.put(new Integer(font.getSize()), tmp);
            }
            g.setFont(tmp);
            text[0] = '\u00e5';
            text4[0] = '\u00e5';
          }

          else if (text[0] == '\0') {
            text[0] = '\u00b6';
            text4[0] = '\u00b6';
          }

          if (text[0] == ' ' || text[0] == '\u00a0') {
            text[0] = '\u00b7';
            text4[0] = '\u00b7';
          }
        }

        // Tests the possibly replaced character, so control characters are drawn only after
        // showInvisibles has swapped them for a visible glyph.
        if (text[0] != '\n' && text[0] != '\0' && text[0] != '\r') {

          // Draws in a bold copy of the font, matching the bold metrics measureCell uses when
          // titleOnly is set.
          if (titleOnly)
            g.setFont(new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize()));

          g.drawChars(text4, 0, 1, cell.x, cell.getBaseline());

          // Underlines run 2 px below the baseline; an ANCHOR with a title and no child gets a
          // hatched line instead.
          if (style.isUnderline()) {

            if (type == ElementType.ANCHOR && model.getTitleAt(charIndex) != null && model.getTextAt(charIndex) == null) {
              new LineHatcher(g).drawHatch(cell.x, cell.getBaseline() + 2, cell.x + cell.width, cell.getBaseline() + 2);
              return;
            }

            g.drawLine(cell.x, cell.getBaseline() + 2, cell.x + cell.width,
                       cell.getBaseline() + 2);
          }
        }
      }
    }

    /**
     * Finds this item's number by walking back through earlier paragraphs with
     * renderer.cloneElement, the same call getRowTop uses to reach the paragraph before a row. It
     * then draws the label left of the first line over a filled background. Only paragraphs tagged
     * orderedlist are drawn, so paintRowChain's calls for other rows end at once.
     */
    public void paintListNumber(Graphics g, Renderer renderer) {

      if (item == null || !ElementList.hasTag(item, "orderedlist"))
        return;

      int number = 1;
      ParagraphFormat current = item;
      ParagraphFormat first = item;
      Line line = (Line)lines.firstElement();
      Cell cell = (Cell)cells.get(line.startIndex);

      // count the preceding items of the same list
      while (renderer.cloneElement(current) != null && renderer.cloneElement(current).getSpaceBefore() >= current.getSpaceBefore()) {
        ParagraphFormat prev = renderer.cloneElement(current);

        // Stops where isEmptyAt differs between this item and the one before it, or where both are
        // empty but the renderer places them in different cells of their rows.
        if (renderer.isEmptyAt(current.getStart()) && (!renderer.isEmptyAt(prev.getStart())
            || renderer.getPartAt(current.getStart()).rowContaining(current.getStart()).indexOfCellAt(current.getStart())
               != renderer.getPartAt(prev.getStart()).rowContaining(prev.getStart()).indexOfCellAt(prev.getStart()))
            || !renderer.isEmptyAt(current.getStart()) && renderer.isEmptyAt(prev.getStart())) {
          break;
        }

        // Steps back over deeper-indented paragraphs until it finds one with the same spaceBefore
        // as the starting item.
        while (renderer.cloneElement(current) != null) {
          current = renderer.cloneElement(current);

          if (first.getSpaceBefore() == current.getSpaceBefore())
            break;
        }

        // Stops when the item found is at another indent or of another list type. It also stops
        // when the starting item is indented more than the paragraph just before it, since that
        // makes it the first item of a nested list.
        if (first == current || first.getSpaceBefore() != current.getSpaceBefore() || first.getListType() != current.getListType()
            || first.getSpaceBefore() > renderer.cloneElement(first).getSpaceBefore()) {
          break;
        }
        number++;
      }

      Font font = new Font("TimesRoman", Font.PLAIN, 12);
      FontMetrics fm = g.getFontMetrics(font);
      String label = null;

      if (item.getListType() == ElementList.ListType.numbered)
        label = new StringBuffer().append(String.valueOf(number)).append(".").toString();
      else if (item.getListType() == ElementList.ListType.alphabet)
        label = new StringBuffer().append(toLetters(number - 1)).append(".").toString();

      // The label ends 9 px left of the line's left edge (15 back, then 6 forward); e.g. a 12 px
      // wide "3." before a line at x 50 starts at 29.
      int labelLeft = line.getBounds().x - fm.stringWidth(label) - 15 + 6;
      g.setFont(font);

      // The strip from the label start to the first cell is filled first, so an older label does
      // not show through. It uses the cell's background when the renderer reports the position
      // empty and that cell has one, otherwise the default color.
      if (model.isEmptyAt(line.startIndex) && model.getPartAt(line.startIndex).cellAt(line.startIndex).getBackground() != null)
        g.setColor(model.getPartAt(line.startIndex).cellAt(line.startIndex).getBackground());
      else
        g.setColor(model.getDefaultColor());

      g.fillRect(labelLeft, cell.getBaseline() + fm.getDescent() - fm.getHeight(), cell.x - labelLeft, fm.getHeight());
      // The label uses the renderer's background color, the same color paintLines gives bullet
      // dots.
      g.setColor(renderer.getBackgroundColor());
      g.drawString(label, labelLeft, cell.getBaseline());
    }

    // 0 -> "A", 25 -> "Z", 26 -> "AA"
    protected String toLetters(int index) {
      String s = "";

      // Higher places come from recursing on index / 26 - 1: 27 gives "A" then 'B', so "AB"; 52
      // gives toLetters(1) = "B" then 'A', so "BA".
      if (index / 26 != 0)
        s = new StringBuffer().append(s).append(toLetters(index / 26 - 1)).toString();

      return new StringBuffer().append(s).append(String.valueOf((char)(65 + index % 26))).toString();
    }

    /**
     * Adds the offset to origin and moves every line's cells by it; the origin keeps the total
     * until resetOrigin or refreshRows clears it.
     */
    public void translate2(int x, int y) {
      origin.x += x;
      origin.y += y;
      Line line = null;

      for (int ii = 0; ii < lines.size(); ii++) {
        line = (Line)lines.elementAt(ii);
        line.translateLine(x, y);
      }
    }

    public Point getOrigin() {
      return origin;
    }

    public void resetOrigin() {
      origin.x = 0;
      origin.y = 0;
    }
  }

  /**
   * Source of characters, styles, fonts and paragraphs; scrollArea and paintRowChain also pass it
   * as the Renderer when they paint.
   */
  protected Renderer model;
  /**
   * Supplies getParagraphSpace for the gap that Row.getBottom puts after list rows.
   */
  protected AppletHost settings;
  /**
   * Starts 100 wide, so 85 visible, until setSize gives a real width.
   */
  protected Sizing sizing = new Sizing(100, 0);
  protected Vector listeners;
  /**
   * One Cell per character offset: cells.get(i) is the box of character i, so insertions and
   * removals must keep it in step with the model.
   */
  protected JwList cells;

  protected LineList lines;
  /**
   * Maps each ParagraphFormat to its Row; rowsFor adds and removes the entries.
   */
  protected Hashtable rows;

  /**
   * The viewport last painted; a change in its y is how paintSingleRow and paintRowsFrom detect a
   * scroll.
   */
  protected Rectangle lastBounds;

  protected ParagraphFormat startRef;
  protected ParagraphFormat endRef;
  protected boolean showInvisibles = false;

  /**
   * rowArray caches all rows in document order for scroll painting. dirty asks for it to be
   * rebuilt on next use, and rowsFor sets it whenever a row is added or removed.
   */
  private boolean dirty = true;
  private Row[] rowArray = null;

  /**
   * Static, so all instances share the ZapfDingbats fonts by point size.
   */
  protected static Hashtable fontCache = new Hashtable();


  /**
   * Returns null for a paragraph that has no row yet.
   */
  protected Row getRow(ParagraphFormat row) {
    return (Row)rows.get(row);
  }

  /**
   * Elements reporting isEmpty() lose their row and are left out of the result. Others get a row
   * made on first use. Either change marks dirty, so the rowArray cached for scroll painting is
   * rebuilt.
   */
  protected Row[] rowsFor(ParagraphFormat[] elements) {
    Vector rowsMade = new Vector();

    for (int ii = 0; ii < elements.length; ii++) {

      if (elements[ii].isEmpty()) {
        getRow(elements[ii]).unregisterLines();
        rows.remove(elements[ii]);
        dirty = true;
        rowArray = null;
      }

      else {

        if (rows.get(elements[ii]) == null) {
          Row row = new Row(elements[ii]);
          rows.put(elements[ii], row);
          dirty = true;
          rowArray = null;
        }

        rowsMade.addElement(rows.get(elements[ii]));
      }
    }
    Row[] tmp = new Row[rowsMade.size()];
    rowsMade.copyInto(tmp);
    return tmp;
  }

  /**
   * Returns null at the last paragraph, or when the next paragraph has no row yet.
   */
  protected Row nextRow(Row row) {
    ParagraphFormat next = model.getNextElement(row.item);

    if (next != null)
      return (Row)rows.get(next);
    else
      return null;
  }

  /**
   * The first paragraph (getFirstParagraph) starts at 0. Any other starts at the bottom of the row
   * before it, which must already be in rows.
   */
  protected int getRowTop(Row row) {
    int top;
    if (row.item == model.getFirstParagraph())
      top = 0;

    else {
      ParagraphFormat prev = model.cloneElement(row.item);
      top = ((Row)rows.get(prev)).getBottom();
    }
    return top;
  }

  public Dimension getSize2() {
    return sizing.getVisibleSize();
  }

  public void setShowInvisibles(boolean show) {
    showInvisibles = show;
  }

  public boolean isEmpty() {
    return showInvisibles;
  }

  /**
   * Only the width is applied; paintElement sets the height from the last cell.
   */
  public void setSize(Dimension size) {
    sizing.setWidth(size.width);
  }

  /**
   * Returns the first and last index of the line holding offset. On the final line the last index
   * is endIndex - 1, so [90,100) gives {90, 99}; other lines give endIndex. When no line holds
   * offset the last line is used, so the line list must not be empty.
   */
  public int[] getSpanOf(int offset) {
    int[] result = new int[2];
    Line eachLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      eachLine = (Line)e.nextElement();

      if (eachLine.containsIndex(offset))
        break;
    }
    result[0] = eachLine.startIndex;
    result[1] = eachLine == lines.lastLine() ? eachLine.endIndex - 1 : eachLine.endIndex;
    return result;
  }

  /**
   * Picks the first line whose lower edge is below point.y and whose right edge is at or right of
   * point.x, or the last line if there is none, and returns its span as getSpanOf does.
   */
  public int[] hitTestSpan(Point point) {
    int[] result = new int[2];
    Line eachLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      eachLine = (Line)e.nextElement();
      Rectangle bounds = eachLine.getBounds();

      if (bounds.y + bounds.height > point.y && bounds.x + bounds.width >= point.x)
        break;
    }
    result[0] = eachLine.startIndex;
    result[1] = eachLine == lines.lastLine() ? eachLine.endIndex - 1 : eachLine.endIndex;
    return result;
  }

  /**
   * Moves one line down. It finds the line after the one holding offset and returns the index of
   * that line's first cell whose x is not left of offset's cell, capped at the line's last cell.
   * Example: offset at x 30 and a next line with cells at x 0, 10, 20 and 30 give the cell at 30.
   * On the last line, or when no line holds offset, offset comes back unchanged.
   */
  public int getLineOf(int offset) {
    Line nextLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {

      if (((Line)e.nextElement()).containsIndex(offset) && e.hasMoreElements()) {
        nextLine = (Line)e.nextElement();
      }
    }

    if (nextLine != null) {
      Rectangle r = (Cell)cells.get(offset);
      int ii;

      for (ii = nextLine.startIndex; ii < nextLine.endIndex - 1 && ((Cell)cells.get(ii)).x < r.x; ii++) {
      }
      return ii;
    }
    return offset;
  }

  /**
   * Finds the first line whose lower edge is below point.y, then picks a cell by point.x in the
   * line after it, as getLineOf does. Returns -1 when that first line is the last one or no line
   * is below the point.
   */
  public int getHitIndex(Point point) {
    Line nextLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      Rectangle bounds = ((Line)e.nextElement()).getBounds();

      if (bounds.y + bounds.height > point.y && e.hasMoreElements()) {
        nextLine = (Line)e.nextElement();
        break;
      }
    }

    if (nextLine != null) {
      int ii;

      for (ii = nextLine.startIndex; ii < nextLine.endIndex - 1 && ((Cell)cells.get(ii)).x < point.x; ii++) {
      }
      return ii;
    }
    return -1;
  }

  /**
   * Moves one line up: it uses the line before the one holding offset and matches offset's x
   * there, as getLineOf does. On the first line offset comes back unchanged; if no line holds
   * offset, the last line is used.
   */
  public int getOffsetAt(int offset) {
    Line targetLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      Line theLine = (Line)e.nextElement();

      if (theLine.containsIndex(offset))
        break;
      targetLine = theLine;
    }

    if (targetLine != null) {
      Rectangle r = (Cell)cells.get(offset);
      int ii;

      for (ii = targetLine.startIndex; ii < targetLine.endIndex - 1 && ((Cell)cells.get(ii)).x < r.x; ii++) {
      }
      return ii;
    }
    return offset;
  }

  /**
   * Uses the last line whose lower edge is at or above point.y, the line above the point, and
   * picks a cell there by point.x. Returns -1 when the point is within the first line.
   */
  public int locateIndex(Point point) {
    Line targetLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      Line theLine = (Line)e.nextElement();
      Rectangle bounds = theLine.getBounds();

      if (bounds.y + bounds.height > point.y)
        break;
      targetLine = theLine;
    }

    if (targetLine != null) {
      int ii;

      for (ii = targetLine.startIndex; ii < targetLine.endIndex - 1 && ((Cell)cells.get(ii)).x < point.x; ii++) {
      }
      return ii;
    }
    return -1;
  }

  /**
   * Takes the first line whose lower edge is below point.y, or the last line, then the first cell
   * whose right edge is past point.x, capped at the line's last cell. An index equal to the
   * renderer length is moved back by one.
   */
  public int findOffset(Point point, Renderer renderer) {
    Line line = null;
    Cell cell = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      line = (Line)e.nextElement();

      if (point.y < line.getTop())
        break;
    }
    int index = line.startIndex;

    for (; index < line.endIndex - 1; index++) {
      cell = (Cell)cells.get(index);

      if (point.x < cell.x + cell.width)
        break;
    }

    if (index == renderer.getLength()) {
      index--;
    }

    return index;
  }

  /**
   * Works like findOffset, but the scan may run to endIndex, one past the last cell. Past the end
   * of the final line it steps back to endIndex - 1. After a newline that is not at the line start
   * it steps back onto the newline, so a click right of a line [10,20) ending in '\n' at 19
   * returns 19.
   */
  public int getHitOffset(Point point, Renderer renderer) {
    Line line = null;
    Cell cell = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      line = (Line)e.nextElement();

      if (point.y < line.getTop())
        break;
    }
    int index = line.startIndex;

    for (; index < line.endIndex; index++) {
      cell = (Cell)cells.get(index);

      if (point.x < cell.x + cell.width)
        break;
    }

    if (line == lines.lastLine() && index == line.endIndex) {
      index--;
    }

    else if (index != renderer.getCharCount() && renderer.getCharAt(index - 1) == '\n') {

      if (index != line.startIndex)
        index--;
    }
    return index;
  }

  /**
   * Builds the caret rectangle for index, using index - 1 at the end of the text. Inside a line
   * after a non-newline character it is the previous cell moved right by that cell's width, given
   * the current cell's width. At a line start, after a newline or at the char count, it is a copy
   * of the cell itself.
   */
  public Rectangle getLineRect(int index) {
    boolean lineStart = false;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      Line line = (Line)e.nextElement();

      if (line.containsIndex(index)) {
        lineStart = index == line.startIndex;
        break;
      }
    }

    int at = index == model.getLength() ? index - 1 : index;
    Rectangle cell = (Cell)cells.get(at);
    Rectangle rect;

    if (model.getCharAt(at - 1) != '\n' && at != model.getCharCount() && !lineStart) {
      Rectangle prev = (Cell)cells.get(at - 1);
      rect = new Rectangle(prev);
      rect.translate(prev.width, 0);
      rect.width = cell.width;
    }

    else {
      rect = new Rectangle(cell.x, cell.y, cell.width, cell.height);
    }
    return rect;
  }

  /**
   * Returns the bounds of the line holding the offset, or of the last line when none does.
   */
  public Rectangle getCharRect(int modelOffset) {
    Line line = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      line = (Line)e.nextElement();

      if (line.containsIndex(modelOffset)) {
        break;
      }
    }
    return line.getBounds();
  }

  /**
   * Collects, in list order, the lines that cover count characters from start. Example: with lines
   * [0,10), [10,20) and [20,30), start 5 and count 12 take the first line (5 used, 7 left) and
   * then the second (10 available, which is enough), so two lines.
   */
  protected Line[] getLinesInRange(int start, int count) {
    Vector found = new Vector();
    int from = start;
    int remaining = count;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      Line line = (Line)e.nextElement();

      if (!line.containsIndex(from))
        continue;

      found.addElement(line);

      if (line.endIndex - from >= remaining)
        break;

      remaining -= line.endIndex - from;
      from = line.endIndex;
    }
    Line[] result = new Line[found.size()];
    found.copyInto(result);
    return result;
  }

  /**
   * Returns the line holding index, the last line when none does, or null when there are no lines.
   */
  protected Line getLineAt(int index) {
    Line line = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      line = (Line)e.nextElement();

      if (line.containsIndex(index))
        break;
    }
    return line;
  }

  /**
   * Returns the cell under the point: the first line whose lower edge is below point.y, then the
   * first cell there whose right edge is past point.x. Right of a line that is not the last, it
   * returns a zero-width copy at the last cell's right edge and leaves the stored cell unchanged.
   */
  public Rectangle getBoundsAt(Point point, Renderer renderer) {
    Line theLine = null;

    for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
      theLine = (Line)e.nextElement();

      if (point.y < theLine.getTop())
        break;
    }

    int cellIndex = theLine.startIndex;
    Cell theCell = null;

    for (; cellIndex < theLine.endIndex; cellIndex++) {
      theCell = (Cell)cells.get(cellIndex);

      if (point.x < theCell.x + theCell.width)
        break;
    }

    if (theLine != lines.lastLine() && point.x > theCell.x + theCell.width) {
      theCell = (Cell)theCell.clone();
      theCell.x += theCell.width;
      theCell.width = 0;
    }

    return theCell;
  }

  /**
   * Repaints one list paragraph. The Graphics is translated by -bounds.y so layout coordinates can
   * be used, and the row's area is cleared across the full width and repainted. The rows after it
   * are then moved by copying pixels rather than repainted; with no next row, the area from this
   * row's bottom to the viewport bottom is cleared.
   */
  public void paintSingleRow(Rectangle bounds, Element element, Graphics g, Renderer renderer) {

    // A new y means the viewport has scrolled, so the exposed strip is painted first; with no
    // element, that is all the call does.
    if (bounds.y != lastBounds.y) {
      paintScroll(bounds, lastBounds, g, renderer);

      if (element == null) {
        lastBounds.setBounds(bounds);
        return;
      }

    }

    g.translate(0, -bounds.y);
    g.setClip(bounds.x, bounds.y, bounds.width + 1, bounds.height + 1);

    ParagraphFormat[] elements = new ParagraphFormat[] {element.getContents()[0]};

    Rectangle r = unionBounds(elements);
    r.x = 0;
    r.width = sizing.getFullSize().width;
    fillBackground(g, r);

    Row row = getRow(element.getContents()[0]);

    row.paintIntersecting(r, g, renderer);

    if (nextRow(getRow(element.getContents()[0])) != null) {

      // The copy source is where the next row was before it moved, its bounds minus its origin,
      // taken down to the viewport bottom; copying by the origin puts it in place. refreshRows
      // then zeroes the origins so the same move is not applied twice, and list numbers from this
      // row on are drawn again.
      Rectangle tmpR = nextRow(getRow(element.getContents()[0])).getBounds2();
      tmpR.x = 0;
      tmpR.width = getSize2().getSize().width + 1;
      tmpR.y -= nextRow(getRow(element.getContents()[0])).getOrigin().y;
      tmpR.height = bounds.y + bounds.height - tmpR.y;
      scrollArea(g, tmpR, nextRow(getRow(element.getContents()[0])).getOrigin().x, nextRow(getRow(element.getContents()[0])).getOrigin().y);
      refreshRows();

      g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
      paintRowChain(g, element.getContents()[0]);
      lastBounds.setBounds(bounds);
    }

    else {
      r = new Rectangle(0, getRow(element.getContents()[0]).getBottom(), sizing.getFullSize().width, bounds.y + bounds.height);

      fillBackground(g, r);
      lastBounds.setBounds(bounds);
    }
  }

  /**
   * Paints an element according to its parent kind. Null and INLINE, ROOT or BLOCK elements go
   * through paintRowsFrom, LIST elements go through paintSingleRow, and other kinds paint nothing.
   * It shares the instance lock with paintElement, so painting and layout do not run at the same
   * time.
   */
  public synchronized void paintRegion(Rectangle bounds, Element element, Graphics g, Renderer renderer) {

    if (element == null)
      paintRowsFrom(bounds, null, g, renderer);

    else if (element.getParent() == Element.INLINE || element.getParent() == Element.ROOT || element.getParent() == Element.BLOCK)
      paintRowsFrom(bounds, element, g, renderer);

    else if (element.getParent() == Element.LIST) {
      paintSingleRow(bounds, element, g, renderer);
    }
  }

  /**
   * Lays out rather than draws. Null and INLINE, BLOCK or ROOT elements are rebuilt through
   * paintFromStart, and LIST elements through paintText. The height is then set from the last
   * cell's bottom, which notifies resize listeners when it changes; cells must not be empty here.
   */
  public synchronized void paintElement(Element element, Graphics g, Renderer renderer) {

    if (element == null)
      paintFromStart(null, g, renderer);

    else if (element.getParent() == Element.INLINE || element.getParent() == Element.BLOCK || element.getParent() == Element.ROOT)
      paintFromStart(element, g, renderer);

    else if (element.getParent() == Element.LIST)
      paintText(element, g, renderer);

    Cell c = (Cell)cells.getLast();

    sizing.setHeight(c.y + c.height);
  }

  /**
   * Rebuilds the cells and the layout for the whole model.
   */
  public void paint(Graphics g, Renderer handler) {
    paintElement(null, g, handler);
  }

  /**
   * Moves the pixels of area by dx, dy and repaints, from the cached rowArray, the strip the move
   * leaves behind. Example: area y 100, height 200 and dy -20 copy it up 20 and repaint y 280 to
   * 300. rowArray is in document order, so the loop stops at the first row after those that meet
   * the strip.
   */
  protected void scrollArea(Graphics g, Rectangle area, int dx, int dy) {

    if (dx == 0 && dy == 0)
      return;

    g.copyArea(area.x, area.y, area.width, area.height, dx, dy);

    Rectangle clip = null;

    if (dy < 0) {
      clip = new Rectangle(area.x, area.y + area.height + dy, area.width, -dy);
    }

    else {
      clip = new Rectangle(area.x, area.y - dy, area.width, dy);
    }

    fillBackground(g, clip);
    boolean clipped = false;

    if (dirty) {
      rowArray = rowsFor(model.getElements(0, model.getCount()));
      dirty = false;
    }

    g.setClip(clip);

    for (int ii = 0; ii < rowArray.length; ii++) {

      if (!rowArray[ii].getBounds2().intersects(clip)) {

        if (clipped)
          break;
        continue;
      }
      clipped = true;
      rowArray[ii].paintIntersecting(clip, g, model);
    }
  }

  /**
   * Zeroes every row's origin once the move it records has been painted.
   */
  protected void refreshRows() {

    for (Enumeration e = rows.elements(); e.hasMoreElements(); ) {
      ((Row)e.nextElement()).resetOrigin();
    }
  }

  protected void onLineChanged(Line line) {
  }

  /**
   * Called by layoutRows with the last row it laid out; it does nothing here.
   */
  protected void afterRowLayout(Row row) {
  }

  /**
   * Lays the rows out in order, since getRowTop reads the bottom of the row before. After each
   * row, the next row's lines are renumbered to start where this one ended, so character indices
   * stay continuous when a row grows or shrinks. At least one row must remain after rowsFor
   * filters out empty elements.
   */
  protected void layoutRows(int start, ParagraphFormat[] elements, int lastIndex) {
    Row[] thoseRows = rowsFor(elements);

    for (int ii = 0; ii < thoseRows.length; ii++) {
      int top = getRowTop(thoseRows[ii]);
      thoseRows[ii].layoutAt(top, start, lastIndex);
      thoseRows[ii].resetOrigin();
      start = thoseRows[ii].getEndIndex();

      try {
        if (ii + 1 < thoseRows.length)
          thoseRows[ii + 1].setStartIndex(start);
      }
      catch (NoSuchElementException nseE) {
      }
    }
    Row lastRow = thoseRows[thoseRows.length - 1];
    afterRowLayout(lastRow);
  }

  /**
   * Builds the cells an element needs and lays out its rows, with a null element taken as the
   * whole model. INLINE elements get new cells inserted, and a Table element is widened to its
   * table's start and end. BLOCK elements have their existing cells measured again.
   */
  protected void paintFromStart(Element element, Graphics g, Renderer renderer) {

    if (element == null)
      element = new Element(0, renderer.getCount(), renderer.getElements(0, renderer.getCount()), Element.INLINE);

    if (element.getParent() == Element.INLINE) {
      createCells(element.getStart(), element.getEnd());

      if (element instanceof Table) {
        Table2 table = renderer.getPartAt(element.getStart());
        element.setStart(table.getStart());
        element.setEnd(table.getEnd());
      }
    }

    else if (element.getParent() == Element.BLOCK)
      updateCells(element.getStart(), element.getEnd());

    // When start + end equals length - 1, the cell at length - 1 copies the height and descent of
    // the cell before it and gets width 1. Example: with length 11, start 0 and end 10, cell 10
    // takes cell 9's height and descent.
    if (element.getStart() + element.getEnd() == renderer.getLength() - 1) {
      Cell last = (Cell)cells.get(renderer.getLength() - 1);
      last.setBounds(last.x, last.y, ((Cell)cells.get(element.getStart() + element.getEnd() - 1)).width, ((Cell)cells.get(element.getStart() + element.getEnd() - 1)).height);
      last.descent = ((Cell)cells.get(element.getStart() + element.getEnd() - 1)).descent;
      last.width = 1;
    }

    layoutRows(element.getStart(), element.getContents(), element.getEnd());
  }

  protected void updateCells(int at, int count) {
    updateCellSizes(at, count, false);
  }

  /**
   * Repaints a run of paragraphs, or all of them for a null element, in the same steps as
   * paintSingleRow. It scrolls first if the viewport moved, then moves the rows after the run by
   * their origin and clears and paints the run. It clears below the run when the run reaches the
   * end of the text, and redraws list numbers from the run's last paragraph on.
   */
  protected void paintRowsFrom(Rectangle bounds, Element element, Graphics g, Renderer renderer) {
    Row row = null;

    if (bounds.y != lastBounds.y) {
      paintScroll(bounds, lastBounds, g, renderer);

      if (element == null) {
        lastBounds.setBounds(bounds);
        return;
      }

    }

    g.translate(0, -bounds.y);
    g.setClip(0, bounds.y, bounds.width + 1, bounds.y + bounds.height + 1);
    ParagraphFormat[] elements = null;

    if (element == null)
      elements = renderer.getElements(0, renderer.getCount());
    else
      elements = element.getContents();

    Rectangle bounds2 = unionBounds(elements);
    bounds2.x = 0;
    bounds2.width = sizing.getFullSize().width;

    row = nextRow(getRow(elements[elements.length - 1]));

    if (row != null) {
      Rectangle tmpR = row.getBounds2();
      tmpR.x = 0;
      tmpR.width = getSize2().getSize().width + 1;
      tmpR.y -= row.getOrigin().y;
      tmpR.height = bounds.y + bounds.height - tmpR.y + 1;
      scrollArea(g, tmpR, row.getOrigin().x, row.getOrigin().y);
      refreshRows();
    }

    bounds2.width = sizing.getFullSize().width;
    g.setClip(bounds2);
    fillBackground(g, bounds2);

    g.setClip(bounds2.x, bounds2.y, bounds2.width + 1, bounds2.height + 1);
    Row[] thoseRows = rowsFor(elements);
    for (int ii = 0; ii < thoseRows.length; ii++) {
      thoseRows[ii].paintIntersecting(bounds, g, renderer);
    }

    if (thoseRows[thoseRows.length - 1].getEndIndex() == renderer.getLength()) {
      Rectangle tmpR = new Rectangle(0, thoseRows[thoseRows.length - 1].getBottom(), sizing.getFullSize().width, bounds.y + bounds.height - thoseRows[thoseRows.length - 1].getBottom());
      g.setClip(tmpR.x, tmpR.y, tmpR.width, tmpR.height);
      fillBackground(g, tmpR);
    }

    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    paintRowChain(g, elements[elements.length - 1]);
    lastBounds.setBounds(bounds);
  }

  /**
   * Draws list numbers for the given paragraph and each paragraph after it. Each of them must have
   * a Row, and paintListNumber skips those not tagged orderedlist.
   */
  protected void paintRowChain(Graphics g, ParagraphFormat elementFmt) {
    Row theRow = null;

    for (; ; ) {
      theRow = getRow(elementFmt);
      theRow.paintListNumber(g, model);

      elementFmt = model.getNextElement(elementFmt);

      if (elementFmt == null)
        break;
    }
  }

  /**
   * Joins the rows' bounds: the left edge is the smallest x, the right edge the largest right
   * edge, and the heights are added, which fits rows stacked without gaps. At least one row must
   * remain after rowsFor.
   */
  protected Rectangle unionBounds(ParagraphFormat[] elements) {
    Row[] thoseRows = rowsFor(elements);
    Rectangle result = thoseRows[0].getBounds2();

    for (int ii = 1; ii < thoseRows.length; ii++) {
      Rectangle nextResult = thoseRows[ii].getBounds2();
      result.x = result.x > nextResult.x ? nextResult.x : result.x;
      result.width = (result.x + result.width < nextResult.x + nextResult.width) ? nextResult.x + nextResult.width - result.x : result.width;
      result.height += nextResult.height;
    }
    return result;
  }

  /**
   * Brings the viewport from lastAreaPainted to newAreaToPaint. Scrolling up exposes a strip at
   * the new top and makes movedAmount positive; scrolling down exposes a strip below the old
   * bottom and makes it negative. Example: old y 100 and height 300 with new y 140 give a strip at
   * y 400, height 40, and copyArea moves the old pixels up 40.
   */
  protected void paintScroll(Rectangle newAreaToPaint, Rectangle lastAreaPainted, Graphics g, Renderer renderer) {
    int movedAmount = 0;
    Rectangle clip = null;


    if (newAreaToPaint.y < lastAreaPainted.y) {
      clip = new Rectangle(0, newAreaToPaint.y, newAreaToPaint.width, lastAreaPainted.y - newAreaToPaint.y);
      movedAmount = lastAreaPainted.y - newAreaToPaint.y;
    }

    else {
      clip = new Rectangle(0, lastAreaPainted.y + lastAreaPainted.height, newAreaToPaint.width, newAreaToPaint.y - lastAreaPainted.y);
      movedAmount = lastAreaPainted.y - newAreaToPaint.y;
    }

    // A move taller than the viewport leaves nothing worth copying, so no copy is made and the
    // strip is limited to one viewport height.
    if (clip.height > lastBounds.height) {

      if (movedAmount > 0)
        clip.height = lastBounds.height;
      else
        clip = new Rectangle(0, newAreaToPaint.y, newAreaToPaint.width, lastBounds.height);
    }

    else
      g.copyArea(0, -movedAmount, newAreaToPaint.width, newAreaToPaint.height, 0, movedAmount);

    // Paints in layout coordinates, then translates back so the caller's translation is as it was.
    g.translate(0, -newAreaToPaint.y);
    fillBackground(g, clip);
    boolean clipped = false;


    if (dirty) {
      rowArray = rowsFor(renderer.getElements(0, renderer.getCount()));
      dirty = false;
    }

    g.setClip(clip);

    for (int ii = 0; ii < rowArray.length; ii++) {

      if (!rowArray[ii].getBounds2().intersects(clip)) {

        if (clipped) {
          break;
        }

      }
      else {
        clipped = true;
        rowArray[ii].paintIntersecting(clip, g, renderer);
      }
    }
    g.translate(0, newAreaToPaint.y);
  }

  /**
   * Leaves the color black, so later drawing does not pick up the background color.
   */
  protected void fillBackground(Graphics g, Rectangle area) {
    g.setColor(model.getDefaultColor());
    g.fillRect(area.x, area.y, area.width, area.height);
    g.setColor(Color.black);
  }

  /**
   * Returns the cell at index, or the one before it when none is stored. At the end of the text, a
   * cell not marked LINE_START is cloned and moved right by its width, so the caret sits after it
   * while the stored cell stays unchanged.
   */
  public Rectangle getRectAt(int index, Renderer renderer) {
    Cell curCell = (Cell)cells.get(index);

    if (curCell == null) {
      curCell = (Cell)cells.get(index - 1);
    }

    if (index == renderer.getLength() && curCell.kind != Cell.LINE_START) {
      curCell = (Cell)curCell.clone();
      curCell.x += curCell.width;
    }
    return curCell;
  }

  /**
   * Relays out a LIST element. getEnd() cells are removed at getStart(), and the cell that then
   * sits at getStart() is measured again when it holds a newline. The rows are then laid out from
   * getStart().
   */
  protected void paintText(Element element, Graphics g, Renderer renderer) {
    removeCells(element.getStart(), element.getEnd());

    if (renderer.getCharAt(element.getStart()) == '\n') {

      if (element.getEnd() <= 0) {
        return;
      }

      measureCell(element.getStart(), renderer, (Cell)cells.get(element.getStart()), false);
    }

    if (element.getStart() - 1 > renderer.getCharCount() && element.getStart() == renderer.getLength() - 1) {
      Cell last = (Cell)cells.get(renderer.getLength() - 1);
      Rectangle old = (Cell)cells.get(element.getStart() - 1);
      last.setBounds(last.x, last.y, old.width, old.height);
      last.descent = ((Cell)cells.get(element.getStart() - 1)).descent;
      last.width = 1;
    }

    layoutRows(element.getStart(), element.getContents(), element.getEnd());
  }

  /**
   * Removes at the same position count times, since each removal moves the later cells down.
   */
  protected void removeCells(int at, int count) {

    for (int ii = 0; ii < count; ii++) {
      cells.removeAt(at);
    }
  }

  /**
   * Makes, marks and measures count cells, then inserts them from at, so cell i still matches
   * character i.
   */
  protected void createCells(int at, int count) {
    Cell[] cellArray = new Cell[count];

    for (int ii = 0; ii < count; ii++) {
      cellArray[ii] = new Cell();
      cellArray[ii].kind = model.getStyleType(at + ii) == ElementType.CHARACTER ? Cell.LINE_START : Cell.NORMAL;
      measureCell(at + ii, model, cellArray[ii], false);
    }
    setCells(at, cellArray);
  }

  protected void setCells(int at, Cell[] cells) {

    for (int ii = 0; ii < cells.length; ii++) {
      // Inserting at at, at + 1 and so on in turn keeps the array's order and pushes the existing
      // cells after the new ones.
      this.cells.insertNode(cells[ii], ii + at);
    }
  }

  protected void updateCellSizes(int at, int count, boolean titleOnly) {

    for (int ii = 0; ii < count; ii++) {
      Cell cell = (Cell)cells.get(at + ii);
      cell.kind = model.getStyleType(at + ii) == ElementType.CHARACTER ? Cell.LINE_START : Cell.NORMAL;
      measureCell(at + ii, model, cell, titleOnly);
    }
  }

  /**
   * Sets a cell's size from the item at offset and puts the cell at 0, 0 for layout to place
   * later. Types not handled here leave the cell as it was.
   */
  protected void measureCell(int offset, Renderer renderer, Cell cell, boolean titleOnly) {
    ElementType type = renderer.getStyleType(offset);

    if (type == ElementType.CHARACTER || type == ElementType.PLACEHOLDER || type == ElementType.ANCHOR) {
      FontMetrics fm = renderer.getFontMetrics2(offset);

      cell.x = 0;
      cell.y = 0;

      char ch = renderer.getCharAt(offset);

      if (titleOnly) {
        Font font = renderer.getFont(offset);
        Font bold = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize());
        fm = Toolkit.getDefaultToolkit().getFontMetrics(bold);
      }

      // Newline, NUL and carriage return get a width of 1 px instead of a glyph width.
      cell.width = ch != '\n' && ch != '\0' && ch != '\r' ? fm.charWidth(ch) : 1;

      cell.height = fm.getHeight();
      cell.descent = fm.getDescent();
    }

    else if (type == ElementType.IMAGE || type == ElementType.LINKED_IMAGE) {
      Image img = renderer.getImage2(offset);
      int border = 0;

      cell.x = 0;
      cell.y = 0;

      if (renderer.getItemAt(offset) instanceof ImageElement2) {
        border = ((ImageElement2)renderer.getItemAt(offset)).getBorder();
      }

      else {
        border = ((ImageElement)renderer.getItemAt(offset)).getBorder();
      }

      // The border is added on each side, so a 40 x 30 image with border 2 becomes 44 x 34. A
      // descent of 0 puts the baseline at the image bottom.
      cell.width = img.getWidth(null) + (2 * border);
      cell.height = img.getHeight(null) + (2 * border);
      cell.descent = 0;
    }

    else if (type == ElementType.RAW_TAG) {
      Image img = renderer.getImage2(offset);
      cell.x = 0;
      cell.y = 0;
      // The width follows showInvisibles at measuring time; toggling setShowInvisibles leaves cells
      // already measured unchanged.
      cell.width = showInvisibles ? img.getWidth(null) : 0;
      cell.height = img.getHeight(null);
      cell.descent = 0;
    }

    else if (type == ElementType.HORIZONTAL_RULE) {
      cell.x = 0;
      cell.y = 0;
      // A rule fills the visible width less its paragraph's spaceBefore and 2 px. paintChar
      // compares against the fixed 21 px height, and descent 10 puts the baseline near the middle.
      cell.width = sizing.getVisibleSize().width - renderer.getElementAt(offset).getSpaceBefore() - 2;
      cell.height = 21;
      cell.descent = 10;
    }
  }

  public void addListener(ResizeListener listener) {
    sizing.addListener(listener);
  }

  public void removeListener(ResizeListener listener) {
    sizing.removeListener(listener);
  }

  /**
   * Clears the shared lists and the row map, then drops every reference, so the methods that read
   * these fields cannot be used afterwards.
   */
  public void dispose() {
    cells.clear();
    lines.lines.clear();
    rows.clear();

    model = null;
    settings = null;
    sizing = null;
    listeners = null;
    cells = null;
    lines = null;
    rows = null;

    lastBounds = null;
    startRef = null;
    endRef = null;
    rowArray = null;
  }

  /**
   * The model and settings stay null.
   */
  public TextLayout() {
    this(null, null);
  }

  /**
   * Cells, lines and rows start empty, so paint or paintElement must run before the hit-testing
   * methods; lastBounds starts as 0, 0, 0, 0.
   */
  public TextLayout(Renderer model, AppletHost settings) {
    super();
    this.model = model;
    this.settings = settings;

    cells = new JwList();
    lines = new LineList();
    rows = new Hashtable();

    lastBounds = new Rectangle();
  }

}
