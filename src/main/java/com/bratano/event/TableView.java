/*
 * Lays out, hit-tests and paints text in which paragraph rows can belong to tables, folding each
 * table's rows into one RowBox that takes their place in the row sequence. rowsFor builds that
 * sequence and keeps rowViews, the Table2-to-box map that getRow and nextRow also read. Point
 * lookups try a box under the point first and otherwise fall back to TextLayout. Inside a box, a
 * LineBox per table row and a CellBox per ordinary cell position the superclass's paragraph Rows,
 * with layout running layoutAt, layoutBoxes and layoutCell, then positionLines and the span height
 * passes. paintElement and paintRegion turn Table change items into elements before painting.
 */
package com.bratano.event;

import com.bratano.config.AppletHost;
import com.beldarex.document.Element;
import com.beldarex.document.ElementList;
import com.beldarex.document.ParagraphFormat;
import com.beldarex.document.Renderer;
import com.beldarex.document.Table;
import com.beldarex.document.Table2;
import com.bratano.ui.LineHatcher;
import com.jw.util.ColorNames;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The code treats a position for which model.isEmptyAt is true as table content, and
 * model.getPartAt gives the Table2 it belongs to; each keyed lookup into rowViews uses a Table2
 * obtained that way.
 */
public class TableView extends TextLayout {

  // table -> RowBox
  protected Hashtable rowViews = null;

  /**
   * For a table box, the next row is whatever getRow gives for the element at the table's end
   * index, which is another box if a second table starts right there. For a plain row, the
   * superclass's next row is passed through getRow so that a paragraph lying inside a table comes
   * back as that table's box; a null from the superclass stays null.
   */
  protected Row nextRow(Row row)
  {
    if (row instanceof RowBox)
      return getRow(model.getElementAt(((RowBox)row).getEndIndex()));
    else
    {
      Row r = super.nextRow(row);
      if (r != null)
        return getRow(r.item);
      else
        return null;
    }
  }

  protected void refreshRows()
  {
    // Table boxes live in rowViews and need their own resetOrigin call.
    super.refreshRows();
    // Every value in rowViews is a RowBox, so each table's box gets its origin reset once, after
    // the superclass has reset its own rows.
    for (Enumeration e = rowViews.elements(); e.hasMoreElements();)
    {
      Row currentRow = (Row)e.nextElement();
      currentRow.resetOrigin();
    }
  }

  public int getLineOf(int index)
  {
    return super.getLineOf(index);
  }

  /**
   * Looks for the table box whose vertical band, from getTopEdge inclusive to getBottom exclusive,
   * holds pt.y; only y is tested here, and when bands overlap the first box the Hashtable
   * enumeration yields wins.
   */
  public int getHitIndex(Point pt)
  {
    Enumeration e = rowViews.elements();
    RowBox rowView = null;
    while (e.hasMoreElements())
    {
      rowView = (RowBox)e.nextElement();
      if (pt.y >= rowView.getTopEdge() && pt.y < rowView.getBottom())
      {
        break;
      }
      // Cleared on every miss so that, when the loop ends without a break, rowView is null rather
      // than the last box tried.
      rowView = null;
    }
    if (rowView != null)
    {
      int newIndex = rowView.findIndexAt(pt);
      // findIndexAt returns -1 when it finds no suitable text inside the table; the point is then
      // matched against the text line holding the table's end index, by looking for the character
      // cell whose horizontal extent covers pt.x.
      if (newIndex == -1)
      {
        TextLayout.Line line = getLineAt(rowView.getEndIndex());
        for (newIndex = line.getStartIndex(); newIndex < line.getEndIndex() - 1; newIndex++)
        {
          TextLayout.Cell cell = (TextLayout.Cell)cells.get(newIndex);
          if (cell.x <= pt.x && cell.x + cell.width > pt.x)
          {
            return newIndex;
          }
        }
        // No cell covered pt.x, so the scan's stopping point comes back: the line's end index
        // minus one, or its start index for a line of one character or none.
        return newIndex;
      }
      return newIndex;
    }
    // The point lies in no box's band; when the second position hitTestSpan gives for it is table
    // content, that table's box is asked anyway, so the box decides even though the point is
    // outside its band.
    if (model.isEmptyAt(hitTestSpan(pt)[1]))
    {
      return ((RowBox)rowViews.get(model.getPartAt(hitTestSpan(pt)[1]))).findIndexAt(pt);
    }
    return super.getHitIndex(pt);
  }

  /**
   * Joins the bounds of the rows for items, a table counting once as its box: x takes the smallest
   * left edge, the width grows until the right edge reaches the furthest one, and heights are
   * summed as if the rows were stacked. For example, (0,0,100,20) joined with (0,20,120,30) gives
   * (0,0,120,50). At least one row is required, since rows[0] is read without a check.
   */
  protected Rectangle unionBounds(ParagraphFormat[] items)
  {
    Row[] rows = rowsFor(items);
    Rectangle bounds = rows[0].getBounds2();
    for (int i = 1; i < rows.length; i++)
    {
      Rectangle bs = rows[i].getBounds2();
      bounds.x = bounds.x > bs.x ? bs.x : bounds.x;
      bounds.width = bounds.x + bounds.width < bs.x + bs.width ? bs.x + bs.width - bounds.x : bounds.width;
      bounds.height = bounds.height + bs.height;
    }
    return bounds;
  }

  /**
   * Returns a character offset for pt, looking inside a table box when one holds the point: y must
   * be in [getTopEdge, getBottom) and x strictly between the box's left and right edges. Returns
   * -1 when the box has no cell under the point.
   */
  public int getHitOffset(Point pt, Renderer doc)
  {
    Enumeration e = rowViews.elements();
    RowBox rowView = null;
    while (e.hasMoreElements())
    {
      rowView = (RowBox)e.nextElement();
      if (pt.y >= rowView.getTopEdge() && pt.y < rowView.getBottom()
          && pt.x > rowView.getBounds2().x
          && pt.x < rowView.getBounds2().x + rowView.getBounds2().width)
      {
        break;
      }
      rowView = null;
    }
    if (rowView != null)
    {
      // getCellsAt gives the text lines of the cell under the point, including a cell that spans
      // down into this row from an earlier table row.
      TextLayout.Line[] cLines = rowView.getCellsAt(pt);
      if (cLines == null)
        return -1;
      TextLayout.Line cLine = null;
      // Picks the first cell line whose top lies below pt.y, or the cell's last line when no
      // line's top does.
      for (int i = 0; i < cLines.length; i++)
      {
        cLine = cLines[i];
        if (pt.y < cLine.getTop())
        {
          break;
        }
        cLine = null;
      }
      if (cLine == null)
        cLine = cLines[cLines.length - 1];
      int i = cLine.startIndex;
      // Stops at the first character whose right edge passes pt.x, and never goes past endIndex -
      // 1.
      for (; i < cLine.endIndex - 1; i++)
      {
        TextLayout.Cell cell = (TextLayout.Cell)cells.get(i);
        if (pt.x < cell.x + cell.width)
        {
          break;
        }
      }
      // i can equal endIndex only for an empty line, where start equals end, since the scan stops
      // at endIndex - 1; on the layout's last line that offset is stepped back by one.
      if (cLine == lines.lastLine() && i == cLine.endIndex)
      {
        i--;
      }
      else if (i != doc.getCharCount() && doc.getCharAt(i - 1) == '\n')
      {
        i = i == cLine.startIndex ? i : i - 1;
      }
      return i;
    }
    return super.getHitOffset(pt, doc);
  }

  /**
   * Takes the superclass's rows for items and replaces each run of consecutive rows that start in
   * the same table with that table's RowBox, so a table is one entry however many paragraphs it
   * holds. For example, rows A, T1, T1, B, with both T1 rows in one table, become A, box, B.
   */
  protected Row[] rowsFor(ParagraphFormat[] items)
  {
    Row[] rs = super.rowsFor(items);
    Vector r = new Vector();
    for (int i = 0; i < rs.length; i++)
    {
      Row rowView = rs[i];
      if (getModel().isEmptyAt(rowView.item.getStart()))
      {
        Table2 table = getModel().getPartAt(rowView.item.getStart());
        Row view = (RowBox)rowViews.get(table);
        // A table met for the first time gets a box here, and the box is kept in rowViews for
        // later calls and for getRow.
        if (view == null)
        {
          view = new RowBox(table);
          rowViews.put(table, view);
        }

        // skip the remaining rows that belong to the same table
        for (; i < rs.length; i++)
        {
          // The scan starts on the row that opened the run; at the first row outside the table, i
          // is stepped back so the outer loop's increment lands on that row again. When the run
          // reaches the end of rs, i becomes rs.length and the outer loop stops.
          if (!getModel().isEmptyAt(rs[i].item.getStart())
              || getModel().getPartAt(rs[i].item.getStart()) != table)
          {
            i--;
            break;
          }
        }
        rowView = view;
      }
      r.addElement(rowView);
    }

    // Boxes whose Table2 the model no longer contains are dropped, so a deleted table's box is not
    // found again by hit tests or getRow.
    for (Enumeration e = rowViews.elements(); e.hasMoreElements();)
    {
      RowBox rv = (RowBox)e.nextElement();
      if (!model.containsPart(rv.element))
        rowViews.remove(rv.element);
    }
    Row[] fs = new Row[r.size()];
    r.copyInto(fs);
    return fs;
  }

  public TableView()
  {
    this(null, null);
  }

  public TableView(Renderer model, AppletHost host)
  {
    super(model, host);
    rowViews = new Hashtable();
  }

  protected Renderer getModel()
  {
    return model;
  }

  /**
   * Paints bounds for item; for a Table change item it first either rewrites the item's type or
   * builds a ROOT element over the elements around the change, which the superclass then paints
   * instead. Type changes made through setType stay on the item after the call.
   */
  public synchronized void paintRegion(Rectangle bounds, Element item, Graphics g, Renderer doc)
  {
    Element p = null;
    Element region = null;
    if (item != null)
      p = item.getParent();
    if (item instanceof Table)
    {
      // Inserted rows and columns are painted as INLINE items.
      if (((Table)item).getKind() == Table.COLUMN_INSERTED ||
          ((Table)item).getKind() == Table.ROW_INSERTED)
      {
        item.setType(Element.INLINE);
      }
      else if (((Table)item).getKind() == Table.ROW_REMOVED)
      {
        // The element looked up starts one position before the removed row, or at the char count
        // when the row sat at the document's end.
        int start = 0;
        if (doc.getCharCount() == item.getStart())
          start = doc.getCharCount();
        else
          start = item.getStart() - 1;
        Table2 table = ((Table)item).getCaption();
        // When the removal happened right at the table's end, the region spans from that element
        // through the end of the row's first content element; otherwise the item is painted as a
        // LIST.
        if (table != null && table.getEnd() == item.getStart())
        {
          ParagraphFormat elements[] = new ParagraphFormat[2];
          elements[0] = doc.getElementAt(start);
          elements[1] = item.getContents()[0];
          region = new Element(elements[0].getStart(),
                        elements[1].getEnd() -
                        elements[0].getStart(),
                        elements, Element.ROOT);
        }
        else
          item.setType(Element.LIST);
      }
      else if (((Table)item).getKind() == Table.COLUMN_REMOVED)
      {
        Table2 table = ((Table)item).getCaption();
        ParagraphFormat elements[] = null;
        ParagraphFormat columnContents[] = item.getContents();
        // With a valid row at the item's start, or a last content element whose end is not 0, the
        // region holds the elements on both sides of the table's end; otherwise only the element
        // at the item's start.
        if (table != null && (table.isValidRow(item.getStart())
            || columnContents[columnContents.length - 1].getEnd() != 0))
        {
          elements = new ParagraphFormat[2];
          elements[0] = doc.getElementAt(table.getEnd() - 1);
          elements[1] = doc.getElementAt(table.getEnd());
        }
        else
        {
          elements = new ParagraphFormat[1];
          elements[0] = doc.getElementAt(item.getStart());
        }
        // Unlike the other kinds, this region is given item.getStart() and item.getStart() + 1
        // rather than values taken from its elements.
        region = new Element(item.getStart(),
                      item.getStart() + 1,
                      elements, Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.SPLIT_INTO_ROWS ||
               ((Table)item).getKind() == Table.SPLIT_INTO_COLUMNS)
      {
        // Splits are painted as ROOT items with no separate region.
        item.setType(Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.MERGED_LEFT ||
               ((Table)item).getKind() == Table.MERGED_RIGHT)
      {
        // The region runs from the element at the item's start to the element at item.getStart() +
        // item.getEnd() - 1.
        ParagraphFormat elements[] = new ParagraphFormat[2];
        elements[0] = doc.getElementAt(item.getStart());
        elements[1] = doc.getElementAt(item.getStart() + item.getEnd() - 1);
        region = new Element(elements[0].getStart(),
                      elements[1].getEnd() -
                      elements[0].getStart(),
                      elements, Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.MERGED_UP ||
               ((Table)item).getKind() == Table.MERGED_DOWN)
      {
        ParagraphFormat[] columnContents2 = item.getContents();
        ParagraphFormat column2 = doc.getElementAt(((Table)item).getCaption().getEnd());
        ParagraphFormat elements[] = null;
        // A third slot holds the element at the caption's end only when it is also the item's last
        // content element; the region's span is still taken from the first two slots.
        if (columnContents2[columnContents2.length - 1] == column2)
        {
          elements = new ParagraphFormat[3];
          elements[2] = column2;
        }
        else
          elements = new ParagraphFormat[2];
        elements[0] = doc.getElementAt(item.getStart());
        elements[1] = doc.getElementAt(item.getStart() + item.getEnd() - 1);
        region = new Element(elements[0].getStart(),
                      elements[1].getEnd() -
                      elements[0].getStart(),
                      elements, Element.ROOT);
      }
    }
    if (region != null)
      super.paintRegion(bounds, region, g, doc);
    else
      super.paintRegion(bounds, item, g, doc);
    // When the item had a parent at entry, that parent is written back, so the item keeps the
    // parent it arrived with whatever the painting did.
    if (p != null)
      item.setParent(p);
  }

  /**
   * Table positions resolve to their table's box, others to the paragraph's row in the superclass
   * rows map; either lookup gives null when no entry exists, for example before rowsFor has met
   * the table.
   */
  protected Row getRow(ParagraphFormat item)
  {
    if (model.isEmptyAt(item.getStart()))
      return (Row)rowViews.get(model.getPartAt(item.getStart()));
    return (Row)rows.get(item);
  }

  public Rectangle getLineRect(int index)
  {
    return super.getLineRect(index);
  }

  /**
   * Works like getHitOffset, but the box's band excludes both its top and bottom edges, and the
   * loop below settles on the first line whose top lies below p.y or else on the cell's last line.
   */
  public int findOffset(Point p, Renderer template)
  {
    Enumeration e = rowViews.elements();
    RowBox rowView = null;
    while (e.hasMoreElements())
    {
      rowView = (RowBox)e.nextElement();
      if (p.y > rowView.getTopEdge() && p.y < rowView.getBottom() &&
          p.x > rowView.getBounds2().x &&
          p.x < rowView.getBounds2().x + rowView.getBounds2().width)
      {
        break;
      }
      rowView = null;
    }
    if (rowView != null)
    {
      TextLayout.Line[] cLines = rowView.getCellsAt(p);
      if (cLines == null)
        return -1;
      TextLayout.Line l = null;
      for (int i = 0; i < cLines.length; i++)
      {
        l = cLines[i];
        if (p.y < l.getTop() || i == cLines.length - 1)
          break;
        l = null;
      }
      int i = l.startIndex;
      for (; i < l.endIndex - 1; i++)
      {
        TextLayout.Cell cell = (TextLayout.Cell)cells.get(i);
        if (p.x < cell.x + cell.width)
          break;
      }
      // An offset equal to the template's length is stepped back by one.
      if (i == template.getLength())
      {
        i--;
      }
      return i;
    }
    return super.findOffset(p, template);
  }

  // bottom of the row that precedes the given one
  protected int getRowTop(Row rowView)
  {
    int top = 0;
    // A box is looked up through the element at its start index, a plain row through its own item;
    // the model's first paragraph gives a top of 0.
    ParagraphFormat item = rowView instanceof RowBox ? getModel().getElementAt(rowView.startOf()) : rowView.item;
    if (item == getModel().getFirstParagraph()) { return top; }
    // The element from cloneElement is resolved the way getRow does, through rowViews when it
    // starts in a table and through rows otherwise, and that row's bottom is the result.
    item = getModel().cloneElement(item);
    if (getModel().isEmptyAt(item.getStart()))
    {
      rowView = (Row)rowViews.get(getModel().getPartAt(item.getStart()));
    }
    else
    {
      rowView = (Row)rows.get(item);
    }
    top = rowView.getBottom();
    return top;
  }

  public Rectangle getRectAt(int offset, Renderer model)
  {
    return super.getRectAt(offset, model);
  }

  /**
   * Returns the character cell under point, or a zero-width cell just past a line's end, and
   * delegates to the superclass outside table boxes. Unlike getHitOffset, the line chosen is the
   * first whose top is at or below point.y, and the scan covers the whole line including its last
   * position.
   */
  public Rectangle getBoundsAt(Point point, Renderer model)
  {
    Enumeration e = rowViews.elements();
    RowBox rowView = null;
    while (e.hasMoreElements())
    {
      rowView = (RowBox)e.nextElement();
      if (point.y >= rowView.getTopEdge() &&
          point.y < rowView.getBottom() &&
          point.x > rowView.getBounds2().x &&
          point.x < rowView.getBounds2().x + rowView.getBounds2().width)
      {
        break;
      }
      rowView = null;
    }
    if (rowView != null)
    {
      TextLayout.Line[] cLines = rowView.getCellsAt(point);
      if (cLines == null)
        return null;
      TextLayout.Line l = null;
      for (int i = 0; i < cLines.length; i++)
      {
        l = cLines[i];
        if (point.y <= l.getTop())
          break;
        l = null;
      }
      // point.y is compared with the first line's height, not its top; when smaller, the line
      // found above is dropped and the fallback further down is used.
      if (point.y < cLines[0].getHeight())
        l = null;
      TextLayout.Cell cell = null;
      if (l != null)
      {
        for (int i = l.startIndex; i < l.endIndex; i++)
        {
          cell = (TextLayout.Cell)cells.get(i);
          if (point.x < cell.x + cell.width)
            break;
        }
        // Past the right edge of the last character on a line other than the layout's last, a
        // clone of that cell is moved to its right edge with width 0 and returned.
        if (l != lines.lastLine() && point.x > cell.x + cell.width)
        {
          cell = (TextLayout.Cell)cell.clone();
          cell.x += cell.width;
          cell.width = 0;
        }
        return cell;
      }
      // With no line chosen, the first cell of the first line is used when point.y is less than
      // the first line's height, and the last cell of the last line when point.y is past that
      // line's top; the second test wins when both hold, and null comes back when neither does.
      l = cLines[cLines.length - 1];
      if (point.y < cLines[0].getHeight())
      {
        l = cLines[0];
        cell = (TextLayout.Cell)cells.get(l.startIndex);
      }
      if (point.y > l.getTop())
        cell = (TextLayout.Cell)cells.get(l.endIndex - 1);
      return cell;
    }
    return super.getBoundsAt(point, model);
  }

  public synchronized void paintElement(Element item, Graphics g, Renderer model)
  {
    // Works like paintRegion, but the cell caches for the ranges involved are removed or
    // created before painting, and some kinds re-anchor the caption at the item's start.
    Element p = null;
    Element region = null;
    if (item != null)
      p = item.getParent();
    if (item instanceof Table)
    {
      if (((Table)item).getKind() == Table.COLUMN_INSERTED)
      {
        // Each row of the insertion gets cells created over its own range before the item is
        // re-anchored to the whole table.
        Table2.Cell[] row = ((Table)item).getRows();
        for (int i = 0; i < row.length; i++)
        {
          // The second argument is a length, so a range from 4 to 9 creates 5 cells starting at 4.
          createCells(row[i].getStartColumn(), row[i].endColumn() -
                         row[i].getStartColumn());
        }
        // The item takes the table's start and end and is painted as ROOT, so the whole table is
        // repainted.
        item.setType(Element.ROOT);
        Table2 table = ((Table)item).getCaption();
        item.setStart(table.getStart());
        item.setEnd(table.getEnd());
        item.setType(Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.ROW_INSERTED)
      {
        item.setType(Element.INLINE);
      }
      else if (((Table)item).getKind() == Table.ROW_REMOVED)
      {
        // The removed row's cells are dropped first, between the item's start and end.
        removeCells(item.getStart(), item.getEnd());
        int start = 0;
        if (model.getCharCount() == item.getStart())
          start = model.getCharCount();
        else
          start = item.getStart() - 1;
        Table2 table = ((Table)item).getCaption();
        // A removal at the table's end paints a region over the table made of the element before
        // the change followed by every content element of the removed row; otherwise the item
        // itself is stretched over the table and painted as ROOT.
        if (table != null && table.getEnd() == item.getStart())
        {
          ParagraphFormat elements[] = new ParagraphFormat[item.getContents().length + 1];
          elements[0] = model.getElementAt(start);
          for (int i = 0; i < item.getContents().length; i++)
            elements[i + 1] = item.getContents()[i];
          region = new Element(table.getStart(),
                        table.getEnd(),
                        elements, Element.ROOT);
        }
        else
        {
          item.setStart(table.getStart());
          item.setEnd(table.getEnd());
          item.setType(Element.ROOT);
        }
      }
      else if (((Table)item).getKind() == Table.COLUMN_REMOVED)
      {
        // Each point's x and y are passed to removeCells as a pair; the points are handled from
        // last to first.
        Point[] points = ((Table)item).getCellPoints();
        for (int i = points.length - 1; i >= 0; i--)
        {
          removeCells(points[i].x, points[i].y);
        }
        Table2 table = ((Table)item).getCaption();
        ParagraphFormat columnContents[] = item.getContents();
        // When the table still has a valid row at the item's start and does not end there, the
        // element at the table's end is appended to the contents so it is repainted with them.
        if (table != null && table.isValidRow(item.getStart()) && table.getEnd() != item.getStart())
        {
          columnContents = new ParagraphFormat[item.getContents().length + 1];
          for (int i = 0; i < item.getContents().length; i++)
            columnContents[i] = item.getContents()[i];
          columnContents[columnContents.length - 1] = model.getElementAt(table.getEnd());
        }
        // Without a caption, the table is taken from the position just before the item.
        if (table == null)
          table = model.getPartAt(item.getStart() - 1);
        region = new Element(table.getStart(),
                      table.getEnd(),
                      columnContents, Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.MERGED_UP ||
               ((Table)item).getKind() == Table.MERGED_DOWN)
      {
        // The merged cells lose their old ranges before one range covering the item is created,
        // and the caption is anchored at the item's start.
        Point[] points = ((Table)item).getCellPoints();
        for (int i = points.length - 1; i >= 0; i--)
        {
          removeCells(points[i].x, points[i].y);
        }
        createCells(item.getStart(), item.getEnd());
        Table2 table = ((Table)item).getCaption();
        table.setAnchor(item.getStart());
        region = new Element(table.getStart(),
                      table.getEnd(),
                      item.getContents(), Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.MERGED_LEFT ||
               ((Table)item).getKind() == Table.MERGED_RIGHT)
      {
        // Merging sideways leaves the cell caches as they are and only re-anchors the caption.
        Table2 caption = ((Table)item).getCaption();
        caption.setAnchor(item.getStart());
        region = new Element(caption.getStart(),
                      caption.getEnd(),
                      item.getContents(), Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.SPLIT_INTO_COLUMNS)
      {
        // A column split creates cells over the item's range, while a row split below does so once
        // per row of the split.
        createCells(item.getStart(), item.getEnd());
        Table2 table = ((Table)item).getCaption();
        region = new Element(table.getStart(),
                      table.getEnd(),
                      item.getContents(), Element.ROOT);
      }
      else if (((Table)item).getKind() == Table.SPLIT_INTO_ROWS)
      {
        Table2.Cell[] row = ((Table)item).getRows();
        for (int i = 0; i < row.length; i++)
        {
          createCells(row[i].getStartColumn(), row[i].endColumn() -
                         row[i].getStartColumn());
        }
        Table2 table = ((Table)item).getCaption();
        region = new Element(table.getStart(),
                      table.getEnd(),
                      item.getContents(), Element.ROOT);
      }
    }
    if (region != null)
      super.paintElement(region, g, model);
    else
      super.paintElement(item, g, model);
    if (p != null)
      item.setParent(p);
  }

  /**
   * After row is laid out, the rows following it up to the model's end, each table as one box
   * through rowsFor, get start indexes chained from the previous row's end index. Rows are also
   * moved until their top edge meets the previous row's bottom: a previous bottom of 120 and a top
   * of 100 gives a move of 20. Moving stops at the first row already in place, but index chaining
   * goes on to the end.
   */
  protected void afterRowLayout(Row row)
  {
    ParagraphFormat[] elements;
    // A box ends at its table's end, a plain row at its paragraph's end.
    if (row instanceof RowBox)
      elements = model.getElements(row.getEndIndex(), model.getLength() - row.getEndIndex());
    else
      elements = model.getElements(row.item.getEnd(), model.getLength() - row.item.getEnd());
    int prevTop = 0;
    boolean adjusting = true;
    Row[] localRows = rowsFor(elements);
    for (int i = 0; i < localRows.length; i++)
    {
      // The bottom is read before row is reassigned, so it belongs to the row just handled.
      if (adjusting)
        prevTop = row.getBottom();
      int index = row.getEndIndex();
      row = localRows[i];
      row.setStartIndex(index);
      if (adjusting)
      {
        int top = row.getTopEdge();
        if (top == prevTop)
          adjusting = false;
        else
          row.translate2(0, prevTop - row.getTopEdge());
      }
    }
  }

  /**
   * Like getHitIndex, but the band test also requires x within the box's edges, both included, and
   * the box answers through findOffset, whose fallback searches rows above the point where
   * findIndexAt searches rows below.
   */
  public int locateIndex(Point pt)
  {
    Enumeration e = rowViews.elements();
    RowBox rowView = null;
    while (e.hasMoreElements())
    {
      rowView = (RowBox)e.nextElement();
      if (pt.y >= rowView.getTopEdge() && pt.y < rowView.getBottom() &&
          pt.x >= rowView.getBounds2().x &&
          pt.x <= rowView.getBounds2().x + rowView.getBounds2().width)
      {
        break;
      }
      rowView = null;
    }
    if (rowView != null)
    {
      int newIndex = rowView.findOffset(pt);
      // When the box finds nothing and does not start at the document's char count, the point is
      // matched against the line holding the position just before the table, falling back to that
      // line's end index minus one.
      if (newIndex == -1 && rowView.startOf() != model.getCharCount())
      {
        TextLayout.Line line = getLineAt(rowView.startOf() - 1);
        for (newIndex = line.getStartIndex(); newIndex < line.getEndIndex() - 1; newIndex++)
        {
          TextLayout.Cell cell = (TextLayout.Cell)cells.get(newIndex);
          if (cell.x <= pt.x && cell.x + cell.width > pt.x)
          {
            return newIndex;
          }
        }
        return newIndex;
      }
      return newIndex;
    }
    // Outside every band, a point whose first hitTestSpan position is preceded by table content is
    // handed to that table's box; the char count test keeps a span starting at the document's end
    // out of this path.
    if (hitTestSpan(pt)[0] != model.getCharCount() && model.isEmptyAt(hitTestSpan(pt)[0] - 1))
    {
      return ((RowBox)rowViews.get(model.getPartAt(hitTestSpan(pt)[0] - 1))).findOffset(pt);
    }
    return super.locateIndex(pt);
  }

  /**
   * A whole table as a single row of the outer layout; its vertical extent runs from the first
   * table row's top less spacing and border to the last row's bottom plus spacing, border and a
   * 10-pixel strip.
   */
  protected class RowBox extends Row
  {
    /**
     * The table this box lays out, and also its key in rowViews.
     */
    protected Table2 element  = null;
    /**
     * One LineBox per table row, kept in row order by getLineBox and pruned of rows that left the
     * table by getLinesInRange.
     */
    protected Vector lines2   = null;
    protected PercentWidths percentWidths = null;
    /**
     * Below 1 until computeWidth runs; getWidth recomputes while it stays below 1, so a width of 0
     * is recomputed on every call.
     */
    int cachedWidth = -1;
    /**
     * Pixel width per column, null until computeColumnWidths runs, which layoutAt does before
     * laying out any cell.
     */
    int[] columnWidths = null;

    public int getEndIndex()
    {
      return element.getEnd();
    }

    /**
     * Returns a character index for pt inside the table, moving down to text below pt where
     * needed, or -1 when none is found, in which case getHitIndex uses the line at the table's
     * end. A point above the top edge is matched against the last text line of the first row's
     * cell under pt.x, or of that row's first cell.
     */
    public int findIndexAt(Point pt)
    {
      int index = -1;
      if (pt.y < getTopEdge())
      {
        LineBox line = (LineBox)lines2.elementAt(0);
        LineBox.CellBox cBox = line.findBoxAt(pt);
        if (cBox == null)
          cBox = line.getBox(line.line.getCellArray()[0]);
        TextLayout.Line[] lines = cBox.getCellViews();
        TextLayout.Line l = lines[lines.length - 1];
        int i;
        for (i = l.getStartIndex(); i < l.getEndIndex() - 1; i++)
        {
          TextLayout.Cell cell = (TextLayout.Cell)TableView.this.cells.get(i);
          if (cell.x <= pt.x && cell.x + cell.width > pt.x)
            break;
        }
        return i;
      }

      // Walks forward while row tops are at or above pt.y, stopping at the last row, and steps
      // back one. With tops 0, 40 and 80 and pt.y 50, the walk stops at the last row, steps back
      // to the row at 40, and keeps it unless that row's bottom is above 50, in which case the
      // last row is taken.
      int i = 0;
      while (i < lines2.size())
      {
        LineBox line = (LineBox)lines2.elementAt(i);
        int lineNum = element.indexOfRow(line.line);
        if (line.getTop() <= pt.y && i != lines2.size() - 1)
        {
          i++;
          continue;
        }
        if (lines2.size() != 1)
          i--;
        LineBox l = (LineBox)lines2.elementAt(i);
        if (l.getBottom() < pt.y && i == lines2.size() - 2)
          l = (LineBox)lines2.elementAt(++i);
        LineBox.CellBox cBox = l.findBoxAt(pt);
        LineBox bMissing = null;
        LineBox.CellBox cMissing = null;
        boolean b = false;
        // No box of this row covers pt.x, so the row's covered cells are checked: each one with an
        // origin points at the cell it belongs to in an earlier row, whose box is tested against
        // pt.x instead. The row's last cell includes its right edge, the others do not; b records
        // that the box came from such a spanning cell.
        if (cBox == null)
        {
          Table2.Cell[] cellArray = l.line.getCellArray();
          for (int j = 0; j < cellArray.length; j++)
          {
            if (cellArray[j].getKind() == 1 &&
                cellArray[j].getOrigin() != null)
            {
              Point origin = cellArray[j].getOrigin();
              Table2.Row cRow = element.getRow(origin.y);
              bMissing = getLineBox(cRow);
              element.indexOfRow(bMissing.line);
              cMissing = bMissing.getBox(cRow.getCell(origin.x));
              Rectangle rect = cMissing.bounds;

              if (j == cellArray.length - 1 && pt.x >= rect.x &&
                  pt.x <= rect.x + rect.width)
              {
                cBox = cMissing;
                b = true;
                break;
              }
              else if (pt.x >= rect.x && pt.x < rect.x + rect.width)
              {
                cBox = cMissing;
                b = true;
                break;
              }
            }
          }
        }
        int u = element.indexOfRow(l.line) + 1;
        // findNextLineIndex works on the cell's own text lines and returns -1 when the cell has no
        // line left to move to.
        index = cBox.findNextLineIndex(pt);
        if (b)
        {
          // For a spanning cell whose span stops short of the last row, the rows from u onwards
          // are searched for an ordinary cell covering pt.x; failing that, the last box of the
          // next row, or of the row a covered first cell of it belongs to, is used.
          if (index == -1 && element.indexOfRow(bMissing.line) + cMissing.element.getRowspan() < lines2.size())
          {
            LineBox.CellBox endsBox = null;
            boolean endsBox1 = false;
            for (int k = u; k < lines2.size(); k++)
            {
              LineBox endsLine = (LineBox)lines2.elementAt(k);
              Table2.Cell[] endsCells = endsLine.line.getCellArray();
              for (int j = 0; j < endsCells.length; j++)
              {
                if (endsCells[j].getKind() == 0)
                {
                  Rectangle rect = endsLine.getBox(endsCells[j]).bounds;
                  if (j == endsCells.length - 1 && pt.x >= rect.x &&
                      pt.x <= rect.x + rect.width)
                  {
                    endsBox = endsLine.getBox(endsCells[j]);
                    endsBox1 = true;
                    break;
                  }
                  else if (pt.x >= rect.x && pt.x < rect.x + rect.width)
                  {
                    endsBox = endsLine.getBox(endsCells[j]);
                    endsBox1 = true;
                    break;
                  }
                }
              }
              if (endsBox1)
                break;
            }
            if (endsBox == null)
            {
              LineBox next = (LineBox)lines2.elementAt(i + 1);
              Table2.Cell endCell = next.line.getCell(0);
              if (endCell.getKind() == 1
                  && endCell.getOrigin() != null)
              {
                Point origin = endCell.getOrigin();
                endsBox = (LineBox.CellBox)getLineBox(element.getRow(origin.y)).boxes.lastElement();
              }
              else
                endsBox = (LineBox.CellBox)next.boxes.lastElement();
            }
            TextLayout.Line l1 = endsBox.getCellViews()[0];
            for (index = l1.getStartIndex(); index < l1.getEndIndex() - 1; index++)
            {
              TextLayout.Cell cell = (TextLayout.Cell)TableView.this.cells.get(index);
              if (cell.x <= pt.x && cell.x + cell.width > pt.x)
              {
                return index;
              }
            }
            return index;
          }
        }
        else if (index == -1 && i < lines2.size() - 1)
        {
          cBox.element.getRowspan();
          LineBox.CellBox endsBox = null;
          boolean endsBox1 = false;
          for (int k = u; k < lines2.size(); k++)
          {
            LineBox endsLine = (LineBox)lines2.elementAt(k);
            Table2.Cell[] endsCells = endsLine.line.getCellArray();
            for (int j = 0; j < endsCells.length; j++)
            {
              if (endsCells[j].getKind() == 0)
              {
                Rectangle rect = endsLine.getBox(endsCells[j]).bounds;
                if (j == endsCells.length - 1 && pt.x >= rect.x &&
                    pt.x <= rect.x + rect.width)
                {
                  endsBox = endsLine.getBox(endsCells[j]);
                  endsBox1 = true;
                  break;
                }
                else if (pt.x >= rect.x && pt.x < rect.x + rect.width)
                {
                  endsBox = endsLine.getBox(endsCells[j]);
                  endsBox1 = true;
                  break;
                }
              }
            }
            if (endsBox1)
              break;
          }
          if (endsBox == null)
          {
            boolean none = false;
            for (int k = u; k < lines2.size(); k++)
            {
              LineBox newLine = (LineBox)lines2.elementAt(k);
              if (element.indexOfRow(newLine.line) == lines2.size() - 1)
              {
                // Reaching the row whose index is the last row's index ends the search with the -1
                // held in index.
                return index;
              }
              Table2.Cell[] cls = newLine.line.getCellArray();
              for (int m = 0; m < cls.length; m++)
              {
                if (cls[m].getKind() == 1 &&
                    cls[m].getOrigin() != null)
                {
                  Point origin = cls[m].getOrigin();
                  Table2.Row cRow = element.getRow(origin.y);
                  LineBox.CellBox cBox2 = getLineBox(cRow).getBox(cRow.getCell(origin.x));
                  Rectangle rect = cBox2.bounds;
                  if (m == cls.length - 1 && pt.x >= rect.x && pt.x <= rect.x + rect.width)
                  {
                    none = true;
                    endsBox = cBox2;
                    break;
                  }
                  else if (pt.x >= rect.x && pt.x < rect.x + rect.width)
                  {
                    none = true;
                    endsBox = cBox2;
                    break;
                  }
                }
              }
              if (none)
                break;
            }
          }
          if (endsBox == null)
          {
            LineBox next = (LineBox)lines2.elementAt(i + 1);
            Table2.Cell endCell = next.line.getCell(0);
            if (endCell.getKind() == 1
                && endCell.getOrigin() != null)
            {
              Point origin = endCell.getOrigin();
              endsBox = (LineBox.CellBox)getLineBox(element.getRow(origin.y)).boxes.lastElement();
            }
            else
              endsBox = (LineBox.CellBox)next.boxes.lastElement();
          }
          // The first text line of the box found is scanned for the character cell covering pt.x,
          // falling back to that line's end index minus one.
          TextLayout.Line line1 = endsBox.getCellViews()[0];
          for (index = line1.getStartIndex(); index < line1.getEndIndex() - 1; index++)
          {
            TextLayout.Cell cell = (TextLayout.Cell)TableView.this.cells.get(index);
            if (cell.x <= pt.x && cell.x + cell.width > pt.x)
            {
              return index;
            }
          }
          return index;
        }
        // Only one row is ever examined; the loop exits after it.
        break;
      }
      return index;
    }

    /**
     * Draws the table's background and outline over its whole box, leaving out the 10-pixel strip
     * that getBottom adds below the last row, and restores the graphics color after each part.
     */
    private void paintBorder(Graphics g, Rectangle r)
    {
      Rectangle b = getBounds2();
      int width = element.getBorderWidth();
      Color background = element.getBackground();
      if (background != null)
      {
        Color c = g.getColor();
        g.setColor(background);
        g.fillRect(b.x, b.y, b.width, b.height - 10);
        g.setColor(c);
      }
      // A nonzero border is drawn as width nested lines one pixel apart per side: left and top in
      // bordercolorlight, else bordercolor, else light gray, and right and bottom in
      // bordercolordark, else bordercolor, else a darker gray.
      if (width != 0)
      {
        Color c = g.getColor();
        String color = element.get("bordercolorlight");
        Color loColor = color != null ? ColorNames.parseColor(color) : null;
        color = element.get("bordercolor");
        Color ocolor = color != null ? ColorNames.parseColor(color) : null;
        if (loColor != null)
          g.setColor(loColor);
        else if (ocolor != null)
          g.setColor(ocolor);
        else
          g.setColor(new Color(192,192,192));
        for (int i = 0; i < width; i++)
        {
          g.drawLine(b.x + i, b.y, b.x + i, b.y + b.height - i - 1 - 10);
          g.drawLine(b.x, b.y + i, b.x + b.width - i, b.y + i);
        }
        color = element.get("bordercolordark");
        Color hiColor = color != null ? ColorNames.parseColor(color) : null;
        color = element.get("bordercolor");
        Color ocolor1 = color != null ? ColorNames.parseColor(color) : null;
        if (hiColor != null)
          g.setColor(hiColor);
        else if (ocolor1 != null)
          g.setColor(ocolor1);
        else
          g.setColor(new Color(128,128,128));
        for (int i = 0; i < width; i++)
        {
          g.drawLine(b.x + b.width - i, b.y + i, b.x + b.width - i, b.y +
              b.height - 1 - 10);
          g.drawLine(b.x + b.width, b.y + b.height - width - 1 - 10 + i + 1,
              b.x + width - i,
              b.y + b.height - width - 1 - 10 + i + 1);
        }
        g.setColor(c);
      }
      else
      {
        Color c = g.getColor();
        g.setColor(Color.black);
        LineHatcher hatcher = new LineHatcher(g);
        hatcher.drawHatch(b.x, b.y, b.x, b.y + b.height - 10);
        hatcher.drawHatch(b.x, b.y, b.x + b.width, b.y);
        hatcher.drawHatch(b.x + b.width, b.y, b.x + b.width, b.y + b.height - 10);
        hatcher.drawHatch(b.x + b.width, b.y + b.height - 10, b.x, b.y + b.height - 10);
        g.setColor(c);
      }
    }

    /**
     * Returns the y at which table row lNum starts, given the table's top edge. Row 0 starts
     * border width plus cell spacing below top, the inverse of getTopEdge: a top of 100 with
     * border 1 and spacing 2 gives 103. After a row with an end cell, the next row starts at that
     * row's bottom plus spacing.
     */
    public int computeLineY(int top, int lNum)
    {
      int y = top + (element.getBorderWidth() + element.getCellSpacing());
      if (lNum == 0)
        return y;
      LineBox cline = getLineBox(element.getRow(lNum - 1));
      LineBox row2 = getLineBox(element.getRow(lNum));
      int padding = element.getCellSpacing();
      // When the previous row has no end cell, row 1 shares its top and later rows follow
      // hasBreakAt: with no break they share the previous row's top; otherwise they start a
      // spacing below the baseline of bRow, the previous row for -1 or, for a positive value, the
      // row before it, which is the spanning cell's origin row.
      if (!cline.line.hasEndCell())
      {
        if (lNum == 1)
          y = cline.getTop();
        else
        {
          int row0Missing = 0;
          if ((row0Missing = hasBreakAt(lNum - 1, false)) != 0)
          {
            LineBox bRow = null;
            if (row0Missing > 0)
              bRow = getLineBox(element.getRow(row0Missing - 1));
            else
              bRow = cline;
            if (row2.line.hasEndCell())
              y = bRow.getBaseline() + padding;
            else
            {
              // For a break of -1 where neither row has an end cell, the row starts halfway down
              // the previous row's content, rounded up, unless the spans ending in that row reach
              // lower plus spacing; a tie goes to the latter. Content of height 9 at top 50 gives
              // 55.
              if (row0Missing == -1)
              {
                int endsHeight = getLineEndHeight(lNum - 1);
                int height = bRow.getContentHeight();
                int b = bRow.getTop() + height / 2 + height % 2;
                if (b > endsHeight + padding)
                  y = b;
                else
                  y = endsHeight + padding;
              }
              else
                y = bRow.getBaseline() + padding;
            }
          }
          else
            y = cline.getTop();
        }
      }
      else
        y = cline.getBottom() + padding;
      return y;
    }

    /**
     * Returns the lowest bottom, plus cell padding, among the boxes of cells that span into row
     * ind and end there, or 0 when none does. A cell starting in row 2 with rowspan 3 ends in row
     * 4, since 2 + 3 - 1 = 4. Only covered cells of row ind that have an origin are examined.
     */
    private int getLineEndHeight(int ind)
    {
      Table2.Cell[] cellArray = element.getRow(ind).getCellArray();
      Table2.Row[] tableRows = element.getRowsInRange(element.getStart(), element.getEnd());
      int max = 0;
      for (int i = 0; i < cellArray.length; i++)
      {
        if (cellArray[i].getKind() == 1)
        {
          Point p = cellArray[i].getOrigin();
          if (p != null)
          {
            // The origin cell is read from the rows getRowsInRange returns for the table's start
            // and end, indexed by the origin's row number.
            Table2.Cell cc = tableRows[p.y].getCell(p.x);
            int rowspan = cc.getRowspan();
            if (p.y + rowspan - 1 == ind)
            {
              int min = getLineBox(tableRows[p.y]).getBox(cc).getBottom() + element.getPadding();
              if (min > max)
                max = min;
            }
          }
        }
      }
      return max;
    }

    // determines heights of spanned cells
    private int[] computeHeights(int lineTop, int lineNum, int colNum, int rowspan)
    {
      // Returns an array whose first entry is the height a cell starting in row lineNum and
      // spanning rowspan rows needs, and whose other entries are the row indexes that height is
      // spread over: the rows collected in rowBreaks, or lineNum through lineNum + rowspan - 1
      // when none were. With lineNum 4, rowspan 3 and no breaks, the result is [h, 4, 5, 6].
      Vector rowBreaks = new Vector();
      int cumulHeight = 0;
      int padding = element.getCellSpacing();
      boolean b1 = false;
      boolean columnAdded = false;
      boolean rowspanSpread = false;
      for (int i = lineNum; i < lineNum + rowspan; i++)
      {
        // A row that adds its shortest height sets columnAdded, which stops the next row from
        // adding its own; both flags are cleared at the end of that next row, so the block lasts
        // one row.
        if (columnAdded)
          rowspanSpread = true;

        LineBox lineBox = getLineBox(element.getRow(i));

        // A row with an end cell contributes its full height plus spacing and always counts as a
        // break; for a two-row span starting with such a row, b1 keeps later rows out of
        // rowBreaks.
        if (lineBox.line.hasEndCell())
        {
          rowBreaks.addElement(new Integer(i));
          cumulHeight += lineBox.getHeightOf() + padding;
          if (rowspan == 2 && i == lineNum)
          {
            b1 = true;
          }
        }
        else
        {
          int ind = hasBreakAt(i, false);
          if (ind != 0)
          {
            if (ind == -1)
            {
              // The first row of the span with a -1 break: a two-row span counts from lineTop down
              // to where the spans ending in the row reach, plus spacing, and a longer one its
              // shortest height plus spacing.
              if (i == lineNum)
              {
                if (rowspan == 2)
                {
                  cumulHeight += getLineEndHeight(i) - lineTop + padding;
                }
                else
                {
                  if (!columnAdded)
                  {
                    cumulHeight += lineBox.getShortestHeight() + padding;
                    columnAdded = true;
                  }
                  rowBreaks.addElement(new Integer(i));
                }
              }
              else
              {
                // The last row of the span: for a two-row span not begun by an end-cell row, the
                // lower half of its shortest height is added, 9 giving 9 - 4 = 5.
                if (i == lineNum + rowspan - 1)
                {
                  if (rowspan == 2 && !b1)
                  {
                    int shortest = lineBox.getShortestHeight();
                    cumulHeight += shortest - shortest / 2;
                  }
                  else if (rowspan != 2)
                  {
                    int lHeight = lineBox.getTop();
                    int endsHeight = getLineEndHeight(i);
                    int shortest = lineBox.getShortestHeight();
                    // shortest / 2 + shortest % 2 is half rounded up, so 9 gives 5. The span reaches at
                    // least past the end height of the row plus spacing.
                    if (lHeight + (shortest / 2 + shortest % 2) > endsHeight + padding)
                      cumulHeight += shortest / 2 + shortest % 2;
                    else
                      cumulHeight += endsHeight + padding - lHeight;
                  }
                  else
                  {
                    // A two-row span that began with an end-cell row adds half the row's content
                    // height, rounded up.
                    int height = lineBox.getContentHeight();
                    cumulHeight += (height / 2 + height % 2);
                  }
                }
                else
                {
                  // A middle row, unless the row before already added its height: when the row
                  // below also has a -1 break, the span may stop at the halfway point or at where
                  // the ending spans reach, whichever is lower, unless the part of this row left
                  // over is at least half the next row's shortest height; otherwise the whole
                  // shortest height plus spacing is taken.
                  if (!columnAdded)
                  {
                    int shortest = lineBox.getShortestHeight();
                    if (hasBreakAt(i + 1, true) == -1)
                    {
                      int endsHeight = getLineEndHeight(i);
                      int lineBoxTop = lineBox.getTop();
                      int b = lineBoxTop + (shortest / 2 + shortest % 2);
                      if (b > endsHeight + padding)
                        endsHeight = b;
                      else
                        endsHeight += padding;
                      int height = endsHeight - lineBoxTop;
                      if (shortest - height < getLineBox(element.getRow(i + 1)).getShortestHeight() / 2)
                        cumulHeight += height;
                      else
                      {
                        cumulHeight += shortest + padding;
                        columnAdded = true;
                      }
                    }
                    else
                    {
                      cumulHeight += shortest + padding;
                      columnAdded = true;
                    }
                  }
                }
                if (!b1)
                  rowBreaks.addElement(new Integer(i));
              }
            }
            else
            {
              // A positive break in the span's first row counts from lineTop down to where the
              // spans ending in the row reach, plus spacing.
              if (i == lineNum)
              {
                if (rowspan == 2)
                {
                  LineBox endsLine1 = getLineBox(element.getRow(ind - 1));
                  endsLine1.getShortestHeight();
                  endsLine1.getTop();
                  endsLine1.getBaseline();
                  cumulHeight += getLineEndHeight(i) - lineTop + padding;
                }
                else
                {
                  getLineBox(element.getRow(ind - 1));
                  cumulHeight += getLineEndHeight(i) - lineTop + padding;
                }
              }
              else if (rowspan == 2 && !b1)
              {
                // getCellSpacingValue gives the rowspan of the row's shortest box, so when the row
                // has a single-row cell the divisor is 1 and the whole shortest height is added to
                // the row's top.
                int spacing = getCellSpacingValue(lineBox);
                int endsHeight = getLineEndHeight(i);
                int shortest = lineBox.getShortestHeight();
                int heightOf = lineBox.getTop();
                int newEndsHeight = heightOf + shortest / spacing;
                if (newEndsHeight > endsHeight + padding)
                  endsHeight = newEndsHeight;
                else
                  endsHeight += padding;
                cumulHeight += endsHeight - heightOf;
              }
              if (!b1)
                rowBreaks.addElement(new Integer(i));
            }
          }
        }
        if (rowspanSpread)
        {
          columnAdded = false;
          rowspanSpread = false;
        }
      }
      // Padding above and below and one spacing are taken off a nonzero total, which is then kept
      // from going below 0. Two end-cell rows of 30 and 40 with spacing 2 and padding 3 give 32 +
      // 42 - 8 = 66.
      if (cumulHeight != 0)
      {
        cumulHeight -= 2 * element.getPadding() + element.getCellSpacing();
      }
      if (cumulHeight < 0)
        cumulHeight = 0;
      int size     = rowBreaks.size();
      if (size == 0)
        size = rowspan;
      int[] breaks = new int[size + 1];
      breaks[0] = cumulHeight;
      for (int i = 1; i < breaks.length; i++)
      {
        if (rowBreaks.size() == 0)
          breaks[i] = lineNum + i - 1;
        else
          breaks[i] = ((Integer)rowBreaks.elementAt(i - 1)).intValue();
      }
      return breaks;
    }

    /**
     * Fixes cell heights from row lNum down after a layout whose rows need adjusting: first every
     * cell spanning several rows is reconciled with the height its rows give it, then every
     * ordinary cell is stretched to the bottom of its last row.
     */
    private void adjustHeights(int lNum)
    {
      int padding = element.getPadding();
      int margin = element.getCellSpacing();
      int[] lineHeights = new int[element.getRowCount()];
      for (int i = 0; i < element.getRowCount(); i++)
      {
        lineHeights[i] = ((LineBox)lines2.elementAt(i)).getHeightOf() - 2 * padding;
      }
      // first pass does spanned cells
      for (int i = lNum; i < element.getRowCount(); i++)
      {
        LineBox line = (LineBox)lines2.elementAt(i);
        for (int j = 0; j < line.line.cellCount(); j++)
        {
          Table2.Cell cell = line.line.getCell(j);
          if (cell.getKind() == 0 && cell.getRowspan() > 1)
          {
            LineBox.CellBox cb = line.getBox(cell);
            int extra = cb.getHeight();
            int rs = cell.getRowspan();
            int[] heights = computeHeights(cb.getTop() - element.getPadding(), i, j, rs);
            // A two-row span whose row has a trailing -1 break only ever grows to the computed
            // height, after which the rows are placed again from this one.
            if (rs == 2 && hasBreakAt(i, true) == -1)
            {
              if (extra < heights[0])
              {
                cb.bounds.height = heights[0];
                cb.alignContent();
                distributeHeight(null, i, 0, rs, 0);
              }
            }
            else
            {
              // Otherwise a cell taller than its rows hands the difference to them through
              // distributeHeight, and a shorter one is set to the computed height with the rows
              // placed again from this one.
              int total = heights[0];
              if (extra > total)
                distributeHeight(heights, i, j, rs, extra - total);
              else if (extra != total)
              {
                cb.bounds.height = total;
                cb.alignContent();
                distributeHeight(null, i, 0, 0, 0);
              }
            }
          }
        }
      }
      int rowCount = element.getRowCount();
      // second pass stretches the cells to the bottom of their last row
      for (int i = lNum; i < element.getRowCount(); i++)
      {
        LineBox line = (LineBox)lines2.elementAt(i);
        for (int j = 0; j < line.line.cellCount(); j++)
        {
          Table2.Cell cell = line.line.getCell(j);
          if (cell.getKind() == 0)
          {
            LineBox.CellBox cb = line.getBox(cell);
            int h = cb.getHeight();
            int rs = cell.getRowspan();
            int endsHeight = 0;
            // A cell whose span reaches the last row ends at that row's bottom less padding; any
            // other ends at the next row's top less spacing and padding. With the next row at 80,
            // spacing 2 and padding 3, a box at 50 of height 20 grows to 25. Boxes are only made
            // taller here, never shorter.
            if (i + rs == rowCount)
            {
              LineBox l = (LineBox)lines2.elementAt(i + rs - 1);
              endsHeight = l.getBottom() - padding;
            }
            else
            {
              LineBox l = (LineBox)lines2.elementAt(i + rs);
              endsHeight = l.getTop() - margin - padding;
            }

            int boxTop = cb.getTop();
            if (boxTop + h < endsHeight)
            {
              cb.bounds.height += endsHeight - (boxTop + h);
              cb.alignContent();
            }
          }
        }
      }
    }

    public void positionLines(LineBox rowBox)
    {
      // Rows after rowBox up to the anchor get their start index chained to the previous row's end.
      // Vertical moves stop at the first row already at its computeLineY, since the rest are taken
      // to be in place.
      LineBox[] lineBoxes = getLinesInRange(rowBox.getEnd(), element.getEnd() - rowBox.getEnd());
      int nextLineY = 0;
      boolean adjusting = true;
      int topEdge = getTopEdge();
      for (int i = 0; i < lineBoxes.length; i++)
      {
        if (adjusting)
        {
          nextLineY = computeLineY(topEdge, element.indexOfRow(lineBoxes[i].line));
        }
        // setTop takes a character index here: each row's cells are re-indexed from the end of the
        // row before.
        int end = rowBox.getEnd();
        rowBox = lineBoxes[i];
        rowBox.setTop(end);
        rowBox.getEnd();

        if (adjusting)
        {
          if (rowBox.getTop() == nextLineY)
            adjusting = false;
          else
            rowBox.translate(0, nextLineY - rowBox.getTop());
        }
      }
    }

    /**
     * Gives the rowspan of the row's shortest box, which is 1 whenever the row has a single-row
     * cell; computeHeights divides by it.
     */
    private int getCellSpacingValue(LineBox lineBox)
    {
      return lineBox.getShortestBox().element.getRowspan();
    }

    /**
     * Finds the box for row by identity; a missing one is created and inserted at the row's index
     * in the table, which keeps lines2 in row order.
     */
    public LineBox getLineBox(Table2.Row row)
    {
      LineBox box = null;
      for (int i = 0; i < lines2.size(); i++)
      {
        LineBox candidate = (LineBox)lines2.elementAt(i);
        if (candidate.line == row)
        {
          box = candidate;
          break;
        }
      }
      if (box == null)
      {
        box = new LineBox(row);
        lines2.insertElementAt(box, element.indexOfRow(row));
      }
      return box;
    }

    /**
     * Left edge of column colNum inside the box: border plus spacing, then each earlier column's
     * width plus one spacing. With border 1, spacing 2 and widths 100 and 50, column 2 starts at 3
     * + 102 + 52 = 157.
     */
    public int getColumnOffset(int colNum)
    {
      int spacing = element.getCellSpacing();
      int x = spacing + element.getBorderWidth();
      for (int i = 0; i < colNum; i++)
      {
        x += spacing + getColumnWidth(i);
      }
      return x;
    }

    /**
     * Re-indexes the whole table from start: each row's cells start where the previous row's cells
     * ended.
     */
    public void setStartIndex(int start)
    {
      LineBox[] lineBoxes = getLinesInRange(startOf(), getEndIndex() - startOf());
      int index = start;
      for (int i = 0; i < lineBoxes.length; i++)
      {
        lineBoxes[i].setTop(index);
        index = lineBoxes[i].getEnd();
      }
    }

    /**
     * Returns the text lines of the cell under pt, or null. A row matches when pt.y lies between
     * its top and the next row's top, both included; the last row matches unconditionally, so a
     * pt.y that fits no earlier row, including one above the first row, falls to it. Only the
     * first matching row is examined.
     */
    public TextLayout.Line[] getCellsAt(Point pt)
    {
      TextLayout.Line[] result = null;
      for (int i = 0; i < lines2.size(); i++)
      {
        LineBox line = (LineBox)lines2.elementAt(i);
        LineBox next = (LineBox)lines2.elementAt(i);
        if (line.line != element.getLastRow())
          next = (LineBox)lines2.elementAt(i + 1);
        if (pt.y >= line.getTop() && pt.y <= next.getTop() || line.line == element.getLastRow())
        {
          for (int j = 0; j < line.boxes.size(); j++)
          {
            LineBox.CellBox box = (LineBox.CellBox)line.boxes.elementAt(j);
            if (pt.x >= box.getLeftEdge() && pt.x <= box.getRight())
            {
              result = box.getCellViews();
              break;
            }
          }
          // No box of the row covers pt.x, so boxes of cells spanning into this row from earlier
          // rows are tried, right edges included.
          if (result == null)
          {
            Table2.Cell[] cellArray = line.line.getCellArray();
            for (int j = 0; j < cellArray.length; j++)
            {
              if (cellArray[j].getKind() == 1 && cellArray[j].getOrigin() != null)
              {
                Point origin = cellArray[j].getOrigin();
                Table2.Row cRow = element.getRow(origin.y);
                LineBox.CellBox box = getLineBox(cRow).getBox(cRow.getCell(origin.x));
                Rectangle rect = box.bounds;
                if (pt.x >= rect.x && pt.x <= rect.x + rect.width)
                {
                  return box.getCellViews();
                }
              }
            }
            return result;
          }
          return result;
        }
      }
      return result;
    }

    /**
     * The box always starts at x 0 and takes the table's computed width; the hit tests compare
     * points against this rectangle.
     */
    public Rectangle getBounds2()
    {
      return new Rectangle(0, getTopEdge(), getWidth(), getBottom() - getTopEdge());
    }

    public void layoutFrom(int top, int start)
    {
      layoutAt(top, start, getEndIndex() - start);
    }

    /**
     * Lays out the table rows that fall in start..start + length. Width and column widths are
     * computed first because cell layout reads them. The range must contain at least one row, as
     * the last element of lineBoxes is read unguarded.
     */
    public void layoutAt(int top, int start, int length)
    {
      computeWidth();
      computeColumnWidths();
      LineBox[] lineBoxes = getLinesInRange(start, length);
      int end = start + length;
      boolean simple = true;
      for (int i = 0; i < lineBoxes.length && start < end; i++)
      {
        // The length given to each row is cut at the row's end or the range's end: with start 10,
        // end 50 and a row ending at 30, the row gets 20, and the next row starts at 30.
        int len = end > lineBoxes[i].getEnd() ? lineBoxes[i].getEnd() - start : end - start;
        lineBoxes[i].layoutBoxes(computeLineY(top, element.indexOfRow(lineBoxes[i].line)), start, len);
        if (simple && lineBoxes[i].line.needsAdjustment())
          simple = false;
        start = lineBoxes[i].getEnd();
        // Reading past the array's end throws and is caught, which is how the last row skips
        // re-indexing a successor.
        try
        {
          if (lineBoxes[i + 1] != null)
            lineBoxes[i + 1].setTop(start);
        }
        catch (ArrayIndexOutOfBoundsException ae){}
        catch (NoSuchElementException ne){}
      }
      // Rows after the laid-out range are re-indexed and moved into place; heights are corrected
      // below only if some row reports needsAdjustment.
      positionLines(lineBoxes[lineBoxes.length - 1]);
      if (simple)
        return;
      int firstRow = 0;
      // When only part of the table was laid out, row heights are refreshed and rows moved to
      // their computeLineY from the first row in which a span covering the first laid-out row
      // starts.
      if (lineBoxes.length < element.getRowCount())
      {
        firstRow = findFirstSpannedRow(lineBoxes[0].line);
        element.indexOfRow(lineBoxes[0].line);
        Table2.Row row = element.getRow(firstRow);
        LineBox line = getLineBox(row);
        element.getCellSpacing();
        int last = element.getRowCount() - 1;
        for (int i = firstRow; i < last + 1; i++)
        {
          LineBox current = line;
          current.updateHeights();
          if (i < last)
          {
            row = element.getRow(i + 1);
            if (row != null)
            {
              line = getLineBox(row);
              line.translate(0, computeLineY(top, i + 1) - line.getTop());
            }
          }
        }
      }
      // firstRow stays 0 when every row was laid out.
      adjustHeights(firstRow);
    }

    /**
     * Returns the highest row in which a cell covering row starts, following origins upwards: if
     * row 5 is covered from row 3 and row 3 from row 1, the result is 1. Only covered cells whose
     * origin column equals their own position count, and the climb stops at row 0.
     */
    private int findFirstSpannedRow(Table2.Row row)
    {
      int first = element.indexOfRow(row);
      int start = first;
      getLineBox(row);
      Table2.Cell[] cellArray = row.getCellArray();
      for (int i = 0; i < cellArray.length; i++)
      {
        Point p = cellArray[i].getOrigin();
        if (cellArray[i].getKind() == 1 && p != null && p.x == i)
        {
          first = first > p.y ? p.y : first;
        }
      }
      if (start != first && first != 0)
        first = findFirstSpannedRow(element.getRow(first));
      return first;
    }

    /**
     * Resolves each column's share from percentText against the width left after borders and
     * spacing; when the last column's right edge misses width - border - spacing, it is set so the
     * edge lands one pixel past that. With width 600, border 1, spacing 2 and three equal columns,
     * 590 is available, each column gets 196, column 2 starts at 399, and the last column becomes
     * 199.
     */
    public void computeColumnWidths()
    {
      int columnCount = element.getColumnCount();
      columnWidths = new int[columnCount];
      int spacing = element.getCellSpacing();
      int border = element.getBorderWidth();
      int available = getWidth() - (columnCount + 1) * spacing - 2 * border;
      for (int i = 0; i < columnCount; i++)
      {
        columnWidths[i] = parseLength(percentWidths.percentText(i), available);
      }
      int offset = getColumnOffset(columnCount - 1);
      if (offset + columnWidths[columnCount - 1] != getWidth() - border - spacing)
        columnWidths[columnCount - 1] = getWidth() - border - spacing - offset + 1;
    }

    /**
     * Bottom of the last row plus spacing and border, plus the 10 pixels that paintBorder leaves
     * unpainted.
     */
    public int getBottom()
    {
      return getLineBox(element.getLastRow()).getBottom() + element.getCellSpacing() + element.getBorderWidth() + 10;
    }

    public int startOf()
    {
      return element.getStart();
    }

    /**
     * Row height including padding, 0 for a row with no single-row cell.
     */
    public int getRowHeight(int row)
    {
      return ((LineBox)lines2.elementAt(row)).getHeightOf();
    }

    /**
     * The saved height of the row's first single-row box; that box must exist.
     */
    public int getRowBaseline(int row)
    {
      return ((LineBox)lines2.elementAt(row)).getBaselineOf();
    }

    /**
     * Starts with no line boxes; getLineBox creates them on demand.
     */
    public RowBox(Table2 element)
    {
      super();
      this.element = element;
      lines2 = new Vector();
      percentWidths = new PercentWidths();
    }

    /**
     * Moves the box's origin and every row's cell boxes, and with them the paragraph rows inside
     * the cells, by the same amount.
     */
    public void translate2(int x, int y)
    {
      origin.x += x;
      origin.y += y;
      LineBox[] lineBoxes = getLinesInRange(startOf(), getEndIndex() - startOf());
      for (int i = 0; i < lineBoxes.length; i++)
      {
        lineBoxes[i].translate(x, y);
      }
    }

    /**
     * Returns the origin object itself, so changing the returned point moves the box.
     */
    public Point getLocation()
    {
      return origin;
    }

    /**
     * True when some ordinary cell of row lNum spans into a later row that has an end cell.
     */
    private boolean hasEndCellBelow(int lNum)
    {
      Table2.Row row = element.getRow(lNum);
      int count = row.cellCount();
      boolean found = false;
      for (int i = 0; i < count; i++)
      {
        Table2.Cell cell = row.getCell(i);
        if (cell.getKind() == 0)
        {
          int rowspan = cell.getRowspan();
          for (int k = 1; k < rowspan; k++)
          {
            if (element.getRow(lNum + k).hasEndCell())
            {
              found = true;
              break;
            }
          }
        }
        if (found)
          break;
      }
      return found;
    }

    /**
     * Top of the first row less spacing and border, the inverse of computeLineY for row 0.
     */
    public int getTopEdge()
    {
      return getLineBox(element.getFirstRow()).getTop() - element.getCellSpacing() - element.getBorderWidth();
    }

    public int computeWidth()
    {
      // The width attribute is resolved against the layout width and capped by it: "80%" of 600
      // gives 480, and "700" gives 600.
      int width = parseLength(element.getWidthAttribute(), TableView.this.getSize2().width);
      cachedWidth = width > TableView.this.getSize2().width ? TableView.this.getSize2().width : width;
      return cachedWidth;
    }

    public int getWidth()
    {
      if (cachedWidth < 1)
        computeWidth();
      return cachedWidth;
    }

    /**
     * Requires computeColumnWidths to have run.
     */
    public int getColumnWidth(int colNum)
    {
      return columnWidths[colNum];
    }

    /**
     * Drops boxes whose rows have left the table, walking backwards so removals do not shift
     * entries still to be checked, then returns the boxes of the rows in the range in table order,
     * creating missing ones.
     */
    public LineBox[] getLinesInRange(int start, int length)
    {
      for (int i = lines2.size() - 1; i >= 0; i--)
      {
        if (element.indexOfRow(((LineBox)lines2.elementAt(i)).line) == -1)
          lines2.removeElementAt(i);
      }
      Table2.Row[] tableRows = element.getRowsInRange(start, length);
      Vector v = new Vector();
      for (int i = 0; i < tableRows.length; i++)
      {
        v.addElement(getLineBox(tableRows[i]));
      }
      LineBox[] result = new LineBox[v.size()];
      v.copyInto(result);
      return result;
    }

    /**
     * Width of colSpan columns from colNum with the spacing between them: widths 100 and 50 with
     * spacing 2 give 152.
     */
    public int getColumnSpanWidth(int colNum, int colSpan)
    {
      int width = getColumnWidth(colNum);
      int spacing = element.getCellSpacing();
      for (int i = 1; i < colSpan; i++)
      {
        width += spacing + getColumnWidth(colNum + i);
      }
      return width;
    }

    /**
     * Paints the table outline, then each row whose vertical extent meets bounds. After the first
     * painted row, painting stops at the first row that misses bounds beyond the reach of spans
     * from painted rows: a painted row 2 with a largest rowspan of 3 keeps rows up to 4 under
     * test.
     */
    public void paintIntersecting(Rectangle bounds, Graphics g, Renderer model)
    {
      paintBorder(g, bounds);
      int bottom = bounds.y + bounds.height;
      boolean painted = false;
      int lastSpanned = 0;
      for (int i = 0; i < lines2.size(); i++)
      {
        LineBox line = (LineBox)lines2.elementAt(i);
        int top = line.getTop();
        // computeHeight returns an absolute bottom coordinate, not a height, so this compares
        // edges.
        int lineBottom = line.computeHeight();
        if (top <= bottom && lineBottom >= bounds.y)
        {
          line.paint(bounds, g, model);
          painted = true;
          int span = line.getMaxSpan();
          if (lastSpanned < span + i - 1)
            lastSpanned = span + i - 1;
        }
        else if (painted && i > lastSpanned)
          return;
      }
    }

    /**
     * Returns the lowest bottom among boxes of cells spanning into this row from earlier rows,
     * taken at their origin columns, plus cell padding; a row with none gives just the padding.
     */
    public int getLineBoxPadding(LineBox rowBox)
    {
      int k = 0;
      for (int j = 0; j < rowBox.line.cellCount(); j++)
      {
        Table2.Cell cell = rowBox.line.getCell(j);
        if (cell.getKind() != 0)
        {
          Point p = cell.getOrigin();
          if (p != null && j == p.x)
          {
            Table2.Cell origin = element.getRow(p.y).getCell(p.x);
            LineBox.CellBox cell3 = getLineBox(element.getRow(p.y)).getBox(origin);
            k = k > cell3.getBottom() ? k : cell3.getBottom();
          }
        }
      }
      return k + element.getPadding();
    }

    /**
     * Spreads amount over the rows listed in breaks, growing and moving their cells, then puts
     * every row from rowNum down, row 0 excepted, back at its computeLineY. With breaks null only
     * the repositioning runs.
     */
    private void distributeHeight(int[] breaks, int rowNum, int colNum,
                                  int rowspan, int amount)
    {
      if (breaks != null)
      {
        // amount is split evenly, the remainder going one pixel at a time to the first parts: 10
        // over three rows gives 4, 3 and 3, and the offsets become 0, 4 and 7.
        int diff = 0;
        int[] newBreaks = new int[breaks.length - 1];
        for (int i = 0; i < breaks.length - 1; i++)
        {
          newBreaks[i] = amount / (breaks.length - 1);
          diff += newBreaks[i];
        }
        int rest = amount - diff;
        for (int i = 0; i < rest; i++)
        {
          newBreaks[i]++;
        }

        int[] offsets = new int[newBreaks.length];
        offsets[0] = 0;
        for (int i = 1; i < newBreaks.length; i++)
        {
          offsets[i] = offsets[i - 1] + newBreaks[i - 1];
        }

        int lastRowspan = breaks[1];
        if (breaks.length > 2)
          lastRowspan = breaks[breaks.length - 1];
        int adjustBY = 0;
        int breakIndex = 0;
        // The rows from the first break to the last are walked; a row with no single-row cell that
        // is not listed as a break only moves down by the amount added so far, and every other row
        // takes the next share.
        for (int i = breaks[1]; i <= lastRowspan; i++)
        {
          LineBox cline = getLineBox(element.getRow(i));
          if (!cline.hasSingleBox())
          {
            boolean isBreak = false;
            for (int m = 1; m <= breaks.length - 1; m++)
            {
              if (i == breaks[m])
              {
                isBreak = true;
                break;
              }
            }
            if (!isBreak)
            {
              cline.translate(0, adjustBY);
              continue;
            }
          }
          adjustBY += newBreaks[breakIndex];
          int numOfCells = cline.line.cellCount();
          for (int j = 0; j < numOfCells; j++)
          {
            if (j == colNum)
              continue;
            LineBox.CellBox cb = cline.getBox(cline.line.getCell(j));
            // A cell covered from elsewhere grows its origin box when the origin lies before the
            // cell being distributed, in an earlier row or to its left in the same row; otherwise
            // only a two-row origin span with no end-cell rows grows.
            if (cb == null)
            {
              Point p = cline.line.getCell(j).getOrigin();
              if (p != null && (p.x != colNum || p.y != rowNum)
                  && (p.y < rowNum || p.y == rowNum && p.x < colNum) && p.x == j)
              {
                Table2.Cell cell2 = element.getRow(p.y).getCell(p.x);
                LineBox.CellBox cb2 = getLineBox(element.getRow(p.y)).getBox(cell2);
                cb2.bounds.height += newBreaks[breakIndex];
                cb2.alignContent();
              }
              else if (p != null && p.x == j)
              {
                Table2.Cell cell2 = element.getRow(p.y).getCell(p.x);
                int span = cell2.getRowspan();
                if (span == 2)
                {
                  boolean skippedCells = true;
                  for (int y = p.y; y < p.y + span; y++)
                  {
                    if (element.getRow(y).hasEndCell())
                    {
                      skippedCells = false;
                      break;
                    }
                  }
                  if (skippedCells)
                  {
                    LineBox.CellBox cb2 = getLineBox(element.getRow(p.y)).getBox(cell2);
                    cb2.bounds.height += newBreaks[breakIndex];
                    cb2.alignContent();
                  }
                }
              }
            }
            else if (cb.element.getRowspan() != 1 && j >= colNum)
            {
              int cellRowspan = cb.element.getRowspan();
              boolean skippedCells = true;
              if (cellRowspan == 2)
              {
                for (int k = i; k < i + cellRowspan; k++)
                {
                  if (element.getRow(k).hasEndCell())
                  {
                    skippedCells = false;
                    break;
                  }
                }
                if (skippedCells)
                {
                  cb.bounds.height += newBreaks[breakIndex];
                  cb.alignContent();
                }
              }
              if (offsets[breakIndex] != 0)
              {
                cb.translate(0, offsets[breakIndex]);
                cb.alignContent();
              }
            }
            else
            {
              // Every other box grows by this break's share and moves down by its offset.
              cb.bounds.height += newBreaks[breakIndex];
              if (offsets[breakIndex] != 0)
                cb.translate(0, offsets[breakIndex]);
              cb.alignContent();
            }
          }
          breakIndex++;
        }
      }

      int lineCount = element.getRowCount();
      int lineOffset = getTopEdge();
      // Row 0 is never moved, since its position comes from the table top alone.
      if (rowNum == 0)
        rowNum++;
      for (int i = rowNum; i < lineCount; i++)
      {
        int nextY = computeLineY(lineOffset, i);
        LineBox line = (LineBox)lines2.elementAt(i);
        if (line.getTop() != nextY)
          line.translate(0, nextY - line.getTop());
      }
    }

    // determines if a rowspan begins at the row lNum after a pending break
    public int hasBreakAt(int lNum, boolean isTrail)
    {
      // Returns 0 with no break, -1 when an ordinary cell of lNum spans at most two rows none of
      // which has an end cell, or the row after an origin row when a covered cell of lNum belongs
      // to such a span starting there. With isTrail true, covered cells are ignored.
      Table2.Row[] rs = element.getRowsInRange(element.getStart(), element.getEnd());
      LineBox cLine = getLineBox(rs[lNum]);
      int num = cLine.line.cellCount();
      int breakLine = 0;
      int endRowspan = element.getRowCount();
      for (int i = 0; i < num; i++)
      {
        Table2.Cell cell = cLine.line.getCell(i);
        if (!isTrail && cell.getKind() == 1
            && cell.getOrigin() != null)
        {
          Point p = cell.getOrigin();
          if (i == p.x)
          {
            int mMissingRowspan = element.getRow(p.y).getCell(p.x).getRowspan();
            if (mMissingRowspan <= 2)
            {
              boolean rowMissing = true;
              for (int k = p.y; k < p.y + mMissingRowspan; k++)
              {
                if (rs[k].hasEndCell())
                {
                  rowMissing = false;
                  break;
                }
              }
              // A covered cell replaces the result only for a strictly shorter span, an ordinary
              // cell also on a tie, so a later ordinary cell wins over an earlier candidate of
              // equal span.
              if (rowMissing && endRowspan > mMissingRowspan)
              {
                breakLine = p.y + 1;
                endRowspan = mMissingRowspan;
              }
            }
          }
        }
        else if (cell.getKind() == 0)
        {
          int rowspan = cell.getRowspan();
          if (rowspan <= 2)
          {
            boolean rowMissing = true;
            for (int j = lNum; j < lNum + rowspan; j++)
            {
              if (rs[j].hasEndCell())
              {
                rowMissing = false;
                break;
              }
            }
            if (rowMissing && endRowspan >= rowspan)
            {
              breakLine = -1;
              endRowspan = rowspan;
            }
          }
        }
      }
      return breakLine;
    }

    /**
     * Reads a length: a value ending in % is that share of base, truncated toward zero, and
     * anything else is parsed as a whole number. "50%" of 590 gives 295, " 120 " gives 120, and
     * with base 0 every percentage gives 0. Text that is not a number makes Float.valueOf or
     * Integer.valueOf throw NumberFormatException.
     */
    protected int parseLength(String code, int base)
    {
      int bLength = 0;
      code = code.trim();
      int i = code.lastIndexOf('%');
      if (i == code.length() - 1)
      {
        Float f = java.lang.Float.valueOf(code.substring(0, code.length() - 1));
        bLength = (int)(f.floatValue() / 100.0F * base);
      }
      else
      {
        Integer intObj = Integer.valueOf(code);
        bLength = intObj.intValue();
      }
      return bLength;
    }

    /**
     * True when the nearest earlier row that has an end cell and a single-row ordinary cell has
     * one of those at a column index where row lNum has an ordinary cell; otherwise the answer is
     * element.isBreakRow(lNum).
     */
    private boolean hasPendingBreak(int lNum)
    {
      boolean result = false;
      Table2.Row lineInfo = element.getRow(lNum);
      Vector cellIndices = new Vector();
      int cellCount = lineInfo.cellCount();
      Table2.Cell[] cellArray = lineInfo.getCellArray();
      for (int i = 0; i < cellCount; i++)
      {
        if (cellArray[i].getKind() == 0)
        {
          cellIndices.addElement(new Integer(i));
        }
      }
      int[] indices = new int[cellIndices.size()];
      Enumeration cIndices = cellIndices.elements();
      int k = 0;
      while (cIndices.hasMoreElements())
      {
        indices[k++] = ((Integer)cIndices.nextElement()).intValue();
      }
      boolean end = false;
      for (int n = lNum - 1; n >= 0; n--)
      {
        Table2.Row lineInfo1 = element.getRow(n);
        if (lineInfo1.hasEndCell())
        {
          int count = lineInfo1.cellCount();
          Table2.Cell[] cells1 = lineInfo1.getCellArray();
          for (int i = 0; i < count; i++)
          {
            if (cells1[i].getKind() == 0 && cells1[i].getRowspan() == 1)
            {
              end = true;
              for (int j = 0; j < indices.length; j++)
              {
                if (indices[j] == i)
                {
                  result = true;
                  break;
                }
              }
              if (result)
                break;
            }
          }
        }
        if (end)
          break;
      }

      if (!result)
        result = element.isBreakRow(lNum);
      return result;
    }

    /**
     * Returns a character offset for p inside the table, or -1; locateIndex uses it. A point at or
     * below the box's bottom is matched against the last text line of the last row's cell under
     * p.x, else of the first cell spanning into that row, else of its first cell.
     */
    public int findOffset(Point p)
    {
      LineBox node = null;
      int index = -1;
      LineBox bMissing = null;
      if (p.y >= getBottom())
      {
        LineBox cLine = (LineBox)lines2.elementAt(lines2.size() - 1);
        cLine.line.getCellArray();
        LineBox.CellBox cBox = cLine.findBoxAt(p);
        if (cBox == null)
        {
          Table2.Cell[] cellArray = cLine.line.getCellArray();
          for (int i = 0; i < cellArray.length; i++)
          {
            if (cellArray[i].getKind() == 1 &&
                cellArray[i].getOrigin() != null)
            {
              Point origin = cellArray[i].getOrigin();
              Table2.Row cRow = element.getRow(origin.y);
              cBox = getLineBox(cRow).getBox(cRow.getCell(origin.x));
              break;
            }
          }
          if (cBox == null)
            cBox = cLine.getBox(cellArray[0]);
        }
        TextLayout.Line[] cLines = cBox.getCellViews();
        TextLayout.Line l = cLines[cLines.length - 1];
        int i;
        for (i = l.getStartIndex(); i < l.getEndIndex() - 1; i++)
        {
          TextLayout.Cell c = (TextLayout.Cell)TableView.this.cells.get(i);
          if (c.x <= p.x && c.x + c.width > p.x)
            break;
        }
        return i;
      }

      int i = 0;
      // The walk may run one past the last row with node still holding the last box, so a point
      // below every row's top settles on the last row after the step back.
      while (i <= lines2.size())
      {
        if (i < lines2.size())
          node = (LineBox)lines2.elementAt(i);
        if (node.getTop() <= p.y && i != lines2.size())
        {
          i++;
          continue;
        }
        i--;
        LineBox cLine = (LineBox)lines2.elementAt(i);
        element.indexOfRow(cLine.line);
        LineBox.CellBox cBox = cLine.findBoxAt(p);
        boolean b = false;

        if (cBox == null)
        {
          Table2.Cell[] cellArray = cLine.line.getCellArray();
          for (int j = 0; j < cellArray.length; j++)
          {
            if (cellArray[j].getKind() == 1 &&
                cellArray[j].getOrigin() != null)
            {
              Point origin = cellArray[j].getOrigin();
              Table2.Row cRow = element.getRow(origin.y);
              bMissing = getLineBox(cRow);
              element.indexOfRow(bMissing.line);
              LineBox.CellBox cBox2 = bMissing.getBox(cRow.getCell(origin.x));
              Rectangle rect = cBox2.bounds;
              if (j == cellArray.length - 1 && p.x >= rect.x &&
                  p.x <= rect.x + rect.width)
              {
                cBox = cBox2;
                b = true;
                break;
              }
              else if (p.x >= rect.x && p.x < rect.x + rect.width)
              {
                cBox = cBox2;
                b = true;
                break;
              }
            }
          }
        }
        // findCellIndex returns -1 when p.y is above the cell's first text line; the search then
        // moves upwards, starting at the row above the box's own row.
        index = cBox.findCellIndex(p);
        int u = (b) ? element.indexOfRow(bMissing.line) - 1 :
            element.indexOfRow(cLine.line) - 1;
        if (b)
        {
          // For a spanning cell not starting in row 0, rows above it are searched for an ordinary
          // cell under p.x; when none is found the spanning box itself stays chosen, and its last
          // text line is scanned.
          if (index == -1 && element.indexOfRow(bMissing.line) != 0)
          {
            boolean endsBox1 = false;
            for (int k = u; k >= 0; k--)
            {
              LineBox endsLine = (LineBox)lines2.elementAt(k);
              Table2.Cell[] endsCells = endsLine.line.getCellArray();
              for (int j = 0; j < endsCells.length; j++)
              {
                if (endsCells[j].getKind() == 0)
                {
                  Rectangle rect = endsLine.getBox(endsCells[j]).bounds;
                  if (j == endsCells.length - 1 && p.x >= rect.x &&
                      p.x <= rect.x + rect.width)
                  {
                    cBox = endsLine.getBox(endsCells[j]);
                    endsBox1 = true;
                    break;
                  }
                  else if (p.x >= rect.x && p.x < rect.x + rect.width)
                  {
                    cBox = endsLine.getBox(endsCells[j]);
                    endsBox1 = true;
                    break;
                  }
                }
              }
              if (endsBox1)
                break;
            }
            if (cBox == null)
            {
              boolean none = false;
              for (int k = u; k >= 0; k--)
              {
                Table2.Cell[] cls = ((LineBox)lines2.elementAt(k)).line.getCellArray();
                for (int m = 0; m < cls.length; m++)
                {
                  if (cls[m].getKind() == 1 &&
                      cls[m].getOrigin() != null)
                  {
                    Point origin = cls[m].getOrigin();
                    Table2.Row cRow = element.getRow(origin.y);
                    LineBox.CellBox cBox2 = getLineBox(cRow).getBox(cRow.getCell(origin.x));
                    Rectangle rect = cBox2.bounds;
                    if (m == cls.length - 1 && p.x >= rect.x && p.x <= rect.x + rect.width)
                    {
                      none = true;
                      cBox = cBox2;
                      break;
                    }
                    else if (p.x >= rect.x && p.x < rect.x + rect.width)
                    {
                      none = true;
                      cBox = cBox2;
                      break;
                    }
                  }
                }
                if (none)
                  break;
              }
            }
            TextLayout.Line[] cLines = cBox.getCellViews();
            TextLayout.Line l = cLines[cLines.length - 1];
            for (index = l.getStartIndex(); index < l.getEndIndex() - 1; index++)
            {
              TextLayout.Cell c = (TextLayout.Cell)TableView.this.cells.get(index);
              if (c.x <= p.x && c.x + c.width > p.x)
              {
                return index;
              }
            }
            return index;
          }
        }
        else if (index == -1 && i != 0)
        {
          LineBox.CellBox endsBox = null;
          boolean endsBox1 = false;
          for (int k = u; k >= 0; k--)
          {
            LineBox endsLine = (LineBox)lines2.elementAt(k);
            Table2.Cell[] endsCells = endsLine.line.getCellArray();
            for (int j = 0; j < endsCells.length; j++)
            {
              if (endsCells[j].getKind() == 0)
              {
                Rectangle rect = endsLine.getBox(endsCells[j]).bounds;
                if (j == endsCells.length - 1 && p.x >= rect.x &&
                    p.x <= rect.x + rect.width)
                {
                  endsBox = endsLine.getBox(endsCells[j]);
                  endsBox1 = true;
                  break;
                }
                else if (p.x >= rect.x && p.x < rect.x + rect.width)
                {
                  endsBox = endsLine.getBox(endsCells[j]);
                  endsBox1 = true;
                  break;
                }
              }
            }
            if (endsBox1)
              break;
          }
          if (endsBox == null)
          {
            for (int k = u; k > 0; k--)
            {
              Table2.Cell[] endsCells = ((LineBox)lines2.elementAt(k)).line.getCellArray();
              for (int j = 0; j < endsCells.length; j++)
              {
                if (endsCells[j].getKind() == 1 &&
                    endsCells[j].getOrigin() != null)
                {
                  Point origin = endsCells[j].getOrigin();
                  Table2.Row cRow = element.getRow(origin.y);
                  LineBox.CellBox cBox2 = getLineBox(cRow).getBox(cRow.getCell(origin.x));
                  Rectangle rect = cBox2.bounds;
                  if (j == endsCells.length - 1 && p.x >= rect.x &&
                      p.x <= rect.x + rect.width)
                  {
                    endsBox1 = true;
                    endsBox = cBox2;
                    break;
                  }
                  else if (p.x >= rect.x && p.x < rect.x + rect.width)
                  {
                    endsBox1 = true;
                    endsBox = cBox2;
                    break;
                  }
                }
              }
              if (endsBox1)
                break;
            }
            if (endsBox == null)
            {
              LineBox prev = (LineBox)lines2.elementAt(i - 1);
              Table2.Cell endCell = prev.line.getCell(0);
              if (endCell.getKind() == 1
                  && endCell.getOrigin() != null)
              {
                Point origin = endCell.getOrigin();
                endsBox = (LineBox.CellBox)getLineBox(element.getRow(origin.y)).boxes.elementAt(0);
              }
              else
                endsBox = (LineBox.CellBox)prev.boxes.elementAt(0);
            }
          }

          // The last text line of the box found is scanned for the character cell covering p.x,
          // falling back to the line's end index minus one.
          TextLayout.Line[] cLines = endsBox.getCellViews();
          TextLayout.Line l = cLines[cLines.length - 1];
          for (index = l.getStartIndex(); index < l.getEndIndex() - 1; index++)
          {
            TextLayout.Cell c = (TextLayout.Cell)TableView.this.cells.get(index);
            if (c.x <= p.x && c.x + c.width > p.x)
            {
              return index;
            }
          }
          return index;
        }
        break;
      }
      return index;
    }

    /**
     * One table row: boxes holds a CellBox for each ordinary cell of the row in the order they
     * were first asked for; a cell covered from an earlier row has no box here, and its content
     * belongs to the origin row's box.
     */
    protected class LineBox
    {
      protected Table2.Row line = null;
      protected Vector boxes = null;

      /**
       * Returns the row's first single-row box, or else the ordinary box with the smallest
       * rowspan, the first on ties; null when the row has no ordinary box.
       */
      public CellBox getShortestBox()
      {
        CellBox b = getFirstSingleBox();
        CellBox result = b;
        int shortest = -1;
        if (b == null)
        {
          for (int i = 0; i < boxes.size(); i++)
          {
            b = (CellBox)boxes.elementAt(i);
            if (b.element.getKind() == 0)
            {
              if (shortest == -1)
              {
                shortest = b.element.getRowspan();
                result = b;
              }
              else if (shortest > b.element.getRowspan())
              {
                shortest = b.element.getRowspan();
                result = b;
              }
            }
          }
          return result;
        }
        return result;
      }

      private CellBox getFirstSingleBox()
      {
        for (int i = 0; i < boxes.size(); i++)
        {
          CellBox cb = (CellBox)boxes.elementAt(i);
          if (cb.element.getKind() == 0 &&
              cb.element.getRowspan() == 1)
          {
            return cb;
          }
        }
        return null;
      }

      public boolean hasSingleBox()
      {
        return getFirstSingleBox() != null ? true : false;
      }

      /**
       * Returns a y coordinate, not a height: the row's top plus its tallest box plus padding
       * above and below.
       */
      public int computeHeight()
      {
        int top = getTop();
        int height = 0;
        int boxCount = boxes.size();
        for (int i = 0; i < boxCount; i++)
        {
          int h = ((CellBox)boxes.elementAt(i)).getHeight();
          if (height < h)
            height = h;
        }
        return top + height + 2 * RowBox.this.element.getPadding();
      }

      /**
       * A row without a single-row box has height 0 here, so its bottom equals its top.
       */
      public int getBottom()
      {
        return getTop() + getHeightOf();
      }

      /**
       * Top plus the shortest box's height and padding on both sides.
       */
      public int getBaseline()
      {
        return getTop() + getShortestHeight();
      }

      public int getStart()
      {
        return line.startColumn();
      }

      /**
       * Finds the box for a cell by identity, creating and appending one only for an ordinary
       * cell; a covered cell gives null.
       */
      public CellBox getBox(Table2.Cell element)
      {
        CellBox cb = null;
        for (int i = 0; i < boxes.size(); i++)
        {
          CellBox candidate = (CellBox)boxes.elementAt(i);
          if (candidate.element == element)
          {
            cb = candidate;
            break;
          }
        }
        if (cb == null && element.getKind() == 0)
        {
          cb = new CellBox(element);
          boxes.addElement(cb);
        }
        return cb;
      }

      /**
       * Largest rowspan among the row's boxes, 0 for a row without boxes.
       */
      public int getMaxSpan()
      {
        int h = 0;
        int count = boxes.size();
        for (int i = 0; i < count; i++)
        {
          int rs = ((CellBox)boxes.elementAt(i)).element.getRowspan();
          if (h < rs)
            h = rs;
        }
        return h;
      }

      /**
       * Both ends are included, unlike CellBox.containsOffset, which excludes the end.
       */
      public boolean containsOffset(int offset)
      {
        return !(getStart() > offset || offset > getEnd());
      }

      /**
       * The row's height attribute, read with base 0 so a percentage counts as 0, less padding on
       * both sides, then raised to the content height of the tallest single-row cell: "40" with
       * padding 3 gives 34, and a cell whose content is 50 high raises it to 50.
       */
      protected int getPreferredHeight()
      {
        int h = RowBox.this.parseLength(line.getHeightValue(), 0) - 2 * RowBox.this.element.getPadding();
        for (int i = 0; i < boxes.size(); i++)
        {
          CellBox cb = (CellBox)boxes.elementAt(i);
          if (cb.element.getRowspan() == 1)
            h = h < cb.computeHeight() ? cb.computeHeight() : h;
        }
        return h;
      }

      public LineBox(Table2.Row r)
      {
        line = r;
        boxes = new Vector();
      }

      public void translate(int x, int y)
      {
        CellBox[] cellBoxes = getBoxes(getStart(), getEnd() - getStart());
        for (int i = 0; i < cellBoxes.length; i++)
        {
          cellBoxes[i].translate(x, y);
        }
      }

      /**
       * The shortest box's y less padding, since box bounds exclude padding.
       */
      public int getTop()
      {
        return getShortestBox().bounds.y - RowBox.this.element.getPadding();
      }

      /**
       * Returns the box whose horizontal extent holds p.x, or null. The right edge counts only for
       * the box at the position of the row's last cell, so where two boxes meet the point goes to
       * the one whose left edge it is.
       */
      public CellBox findBoxAt(Point p)
      {
        CellBox cb = null;
        boolean notFound = true;
        for (int i = 0; i < boxes.size(); i++)
        {
          cb = (CellBox)boxes.elementAt(i);
          if (i == line.getCellArray().length - 1)
          {
            if (cb.getLeftEdge() <= p.x && cb.getRight() >= p.x)
            {
              notFound = false;
              break;
            }
          }
          else if (cb.getLeftEdge() <= p.x && cb.getRight() > p.x)
          {
            notFound = false;
            break;
          }
        }
        if (notFound)
          cb = null;
        return cb;
      }

      public void paint(Rectangle bounds, Graphics g, Renderer model)
      {
        for (int i = 0; i < boxes.size(); i++)
        {
          ((CellBox)boxes.elementAt(i)).paint(bounds, g, model);
        }
      }

      /**
       * Height of the first single-row box plus padding on both sides, or 0 when the row has none.
       */
      public int getHeightOf()
      {
        if (getFirstSingleBox() == null)
          return 0;
        return 2 * RowBox.this.element.getPadding() + getFirstSingleBox().getHeight();
      }

      /**
       * The first single-row box's saved height, -1 until one has been recorded.
       */
      public int getBaselineOf()
      {
        return getFirstSingleBox().savedHeight;
      }

      public int getShortestHeight()
      {
        return getShortestBox().getHeight() + 2 * RowBox.this.element.getPadding();
      }

      public int getContentHeight()
      {
        return getShortestBox().computeHeight();
      }

      /**
       * With no single-row box, every ordinary box takes its content height. Otherwise the first
       * single-row box decides: while its saved height is -1, every single-row box records its
       * current height, and after that every single-row box is reset to the first box's saved
       * height, while spanning boxes take their content height. All boxes realign their content.
       */
      public void updateHeights()
      {
        CellBox cb = getFirstSingleBox();
        if (cb == null)
        {
          for (int i = 0; i < boxes.size(); i++)
          {
            CellBox cb1 = (CellBox)boxes.elementAt(i);
            if (cb1.element.getKind() == 0)
            {
              cb1.updateHeight();
              cb1.alignContent();
            }
          }
          return;
        }
        int nullHeight = cb.savedHeight;
        if (nullHeight == -1)
          cb.savedHeight = cb.bounds.height;
        else
          cb.bounds.height = nullHeight;
        for (int i = 0; i < boxes.size(); i++)
        {
          CellBox cb1 = (CellBox)boxes.elementAt(i);
          if (cb1.element.getKind() == 0 &&
              cb1.element.getRowspan() == 1)
          {
            if (nullHeight == -1)
              cb1.savedHeight = cb1.bounds.height;
            else
              cb1.bounds.height = nullHeight;
          }
          else if (cb1.element.getKind() == 0)
          {
            cb1.updateHeight();
          }
          cb1.alignContent();
        }
      }

      public Rectangle getBounds3()
      {
        return null;
      }

      /**
       * y is a character index, not a coordinate: each box's paragraph rows are re-indexed from
       * it, and the next box starts where the previous one ends.
       */
      public void setTop(int y)
      {
        CellBox[] cellBoxes = getBoxes(line.startColumn(),
                                  line.lastCellEnd() - line.startColumn());
        for (int i = 0; i < cellBoxes.length; i++)
        {
          cellBoxes[i].setTop(y);
          y = cellBoxes[i].getEnd();
        }
      }

      /**
       * Lays out the row's cells that fall in start..start + length at row top top, then settles
       * the row height: either every single-row cell is set to a recomputed preferred height,
       * which also becomes its saved height, or each laid-out single-row cell goes back to the
       * saved height.
       */
      public void layoutBoxes(int top, int start, int length)
      {
        CellBox[] cellBoxes = getBoxes(start, length);
        int cMiss = start + length;
        boolean adjustHeights = false;
        boolean adjustOffset = false;
        // At least one cell box must fall in range, since cellBoxes[0] is read.
        int savedHeight = cellBoxes[0].savedHeight;
        int oldTop = cellBoxes[0].getTop();
        for (int i = 0; i < cellBoxes.length && start < cMiss; i++)
        {
          if (cellBoxes[i].getStart() < cMiss)
          {
            int rowSpanOld;
            try
            {
              rowSpanOld = cellBoxes[i].bounds.height;
            }
            catch (Exception ce)
            {
              rowSpanOld = -1;
            }
            Table2.Cell cell = cellBoxes[i].element;
            int colNum = line.indexOfCell(cell);
            // Each cell is as wide as its columns together less padding on both sides, and is
            // placed at its column offset plus padding with its content top at top plus padding.
            int width = getColumnSpanWidth(colNum, cell.getColspan()) - 2 * RowBox.this.element.getPadding();
            cellBoxes[i].layoutCell(getColumnOffset(colNum) + RowBox.this.element.getPadding(),
                               top + RowBox.this.element.getPadding(), width, start,
                               cMiss > cellBoxes[i].getEnd() ? cellBoxes[i].getEnd() - start : cMiss - start);
            // With a saved height of 30, a cell going from 20 to 25 gets 30 back, while one going
            // from 30 to 25 makes the row recompute its height.
            int rowSpanNew = cellBoxes[i].bounds.height;
            // Row heights are redone when a single-row cell grew past the saved height, when a
            // cell that was at least that tall changed at all, or (below) when the row's height
            // attribute no longer gives the saved height. Otherwise the saved height is put back.
            if (cell.getRowspan() == 1 && (rowSpanNew > savedHeight || (rowSpanOld >= savedHeight && rowSpanNew != rowSpanOld)))
              adjustHeights = true;
            start = cellBoxes[i].getEnd();
            try
            {
              if (cellBoxes[i + 1] != null)
                cellBoxes[i + 1].setTop(start);
            }
            catch (ArrayIndexOutOfBoundsException ae){}
            catch (NoSuchElementException ne){}
          }
        }
        // Cells after the laid-out range are re-indexed from the last one laid out.
        relayoutBoxes(cellBoxes[cellBoxes.length - 1]);
        // When the first box ended up at a different y, every box of the row is later moved to
        // that y so the row stays level.
        if (oldTop != cellBoxes[0].getTop())
        {
          adjustOffset = true;
          oldTop = cellBoxes[0].getTop();
        }
        if (savedHeight != -1 && getPreferredHeight() != savedHeight)
          adjustHeights = true;
        if (adjustHeights)
        {
          for (int i = 0; i < boxes.size(); i++)
          {
            CellBox cb = (CellBox)boxes.elementAt(i);
            if (cb.element.getRowspan() == 1)
              cb.updateHeight();
          }
          int height = getPreferredHeight();
          for (int i = 0; i < boxes.size(); i++)
          {
            CellBox cb = (CellBox)boxes.elementAt(i);
            if (cb.element.getRowspan() == 1)
            {
              cb.bounds.height = height;
              cb.savedHeight = height;
              cb.alignContent();
            }
            else
              cb.alignContent();
          }
        }
        else
          for (int i = 0; i < cellBoxes.length; i++)
          {
            if (cellBoxes[i].element.getRowspan() == 1)
              cellBoxes[i].bounds.height = savedHeight;
            cellBoxes[i].alignContent();
          }
        if (adjustOffset)
        {
          for (int i = 0; i < boxes.size(); i++)
          {
            CellBox cb = (CellBox)boxes.elementAt(i);
            if (cb.getTop() != oldTop)
            {
              cb.translate(0, oldTop - cb.getTop());
            }
          }
        }
      }

      /**
       * Drops boxes whose cells left the row, walking backwards so removals skip nothing, then
       * returns boxes for the ordinary cells in the range in row order.
       */
      public CellBox[] getBoxes(int start, int length)
      {
        for (int i = boxes.size() - 1; i >= 0; i--)
        {
          if (line.indexOfCell(((CellBox)boxes.elementAt(i)).element) == -1)
            boxes.removeElementAt(i);
        }
        Table2.Cell[] cellArray = line.getCellsInRange(start, length);
        Vector v = new Vector();
        for (int i = 0; i < cellArray.length; i++)
        {
          if (cellArray[i].getKind() == 0)
            v.addElement(getBox(cellArray[i]));
        }
        CellBox[] result = new CellBox[v.size()];
        v.copyInto(result);
        return result;
      }

      /**
       * Re-indexes every box after last up to the row's end, each starting where the previous one
       * ends.
       */
      public void relayoutBoxes(CellBox last)
      {
        CellBox[] cellBoxes = getBoxes(last.getEnd(),
                                  line.lastCellEnd() - last.getEnd());
        for (int i = 0; i < cellBoxes.length; i++)
        {
          int end = last.getEnd();
          last = cellBoxes[i];
          last.setTop(end);
          last.getEnd();
        }
      }

      public int getEnd()
      {
        return line.lastCellEnd();
      }

      /**
       * One ordinary cell: bounds is its content area, padding excluded, set by layoutCell, and
       * savedHeight stays -1 until the row records a shared height in updateHeights or
       * layoutBoxes.
       */
      protected class CellBox
      {
        protected Table2.Cell element = null;
        protected Rectangle bounds = null;
        protected int savedHeight = -1;

        /**
         * Takes the cell's last text line whose top is at or above p.y and returns the first
         * position on it whose character cell starts at or right of p.x, never past endIndex - 1;
         * returns -1 when p.y is above the first line.
         */
        public int findCellIndex(Point p)
        {
          TextLayout.Line[] cLines = getCellViews();
          TextLayout.Line l = null;
          for (int i = 0; i < cLines.length && cLines[i].getTop() <= p.y; i++)
          {
            l = cLines[i];
          }
          int index = -1;
          if (l != null)
          {
            for (index = l.startIndex; index < l.endIndex - 1
                && ((TextLayout.Cell)TableView.this.cells.get(index)).x < p.x; index++) {}
            return index;
          }
          return index;
        }

        public int getBottom()
        {
          return bounds.y + bounds.height;
        }

        public int getStart()
        {
          return element.getStartColumn();
        }

        public void updateHeight()
        {
          bounds.height = computeHeight();
        }

        public int findNextLineIndex(Point p)
        {
          TextLayout.Line[] cLines = getCellViews();
          int i;
          for (i = 0; i < cLines.length && cLines[i].getTop() <= p.y; i++) {}
          if (i >= cLines.length - 1)
            return -1;
          int index;
          for (index = cLines[i + 1].getStartIndex(); index < cLines[i + 1].getEndIndex() - 1; index++)
          {
            TextLayout.Cell cell = (TextLayout.Cell)TableView.this.cells.get(index);
            if (cell.x <= p.x && cell.x + cell.width > p.x)
              break;
          }
          return index;
        }

        /**
         * Start included, end excluded.
         */
        public boolean containsOffset(int offset)
        {
          return (element.getStartColumn() <= offset && offset < element.endColumn());
        }

        /**
         * Fills the cell and its padding, clipped to r, with the cell's background, else the
         * table's; nothing is filled when neither is set. The clip is changed only when the
         * graphics already has one, and its bounds are put back afterwards.
         */
        private void paintBackground(Graphics g, Rectangle r)
        {
          int padding = RowBox.this.element.getPadding();
          Rectangle b = new Rectangle(bounds.x - padding, bounds.y -
                                           padding, bounds.width + 2 * padding,
                                           bounds.height + 2 * padding);
          if (r.intersects(b))
          {
            Rectangle b1 = b.intersection(r);
            Rectangle oldRect = null;
            if (g.getClip() != null)
            {
              oldRect = g.getClip().getBounds();
              g.setClip(b1);
            }
            Color background = element.getBackground();
            if (background == null)
            {
              background = RowBox.this.element.getBackground();
            }
            if (background != null)
            {
              Color c = g.getColor();
              g.setColor(background);
              g.fillRect(b1.x,
                         b1.y,
                         b1.width,
                         b1.height);
              g.setColor(c);
            }
            if (oldRect != null)
              g.setClip(oldRect);
          }
        }

        /**
         * Re-indexes and moves the paragraph rows after row up to the cell's end, each starting
         * where the previous ends and with its top edge at the previous row's bottom; unlike
         * afterRowLayout, every row is checked.
         */
        public void layoutRow(Row row)
        {
          ParagraphFormat[] elements = getModel().getElements(row.item.getEnd(), element.endColumn() - row.item.getEnd());
          for (int i = 0; i < elements.length; i++)
          {
            int rowBottom = row.getBottom();
            int rowEnd = row.getEndIndex();
            row = (Row)TableView.this.rows.get(elements[i]);
            row.setStartIndex(rowEnd);
            row.getEndIndex();
            if (row.getTopEdge() != rowBottom)
            {
              row.translate2(0, rowBottom - row.getTopEdge());
            }
          }
        }

        public CellBox(Table2.Cell element)
        {
          this.element = element;
          bounds = new Rectangle();
        }

        /**
         * Collects the text lines of every paragraph row in the cell's range, in document order.
         */
        public TextLayout.Line[] getCellViews()
        {
          Vector cLines = new Vector();
          ParagraphFormat[] rows = TableView.this.model.getElements(element.getStartColumn(), element.endColumn() - element.getStartColumn());
          for (int i = 0; i < rows.length; i++)
          {
            TextLayout.Line[] lines = ((Row)TableView.this.rows.get(rows[i])).getLineArray();
            for (int j = 0; j < lines.length; j++)
            {
              cLines.addElement(lines[j]);
            }
          }
          TextLayout.Line[] lines = new TextLayout.Line[cLines.size()];
          cLines.copyInto(lines);
          return lines;
        }

        /**
         * Moves the cell's paragraph rows, then its bounds.
         */
        public void translate(int x, int y)
        {
          ParagraphFormat[] rows = TableView.this.getModel().getElements(getStart(), getEnd() - getStart());
          for (int i = 0; i < rows.length; i++)
          {
            ((Row)TableView.this.rows.get(rows[i])).translate2(x, y);
          }
          bounds.translate(x, y);
        }

        /**
         * Edges are drawn one padding outside the content area. With a border, left and top use
         * the dark color and right and bottom the light one, the reverse of the table outline;
         * each color prefers the cell's own light or dark attribute, then the cell's bordercolor,
         * then the table's two in that order, then a gray. Without a border, hatched lines are
         * drawn; left and top need nonzero spacing, and with spacing 0 the row's last cell skips
         * its right edge and the last row's cells skip their bottom edge.
         */
        private void paintBorders(Graphics g, Rectangle r)
        {
          int padding = RowBox.this.element.getPadding();
          if (RowBox.this.element.getBorderWidth() != 0)
          {
            Color c = g.getColor();
            String color = RowBox.this.element.get("bordercolordark");
            Color loColor = color != null ? ColorNames.parseColor(color) : null;
            color = element.get("bordercolordark");
            Color cloColor = color != null ? ColorNames.parseColor(color) : null;
            color = RowBox.this.element.get("bordercolor");
            Color ohiColor = color != null ? ColorNames.parseColor(color) : null;
            color = element.get("bordercolor");
            Color cohiColor = color != null ? ColorNames.parseColor(color) : null;
            if (cloColor != null)
              g.setColor(cloColor);
            else if (cohiColor != null)
              g.setColor(cohiColor);
            else if (loColor != null)
              g.setColor(loColor);
            else if (ohiColor != null)
              g.setColor(ohiColor);
            else
              g.setColor(new Color(128, 128, 128));
            g.drawLine(bounds.x - padding,
                       bounds.y - padding,
                       bounds.x - padding,
                       bounds.y + bounds.height + padding - 1);
            g.drawLine(bounds.x - padding,
                       bounds.y - padding,
                       bounds.x + bounds.width + padding - 1,
                       bounds.y - padding);

            color = RowBox.this.element.get("bordercolorlight");
            Color hiColor = color != null ? ColorNames.parseColor(color) : null;
            color = element.get("bordercolorlight");
            Color chiColor = color != null ? ColorNames.parseColor(color) : null;
            color = RowBox.this.element.get("bordercolor");
            ohiColor = color != null ? ColorNames.parseColor(color) : null;
            color = element.get("bordercolor");
            cohiColor = color != null ? ColorNames.parseColor(color) : null;
            if (chiColor != null)
              g.setColor(chiColor);
            else if (cohiColor != null)
              g.setColor(cohiColor);
            else if (hiColor != null)
              g.setColor(hiColor);
            else if (ohiColor != null)
              g.setColor(ohiColor);
            else
              g.setColor(new Color(192,192,192));

            g.drawLine(bounds.x + bounds.width + padding - 1,
                       bounds.y - padding,
                       bounds.x + bounds.width + padding - 1,
                       bounds.height + bounds.y + padding - 1);
            g.drawLine(bounds.x - padding,
                       bounds.y + bounds.height + padding - 1,
                       bounds.x + bounds.width + padding - 1,
                       bounds.y + bounds.height + padding - 1);

            g.setColor(c);
          }
          else
          {
            Color c = g.getColor();
            g.setColor(Color.black);
            LineHatcher hatcher = new LineHatcher(g);
            if (RowBox.this.element.getCellSpacing() != 0)
            {
              hatcher.drawHatch(bounds.x - padding, bounds.y - padding,
                                bounds.x - padding, bounds.y + bounds.height + padding - 1);
              hatcher.drawHatch(bounds.x - padding, bounds.y - padding,
                                bounds.x + bounds.width + padding - 1, bounds.y - padding);
            }
            if (element != LineBox.this.line.getLastCell() || RowBox.this.element.getCellSpacing() != 0)
            {
              hatcher.drawHatch(bounds.x + bounds.width + padding - 1, bounds.y - padding,
                                bounds.x + bounds.width + padding - 1,
                                bounds.height + bounds.y + padding - 1);
            }
            if (LineBox.this.line != RowBox.this.element.getLastRow() || RowBox.this.element.getCellSpacing() != 0)
            {
              hatcher.drawHatch(bounds.x - padding,
                                bounds.y + bounds.height + padding - 1,
                                bounds.x + bounds.width + padding - 1,
                                bounds.y + bounds.height + padding - 1);
            }
            g.setColor(c);
          }
        }

        public int getTop()
        {
          return bounds.y;
        }

        public int getRight()
        {
          return bounds.x + bounds.width;
        }

        // moves the cell content according to its vertical alignment
        public void alignContent()
        {
          // height is the free space in the box, its height less its content height, and rH is
          // where the first paragraph row's top edge is now. TOP puts the content at the box's y,
          // MIDDLE half the free space lower and any other value all of it lower, so in a box at
          // 100 that is 60 high, content 40 high and middle-aligned goes to 110.
          int height = bounds.height - computeHeight();
          ParagraphFormat[] rows = TableView.this.getModel().getElements(getStart(), getEnd() - getStart());
          int rH = ((Row)TableView.this.rows.get(rows[0])).getTopEdge();
          int h;
          if (element.getVAlign() == Table2.VAlign.TOP)
          {
            if (rH == bounds.y)
              return;
            h = bounds.y - rH;
          }
          else if (element.getVAlign() == Table2.VAlign.MIDDLE)
          {
            if (rH == bounds.y + (height / 2))
              return;
            h = bounds.y + (height / 2) - rH;
          }
          else
          {
            if (rH == bounds.y + height)
              return;
            h = bounds.y + height - rH;
          }
          for (int i = 0; i < rows.length; i++)
          {
            ((Row)TableView.this.rows.get(rows[i])).translate2(0, h);
          }
        }

        public int getLeftEdge()
        {
          return bounds.x;
        }

        /**
         * The parameter bounds hides the field, so the clip is this.bounds, the content area,
         * while the paragraph rows receive the caller's rectangle. Rows paint in optimized mode
         * when the cell's tag is 1.
         */
        public void paint(Rectangle bounds, Graphics g, Renderer model)
        {
          paintBackground(g, bounds);
          paintBorders(g, bounds);
          ParagraphFormat items[] = model.getElements(getStart(), getEnd()
              - getStart());
          Rectangle oldRect = null;
          if (g.getClip() != null)
          {
            oldRect = g.getClip().getBounds();
            g.setClip(this.bounds);
          }

          boolean optimized = element.getTag() == 1;
          for (int i = 0; i < items.length; i++)
          {
            Row rowView = (Row)TableView.this.rows.get(items[i]);
            rowView.paintLines(bounds, g, model, optimized);
          }
          if (oldRect != null)
            g.setClip(oldRect);
        }

        public int getHeight()
        {
          return bounds.height;
        }

        /**
         * Distance from the top edge of the cell's first paragraph row to the bottom of its last,
         * less the paragraph space when the last paragraph's list type is normal, plus 3: from 100
         * to 150 with a space of 6 gives 47.
         */
        public int computeHeight()
        {
          int adjustH = ((Row)TableView.this.rows.get(element.lastLine())).getBottom()
              - ((Row)TableView.this.rows.get(element.firstLine())).getTopEdge();
          if (element.lastLine().getListType() == ElementList.ListType.normal)
            adjustH -= TableView.this.settings.getParagraphSpace();
          return adjustH + 3;
        }

        /**
         * top is a character index: each paragraph row of the cell starts where the previous one
         * ends.
         */
        public void setTop(int top)
        {
          ParagraphFormat[] rows = TableView.this.getModel().getElements(getStart(), getEnd() - getStart());
          for (int i = 0; i < rows.length; i++)
          {
            Row row = (Row)TableView.this.rows.get(rows[i]);
            row.setStartIndex(top);
            top = row.getEndIndex();
          }
        }

        /**
         * Lays out the cell's paragraph rows with left edge l, top top and width w from position
         * start, end being a length, then sets bounds to that rectangle with the content height. A
         * cell with tag 1 first updates its cell sizes and always lays out its whole range. One
         * extra position is included when the cell ends beyond start + end.
         */
        public void layoutCell(int l, int top, int w, int start, int end)
        {
          boolean optimized = element.getTag() == 1;
          if (optimized)
          {
            TableView.this.updateCellSizes(element.getStartColumn(), element.spanLength(), optimized);
            start = element.getStartColumn();
            end = element.spanLength();
          }
          ParagraphFormat[] rows = null;
          if (getEnd() > start + end)
            rows = TableView.this.getModel().getElements(start, end + 1);
          else
            rows = TableView.this.getModel().getElements(start, end);
          int rowTop = top;
          for (int i = 0; i < rows.length; i++)
          {
            // Every row after the cell's first starts at the bottom of the row found for
            // cloneElement(rows[i]); the first starts at top.
            if (element.firstLine() != rows[i])
            {
              ParagraphFormat prev = TableView.this.getModel().cloneElement(rows[i]);
              rowTop = ((Row)TableView.this.rows.get(prev)).getBottom();
            }
            ((Row)TableView.this.rows.get(rows[i])).layoutWithAlign(l, rowTop, w, start, optimized);
            start = rows[i].getEnd();
            try
            {
              if (rows[i + 1] != null)
              {
                ((Row)TableView.this.rows.get(rows[i + 1])).setStartIndex(start);
              }
            }
            catch (ArrayIndexOutOfBoundsException ae){}
            catch (NoSuchElementException ne){}
          }
          // The rows following the last one laid out are chained and moved by layoutRow; rows must
          // hold at least one element here.
          layoutRow((Row)TableView.this.rows.get(rows[rows.length - 1]));
          bounds.x = l;
          bounds.y = top;
          bounds.width = w;
          bounds.height = computeHeight();
        }

        public int getEnd()
        {
          return element.endColumn();
        }
      }
    }

    /**
     * Turns each column's width attribute into its share of all columns, as text that parseLength
     * reads.
     */
    class PercentWidths
    {
      public PercentWidths()
      {
      }

      /**
       * Every call resolves every column's width attribute against the table width and returns
       * column level's part of their total as a percentage string: widths 100 and 300 give "25.0%"
       * for column 0. When all resolve to 0, each column gets 100 divided by the column count.
       */
      public String percentText(int level)
      {
        String strPercent = "";
        int tableWidth = RowBox.this.getWidth();
        int columnCount = RowBox.this.element.getColumnCount();
        float[] columnWidths = new float[columnCount];
        float weightSum = 0f;
        for (int i = 0; i < columnCount; i++)
        {
          float w = RowBox.this.parseLength(RowBox.this.element.getColumnWidth(i, tableWidth), tableWidth);
          columnWidths[i] = w;
          weightSum += w;
        }
        if (weightSum == 0.0F)
        {
          return strPercent + (100.0F / columnCount) + "%";
        }
        return strPercent + (columnWidths[level] / weightSum * 100.0F) + "%";
      }
    }
  }
}
