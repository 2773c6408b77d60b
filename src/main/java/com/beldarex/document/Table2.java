/*
 * Models an editable table whose cells are ranges of a text document. Each existing cell holds the
 * consecutive ParagraphFormat elements of the owner's run list that make up its text, so every
 * position here is a character offset into that document. A row runs from the start of its first
 * existing cell to the end of its last one, and the table runs from its first row's start to its
 * last row's end. Spans are stored as "colspan" and "rowspan" on the origin cell, and KIND_NONE
 * placeholder cells fill the covered slots and name the origin as (slot, row). Most structural
 * edits strip all placeholders with removeSpanCells and rebuild them with fillSpannedCells, give
 * new cells a line break through splitParagraphAt, delete removed text through removeChars, and
 * return a Table element describing the change.
 */
package com.beldarex.document;

import com.jw.util.ColorNames;
import com.jw.util.LayoutUtil;
import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An expandable table, with entries that can span.
 */

public class Table2 extends HashPropertyMap {

    /**
     * Table width used by getWidthAttribute when the table itself has no "width" attribute.
     */
    static final String DEFAULT_WIDTH = "100%";
    /**
     * Returned by Cell.getHeightValue for a cell without a "height" attribute; it is a bare
     * number, not a percentage.
     */
    static final String DEFAULT_HEIGHT = "20";
    /**
     * Returned by Cell.getWidthValue for a cell without a "width" attribute.
     */
    static final String DEFAULT_CELL_WIDTH = "100%";
    // Cell kinds
    static final int KIND_EXISTING = 0;
    /**
     * Marks a placeholder cell. It fills a slot covered by another cell's span, or pads a short
     * row. The placeholders this class creates never receive lines, so any code that reads a
     * cell's positions has to skip this kind first.
     */
    static final int KIND_NONE = 1;
    static final int MODE_SINGLE = 1;
    public static final int MERGE_UP = 0, MERGE_DOWN = 1;
    public static final int SPLIT_NONE = 0, SPLIT_ALL = 1;

    /**
     * The renderer that owns the document. The code casts it to TextDocument to reach its items
     * and runs, so it has to be one.
     */
    Renderer owner = null;
    /**
     * The owner's run list, shared rather than copied. Cells' lines are elements of it, and the
     * edits here grow, split and shrink it directly.
     */
    ElementList content;
    /**
     * Kept from construction. parse reads the grid size and the new cells' width, height and
     * valign from it.
     */
    FontSpec spec = null;
    /**
     * Rows in table order. A row's index here is the y of every origin point that refers to it, so
     * inserting or removing a row leaves those points out of date until the placeholders are
     * rebuilt.
     */
    Vector rows = null;
    /**
     * Leading text gathered by addTableText and returned by getLeadingText.
     */
    String text;
    /**
     * Once true, getCharCount returns 0 without touching the document; parse and getCharCount
     * itself set it.
     */
    boolean layoutDone = false;

    // Constants for alignment
    public static class VAlign {
        private String m_sValue = null;

        /**
         * Private, so TOP, MIDDLE and BOTTOM are the only instances, and the results of getVAlign
         * can be compared with ==.
         */
        private VAlign(String value) {
            m_sValue = value;
        }
        public static final VAlign TOP = new VAlign("top");
        public static final VAlign MIDDLE = new VAlign("middle");
        public static final VAlign BOTTOM = new VAlign("bottom");
    }

    /**
     * A table row: its cells in slot order, with existing cells and placeholders mixed, plus
     * prefix and suffix text that callers append to.
     */
    public class Row extends HashPropertyMap {

        /**
         * A cell's index in this Vector is the x of origin points and the column index that the
         * table's column methods use.
         */
        Vector cells;

        String prefix;
        String suffix;

        /**
         * Copies the cell references into a new array, so the caller can walk it while the row
         * itself changes.
         */
        public Cell[] getCellArray() {
            Cell[] pCells = new Cell[cells.size()];
            cells.copyInto(pCells);
            return pCells;
        }
        /**
         * The arguments arrive as (height, width) and are handed to the Cell constructor in its
         * (width, height) order; the new cell becomes the last slot.
         */
        public Cell addNewCell(String height, String width) {
            Cell c = new Cell(width, height);
            addCell(c);
            return c;
        }
        protected void addCell(Cell c) {
            cells.addElement(c);
        }

        /**
         * Later cells move one slot to the right. Origin points in placeholders are not adjusted
         * here; callers deal with that by rebuilding the placeholders.
         */
        protected void insertCell(Cell c, int index) {
            cells.insertElementAt(c, index);
        }
        /**
         * Scans from the end because trailing slots can be placeholders without lines. The result
         * is the row's end offset, or -1 for a row with no existing cell.
         */
        public int lastCellEnd() {
            for(int i=cells.size()-1; i>=0; i--) {
                Cell c = (Cell)cells.elementAt(i);
                if(c.getKind() == KIND_EXISTING) {
                    return c.endColumn();
                }
            }
            return -1;
        }
        /**
         * The first existing cell's start is the row's start; the result is -1 when the row has no
         * existing cell.
         */
        public int startColumn() {
            int end = cells.size();
            for(int i=0; i<end; i++) {
                Cell c = (Cell)cells.elementAt(i);
                if(c.getKind() == KIND_EXISTING) {
                    return c.getStartColumn();
                }
            }
            return -1;
        }
        /**
         * Prefix and suffix start as empty strings, so the append methods work from the first
         * call.
         */
        public Row() {
            cells = new Vector();
            suffix = "";
            prefix = "";
        }
        /**
         * Collects the cells that cover a character range, in order. A cell matches when start
         * lies in its half-open range, and start then jumps to that cell's end, so the next match
         * has to begin there. After the first match, placeholders met on the way are included too.
         * Example: cells [10,15) and [15,20), start 12, len 5 give max 17. The first cell matches
         * and start becomes 15; the second matches and start becomes 20, which ends the loop with
         * both cells.
         */
        public Cell[] getCellsInRange(int start, int len) {
            Vector v = new Vector();
            int max = start + len;
            boolean bFound = false;
            for(int i=0; i<cells.size() && start < max; i++) {
                Cell c = (Cell)cells.elementAt(i);
                if(c.getKind() == KIND_EXISTING) {
                    if(c.getStartColumn() <= start
                       && start < c.endColumn()) {
                        v.addElement(c);
                        start = c.endColumn();
                        bFound = true;
                    }
                } else if( bFound ) {
                    v.addElement(c);
                }
            }
            Cell[] pCells = new Cell[v.size()];
            v.copyInto(pCells);
            return pCells;
        }
        /**
         * Returns the first existing cell, skipping leading placeholders, or null when the row has
         * none. Unlike getFirstCell, this never returns a placeholder.
         */
        public Cell firstCell() {
            Enumeration e = cells.elements();
            Cell c;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind() != KIND_EXISTING) {
                    continue;
                } return c;
            }
            return null;
        }
        /**
         * Works like firstCell, but only a cell whose rowspan is 1 counts.
         */
        public Cell firstSingleCell() {
            Enumeration e = cells.elements();
            Cell c;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind() != KIND_EXISTING) {
                    continue;
                } else if(c.getRowspan() != 1)
                    continue;
                else return c;
            }
            return null;
        }
        public Cell getCell(int index) throws ArrayIndexOutOfBoundsException {
            return (Cell)cells.elementAt(index);
        }
        /**
         * Returns slot 0 even when it is a placeholder; throws NoSuchElementException on an empty
         * row.
         */
        public Cell getFirstCell() throws NoSuchElementException {
            return (Cell)cells.firstElement();
        }
        public Cell getLastCell() throws NoSuchElementException {
            return (Cell)cells.lastElement();
        }
        public String getPrefix() {
            return prefix;
        }
        /**
         * Appends to the stored prefix instead of replacing it.
         */
        public void appendPrefix(String add) { prefix=prefix+add; }
        public String getSuffix() {
            return suffix;
        }
        /**
         * Appends to the stored suffix instead of replacing it.
         */
        public void appendSuffix(String add) { suffix=suffix+add; }
        /**
         * True when the row has at least one existing cell with rowspan 1.
         */
        public boolean hasEndCell() {
            if(firstSingleCell() == null)
                return false;
            return true;
        }
        /**
         * Tests the half-open range [startColumn, lastCellEnd). For a row without existing cells
         * both bounds are -1, so no position matches.
         */
        public boolean spansColumn(int nPos) {
            if(startColumn() <= nPos && lastCellEnd() > nPos) {
                return true;
            }
            return false;
        }
        /**
         * Checks the row bounds first, then returns the first existing cell whose half-open range
         * holds nPos. Placeholders are skipped because they have no lines. Returns null when no
         * cell matches.
         */
        public Cell cellAtColumn(int nPos) {
            if(!spansColumn(nPos)) return null;
            Enumeration e = cells.elements();
            Cell c;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind() != KIND_EXISTING)
                    continue;
                if(c.coversColumn(nPos))
                    return c;
            }
            return null;
        }
        /**
         * True as soon as an existing cell spans more than one row or any placeholder is present.
         */
        public boolean needsAdjustment() {
            Enumeration e = cells.elements();
            Cell c;
            boolean bFound = false;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if( c.getKind() == KIND_EXISTING
                    && c.getRowspan() > 1 )
                    bFound = true;
                else if( c.getKind() == KIND_NONE)
                    bFound = true;
                // Stops at the first hit, since the result cannot change after that.
                if(bFound) break;
            }
            return bFound;
        }
        /**
         * Sets the colour on every slot, placeholders included.
         */
        public void setBackground(Color clr) {
            Enumeration e = cells.elements();
            Cell c;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                c.setBackground(clr);
            }
        }
        /**
         * Reads slot 0, which may be a placeholder; throws NoSuchElementException on an empty row.
         */
        public Color getBackground() {
            Cell c = getFirstCell();
            return c.getBackground();
        }
        public int indexOfCell(Cell cur) {
            return cells.indexOf(cur);
        }
        /**
         * Maps a position to the slot index of the existing cell covering it, or -1 when none
         * does.
         */
        public int indexOfCellAt(int nPos) {
            Cell c = cellAtColumn(nPos);
            if(c == null) return -1;
            else return cells.indexOf(c);
        }
        public void removeCell(int index) throws ArrayIndexOutOfBoundsException {
            cells.removeElementAt(index);
        }
        /**
         * Returns the run-list elements of the row's character range, from its start for
         * columnSpanCount characters.
         */
        public ParagraphFormat[] getLineRanges() {
            return content.elementsBetween(startColumn(), columnSpanCount());
        }
        /**
         * This is a character length, not a count of columns: a row from 10 to 25 gives 15.
         */
        public int columnSpanCount() {
            return lastCellEnd()-startColumn();
        }
        public int cellCount() {
            return cells.size();
        }
        /**
         * Counts existing cells only, whereas cellCount also counts placeholders.
         */
        public int realCellCount() {
            Enumeration e = cells.elements();
            Cell c;
            int iRealCellCount = 0;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind()==KIND_EXISTING)
                    iRealCellCount++;
            }
            return iRealCellCount;
        }
        /**
         * Walks the existing cells and compares each value with the one before; the first cell
         * only sets the baseline. The condition holds when exactly one side is null, or when both
         * are set and differ, so null matches only null. A row without existing cells yields TRUE.
         */
        public Boolean getUniformAttribute(String sType) {
            Enumeration e = cells.elements();
            Cell c;
            String sOld = null, sNew;
            boolean bFirst = true;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind() == KIND_NONE)
                    continue;
                sNew = c.get(sType);
                if(!bFirst) {
                    if( (sOld != null && !sOld.equals(sNew))
                        || (sNew != null && !sNew.equals(sOld))
                        || (sOld != null && sNew==null)
                        || (sOld==null && sNew!=null) ) return Boolean.FALSE;
                }
                sOld = sNew;
                bFirst = false;
            }
            return Boolean.TRUE;
        }
        /**
         * Maps every key found in any existing cell to a two-element Vector. The first element is
         * the value from the first cell that has the key; the second says whether the key is
         * uniform across the row. Later cells never overwrite a key that is already present.
         */
        public Hashtable getColumnAttributes() {
            Hashtable h = new Hashtable();
            Enumeration eCells = cells.elements();
            while(eCells.hasMoreElements()) {
                Cell c = (Cell)eCells.nextElement();
                if(c.getKind() == KIND_NONE)
                    continue;
                String key;
                Enumeration eKeys = c.keys();
                while(eKeys.hasMoreElements()) {
                    key = (String)eKeys.nextElement();
                    if(!h.containsKey(key)) {
                        Vector v = new Vector();
                        v.addElement(c.get(key));
                        // getUniformAttribute rescans the whole row once for each distinct key.
                        v.addElement(getUniformAttribute(key));
                        h.put(key, v);
                    }
                }
            }
            return h;
        }
        /**
         * Writes the height into every slot, placeholders included.
         */
        public void setHeight(String sHeight) {
            Enumeration e = cells.elements();
            Cell c;
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                c.put("height", sHeight);
            }
        }

        /**
         * Picks the row height from its existing cells, preferring single-row cells. The first
         * cell with rowspan 1 replaces whatever was held, and multi-row cells met after it are
         * ignored; otherwise the largest value wins, as parsed by LayoutUtil.parseDimension with 0
         * as reference. Example: rowspan 2 "80", then rowspan 1 "30", then rowspan 1 "40" hold
         * "80", then "30", then "40". Returns null when there is no existing cell.
         */
        public String getHeightValue() {
            Enumeration e = cells.elements();
            Cell c;
            String sHeight;
            int highest = 0;// the height of the highest cell
            int value = 0; // height as int
            boolean bSpan = false; // whether a single-row cell was found
            String sMax = null; // highest height
            while(e.hasMoreElements()) {
                c = (Cell)e.nextElement();
                if(c.getKind() == KIND_EXISTING) {
                    sHeight = c.getHeightValue();
                    int span = c.getRowspan();
                    // Once a single-row cell has been seen, cells that span rows no longer count.
                    if(span > 1 && bSpan)
                        continue;
                    value = LayoutUtil.parseDimension(sHeight, 0);
                    // The first single-row cell takes over even when it is lower than a spanning
                    // cell seen before it.
                    if(span == 1 && !bSpan) {
                        bSpan = true;
                        sMax = sHeight;
                        highest = value;
                    }
                    // This also seeds sMax from the first existing cell of any span.
                    if(sMax == null || value > highest) {
                        sMax = sHeight;
                        highest = value;
                    }
                }
            }
            return sMax;
        }

    }

    /**
     * Records where rows and existing cells started and ended when getLayout ran, so positions can
     * be tested against that layout after the table changes.
     */
    public class CellSnapshot {
        Vector rowStarts = null; // Integer first index for row
        Vector rowEnds = null;  // Integer end index for row
        Vector cellStarts = null; // Integer first index for cell
        Vector cellEnds = null; // Integer end index for cell
        /**
         * Holds the table's start offset as set by getLayout, not a row index.
         */
        int firstRow = 0;
        /**
         * Holds the table's end offset as set by getLayout.
         */
        int lastRow = 0;
        public CellSnapshot() {
            rowStarts = new Vector();
            rowEnds = new Vector();
            cellStarts = new Vector();
            cellEnds = new Vector();
        }
        protected void setLastRow(int val) {
            lastRow = val;
        }
        protected void setFirstRow(int val) {
            firstRow = val;
        }
        protected void addRowStart(int val) {
            // Values are boxed so that the Vectors' contains can match them by equality.
            rowStarts.addElement(new Integer(val));
        }

        protected void addRowEnd(int val) {
            rowEnds.addElement(new Integer(val));
        }
        protected void addCellStart(int val) {
            cellStarts.addElement(new Integer(val));
        }
        protected void addCellEnd(int val) {
            cellEnds.addElement(new Integer(val));
        }

        /**
         * True only when val equals the recorded table end.
         */
        public boolean endsTable(int val) {
            if(lastRow != val ) return false;
            return true;
        }
        /**
         * True only when val equals the recorded table start.
         */
        public boolean startsTable(int val) {
            if(firstRow != val ) return false;
            return true;
        }
        /**
         * Does a linear search over the recorded row starts; the other tests below work the same
         * way.
         */
        public boolean startsRow(int val) {
            return rowStarts.contains(new Integer(val));
        }
        public boolean endsRow(int val) {
            return rowEnds.contains(new Integer(val));
        }
        public boolean startsCell(int val) {
            return cellStarts.contains(new Integer(val));
        }
        public boolean endsCell(int val) {
            return cellEnds.contains(new Integer(val));
        }
    }

    /**
     * A table cell: its attribute map, its kind, and, for existing cells, the run-list elements
     * that hold its text in document order.
     */
    public class Cell extends HashPropertyMap {

        /**
         * insertLine keeps these contiguous. The cell's range runs from the first element's start
         * to the last element's end.
         */
        Vector lines;
        int kind;
        /**
         * For a placeholder, this is the (slot, row) of the cell whose span covers it. It is null
         * for other cells and for padding placeholders.
         */
        Point origin = null;
        String extraText;
        /**
         * Copied onto the cells that splits and inserts create from this one; the tag is not
         * interpreted here.
         */
        int tag = 0;

        public Cell(String sWidth, String sHeight) {
            this(sWidth, sHeight, 0);
        }
        /**
         * A new cell is an existing one with no lines, so it has no range until splitParagraphAt
         * or insertLine gives it a line.
         */
        public Cell(String sWidth, String sHeight, int tag) {
            lines = new Vector();
            put("width", sWidth);
            put("height", sHeight);
            kind = KIND_EXISTING;
            extraText = "";
            this.tag = tag;
        }
        /**
         * Cell ranges are half-open: the start is the first line's getStart and the end the
         * last line's getEnd.
         */
        public int getStartColumn() {
            // Throws NoSuchElementException for a cell without lines, which includes every
            // placeholder created here.
            return firstLine().getStart();
        }
        public int endColumn() {
            return lastLine().getEnd();
        }
        /**
         * Gives the number of characters covered: lines from 10 to 18 give 8.
         */
        public int spanLength() {
            return endColumn()-getStartColumn();
        }
        public String getHeightValue() {
            String sHeight = get("height");
            if(sHeight != null)
                return sHeight;
            else return DEFAULT_HEIGHT;
        }
        public void setWidth(String sWidth) {
            put("width", sWidth);
        }
        /**
         * Falls back to DEFAULT_CELL_WIDTH when no width is stored.
         */
        public String getWidthValue() {
            String sWidth = get("width");
            if(sWidth != null)
                return sWidth;
            else return DEFAULT_CELL_WIDTH;
        }
        public void setHeight(String sHeight) {
            put("height", sHeight);
        }
        public ParagraphFormat lastLine() throws NoSuchElementException {
            return (ParagraphFormat)lines.lastElement();
        }
        public ParagraphFormat firstLine() throws NoSuchElementException {
            return (ParagraphFormat)lines.firstElement();
        }
        public int lineCount() {
            return lines.size();
        }
        public ParagraphFormat getLine(int iLine) throws ArrayIndexOutOfBoundsException {
            return (ParagraphFormat)lines.elementAt(iLine);
        }
        /**
         * Changing the kind leaves the lines and attributes in place.
         */
        public void setKind(int iKind) {
            kind = iKind;
        }
        public int getKind() {
            return kind;
        }
        /**
         * Stores the colour as a hex string through ColorNames; null is passed to put unchanged.
         */
        public void setBackground(Color clr) {
            if(clr != null)
                put("bgcolor", ColorNames.toHex(clr));
            else put("bgcolor", null);
        }

        /**
         * Parses the stored string back through ColorNames; returns null when nothing is stored.
         */
        public Color getBackground() {
            String sColor = get("bgcolor");
            if(sColor != null)
                return ColorNames.parseColor(sColor);
            return null;
        }
        /**
         * Appends to the stored extra text.
         */
        public void appendExtraText(String sNew) {
            extraText = extraText+sNew;
        }
        public String getExtraText() {
            return extraText;
        }
        /**
         * Uses a half-open test, so the end position itself belongs to the next cell.
         */
        public boolean coversColumn(int iColumn) {
            if(getStartColumn() <= iColumn && endColumn() > iColumn) {
                return true;
            }
            return false;
        }
        /**
         * nPos must be the start of a paragraph. The break character goes into the items first and
         * the run list is extended by one at the same place, so both stay the same length. Callers
         * read the returned line's getEnd as the next insert position.
         */
        public ParagraphFormat splitParagraphAt(int nPos) throws Exception {
            // The paragraph found here has to start exactly at nPos; otherwise nothing is changed
            // and an Exception is thrown.
            ParagraphFormat p = content.findElement(nPos);
            if(p.getStart() != nPos)
                throw new Exception("nPos must be in start position of paragraph");

            // Insert a break here!
            ((TextDocument)owner).items.insertNode(new CharElement('\n', ((TextDocument)owner).defaultKey), nPos);
            content.extend(nPos, 1);
            // Cuts the element that now covers nPos at nPos+1, just past the inserted break.
            content.split(nPos+1, content.findElement(nPos));
            content.replaceAt(nPos, owner.getCurrentElement());
            // Callers use this on freshly built cells whose line list is empty, and insertLine
            // always accepts a line into an empty list.
            insertLine(p);
            return p;
        }

        /**
         * Adds p only where it keeps the lines contiguous: before the first line that starts where
         * p ends, or at the end when the last line ends where p starts. Otherwise nothing changes
         * and false is returned. Example: with lines [10,15) and [15,20), a line [5,10) goes to
         * index 0, [20,24) is appended, and [30,35) is refused.
         */
        public boolean insertLine(ParagraphFormat p) {
            if(lines.isEmpty()) {
                lines.addElement(p);
                return true;
            }

            int nPStart = p.getStart();
            int nPEnd = p.getEnd();
            boolean bInserted = false;

            int i = 0;
            int nStartNext = 0, nEndNext = 0;
            ParagraphFormat pNext;
            Enumeration e = lines.elements();
            while(e.hasMoreElements()) {
                pNext = (ParagraphFormat)e.nextElement();
                nStartNext = pNext.getStart();
                nEndNext = pNext.getEnd();
                if(nPEnd == nStartNext) {
                    lines.insertElementAt(p, i);
                    bInserted = true;
                    break;
                } i++;
            }
            // After the loop, nEndNext is the end of the last line, so this is the append case.
            if(!bInserted && nEndNext == nPStart) {
                lines.addElement(p);
                bInserted = true;
            }
            return bInserted;
        }

        /**
         * Returns false when p is not among the lines.
         */
        public boolean removeLine(ParagraphFormat p) {
            return lines.removeElement(p);
        }
        public Point getOrigin() {
            return origin;
        }
        /**
         * Reuses the existing Point, so anyone holding the result of getOrigin sees the new
         * values.
         */
        public void setOrigin(int iColumn, int iRow) {
            if(origin == null)
                origin = new Point();
            origin.x = iColumn;
            origin.y = iRow;
        }

        /**
         * Anything missing, non-numeric or below 1 reads as 1: "3" gives 3, and "0" or null give
         * 1. getRowspan follows the same rule.
         */
        public int getColspan() {
            String sColspan = get("colspan");
            int iColspan = 1;

            try {
                // extract new colspan
                iColspan = Integer.parseInt(sColspan);
                iColspan = (iColspan > 0) ? iColspan : 1;
            } catch(Exception exc) { }

            return iColspan;
        }

        /**
         * A colspan of 1 or less is written as null rather than as a number.
         */
        public void setColspan(int iColspan) {
            String sColspan = "";

            // Store new colspan in tag or remove tag
            if (iColspan > 1)
                sColspan = "" + iColspan;
            else
                sColspan = null;

            // Any exception from put is swallowed.
            try {
                put("colspan", sColspan);
            }
            catch(Exception exc) { }
        }

        public int getRowspan() {
            String sRowspan = get("rowspan");
            int iRowspan = 1;

            try {
                iRowspan = Integer.parseInt(sRowspan);
                iRowspan = (iRowspan > 0) ? iRowspan : 1;
            } catch(Exception exc) { }

            return iRowspan;
        }

        /**
         * A rowspan of 1 or less is written as null rather than as a number.
         */
        public void setRowspan(int iRowspan) {
            String sRowspan = "";

            // Store new rowspan in tag or remove tag
            if (iRowspan > 1)
                sRowspan = "" + iRowspan;
            else
                sRowspan = null;

            try {
                put("rowspan", sRowspan);
            } catch(Exception exc) { }
        }

        public int getTag() {
            return tag;
        }
        public void setTag(int val) {
            tag = val;
        }

        /**
         * Matching is case-insensitive. A missing or unknown value means MIDDLE, and "baseline" is
         * treated as TOP.
         */
        public VAlign getVAlign() {
            String sVAlign = get("valign");

            if (sVAlign == null || sVAlign.equalsIgnoreCase("middle"))
                return VAlign.MIDDLE;
            else if (sVAlign.equalsIgnoreCase("bottom"))
                return VAlign.BOTTOM;
            else if (sVAlign.equalsIgnoreCase("top")
                || sVAlign.equalsIgnoreCase("baseline"))
                return VAlign.TOP;
            else
                return VAlign.MIDDLE;
        }
    }

    /**
     * Falls back to DEFAULT_WIDTH when the table has no width.
     */
    public String getWidthAttribute() {
        String sWidth = get("width");
        if(sWidth != null)
            return sWidth;
        else return DEFAULT_WIDTH;
    }
    public void setWidth(String sW) {
        put("width", sW);
    }
    /**
     * Returns the first row's start; throws NoSuchElementException while the table has no rows.
     */
    public int getStart() {
        return getFirstRow().startColumn();
    }
    /**
     * Returns the last row's end, so the table covers the half-open range [getStart, getEnd).
     */
    public int getEnd() {
        return getLastRow().lastCellEnd();
    }
    public int getLength() {
        return getEnd()-getStart();
    }
    /**
     * The anchor is the table's end, which follows from the rows, so there is nothing to store.
     */
    public void setAnchor(int nPos) {
    }

    /**
     * Copies the spec's values into table attributes as the code pairs them: getFace to "width",
     * getColor to "border", getMark to "cellspacing" and getBullet to "cellpadding". getTag and
     * getLabel go to "bgcolor" and "bordercolor" only when they are non-null.
     */
    public Table2(Renderer owner, FontSpec s) {
        this.owner = owner;
        // Requires the owner to be a TextDocument; content then refers to its runs.
        this.content = ((TextDocument)this.owner).runs;
        spec = s;
        put("width", s.getFace());
        put("border", s.getColor());
        put("cellspacing", s.getMark());
        put("cellpadding", s.getBullet());
        if(s.getTag() != null) {
            put("bgcolor", s.getTag());
        }
        if(s.getLabel() != null) {
            put("bordercolor", s.getLabel());
        }
        text = "";
        // With no rows, getStart, getEnd and everything built on them throw until a row is added.
        rows = new Vector();
    }
    /**
     * Appends without checking positions; addRowOrdered is the checked version.
     */
    protected void addRow(Row row) {
        rows.addElement(row);
    }
    protected void insertRowAt(Row row, int index) {
        rows.insertElementAt(row, index);
    }
    /**
     * Places the row by text position, as Cell.insertLine does for lines: before the first row
     * that starts where the new one ends, or at the end if the last row ends where it starts.
     * Otherwise it returns false and leaves rows unchanged.
     */
    protected boolean addRowOrdered(Row row) {
        // Use span-data to insert row at correct position
        boolean bInserted = false;
        if(rows.isEmpty()) {
            rows.addElement(row);
            return true;
        }
        int x1 = row.startColumn();
        int x2 = row.lastCellEnd();
        int i = 0;
        Enumeration e = rows.elements();
        Row current;
        int cx1, cx2;
        cx2 = 0; // Note cx2 is used after the while loop!
        while(e.hasMoreElements()) {
            current = (Row)e.nextElement();
            cx1 = current.startColumn();
            cx2 = current.lastCellEnd();
            if(x2 == cx1) {
                rows.insertElementAt(row, i);
                bInserted = true;
                break;
            }
            i++;
        }
        if(!bInserted && cx2 == x1) {
            rows.addElement(row);
            bInserted = true;
        }
        return bInserted;
    }
    public Row getFirstRow() throws NoSuchElementException {
        return (Row)rows.firstElement();
    }
    public Row getLastRow() throws NoSuchElementException {
        return (Row)rows.lastElement();
    }
    public Row getRow(int index) throws ArrayIndexOutOfBoundsException {
        return (Row)rows.elementAt(index);
    }
    public int getRowCount() {
        return rows.size();
    }
    /**
     * Returns the largest number of slots in any row, placeholders included, or 0 for an empty
     * table.
     */
    public int getColumnCount() {
        Row r;
        Enumeration e = rows.elements();
        int max = 0;
        int count;
        while(e.hasMoreElements()) {
            r = (Row)e.nextElement();
            count = r.cellCount();
            if(count> max)
                max = count;
        }
        return max;
    }
    /**
     * TRUE only when every row's slot 0 holds the same value as row 0's slot 0, and each row is
     * uniform for the key. Throws for an empty table; slot 0 may be a placeholder.
     */
    public Boolean getInheritedAttribute(String sKey) {
        int nRowCount = getRowCount();
        String sValue = getRow(0).getFirstCell().get(sKey);

        for(int i=0; i<nRowCount; i++) {
            String sRowValue = getRow(i).getFirstCell().get(sKey);
            // Null-aware comparison: null equals only null.
            if(sValue == null ? sRowValue != null : !sValue.equals(sRowValue)) {
                return Boolean.FALSE;
            }
            sValue = getRow(i).getFirstCell().get(sKey);
            // The Boolean from getUniformAttribute is unboxed here.
            if(!getRow(i).getUniformAttribute(sKey)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
    public Boolean isRowUniform(int iRow, String sKey) {
        return getRow(iRow).getUniformAttribute(sKey);
    }
    /**
     * Returns all run-list elements from the table's start over its whole length.
     */
    public ParagraphFormat[] getContents() {
        return content.elementsBetween(getStart(), getLength());
    }
    public String getLeadingText() {
        return text;
    }
    /**
     * Sets the key on every slot of every row, placeholders included.
     */
    public void setCellAttribute(String sKey, String sValue) {
        int nCount=getRowCount();

        for(int i=0; i<nCount; i++)
            setRowAttribute(i, sKey, sValue);
    }
    public void setRowHeight(int nRow, String sHeight) {
        Row r = getRow(nRow);
        r.setHeight(sHeight);
    }
    /**
     * Picks the height the way Row.getHeightValue does.
     */
    public String getRowHeight(int nRow) {
        Row r = (Row)rows.elementAt(nRow);
        return r.getHeightValue();
    }
    public void addTableText(String sNewText) {
        text = text+sNewText;
    }
    public Color getBackground() {
        String sColor = get("bgcolor");
        if(sColor != null)
            return ColorNames.parseColor(sColor);
        return null;
    }
    /**
     * A missing or non-numeric value reads as 1.
     */
    public int getCellSpacing() {
        try {
            return Integer.parseInt(get("cellspacing"));
        } catch(Exception exc) {
            return 1;
        }
    }
    public void setCellSpacing(String iSpacing) {
        put("cellspacing", iSpacing);
    }
    /**
     * A missing or non-numeric value reads as 1.
     */
    public int getPadding() {
        try {
            return Integer.parseInt(get("cellpadding"));
        } catch(Exception exc) {
            return 1;
        }
    }
    public void setCellPadding(String iPadding) {
        put("cellpadding", iPadding);
    }
    /**
     * A missing or non-numeric value reads as 0, unlike spacing and padding.
     */
    public int getBorderWidth() {
        try {
            return Integer.parseInt(get("border"));
        } catch(Exception exc) {
            return 0;
        }
    }
    public void setBorder(String iBorder) {
        put("border", iBorder);
    }
    /**
     * Covers every slot of the row, placeholders included.
     */
    public void setRowAttribute(int iRow, String sKey, String sValue) {
        Row r = getRow(iRow);

        Cell c;
        int nCount = r.cellCount();
        for(int i=0; i<nCount; i++) {
            c = r.getCell(i);
            c.put(sKey, sValue);
        }
    }
    /**
     * iColumn is a slot index. Rows with fewer slots are skipped, and placeholders receive the
     * value too.
     */
    public void setColumnAttribute(int iColumn, String sKey, String sValue) {
        Enumeration eRows = rows.elements();
        Cell c;
        Row r;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            if(r.cellCount() <= iColumn) continue;
            else c = (Cell)r.cells.elementAt(iColumn);
            c.put(sKey, sValue);
        }
    }
    /**
     * Only an existing cell in the slot gets the width; placeholders and short rows are left
     * alone.
     */
    public void setColumnWidth(int iColumn, String sWidth) {
        Enumeration eRows = rows.elements();
        Cell c;
        Row r;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            if(r.cellCount() <= iColumn) continue;
            c = (Cell)r.cells.elementAt(iColumn);
            if(c.getKind() == KIND_EXISTING)
                c.setWidth(sWidth);
        }
    }
    /**
     * Returns the width of a column, taking the widest single-column cell.
     */
    public String getColumnWidth(int iColumn, int nTotal) {
        // Walks the slot down all rows and lets later rows refine the pick. A percentage width on
        // a single-column cell is kept if it parses wider than the pick so far. A percentage on a
        // spanning cell replaces the pick with its parsed width divided by colspan, written as a
        // bare number. A cell without a percentage width competes with its row's equal share,
        // raised to its own width when that parses larger, and replaces the pick only when
        // narrower.
        Enumeration eRows = rows.elements();
        Cell c = null;
        Row r;
        String sWidth = null;
        int nWidth = 0;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            // c is left pointing at the last row long enough to have the slot; the fallback after
            // the loop uses it.
            if(r.cellCount() <= iColumn) continue;
            c = (Cell)r.cells.elementAt(iColumn);
            if(c.getKind() == KIND_EXISTING
               && c.getWidthValue().lastIndexOf("%") == c.getWidthValue().length()-1) {
                if(c.getColspan() == 1) {
                    String sCell = c.getWidthValue();
                    int nCell = LayoutUtil.parseDimension(sCell, nTotal);
                    if(sWidth != null && nCell <= nWidth)
                        continue;
                    sWidth = sCell;
                    nWidth = nCell;
                    continue;
                }
                // Spanning cell: its width per spanned column, written without a unit.
                sWidth = Integer.toString(LayoutUtil.parseDimension(c.getWidthValue(), nTotal) / c.getColspan());
                continue;
            }
            if(c.getKind() == KIND_EXISTING) {
                if(c.getColspan() == 1) {
                    // Equal share by integer division: 4 existing cells give "25%", 3 give "33%".
                    String sCell = Integer.toString(100 / r.realCellCount())+"%";
                    int nCell = LayoutUtil.parseDimension(sCell, nTotal);
                    // Only a narrower candidate replaces the current pick.
                    if(sWidth != null && nCell >= nWidth)
                        continue;
                    // The cell's own width wins over the equal share when it parses larger.
                    if(LayoutUtil.parseDimension(c.getWidthValue(), nTotal) > nCell) {
                        sCell = c.getWidthValue();
                        nCell = LayoutUtil.parseDimension(sCell, nTotal);
                    }
                    sWidth = sCell;
                    nWidth = nCell;
                    continue;
                }
                // Spanning cell without a percentage: the equal share divided by its colspan, as a
                // bare number.
                sWidth = Integer.toString(LayoutUtil.parseDimension(
                    Integer.toString(100 / r.realCellCount())+"%", nTotal) / c.getColspan());
            }
        }
        if(sWidth != null)
            return sWidth;
        // Fallback when no row set a pick: the last visited cell's width divided by its colspan.
        return Integer.toString(LayoutUtil.parseDimension(c.getWidthValue(), nTotal) / c.getColspan());
    }
    /**
     * Collects, for one slot, every key of its existing cells. Each key maps to a Vector holding
     * the first value seen and whether the key is uniform down the column, as
     * Row.getColumnAttributes does for a row.
     */
    public Hashtable getCellAttributes(int iColumn) {
        Hashtable h = new Hashtable();
        Enumeration eRows = rows.elements();
        Cell c;
        Row r;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            if(r.cellCount() <= iColumn) continue;
            else c = (Cell)r.cells.elementAt(iColumn);
            if(c.getKind() == KIND_NONE)
                continue;
            String sKey;
            Enumeration eKeys = c.keys();
            while(eKeys.hasMoreElements()) {
                sKey = (String)eKeys.nextElement();
                if(!h.containsKey(sKey)) {
                    Vector v = new Vector();
                    v.addElement(c.get(sKey));
                    // isColumnUniform rescans every row once for each distinct key.
                    v.addElement(isColumnUniform(iColumn, sKey));
                    h.put(sKey, v);
                }
            }
        }
        return h;
    }
    /**
     * Uses the same comparison as Row.getUniformAttribute, taken down one slot and skipping short
     * rows and placeholders. Returns TRUE when nothing is compared.
     */
    public Boolean isColumnUniform(int iColumn, String sKey) {
        Enumeration eRows = rows.elements();
        Cell c;
        Row r;
        String sOld = null, sNew;
        boolean bFirst = true;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            if(r.cellCount() <= iColumn) continue;
            else c = (Cell)r.cells.elementAt(iColumn);
            if(c.getKind() == KIND_NONE)
                continue;
            sNew = c.get(sKey);
            if(!bFirst) {
                if( (sOld != null && !sOld.equals(sNew))
                    || (sNew != null && !sNew.equals(sOld))
                    || (sOld != null && sNew==null)
                    || (sOld==null && sNew!=null) ) return Boolean.FALSE;
            }
            sOld = sNew;
            bFirst = false;
        }
        return Boolean.TRUE;
    }
    /**
     * Colours every row's cell in the slot, placeholders included.
     */
    public void setColumnBackground(int iColumn, Color clr) {
        Enumeration eRows = rows.elements();
        Cell c;
        Row r;

        while(eRows.hasMoreElements()) {
            r = (Row)eRows.nextElement();
            if(r.cellCount() <= iColumn) continue;
            else c = (Cell)r.cells.elementAt(iColumn);
            c.setBackground(clr);
        }
    }
    /**
     * Reads from the first row's slot. Any exception, such as from an empty table or a short row,
     * gives null.
     */
    public Color getCellBackground(int nCell) {
        try {
            return getFirstRow().getCell(nCell).getBackground();
        } catch(Exception exc) { }
        return null;
    }
    /**
     * After a removal the same index is checked again, because the following slots have moved
     * left. Example: of slots 0 to 3, slots 1 and 2 are empty. Slot 1 is removed, index 1 now
     * holds the old slot 2, which is removed too, and cols drops to 2. removeColumn also reduces
     * the colspans of origins whose placeholders sat in the slot.
     */
    void removeEmptyColumns() {
        int cols = getColumnCount();
        for(int i=0; i<cols; i++) {
            if(isEmptyColumn(i)) {
                removeColumn(i);
                i--; // Go back
                --cols; // The number of columns is reduced one
            }
        }
    }
    /**
     * A slot is empty when no row has an existing cell there; rows too short to have the slot
     * count as empty.
     */
    boolean isEmptyColumn(int nColumn) {
        getColumnCount();
        Row r;
        int nRows = getRowCount();
        for(int i=0; i<nRows; i++) {
            r = getRow(i);
            if(r.cells.size() > nColumn
               && r.getCell(nColumn).getKind() == KIND_EXISTING)
                return false;
        }
        return true;
    }
    public int indexOfRow(Row row) {
        return rows.indexOf(row);
    }
    /**
     * Counts, per slot, the cells that start there (columnCellCounts) and takes the largest count.
     * The row qualifies when it has an existing cell in a slot with that count and no placeholder
     * in any such slot. Example: with counts [3,2,3], a row of existing, placeholder, existing
     * qualifies, because slot 1 is below the maximum; a placeholder in slot 0 or 2 rules the row
     * out.
     */
    public boolean isBreakRow(int nRow) {
        int rgnCells[] = columnCellCounts();
        int nMaxColumns = 0;
        for(int i=0; i<rgnCells.length; i++)
            if( rgnCells[i] > nMaxColumns )
                nMaxColumns = rgnCells[i];
        Row r = getRow(nRow);
        int nCount = r.cellCount();
        boolean bFound = false;
        for(int i=0; i<nCount; i++) {
            Cell c = r.getCell(i);
            if( c.getKind() == KIND_EXISTING
                && rgnCells[i] == nMaxColumns ) {
                bFound = true;
            } else if( c.getKind() == KIND_NONE
                       && rgnCells[i] == nMaxColumns ) return false;
        }
        return bFound;
    }
    /**
     * Works like Row.getCellsInRange: each hit moves nStart to that row's end.
     */
    public Row[] getRowsInRange(int nStart, int nLength) {
        Vector v = new Vector();
        Row r;
        int nMax = nStart+nLength;
        // Rows are taken in Vector order and nStart only moves forward, so a row that starts
        // before the current position is passed over.
        for(int i=0; i<rows.size() && nStart < nMax; i++) {
            r = (Row)rows.elementAt(i);
            if( r.startColumn() <= nStart
                && nStart < r.lastCellEnd() ) {
                v.addElement(r);
                nStart = r.lastCellEnd();
            }
        }
        Row[] rgRows = new Row[v.size()];
        v.copyInto(rgRows);
        return rgRows;
    }
    /**
     * Removes a row and its text. First the following cell takes over the row's first line, then
     * the row's characters are deleted and the spans crossing or starting in the row are adjusted.
     * Finally the row is removed and the placeholders are rebuilt. The returned Table carries the
     * row's range, its cells as they were, and the elements captured before the edit.
     */
    public Element removeRow(int iRow) throws ArrayIndexOutOfBoundsException {
        getColumnCount();
        Row r = (Row)rows.elementAt(iRow);
        // Takes the cell references before any change, for the returned Table.
        Cell[] cells = r.getCellArray();
        int nStart = r.startColumn();
        int nLength = r.columnSpanCount();
        // Asks the owner for one more than the row's length, so the element after the row is
        // captured too.
        ParagraphFormat[] elements = owner.getElements(nStart, nLength+1);
        Vector vLines = new Vector();
        // Get last cell and join elements
        Cell cEnd = cellAt(r.lastCellEnd());
        Table2 part;
        if( cEnd == null && (part=owner.getPart(r.lastCellEnd())) != null ) {
            // table ends the document
            cEnd = part.cellAt(r.lastCellEnd());
        }
        // The following cell gives up its first line and takes the first line of the row's first
        // existing cell. That line is the element at nStart, which removeChars keeps while merging
        // the row's later elements into it.
        if( cEnd != null ) {
            ParagraphFormat pEnd = cEnd.firstLine();
            ParagraphFormat p = r.firstCell().firstLine();
            cEnd.removeLine(pEnd);
            cEnd.lines.insertElementAt(p, 0);
        }

        // Deletes the row's characters; each element merged away is recorded in vLines.
        removeChars(nStart, nLength, vLines);

        Cell c;
        Point pOrigin=null;
        r.cells.elements();
        // Walks the row right to left, so removing slots does not shift the ones still to visit.
        for(int i=r.cells.size()-1; i>=0; i--) {
            c = r.getCell(i);
            int rowspan = c.getRowspan(), colspan = c.getColspan();
            // A placeholder belongs to a span from another row, and its origin loses one row of
            // rowspan. Consecutive placeholders of the same origin reduce it only once, because
            // pOrigin remembers the last origin handled. Example: an origin with rowspan 3 and
            // colspan 2 leaves two placeholders in this row and ends with rowspan 2.
            if( c.getKind() == KIND_NONE && c.getOrigin() != null ) {
                Point pNew = c.getOrigin();
                if(!pNew.equals(pOrigin)) {
                    Cell spanCell = getRow(pNew.y).getCell(pNew.x);
                    // The rowspan never drops below 1.
                    int n=spanCell.getRowspan();
                    if( n > 1 ) spanCell.setRowspan(n-1);
                }
                pOrigin = pNew;
            } else if( rowspan > 1 || colspan > 1 ) {
                // Remove the cells covered by the span of this cell
                Point pOrigin2 = new Point(i, iRow);
                int nEnd = iRow+rowspan;
                int nMax;
                for(int j=iRow; j< nEnd; j++) {
                    Row rSpan = getRow(j);
                    nMax = rSpan.cells.size();
                    for(int k=i+colspan-1; k >= i && k < nMax; k--) {
                        Cell coveredCell = rSpan.getCell(k);
                        if( coveredCell.getKind() == KIND_NONE
                            && pOrigin2.equals(coveredCell.getOrigin())) {
                            rSpan.removeCell(k);
                        }
                    }
                }
            }
        }
        rows.removeElementAt(iRow);

        // Later rows have moved up, so placeholder origins are out of date; all placeholders are
        // stripped and rebuilt from the spans that remain.
        removeSpanCells();
        fillSpannedCells();

        return new Table(nStart, nLength, cells, elements, this, Table.ROW_REMOVED);
    }
    /**
     * Removes one slot from every row, along with the text of the existing cells in it. A first
     * pass records the (start, length) of each of their lines. A second pass deletes cell by cell,
     * fixes the spans that touch the slot, and drops rows left empty. Afterwards markSpanOrigins
     * re-points the placeholders, and removeEmptyRows removes rows that have no existing cell.
     */
    public Element removeColumn(int iColumn) throws ArrayIndexOutOfBoundsException {
        Row r;
        Cell c;
        Point pOrigin = null;
        int nNewWidth = 0;
        Vector vLines = new Vector();
        Vector vSizes = new Vector();
        int rowspan, colspan;

        // Compute column size
        for(int i=0; i<getRowCount(); i++) {
            r = getRow(i);
            if( r.cells.size() <= iColumn ) continue;
            c = (Cell)r.cells.elementAt(iColumn);
            // Sizes are read before any deletion, so they describe the cells as they were.
            if( c.getKind() != KIND_NONE ) {
                Enumeration e2 = c.lines.elements();
                ParagraphFormat p;
                while(e2.hasMoreElements()) {
                    p = (ParagraphFormat)e2.nextElement();
                    // A Point is used here as a (start, length) pair.
                    vSizes.addElement(new Point(p.getStart(), p.getLength()));
                }
            }
        }

        Vector vRemove = new Vector();
        pOrigin = null;
        boolean bFirst = true;
        for(int i=0; i<getRowCount(); i++) {
            r = getRow(i);
            if( r.cells.size() <= iColumn ) continue;
            c = (Cell)r.cells.elementAt(iColumn);
            if( c.getKind() == KIND_EXISTING ) {
                int nEnd = c.endColumn();

                // The total number of characters removed over all rows, which becomes the length
                // of the returned Table.
                nNewWidth = nNewWidth + c.spanLength();
                vRemove.addElement(c);
                // The following cell takes over this cell's first line, as in removeRow.
                Cell cEnd = cellAt(nEnd);
                Table2 part;
                if( cEnd == null && (part=owner.getPart(nEnd)) != null ) {
                    // table ends the document
                    cEnd = part.cellAt(nEnd);
                }
                if( cEnd != null ) {
                    ParagraphFormat pEnd = cEnd.firstLine();
                    ParagraphFormat p = c.firstLine();
                    cEnd.removeLine(pEnd);
                    cEnd.lines.insertElementAt(p, 0);
                }
                // Only for the first existing cell removed: if it sits in the last row and the
                // last slot and is not at offset 0, the element just before it is recorded. Its
                // first line is recorded after that.
                if( bFirst ) {
                    if(i == getRowCount()-1
                       && iColumn == r.cellCount()-1
                       && c.getStartColumn() != 0) {
                        vLines.addElement(owner.getElementAt(c.getStartColumn()-1));
                    }
                    vLines.addElement(c.firstLine());
                    bFirst = false;
                }
                // Characters are deleted one cell at a time, and merged elements go into vLines.
                removeChars(c.getStartColumn(),
                            c.spanLength(), vLines);
                // When there is no following cell, the row is the last, and the slot is not the
                // last, the element at the cell's old end is recorded too.
                if( cEnd == null && i == getRowCount()-1 && iColumn != r.cellCount()-1 ) {
                    vLines.addElement(owner.getElementAt(nEnd));
                }

                colspan = c.getColspan();
                rowspan = c.getRowspan();
                if( rowspan > 1 || colspan > 1 ) {
                    // Remove the cells covered by the span of this cell
                    Point pOrigin2 = new Point(iColumn, i);
                    int nEnd2 = i+rowspan;
                    int nMax;
                    for(int j=i; j< nEnd2; j++) {
                        Row rSpan = getRow(j);
                        nMax = rSpan.cells.size();
                        for(int k=iColumn+colspan-1; k >= iColumn && k < nMax; k--) {
                            Cell coveredCell = rSpan.getCell(k);
                            if( coveredCell.getKind() == KIND_NONE
                                && pOrigin2.equals(coveredCell.getOrigin())) {
                                rSpan.removeCell(k);
                            }
                        }
                    }
                    // The rows below that this cell covered have already lost their placeholders,
                    // so they are skipped; otherwise the loop would take another slot out of them.
                    if(rowspan > 1) i+=rowspan-1;
                }
            } else if( c.getOrigin() != null ) {
                // Placeholder of a span from elsewhere: the origin loses one column, once per
                // distinct origin, as in removeRow.
                Point pNew = c.getOrigin();
                Cell spanCell=null;
                try {
                    spanCell = getRow(pNew.y).getCell(pNew.x);
                } catch(Exception exc) { }
                // In the first row, the origin's first line is recorded too.
                if( i==0 && spanCell!=null ) {
                    vLines.addElement(spanCell.firstLine());
                }
                if(!pNew.equals(pOrigin) && spanCell!=null) {
                    int n=spanCell.getColspan();
                    if( n > 1 )
                        spanCell.setColspan(n-1);
                }
                pOrigin = pNew;
            }
            // The slot is removed from every row that reaches this far, whatever its kind.
            r.removeCell(iColumn);
            // A row left without slots is dropped, and i steps back so the next row is not
            // skipped.
            if( r.cells.isEmpty() ) {
                rows.removeElement(r);
                i--;
            }
        }
        // Slots have moved left, so placeholders get their origins again from the current spans.
        // markSpanOrigins only sets origins on slots that already exist; it inserts none.
        markSpanOrigins();
        removeEmptyRows();

        Cell[] oldCells = new Cell[vRemove.size()];
        vRemove.copyInto(oldCells);

        ParagraphFormat[] oldLines = new ParagraphFormat[vLines.size()];
        vLines.copyInto(oldLines);

        Point[] newCellSizes = new Point[vSizes.size()];
        vSizes.copyInto(newCellSizes);

        // The start of the first removed cell, or 0 when the slot held no existing cell.
        int newStart = 0;
        if( oldCells.length > 0 )
            newStart = oldCells[0].getStartColumn();

        return new Table(newStart, nNewWidth, oldCells, oldLines, newCellSizes, this, Table.COLUMN_REMOVED);
    }

    /**
     * Reads a size as an integer, dropping a trailing '%' and capping percentages at 100: "150%"
     * gives 100, "150" gives 150. Non-numeric input throws.
     */
    int parseSize(String sWidth) throws Exception {
        int iSize = 0;
        String sNumber = new String(sWidth);
        boolean bPercentSign = false;

        if(sWidth.endsWith("%")) {
            sNumber = new String(sWidth.substring(0, sWidth.lastIndexOf("%")));
            bPercentSign = true;
        }
        iSize = Integer.parseInt(sNumber);
        if(bPercentSign && iSize > 100)
            iSize = 100;
        return iSize;
    }

    /**
     * Only the last character is checked.
     */
    boolean isPercent(String sValue) {
        return sValue.endsWith("%");
    }

    /**
     * Splits the cell at cellDown into iTargetCols columns and adjusts the colspans of the other rows.
     */
    public Element splitCellByWidth(Point cellDown, int iTargetCols, int edge) {
        // cellDown is (cell index, row index), and iTargetCols is the number of cells the old cell
        // becomes. The array from getRowsInRange is indexed like getRow only while each row starts
        // where the previous one ends.
        int nRows = getRowCount();
        // nCols is the widest row's slot count; rows here is a local array that hides the field.
        int nCols = getColumnCount();
        Row[] rows = getRowsInRange(getStart(), getLength());

        // subCount is the number of columns the cell spans now.
        int subCount = rows[cellDown.y].getCell(cellDown.x).getColspan();
        int nMatrixCols;
        // The matrix needs room for the split row, which ends up with nCols+iTargetCols-subCount
        // slots; taking the larger of the two counts covers both growing and shrinking.
        if(iTargetCols < subCount) {
            // Make thinner
            nMatrixCols = nCols+subCount;
        } else {
            // Make wider
            nMatrixCols = nCols+iTargetCols;
        }
        // One line per row and one entry per slot. [0] is the slot's size on a common scale, -1
        // for a placeholder or -2 for a slot the row lacks; [1] is the new colspan that
        // computeSpans writes; [2] is the original colspan.
        int[][][] internalBorders2 = new int[nRows][nMatrixCols][3];

        // The sum of the sizes in the split row before the cell. computeSpans gives no new span to
        // slots that end at or before it.
        int p = 0;
        // Sizes use a scale on which both layouts come out whole. A new slot gets
        // subCount*iTargetCols and an old column gets iTargetCols squared, so the old cell and the
        // new cells both total subCount*iTargetCols*iTargetCols. Example: splitting a 2-column
        // cell into 3 gives new slots of size 6 and old columns of size 9, with boundaries at 6,
        // 12, 18 against 9, 18.
        int pivotRow = subCount*iTargetCols;
        int pivotValue = pivotRow*iTargetCols/subCount;
        // pivotLimit is the cell's total size, so p+pivotLimit is where the split cell ends. The
        // variable is reused below to hold the cell's old width.
        int pivotLimit = pivotRow*iTargetCols;

        // Build up internalBorders2[][] and compute the widths before the cell
        for(int y=0; y<nRows; y++) {
            Row r = getRow(y);
            // The split row is laid out as it will be: the old slots before the cell, iTargetCols
            // new slots of span 1, then the old slots after the cell, moved right.
            if(y==cellDown.y) {
                // iTargetCols defines the (new) number of cells in the row
                int nMaxCellCount = nCols+iTargetCols-subCount;

                for(int x=0; x<nMaxCellCount; x++) {
                    int nCurrentCellCount = r.cellCount();
                    if(x < cellDown.x) {
                        if( x < nCurrentCellCount ) {
                            Cell c = rows[y].getCell(x);
                            if ( c.getKind() == KIND_EXISTING ) {
                                internalBorders2[y][x][2] = c.getColspan();
                                internalBorders2[y][x][0] = pivotValue*internalBorders2[y][x][2];
                                p+=internalBorders2[y][x][0];
                            } else {
                                internalBorders2[y][x][0] = -1;
                                // A placeholder in the same slot as its origin continues a span
                                // from a row above and carries that origin's colspan; any other
                                // placeholder gets 0.
                                if(c.getOrigin()!=null && c.getOrigin().x == x) {
                                    internalBorders2[y][x][2] = rows[c.getOrigin().y].getCell(c.getOrigin().x).getColspan();
                                } else
                                    internalBorders2[y][x][2] = 0;
                                // Placeholders also add to p, by the colspan they carry.
                                p+=internalBorders2[y][x][2]*pivotValue;
                            }
                        } else {
                            // x doesn't exist in this row
                            internalBorders2[y][x][0] = -2;
                            internalBorders2[y][x][2] = 0;
                        }
                    } else if( x >= cellDown.x && x < cellDown.x+iTargetCols ) {
                        // create dummies
                        internalBorders2[y][x][0] = pivotRow;
                        internalBorders2[y][x][2] = 1;
                    } else if(nCurrentCellCount > x-iTargetCols+subCount) {
                        // x-iTargetCols+subCount is the original x
                        Cell c = rows[y].getCell(x-iTargetCols+subCount);
                        if( c.getKind() == KIND_EXISTING) {
                            internalBorders2[y][x][2] = c.getColspan();
                            internalBorders2[y][x][0] = pivotValue*internalBorders2[y][x][2];
                        } else {
                            internalBorders2[y][x][0] = -1;
                            if(c.getOrigin()!=null && c.getOrigin().x == x-iTargetCols+subCount) {
                                internalBorders2[y][x][2] = rows[c.getOrigin().y].getCell(c.getOrigin().x).getColspan();
                            } else
                                internalBorders2[y][x][2] = 0;
                        }
                    } else {
                        // the original x doesn't exist
                        internalBorders2[y][x][0] = -2;
                        internalBorders2[y][x][2] = 0;
                    }
                }
            } else {
                // the current row is outside of the cell-span
                int nCurrentCellCount = rows[y].cellCount();
                for(int x=0; x<nCurrentCellCount; x++) {
                    Cell c = rows[y].getCell(x);
                    if( c.getKind() == KIND_EXISTING) {
                        internalBorders2[y][x][2] = c.getColspan();
                        internalBorders2[y][x][0] = pivotValue*internalBorders2[y][x][2];
                    } else {
                        internalBorders2[y][x][0] = -1;
                        if(c.getOrigin() != null && c.getOrigin().x == x) {
                            internalBorders2[y][x][2] = rows[c.getOrigin().y].getCell(c.getOrigin().x).getColspan();
                        } else {
                            internalBorders2[y][x][2] = 0;
                            // A placeholder without an origin is padding and is marked as a
                            // missing slot.
                            if(c.getOrigin() == null)
                                internalBorders2[y][x][0] = -2;
                        }
                    }
                }
                // null out the rest
                for(int x=nCurrentCellCount; x<nCols; x++) {
                    // Slots past the row's end are missing.
                    internalBorders2[y][x][0] = -2;
                    internalBorders2[y][x][2] = 0;
                }
            }
        }

        // Writes into [1] the new colspan of every slot that reaches the split range. The cell's
        // rowspan tells computeSpans which rows lie inside the split cell.
        computeSpans(
            internalBorders2,
            cellDown,
            iTargetCols,
            nRows,
            nMatrixCols,
            rows[cellDown.y].getCell(cellDown.x).getRowspan(),
            subCount,
            p,
            p+pivotLimit
        );

        ParagraphFormat pLine = null;
        Vector spannedElements = new Vector();
        // The position after the split cell. The first new cell's break goes here, and the
        // returned Table starts here.
        int nSplitStart = rows[cellDown.y].getCell(cellDown.x).endColumn();
        // The number of cells added, which is also the returned length, since each new cell adds
        // one break character.
        int size = iTargetCols-1;
        String sWidthValue = rows[cellDown.y].getCell(cellDown.x).get("width");
        String bgColor = rows[cellDown.y].getCell(cellDown.x).get("bgcolor");
        String borderColor = rows[cellDown.y].getCell(cellDown.x).get("bordercolor");
        String sVAlignCell = rows[cellDown.y].getCell(cellDown.x).get("valign");
        // New cells take the row's height and the old cell's colours, valign and tag.
        String sHeight = rows[cellDown.y].getHeightValue();

        boolean bPercentSign = false;
        // The old width is shared out by integer division, keeping its unit, and pivotLimit keeps
        // the old value so the remainder can be handed out later. Example: "50%" split into 3
        // gives "16%", with a remainder of 2.
        if(sWidthValue != null) {
            if(sWidthValue.indexOf("%") != -1) {
                bPercentSign = true;
                int nWidth = Integer.parseInt(sWidthValue.substring(0, sWidthValue.length()-1));
                pivotLimit = nWidth;
                sWidthValue = Integer.toString(nWidth / iTargetCols)+"%";
            } else {
                int nWidth = Integer.parseInt(sWidthValue);
                pivotLimit = nWidth;
                sWidthValue = Integer.toString(nWidth / iTargetCols);
            }
        }
        int nSpan = rows[cellDown.y].getCell(cellDown.x).getRowspan();

        for(int y=0; y<nRows; y++) {
            // Rows inside the split cell: the first row gets the new cells, the rows below it get
            // placeholders.
            if( y==cellDown.y ) {
                Cell cEnd = null;
                // The split position is the end of the cell, so the new cells go into the text
                // right after it, each one after the previous new cell.
                int nSplitX = rows[y].getCell(cellDown.x).endColumn();
                ParagraphFormat pOld = owner.getElementAt(nSplitX);
                // At the table's end, the following cell belongs to another part, found through
                // owner.getPartAt.
                if(nSplitX == getEnd()) {
                    Table2 part = owner.getPartAt(nSplitX);
                    if(part != null) {
                        cEnd = part.cellAt(nSplitX);
                    }
                } else cEnd = cellAt(nSplitX);
                int nSpanW = rows[y].getCell(cellDown.x).getColspan();
                int nSpanH = rows[y].getCell(cellDown.x).getRowspan();

                // Removes the placeholders of the old horizontal span in each covered row, leaving
                // one slot at cellDown.x in each.
                for(int sub=0; sub < nSpanH; sub++) {
                    for(int i=1; i<nSpanW; i++) {
                        rows[y+sub].removeCell(cellDown.x+1);
                    }
                }

                for(int sub=0; sub < nSpanH; sub++) {
                    int offsety = 0;
                    if(sub == 0) {
                        Cell cFirst = rows[y].getCell(cellDown.x);
                        // The original cell becomes the first of the new ones, taking the first
                        // computed colspan and the shared width.
                        cFirst.setColspan(internalBorders2[y][cellDown.x][1]);
                        cFirst.setRowspan(nSpanH);
                        cFirst.put("width", sWidthValue);
                        for(int sub2=0; sub2 < iTargetCols; sub2++) {
                            int nCellSpan = internalBorders2[y][cellDown.x+sub2][1];
                            // Every later slot is a fresh cell whose break is inserted at nSplitX.
                            // nSplitX then moves to the new line's end, so the next cell follows
                            // it.
                            if(sub2!=0) {
                                // Add new cell
                                Cell c = new Cell(sWidthValue, sHeight);
                                c.setColspan(nCellSpan);
                                c.setRowspan(nSpanH);
                                c.put("bgcolor", bgColor);
                                c.put("bordercolor", borderColor);
                                c.put("valign", sVAlignCell);
                                c.setTag(cFirst.getTag());
                                try {
                                    pLine = c.splitParagraphAt(nSplitX);
                                    spannedElements.addElement(pLine);
                                    nSplitX = pLine.getEnd();
                                } catch(Exception exc) { }
                                rows[y].insertCell(c, cellDown.x+sub2+offsety);
                            }
                            // A new cell spanning several columns is followed by that many
                            // placeholders, less one.
                            if(nCellSpan>1) {
                                for(int sub3=1; sub3<nCellSpan; sub3++) {
                                    Cell c = new Cell(sWidthValue, sHeight);
                                    c.setKind(KIND_NONE);
                                    rows[y].insertCell(c, cellDown.x+sub2+sub3+offsety);
                                }
                            }
                            // Keeps the later insert indexes past the placeholders just added.
                            offsety+=nCellSpan-1;
                        }
                        // The cell that followed the old cell drops the element that was at the
                        // split point and takes the element after the last new line.
                        if(cEnd != null) {
                            cEnd.removeLine(pOld);
                            cEnd.insertLine(owner.getNextElement(pLine));
                        }
                    } else {
                        // Rows below the first get one placeholder for each column of the new
                        // cells except the first, all inserted right after cellDown.x.
                        for(int sub2=iTargetCols-1; sub2 >= 0; sub2--) {
                            int nCellSpan = internalBorders2[y][cellDown.x+sub2][1];
                            for(int sub3=0; sub3<nCellSpan; sub3++) {
                                if(sub2 != 0 || sub3 != 0) {
                                    Cell c = new Cell(sWidthValue, sHeight);
                                    c.setKind(KIND_NONE);
                                    rows[y+sub].insertCell(c, cellDown.x+1);
                                }
                            }
                        }
                    }
                }
            } else if( y < cellDown.y || y >= cellDown.y+nSpan) {
                // Outside of old cell span
                int nSplitY = rows[y].cellCount();
                while(nSplitY >= 0) {
                    // There is nothing to do where no new span was computed, unless the slot is a
                    // placeholder that carries a span from above.
                    if( internalBorders2[y][nSplitY][1] == 0
                        && ( internalBorders2[y][nSplitY][2] == 0
                             || internalBorders2[y][nSplitY][0] != -1 ) ) { nSplitY--; continue; }
                    // A span continuing from above counts only if its origin got a new span. The
                    // origin's slot index is shifted when the origin lies in the split row and the
                    // slot lies after the cell.
                    if( internalBorders2[y][nSplitY][0] == -1) {
                        // check if the span of the origin is 0
                        int oY = findOriginRow(internalBorders2, y, nSplitY, cellDown.y, cellDown.x, nSpan, iTargetCols, subCount);
                        int oN = 0;
                        if( nSplitY>cellDown.x && oY == cellDown.y ) oN += iTargetCols-subCount;
                        if(internalBorders2[oY][nSplitY+oN][1] == 0) { nSplitY--; continue; }
                    }
                    int nOldSpan;
                    int nAdd;
                    // Existing cell: it gets its new colspan, plus one placeholder for each extra
                    // column.
                    if( internalBorders2[y][nSplitY][1] != 0 ) {
                        nOldSpan = rows[y].getCell(nSplitY).getColspan();
                        rows[y].getCell(nSplitY).setColspan(internalBorders2[y][nSplitY][1]);
                        nAdd = internalBorders2[y][nSplitY][1]-nOldSpan;
                    } else {
                        nOldSpan = internalBorders2[y][nSplitY][2];
                        int oY = findOriginRow(internalBorders2, y, nSplitY, cellDown.y, cellDown.x, nSpan, iTargetCols, subCount);
                        int oN = 0;
                        if( nSplitY>cellDown.x && oY == cellDown.y ) oN += iTargetCols-subCount;
                        nAdd = internalBorders2[oY][nSplitY+oN][1]-nOldSpan;
                    }
                    // Placeholders go after the cell's old span, at the slot plus the old colspan.
                    for(int w = nSplitY; w<nSplitY+nAdd; w++) {
                        Cell c = new Cell("","");
                        c.setKind(KIND_NONE);
                        rows[y].insertCell(c, w+nOldSpan);
                    }
                    nSplitY--;
                }
            }
        }

        // Hands out the remainder of the integer division one unit at a time to the first new
        // cells. Example: "50%" into 3 stored "16%" in each cell; pivotLimit is 50, so the first 2
        // cells get "17%", for a total of 50%.
        if(sWidthValue != null) {
            // sWidthValue is now the old value divided by
            // number of spanned columns, now fill in the remaining pixels
            int nWidth;
            if(bPercentSign)
                nWidth = Integer.parseInt(sWidthValue.substring(0, sWidthValue.length()-1));
            else
                nWidth = Integer.parseInt(sWidthValue);
            if( nWidth*iTargetCols != pivotLimit ) {
                int diff = pivotLimit-nWidth*iTargetCols;
                for(int i=0; i<diff; i++) {
                    if(bPercentSign)
                        rows[cellDown.y].getCell(cellDown.x+i).put("width",
                                                                   Integer.toString(nWidth+1)+"%");
                    else
                        rows[cellDown.y].getCell(cellDown.x+i).put("width",
                                                                   Integer.toString(nWidth+1));
                }
            }
        }

        // The element after the last new line is reported too.
        ParagraphFormat pOld = owner.getNextElement(pLine);
        spannedElements.addElement(pOld);

        // Rebuilds the placeholders from the new spans, replacing those inserted above.
        removeSpanCells();
        fillSpannedCells();

        // The element at the table's new end is added when it differs.
        if(pOld != owner.getElementAt(getEnd())) {
            spannedElements.addElement(owner.getElementAt(getEnd()));
        }
        ParagraphFormat[] oldLines = new ParagraphFormat[spannedElements.size()];
        spannedElements.copyInto(oldLines);

        // The returned range starts at the old cell's end and has one character per added cell.
        return new Table(nSplitStart, size, null, oldLines, this, Table.SPLIT_INTO_COLUMNS);
    }

    /**
     * Merges the cell at pPoint with its neighbour in the direction given by iAlignment.
     */
    public Element insertCellsAt(Point pPoint, Element iAlignment) {
        // For MERGED_UP and MERGED_LEFT, the neighbour above or to the left
        // survives, or its origin if the neighbour is a placeholder. For MERGED_RIGHT and
        // MERGED_DOWN, the cell at pPoint survives and the cell behind its
        // span is absorbed. pointNext is the survivor's position and pointCur the absorbed cell's.
        Cell cellCur = null, cellNext = null;
        Point pointCur = null, pointNext = null;
        if( iAlignment == Table.MERGED_UP ) {
            cellCur = getRow(pPoint.y-1).getCell(pPoint.x);
            // The cell may already be joined. Use its origin then
            if(cellCur.getKind() == KIND_NONE) {
                // The neighbour is a placeholder, so the merge goes to its origin, and pointNext
                // becomes that origin.
                pointNext = new Point(cellCur.getOrigin());
                cellCur = getRow(pointNext.y).getCell(pointNext.x);
            } else pointNext = new Point(pPoint.x, pPoint.y-1);
            // This cell doesn't have to be EXISTING (!)
            cellNext = getRow(pPoint.y).getCell(pPoint.x);
            pointCur = new Point(pPoint);
        } else if( iAlignment == Table.MERGED_LEFT ) {
            cellCur = getRow(pPoint.y).getCell(pPoint.x-1);
            if(cellCur.getKind() == KIND_NONE) {
                pointNext = new Point(cellCur.getOrigin());
                cellCur = getRow(pointNext.y).getCell(pointNext.x);
            } else pointNext = new Point(pPoint.x-1, pPoint.y);
            // This cell doesn't have to be EXISTING (!)
            cellNext = getRow(pPoint.y).getCell(pPoint.x);
            pointCur = new Point(pPoint);
        } else if ( iAlignment == Table.MERGED_RIGHT ) {
            cellCur = getRow(pPoint.y).getCell(pPoint.x);
            pointNext = new Point(pPoint);
            // The absorbed cell is the one just past the span, at slot x plus colspan.
            cellNext = getRow(pPoint.y).getCell(pPoint.x+cellCur.getColspan());
            pointCur = new Point(pPoint.x+cellCur.getColspan(), pPoint.y);
        } else if ( iAlignment == Table.MERGED_DOWN ) {
            cellCur = getRow(pPoint.y).getCell(pPoint.x);
            pointNext = new Point(pPoint);
            // The absorbed cell is in the row just past the span.
            cellNext = getRow(pPoint.y+cellCur.getRowspan()).getCell(pPoint.x);
            pointCur = new Point(pPoint.x, pPoint.y+cellCur.getRowspan());
        }
        ParagraphFormat p, pStart = null;
        // Captured before any change: the survivor's end, which becomes the start of the returned
        // Table, and the absorbed cell's character length.
        int nStart = cellCur.endColumn();
        int spanned =  cellNext.spanLength();
        Vector addedElements = new Vector();
        int iTableSpan, iTablespan2;
        Cell c;

        ParagraphFormat[] oldLines;

        // The absorbed cell's own spans, needed to move its placeholders over to the survivor.
        iTableSpan = cellNext.getRowspan();
        iTablespan2 = cellNext.getColspan();
        getRowCount();
        Row row = getRow(pointCur.y);
        // Horizontal merges, and vertical merges whose texts already touch, just move the absorbed
        // lines over; other vertical merges have to move text.
        if((iAlignment != Table.MERGED_DOWN && iAlignment != Table.MERGED_UP)
           || cellCur.endColumn() == cellNext.getStartColumn()) {
            // Simply blend cells
            for(int i=0; i<cellNext.lineCount(); i++) {
                // Appended without insertLine's check; the lines are expected to follow on from
                // the survivor's last line.
                cellCur.lines.addElement(cellNext.getLine(i));
            }
            // The absorbed cell's slot becomes a placeholder that points at the survivor.
            row.removeCell(pointCur.x);
            c = new Cell(null, null);
            c.setKind(KIND_NONE);
            c.setOrigin(pointNext.x, pointNext.y);
            row.insertCell(c, pointCur.x);

            // Update children too (!)
            if( iTableSpan > 1 || iTablespan2 > 1) {
                int yEnd = pointCur.y + iTableSpan;
                Row r;
                int nMax;
                for(int j = pointCur.y; j<yEnd; j++) {
                    r = getRow(j);
                    nMax = r.cells.size();
                    for(int k = pointCur.x; k < pointCur.x+iTablespan2 && k<nMax; k++) {
                        Cell coveredCell = (Cell)r.getCell(k);
                        if( coveredCell.getKind() == KIND_NONE
                            && pointCur.equals(coveredCell.getOrigin()) ) {
                            coveredCell.setOrigin(pointNext.x, pointNext.y);
                        }
                    }
                }
            }
            // Horizontal: the colspans add up and the widths are summed with try_add, so "30%" and
            // "20%" give "50%".
            if(iAlignment == Table.MERGED_LEFT || iAlignment == Table.MERGED_RIGHT) {
                cellCur.setColspan(
                    cellCur.getColspan()+iTablespan2);
                cellCur.put(
                    "width", try_add(
                        (String)cellCur.get("width"),
                        (String)cellNext.get("width")
                    ));
            } else if( iAlignment == Table.MERGED_DOWN || iAlignment == Table.MERGED_UP ) {
                // Vertical: the rowspans and heights add up the same way.
                cellCur.setRowspan(
                    cellCur.getRowspan()+iTableSpan);
                cellCur.put(
                    "height", try_add(
                        (String)cellCur.get("height"),
                        (String)cellNext.get("height")
                    ));
                // A vertical merge of touching texts is reported as MERGED_RIGHT.
                iAlignment = Table.MERGED_RIGHT;
            }
            // All of the survivor's lines are reported.
            oldLines = new ParagraphFormat[cellCur.lines.size()];
            cellCur.lines.copyInto(oldLines);

            // A merge can leave rows or slots holding only placeholders; those are removed.
            removeEmptyRows();
            removeEmptyColumns();
        } else {
            // The cells are not adjacent in the text: move the content of cellNext behind cellCur
            boolean bEndsTable = false;
            // Records whether the absorbed cell ended the table, so the new end element can be
            // reported later.
            if(cellNext.endColumn()==getEnd()) {
                bEndsTable=true;
            }
            // The survivor's lines are reported first, then the moved ones.
            Vector vLines = new Vector();
            for(int i=0; i<cellCur.lines.size(); i++)
                vLines.addElement(cellCur.lines.elementAt(i));

            // The absorbed characters are cloned before the originals are deleted.
            Vector vStr = new Vector();
            int nBasis = cellNext.getStartColumn();
            for(int i=0; i < spanned; i++)
                vStr.addElement(owner.getItemAt(nBasis+i).clone());
            // The insertion point, right after the survivor's text.
            nBasis = cellCur.endColumn();

            Table2 part;
            // The cell that begins at the insertion point, and its first line, which the cell
            // hands over once text has been inserted before it.
            Cell cStartCell = cellAt(nBasis);
            if(cStartCell == null && (part=owner.getPart(nBasis)) != null) {
                cStartCell = part.cellAt(nBasis);
            }
            if( cStartCell != null)
                pStart = cStartCell.firstLine();

            // The (start, length) of each absorbed line as it was, for the returned Table.
            for(int i=0; i<cellNext.lineCount(); i++) {
                p = cellNext.getLine(i);
                addedElements.addElement(new Point(p.getStart(), p.getLength()));
            }
            int nRelativeOffset = 0;
            ElementList.Paragraph existing_p = null;
            // Insert cells
            for(int i=0; i<cellNext.lineCount(); i++) {
                p = cellNext.getLine(i);
                // Each absorbed line is rebuilt at the insertion point. The run list grows by the
                // line's length, the element found there is split after it, and p is put in place.
                // The element found there before the run list grew joins the survivor.
                existing_p = content.findElement(nBasis+nRelativeOffset);

                content.extend(nBasis+nRelativeOffset, p.getLength());
                content.split(nBasis+nRelativeOffset+p.getLength(), existing_p);
                content.replaceAt(nBasis+nRelativeOffset, p);
                cellCur.insertLine(existing_p);
                vLines.addElement(existing_p);
                nRelativeOffset+=p.getLength();
            }
            // The element after the last inserted one is reported too.
            vLines.addElement(owner.getNextElement(existing_p));

            // Insert text
            for(int i=0; i<spanned; i++) {
                ((TextDocument)owner).items.insertNode(vStr.elementAt(i), nBasis+i);
            }

            // The following cell swaps its old first line for the element after the survivor's new
            // last line.
            if(cStartCell != null) {
                // Remove marker from the following cell's list
                cStartCell.removeLine(pStart);

                // ...and add next element behind joined cells
                cStartCell.insertLine(owner.getNextElement(cellCur.lastLine()));
            }

            nBasis = cellNext.endColumn();

            // The cell after the absorbed one takes over the absorbed cell's first line, as
            // removeRow does for the following cell.
            Cell existing = cellAt(nBasis);
            if(existing == null && (part=owner.getPart(nBasis)) != null) {
                existing = part.cellAt(nBasis);
            }
            if(existing != null) {
                ParagraphFormat pStart1 = existing.firstLine();
                ParagraphFormat pStart2 = cellNext.firstLine();
                existing.removeLine(pStart1);
                existing.lines.insertElementAt(pStart2,0);
            }

            // The absorbed cell's original characters are deleted; the elements merged away are
            // added to vLines.
            removeChars(cellNext.getStartColumn(), cellNext.spanLength(), vLines);

            row.removeCell(pointCur.x);
            c = new Cell(null, null);
            c.setKind(KIND_NONE);
            c.setOrigin(pointNext.x, pointNext.y);
            row.insertCell(c, pointCur.x);

            // Update children
            if( iTableSpan > 1 || iTablespan2 > 1) {
                Row r;
                int nMax;
                int nEnd = pointCur.y+iTableSpan;
                for(int j = pointCur.y; j<nEnd; j++) {
                    r = getRow(j);
                    nMax = r.cells.size();
                    for(int k = pointCur.x; k < pointCur.x+iTablespan2 && k<nMax; k++) {
                        Cell coveredCell = (Cell)r.getCell(k);
                        if( coveredCell.getKind() == KIND_NONE
                            && pointCur.equals(coveredCell.getOrigin()) ) {
                            coveredCell.setOrigin(pointNext.x, pointNext.y);
                        }
                    }
                }
            }

            // Only vertical merges reach this branch, so the rowspan and height grow.
            cellCur.setRowspan(cellCur.getRowspan()+iTableSpan);
            cellCur.put(
                "height", try_add(
                    (String)cellCur.get("height"),
                    (String)cellNext.get("height")
                ));
            removeEmptyRows();
            removeEmptyColumns();
            // The absorbed cell had ended the table, so the new end element is reported.
            if(bEndsTable) {
                vLines.addElement(owner.getElementAt(getEnd()));
            }
            oldLines = new ParagraphFormat[vLines.size()];
            vLines.copyInto(oldLines);
        }

        // Sizes exist only when text was moved; the blending branch passes null.
        Point[] newCellSizes = null;
        if(addedElements.size()>0) {
            newCellSizes = new Point[addedElements.size()];
            addedElements.copyInto(newCellSizes);
        }
        // The start is the survivor's old end, and the length is the absorbed cell's character
        // count.
        return new Table(nStart, spanned, null, oldLines, newCellSizes, this, iAlignment);
    }


    /**
     * Splits the cell at cut into iRowDistance rows and adjusts the rowspans of the other columns.
     */
    public Element splitCell(Point cut, int iRowDistance) {
        // This is the transposed form of splitCellByWidth. The matrix is indexed [column][row], so
        // computeSpans gets the point with x and y swapped and the cut cell's colspan as cross
        // span.
        int nRows = getRowCount();
        int nCols = getColumnCount();
        // A local array that hides the field; the indexing rule in splitCellByWidth applies here
        // too.
        Row[] rows = getRowsInRange(getStart(), getLength());

        // temp1 holds each row's slot count; temp2 holds those of the rows the cut cell covers.
        int[] temp1 = new int[nRows];
        // The cut cell's current rowspan.
        int subCount = rows[cut.y].getCell(cut.x).getRowspan();

        int[] temp2 = new int[subCount];

        for(int i=0; i<nRows; i++) {
            temp1[i] = rows[i].cellCount();
            if(i>=cut.y && i < cut.y+subCount) {
                temp2[i-cut.y] = temp1[i];
            }
        }
        int nMatrixRows;
        if(iRowDistance < subCount) {
            nMatrixRows = nRows + subCount;
        } else {
            nMatrixRows = nRows + iRowDistance;
        }

        // For any column, this holds the vertical spans
        int[][][] internalBorders2 = new int[nCols][nMatrixRows][3];
        // The sum of the sizes above the cut cell in its column, passed to computeSpans as the
        // part left unchanged.
        int p = 0;
        // The tag copied onto every new cell.
        int cutTag = getRow(cut.y).getCell(cut.x).getTag();
        // The same scale as in splitCellByWidth, with the roles named the other way round.
        // pivotLimit is a new row's size, subCount*iRowDistance, and pivotValue is an old row's
        // size, iRowDistance squared. Example: splitting a 1-row cell into 2 gives new rows of
        // size 2 and an old row of size 4.
        int pivotLimit = subCount*iRowDistance;
        int pivotValue = pivotLimit*iRowDistance/subCount;

        for(int x=0; x<nCols; x++) {
            if(x==cut.x) { // Column with the cell
                // The cut column is laid out as it will be: the rows above, then iRowDistance new
                // rows, then the old rows below, moved down.
                for(int y=0; y<nRows+iRowDistance-subCount; y++) {
                    // For each row in the column
                    if(y<cut.y) {
                        // Unlike in splitCellByWidth, a row too short for the column becomes an
                        // ordinary one-row slot rather than a missing one, and so does a
                        // placeholder without an origin.
                        if(x<temp1[y]) {
                            Cell c = rows[y].getCell(x);
                            if ( c.getKind() == KIND_EXISTING ) {
                                internalBorders2[x][y][2] = c.getRowspan();
                                internalBorders2[x][y][0] = pivotValue*internalBorders2[x][y][2];
                                p+=internalBorders2[x][y][0];
                            } else {
                                internalBorders2[x][y][0] = -1; // mapped cell
                                // A placeholder whose origin lies in the same row continues a span
                                // from the left and carries that origin's rowspan; one that points
                                // at another row gets 0.
                                Point origin = c.getOrigin();
                                if(origin != null && origin.y == y)
                                    internalBorders2[x][y][2] = rows[origin.y].getCell(origin.x).getRowspan();
                                else if (origin != null) {
                                    // links to another row
                                    internalBorders2[x][y][2] = 0;
                                } else {
                                    internalBorders2[x][y][0] = pivotValue;
                                    internalBorders2[x][y][2] = 1;
                                }
                                p+=internalBorders2[x][y][2]*pivotValue;
                            }
                        } else {
                            internalBorders2[x][y][0] = pivotValue;
                            internalBorders2[x][y][2] = 1;
                            p+=pivotValue;
                        }
                    } else if(y>=cut.y && y<cut.y+iRowDistance) {
                        // new cells
                        internalBorders2[x][y][0] = pivotLimit;
                        internalBorders2[x][y][2] = 1;
                    } else if(x < temp1[y-iRowDistance+subCount]) {
                        // y-iRowDistance+subCount is the original y
                        Cell c = rows[y-iRowDistance+subCount].getCell(x);
                        if( c.getKind() == KIND_EXISTING) {
                            internalBorders2[x][y][2] = c.getRowspan();
                            internalBorders2[x][y][0] = pivotValue*internalBorders2[x][y][2];
                        } else {
                            internalBorders2[x][y][0] = -1; // mapped cell
                            Point origin = c.getOrigin();
                            if(origin != null && origin.y == y-iRowDistance+subCount)
                                internalBorders2[x][y][2] = rows[origin.y].getCell(origin.x).getRowspan();
                            else if (origin != null) {
                                internalBorders2[x][y][2] = 0;
                            } else {
                                internalBorders2[x][y][0] = pivotValue;
                                internalBorders2[x][y][2] = 1;
                            }
                        }
                    } else {
                        internalBorders2[x][y][0] = pivotValue;
                        internalBorders2[x][y][2] = 1;
                    }
                }
            } else {
                // For each row in the column
                for(int y=0; y<nRows; y++) {
                    if(x<temp1[y]) {
                        Cell c = rows[y].getCell(x);
                        if( c.getKind() == KIND_EXISTING) {
                            internalBorders2[x][y][2] = c.getRowspan();
                            internalBorders2[x][y][0] = pivotValue*internalBorders2[x][y][2];
                        } else {
                            internalBorders2[x][y][0] = -1; // mapped cell
                            Point origin = c.getOrigin();
                            if(origin != null && origin.y == y)
                                internalBorders2[x][y][2] = rows[origin.y].getCell(origin.x).getRowspan();
                            else if (origin != null) {
                                internalBorders2[x][y][2] = 0;
                            } else {
                                internalBorders2[x][y][0] = pivotValue;
                                internalBorders2[x][y][2] = 1;
                            }
                        }
                    } else {
                        internalBorders2[x][y][0] = pivotValue;
                        internalBorders2[x][y][2] = 1;
                    }
                }
            }
        }

        // The end of the cut cell on the common scale.
        int nTotal = p+pivotLimit*iRowDistance;
        int nColspan = rows[cut.y].getCell(cut.x).getColspan();
        // The point is passed as (row, column) because the matrix is transposed; the cut cell's
        // colspan marks which columns lie inside it.
        computeSpans(
            internalBorders2,
            new Point(cut.y, cut.x),
            iRowDistance,
            nCols,
            nMatrixRows,
            nColspan,
            subCount,
            p,
            nTotal
        );

        // The row's height is divided among the new rows and stored without a unit: "60" or "60%"
        // split into 3 both give "20".
        String sRowHeight = getRow(cut.y).getHeightValue();
        int nNewHeight;
        if(sRowHeight.indexOf("%") != -1) {
            nNewHeight = Integer.parseInt(sRowHeight.substring(0, sRowHeight.length()-1)) / iRowDistance;
        } else {
            nNewHeight = Integer.parseInt(sRowHeight) / iRowDistance;
        }
        Cell cEnd = null;
        ParagraphFormat pLine = null;
        Vector vExtraInfo = new Vector();
        Vector vNewCells = new Vector();
        String sHeight = Integer.toString(nNewHeight);
        String sWidthValue = rows[cut.y].getCell(cut.x).getWidthValue();
        String sColspan = Integer.toString(nColspan);
        String bgColor = rows[cut.y].getCell(cut.x).get("bgcolor");
        String borderColor = rows[cut.y].getCell(cut.x).get("bordercolor");
        String sVALCell = rows[cut.y].getCell(cut.x).get("valign");
        boolean bOutside = false;
        int nSpanRows = 0;
        // The total number of rows the new cells need, as the sum of their computed rowspans.
        for(int y=cut.y; y<cut.y+iRowDistance; y++) {
            nSpanRows += internalBorders2[cut.x][y][1];
        }
        int nSub = 1;
        for(int y=0; y<cut.y+nSpanRows; y++) {
            // Rows up to the cut row already exist; they only take their new rowspans.
            if(y <= cut.y) {
                for(int x=0; x<nCols; x++) {
                    if(internalBorders2[x][y][1] != 0 && x < temp1[y]) {
                        rows[y].getCell(x).setRowspan(internalBorders2[x][y][1]);
                    }
                }
            } else {
                Row r = null;
                int[] cellIndexes = null;
                // bOutside becomes true, and stays true, once the loop is past the cut cell's
                // rows. It also becomes true when a row has an existing cell within the cut cell's
                // columns. After that, no more rows are reused.
                if(!bOutside) {
                    if(nSub < subCount && y < getRowCount()) {
                        r = getRow(y);
                        cellIndexes = existingCellIndexes(r);
                        for(int i=0; i<cellIndexes.length; i++) {
                            if(cellIndexes[i] >= cut.x && cellIndexes[i] < cut.x+nColspan) {
                                bOutside = true;
                                break;
                            }
                        }
                    } else {
                        bOutside = true;
                    }
                }
                // The existing row is reused when some column outside the cut cell has a boundary
                // at y; otherwise a new row is made.
                if(!bOutside && hasBoundaryAt(internalBorders2, cellIndexes, y, nRows, cut.x, nColspan)) {
                    // Reuse the existing row
                    if(startsSpanAt(internalBorders2, y, cut.x)) {
                        // The new cell's text goes after the nearest existing cell to its left, or
                        // after the previous row when there is none.
                        int nPos = getRow(y-1).lastCellEnd();
                        for(int x=cut.x-1; x>=0; x--) {
                            Cell cBefore = r.getCell(x);
                            if(cBefore.getKind() == KIND_EXISTING) {
                                nPos = cBefore.endColumn();
                                break;
                            }
                        }
                        ParagraphFormat pOld = owner.getElementAt(nPos);
                        if(getEnd() != nPos) {
                            cEnd = cellAt(nPos);
                        } else {
                            Table2 part;
                            if((part = owner.getPart(nPos)) != null) {
                                cEnd = part.cellAt(nPos);
                            }
                        }
                        // The slot of the cut column whose running position reaches y; its [1] is
                        // the new cell's rowspan.
                        int nLine = findColumnAt(internalBorders2, cut.x, y);
                        Cell c = new Cell(sWidthValue, sHeight);
                        try {
                            // The colspan goes through a string and back; a failed parse falls to
                            // setColspan(0), which stores null.
                            c.setColspan(Integer.parseInt(sColspan));
                        } catch(Exception exc) {
                            c.setColspan(0);
                        }
                        c.setRowspan(internalBorders2[cut.x][nLine][1]);
                        c.put("bgcolor", bgColor);
                        c.put("bordercolor", borderColor);
                        c.put("valign", sVALCell);
                        c.setTag(cutTag);
                        try {
                            pLine = c.splitParagraphAt(nPos);
                            vExtraInfo.addElement(pLine);
                            // The element after the new line is recorded only once.
                            if(vExtraInfo.indexOf(owner.getNextElement(pLine)) == -1) {
                                vExtraInfo.addElement(owner.getNextElement(pLine));
                            }
                        } catch(Exception exc) { }
                        if(cEnd != null) {
                            cEnd.removeLine(pOld);
                            cEnd.insertLine(owner.getNextElement(pLine));
                        }
                        // The placeholder at cut.x in this row is replaced by the new cell.
                        r.removeCell(cut.x);
                        r.insertCell(c, cut.x);
                        vNewCells.addElement(c);
                    }
                    // The other existing cells of the reused row take the rowspans computed for
                    // them.
                    for(int i=0; i<cellIndexes.length; i++) {
                        if(cellIndexes[i] < temp2[nSub]) {
                            Cell c = r.getCell(cellIndexes[i]);
                            int nLine = findColumnAt(internalBorders2, cellIndexes[i], y);
                            c.setRowspan(internalBorders2[cellIndexes[i]][nLine][1]);
                        }
                    }
                    // nSub counts the rows of the original span used so far.
                    nSub++;
                    continue;
                }
                // Create a new row
                Row rNew = new Row();
                for(int x=0; x<nCols; x++) {
                    Cell c;
                    if(x == cut.x && startsSpanAt(internalBorders2, y, x)) {
                        // The new row's text starts at the end of the row above.
                        int nPos = getRow(y-1).lastCellEnd();
                        ParagraphFormat pOld = owner.getElementAt(nPos);
                        if(getEnd() != nPos) {
                            cEnd = cellAt(nPos);
                        } else {
                            Table2 part;
                            if((part = owner.getPart(nPos)) != null) {
                                cEnd = part.cellAt(nPos);
                            }
                        }
                        int nLine = findColumnAt(internalBorders2, x, y);
                        c = new Cell(sWidthValue, sHeight);
                        try {
                            c.setColspan(Integer.parseInt(sColspan));
                        } catch(Exception exc) {
                            c.setColspan(0);
                        }
                        c.setRowspan(internalBorders2[x][nLine][1]);
                        c.put("bgcolor", bgColor);
                        c.put("bordercolor", borderColor);
                        c.put("valign", sVALCell);
                        c.setTag(cutTag);
                        try {
                            pLine = c.splitParagraphAt(nPos);
                            vExtraInfo.addElement(pLine);
                            if(vExtraInfo.indexOf(owner.getNextElement(pLine)) == -1) {
                                vExtraInfo.addElement(owner.getNextElement(pLine));
                            }
                        } catch(Exception exc) { }
                        if(cEnd != null) {
                            cEnd.removeLine(pOld);
                            cEnd.insertLine(owner.getNextElement(pLine));
                        }
                        vNewCells.addElement(c);
                    } else {
                        if(x >= temp2[nSub-1]) {
                            continue;
                        }
                        c = new Cell("", "");
                        c.setKind(KIND_NONE);
                    }
                    rNew.addCell(c);
                }
                // Inserting at y shifts later rows down, which leaves their placeholders' origins
                // out of date until they are rebuilt below.
                insertRowAt(rNew, y);
            }
        }

        // The element after the last new line, recorded once.
        ParagraphFormat eTemp = owner.getNextElement(pLine);
        if(vExtraInfo.indexOf(eTemp) == -1) {
            vExtraInfo.addElement(eTemp);
        }
        // The range of the whole table, which becomes the returned range.
        int nStart = getStart();
        int nLength = getLength();
        removeSpanCells();
        fillSpannedCells();

        // The element at the table's new end is added when it differs and is not yet listed.
        if(eTemp != owner.getElementAt(getEnd())) {
            ParagraphFormat pEnd = owner.getElementAt(getEnd());
            if(vExtraInfo.indexOf(pEnd) == -1) {
                vExtraInfo.addElement(pEnd);
            }
        }

        ParagraphFormat[] oldLines = new ParagraphFormat[vExtraInfo.size()];
        vExtraInfo.copyInto(oldLines);

        Cell[] newCells = new Cell[vNewCells.size()];
        vNewCells.copyInto(newCells);

        return new Table(nStart, nLength, newCells, oldLines, this, Table.SPLIT_INTO_ROWS);
    }


    /**
     * Inserts a row before or after row nPos, copying the layout of the row at the insertion
     * point, or of the last row when appending. Each existing slot of that row gets a new cell
     * with one break character. Horizontal spans within the row are copied, and placeholders of
     * spans from other rows become plain placeholders.
     */
    public Element insertRow(int nPos, boolean bAfter) throws Exception {
        int nRow = bAfter ? nPos+1 : nPos;

        Vector vIns = new Vector();

        int nRows = getRowCount();
        Row r = null;

        // Appending at the end is allowed; a position beyond that, or a negative nPos, throws.
        if( nRows < nRow || nPos < 0)
            throw new Exception();

        ParagraphFormat new_c = null;
        Cell cAfterThisRow = null;
        int nCol;
        // Appending: the text goes at the last row's end, and the cell after the table, if any, is
        // found through the owner's part.
        if( nRows == nRow ) {
            r = getRow(nRow-1);
            nCol = r.lastCellEnd();

            // table ends the document
            Table2 part;
            if((part = owner.getPart(nCol)) != null)
                cAfterThisRow = part.cellAt(nCol);
        } else {
            // Inserting before row nRow: the text goes at that row's start.
            r = getRow(nRow);
            nCol = r.startColumn();
        }

        ParagraphFormat p = owner.getElementAt(nCol);

        Row insRow = new Row();
        Cell c = null, insert = null;

        int nCount = r.cells.size();

        // The height comes from row nPos, whichever side the new row goes on.
        String sHeight = getRow(nPos).getHeightValue();
        int realCellCount = 0;
        for(int i=0; i<nCount; i++) {
            // Each new existing cell adds one character, so the next break goes one further on:
            // slot i minus the placeholders met so far. Example: a template of existing,
            // placeholder, existing at offset 50 splits at 50 and then at 51.
            int nStart = (nCol+i-realCellCount);
            c = new Cell(r.getCell(i).get("width"), sHeight);
            insert = r.getCell(i);
            if( insert.getKind() == KIND_NONE ) {
                Point pPoint = null;
                if( (pPoint=insert.getOrigin()) == null ) {
                    c.setKind(KIND_NONE);
                } else if(pPoint.y != indexOfRow(r)) {
                    c.setKind(KIND_NONE);
                } else {
                    // The span starts in this row: widen the inserted origin cell
                    c.setKind(KIND_NONE);
                    // A placeholder continuing a span within its own row: the new cell at the
                    // origin's slot, already added because the origin lies to the left, gets one
                    // more column.
                    Cell cVerify = insRow.getCell(pPoint.x);
                    cVerify.setColspan(cVerify.getColspan()+1);
                }
                ++realCellCount;
            } else {
                // Each existing slot gets its own break.
                new_c = c.splitParagraphAt(nStart);
                vIns.addElement(new_c);
                c.setTag(insert.getTag());
            }
            insRow.addCell(c);

        }
        insertRowAt(insRow, nRow);

        // The element after the last new line.
        ParagraphFormat new_p = owner.getNextElement(new_c);

        vIns.addElement(new_p);
        // The row that now follows the new one hands over its old first element and takes the
        // element after the new row's text instead; when appending, the cell after the table does
        // this.
        if( nRows > nRow ) {
            // Remove <p> and append the next element
            Cell cFirstCell = r.firstCell();
            cFirstCell.removeLine(p);
            cFirstCell.insertLine(new_p);
        } else if( nRows == nRow && cAfterThisRow != null) {
            cAfterThisRow.removeLine(p);
            cAfterThisRow.insertLine(new_p);
        }

        // The placeholders are rebuilt from the current spans and row positions.
        removeSpanCells();
        fillSpannedCells();

        Row rNew = getRow(nRow);

        ParagraphFormat pEnd = owner.getElementAt(getEnd());
        if(!vIns.contains(pEnd))
            vIns.addElement(pEnd);

        ParagraphFormat[] oldLines = new ParagraphFormat[vIns.size()];
        vIns.copyInto(oldLines);

        // The start is the insertion offset, and the length is the number of breaks added.
        return new Table(nCol, nCount-realCellCount, rNew.getCellArray(), oldLines, this, Table.ROW_INSERTED);
    }

    /**
     * Inserts a slot before or after iColumn in every row that reaches that far, giving each such
     * row a new cell with one break character. When the base cell has a rowspan above 1, the new
     * cell spans the same rows.
     */
    public Element insertColumn(int iColumn, boolean bPos) throws Exception {
        Cell c = null;

        int nCol = -1;

        ParagraphFormat new_p = null;
        Cell columnCell = null, cNew = null;

        ParagraphFormat p = null;

        int nNewColumnPos = 0;
        if(bPos)
            nNewColumnPos = iColumn+1;
        else nNewColumnPos = iColumn;

        Vector eNewList = new Vector();
        Vector old_list = new Vector();

        int nRows = getRowCount();

        // An empty table or a negative column throws.
        if( nRows == 0 || iColumn < 0)
            throw new Exception();

        for(int i=0; i<nRows; i++) {
            Row r = getRow(i);
            int nCellCount = r.cellCount();
            // Rows shorter than the insert position are skipped.
            if(nCellCount < nNewColumnPos ) continue;
            Cell cBase;
            // At the end of a row, the new text goes after the cell in the last slot; elsewhere it
            // goes before the cell now in that slot.
            if(nCellCount == nNewColumnPos ) {
                // At end of existing columns
                cBase = r.getCell(nNewColumnPos-1);
                // A placeholder as base means the row is covered by a span, including a span this
                // loop has just given to a new cell, so the row is skipped.
                if(cBase.getKind() == KIND_NONE)
                    continue;
                nCol = cBase.endColumn();
            } else {
                cBase = r.getCell(nNewColumnPos);
                if(cBase.getKind() == KIND_NONE)
                    continue;
                nCol = cBase.getStartColumn();
            }

            int nRowSpan = cBase.getRowspan();
            p = owner.getElementAt(nCol);

            // The cell at the insert position, which will hand over its first element; at the
            // table's end, in the last row, it may sit in another part.
            columnCell = cellAt(nCol);

            Table2 part;
            if( columnCell == null && (i==nRows-1) && nCellCount == nNewColumnPos
                && (part = owner.getPart(nCol)) != null) {
                // table ends the document
                columnCell = part.cellAt(nCol);
            }

            String sWidth = null;
            // The width is copied from slot iColumn when the row has it.
            if(iColumn < nCellCount )
                sWidth = (String)r.getCell(iColumn).get("width");

            c = new Cell(sWidth, r.getFirstCell().get("height"));

            new_p = c.splitParagraphAt(nCol);
            c.setTag(cBase.getTag());
            // Records the element after the new line, taken from the run list.
            eNewList.addElement(content.getNext(new_p));

            if( columnCell != null ) {
                columnCell.removeLine(p);
                columnCell.insertLine(owner.getNextElement(new_p));
            }
            // The new cell takes the base cell's rowspan and gets placeholders in the rows below,
            // which makes those rows skip on their own turn.
            if(nRowSpan > 1) {
                c.setRowspan(nRowSpan);
            }
            r.insertCell(c, nNewColumnPos);
            old_list.addElement(c);
            if(nRowSpan > 1)
                for(int j=i+1; j<i+nRowSpan && j<nRows; j++) {
                    Row rChild = null;
                    try {
                        rChild = getRow(j);
                    } catch(Exception exc) {
                        continue;
                    }
                    cNew = new Cell(null, null);
                    cNew.setKind(KIND_NONE);
                    cNew.setOrigin(nNewColumnPos, i);
                    rChild.insertCell(cNew, nNewColumnPos);
                }
        }

        removeSpanCells();

        fillSpannedCells();

        ParagraphFormat[] oldLines = new ParagraphFormat[eNewList.size()];
        eNewList.copyInto(oldLines);

        Cell[] oldCells = new Cell[old_list.size()];
        old_list.copyInto(oldCells);

        // The start is the first new cell's start, and the length counts the new cells, at one
        // character each.
        return new Table(oldCells[0].getStartColumn(), oldCells.length, oldCells, oldLines, this, Table.COLUMN_INSERTED);
    }

    /**
     * Deletes count characters at start, one at a time; start stays fixed because the following
     * characters move down. A line break there first merges the element at start with the next
     * one, which is then recorded in oldlist and cleared. Each removal also shrinks the run list
     * by one, so items and runs stay in step.
     */
    protected void removeChars(int start, int count, Vector oldlist) {
        ParagraphFormat[] range = null;
        for(int i=0; i<count; i++) {
            if( owner.getCharAt(start) == '\n' ) {
                content.findElement(start);
                range = content.elementsBetween(start, 2);
                content.merge(range[0],range[1]);
                oldlist.addElement(range[1]);
                content.clearElement(range[1]);
            }
            ((CharElement)((TextDocument)owner).items.get(start)).clearAttribute();
            ((TextDocument)owner).items.removeAt(start);
            content.shrink(start, 1);
        }
    }

    /**
     * Removes rows that hold no existing cell; removeRow also deletes their characters and
     * rebuilds the placeholders. i and nRows step back, so the row that moves into place is
     * checked as well.
     */
    void removeEmptyRows() {
        int nRows = getRowCount();
        for(int i=0; i<nRows; i++) {
            if(isSpannedRow(i)) {
                removeRow(i);
                i--;
                nRows--;
            }
        }
    }

    /**
     * False for an index beyond the table; an empty row counts as spanned.
     */
    boolean isSpannedRow(int row) {
        if(getRowCount() <= row) return false;
        Row r = getRow(row);
        int end = r.cellCount();
        Cell c;
        for(int i=0; i<end; i++) {
            c = r.getCell(i);
            if(c.getKind() == KIND_EXISTING)
                return false;
        }
        return true;
    }

    /**
     * Re-points covered slots without inserting or removing any. For each spanning existing cell,
     * the rowspan is first cut to the rows left. Then every slot in the cell's area except the
     * origin gets origin (x, y), whatever its kind, as far as each row reaches.
     */
    void markSpanOrigins() {
        Row r;
        Cell c, s;
        int nRows = rows.size();
        getColumnCount();
        for(int y=0; y<nRows; y++) {
            r = getRow(y);
            int nEnd = r.cellCount();
            for(int x=0; x<nEnd; x++) {
                c = r.getCell(x);
                if(c.getKind() != KIND_NONE) {
                    int colspan = c.getColspan(), rowspan = c.getRowspan();
                    if(rowspan>1 || colspan>1) {
                        if( rowspan>1 || colspan>1 ) {
                            // The rowspan is cut to the rows left: in a table of 5 rows, a cell in
                            // row 4 with rowspan 3 is cut to 1.
                            if(nRows <= y+rowspan-1) {
                                c.setRowspan(nRows-y);
                                rowspan = nRows-y;
                            }
                            for(int i=y; i<y+rowspan && i<nRows; i++) {
                                Row rTemp;
                                try {
                                    rTemp = getRow(i);
                                } catch(Exception exc2) { continue; }
                                int nStartSpan = x;
                                for(int toAdd = nStartSpan; toAdd<nStartSpan+colspan && toAdd<rTemp.cellCount(); toAdd++) {
                                    if(i==y && toAdd==nStartSpan) continue;
                                    s = rTemp.getCell(toAdd);
                                    s.setOrigin(nStartSpan,y);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the new spans of the cells around a split cell. The matrix holds for each line the
     * size of every slot in [0] and its original span in [2]; the computed span is written into [1].
     */
    private void computeSpans(int[][][] matrix, Point cell, int nNewCells, int nLines, int nSlots, int nCrossSpan, int nOldCells, int nBefore, int nTotal) {
        // The first index is a line (a row in splitCellByWidth, a column in splitCell) and the second a
        // slot along it. Slot [0] is -1 for a placeholder and -2 for a slot the line does not
        // have. With a single line there is nothing to align with, so each new slot just gets span
        // 1.
        if(nLines == 1) {
            for(int x = cell.x; x<cell.x+nNewCells; x++) {
                matrix[0][x][1] = 1;
            }
            return;
        }

        // Lines inside the cell's cross span, other than its first, are skipped, because they hold
        // the cell's own placeholders.
        for(int line=0; line<nLines; line++) {
            // pos is the running size along the line; the scan stops at nTotal, the end of the
            // split cell.
            int pos = 0;
            if(line <= cell.y || line >= cell.y+nCrossSpan) {
                for(int slot=0; slot<nSlots; slot++) {
                    // Placeholders carrying no span, and missing slots, add nothing.
                    if((matrix[line][slot][0] <= -1 && matrix[line][slot][2] <= 0)
                       || pos >= nTotal
                       || matrix[line][slot][0] == -2) {
                        if(pos >= nTotal) break;
                    } else if(matrix[line][slot][0] == -1 && matrix[line][slot][2] > 0) {
                        // mapped cell: use the size of its origin
                        int originLine = findOriginRow(matrix, line, slot, cell.y, cell.x, nCrossSpan, nNewCells, nOldCells);
                        int offset = 0;
                        if(slot > cell.x && originLine == cell.y) offset += nNewCells-nOldCells;
                        pos += matrix[originLine][slot+offset][0];
                    } else {
                        // A slot reaching past nBefore gets a span equal to the number of other
                        // lines' boundaries it steps over, up to its end; slots that end at or
                        // before nBefore keep 0. Example: two rows of one cell each, the top one
                        // split into 2, give sizes 2 and 2 above and 4 below. The lower cell meets
                        // the boundaries 2 and 4, so its colspan becomes 2, while each new slot
                        // meets one boundary.
                        int iGrow = pos;
                        if(pos+matrix[line][slot][0] > nBefore) {
                            int colspanLimit = 0;
                            while(iGrow < pos+matrix[line][slot][0] && iGrow != -1) {
                                iGrow = nextSpanStart(matrix, iGrow, line, cell.y, cell.x, nCrossSpan, nNewCells, nOldCells, nLines, nSlots);
                                ++colspanLimit;
                            }
                            matrix[line][slot][1] = colspanLimit;
                        }
                        pos += matrix[line][slot][0];
                    }
                }
            }
        }
    }

    /**
     * Returns the line above which holds the origin of the mapped slot.
     */
    private int findOriginRow(int[][][] matrix, int line, int slot, int cellLine, int cellSlot, int nCrossSpan, int nNewCells, int nOldCells) {
        // Walks upward from the previous line to the first line whose slot is not a placeholder;
        // returns -1 when there is none.
        int origin = line-1;
        for(; origin >= 0; origin--) {
            int offset = 0;
            // Corrects the slot index for the split line's shifted numbering. The offset is
            // nOldCells-nNewCells when this line lies in the cross span and the candidate lies
            // before it, and nNewCells-nOldCells when this line lies after the span and the
            // candidate lies within it.
            if(slot >= cellSlot) {
                if(line >= cellLine && line < cellLine+nCrossSpan && origin < cellLine) {
                    offset = nOldCells-nNewCells;
                } else if(line >= cellLine+nCrossSpan && origin >= cellLine && origin < cellLine+nCrossSpan) {
                    offset = nNewCells-nOldCells;
                }
            }
            if(matrix[origin][slot+offset][0] != -1) {
                break;
            }
        }
        return origin;
    }

    /**
     * Returns the smallest slot boundary of the other lines which lies behind pos, or -1.
     */
    private int nextSpanStart(int[][][] matrix, int pos, int line, int cellLine, int cellSlot, int nCrossSpan, int nNewCells, int nOldCells, int nLines, int nSlots) {
        // For each other line outside the cell's cross span (the split line itself counts), sums
        // the sizes from the start until the sum passes pos. That sum is the line's next boundary,
        // and the smallest over all lines is returned. A missing slot ends its line with -1, which
        // is ignored unless no line gives a value. A line that runs out of slots contributes its
        // full sum.
        int result = -1;
        for(int other=0; other<nLines; other++) {
            if(other != line && (other <= cellLine || other >= cellLine+nCrossSpan)) {
                int sum = 0;
                int slot = 0;
                while(true) {
                    if(slot < nSlots) {
                        // Placeholders without a span are stepped over.
                        if(matrix[other][slot][0] <= -1 && matrix[other][slot][2] == 0) {
                            if(matrix[other][slot][0] != -2) {
                                slot++;
                                continue;
                            }
                            sum = -1;
                        } else {
                            if(matrix[other][slot][0] != -1) {
                                sum += matrix[other][slot][0];
                            } else {
                                // A slot continuing a span from above counts with its origin's
                                // size, with the index corrected as in findOriginRow.
                                int originLine = findOriginRow(matrix, other, slot, cellLine, cellSlot, nCrossSpan, nNewCells, nOldCells);
                                int offset = 0;
                                if(slot >= cellSlot) {
                                    if(other >= cellLine && other < cellLine+nCrossSpan && originLine < cellLine) {
                                        offset += nOldCells-nNewCells;
                                    } else if(other >= cellLine+nCrossSpan && originLine >= cellLine && originLine < cellLine+nCrossSpan) {
                                        offset += nNewCells-nOldCells;
                                    }
                                }
                                sum += matrix[originLine][slot+offset][0];
                            }
                            if(sum <= pos) {
                                slot++;
                                continue;
                            }
                        }
                    }
                    if(result == -1) {
                        result = sum;
                        break;
                    }
                    if(sum != -1) {
                        result = result > sum ? sum : result;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the slot of the given line at which the accumulated spans reach pos.
     */
    private int findColumnAt(int[][][] mat, int line, int nPos) {
        // The running position starts at the index of the first slot with a span, and each slot
        // then adds its span, skipping slots with 0, until the position equals nPos. The slot
        // reached is returned, or the last slot with a span if the end comes first. Example: spans
        // 0, 1, 2, 1 and nPos 4 give positions 1, 2, 4, returning slot 3.
        int k = 0;
        while(mat[line][k][1]==0) ++k; // skip disabled slots
        int start = k;
        while(start!=nPos) {
            start+=mat[line][k][1];
            int last = k;
            k++;
            while(k<mat[line].length && mat[line][k][1]==0) {
                ++k;
            }
            if(k==mat[line].length) {
                k = last;
                break;
            }
        }
        return k;
    }

    /**
     * Checks whether a span of the given line starts exactly at pos.
     */
    private boolean startsSpanAt(int[][][] mat, int nPos, int line) {
        // The parameters are (matrix, position, line), and splitCell passes the row as position and
        // the column as line. The result is true when the running sum of spans lands exactly on
        // nPos and false when a span jumps past it. Example: spans 2, 1 give boundaries 0, 2, 3,
        // so 2 is a start and 1 is not. nPos must not lie behind the last span.
        boolean bFound = true;
        // As in findColumnAt, leading slots with span 0 are skipped, and the sum starts at the
        // index of the first slot with a span.
        int start = 0;
        while(mat[line][start][1]==0) ++start;
        int k = start;
        while(start != nPos) {
            start += mat[line][k][1];
            // A span jumped past nPos, so no span starts there.
            if(start > nPos) {
                bFound = false;
                break;
            }
            k++;
            while(mat[line][k][1]==0) ++k;
        }
        return bFound;
    }

    /**
     * Checks whether one of the given cells outside the split range ends exactly at nPos.
     */
    private boolean hasBoundaryAt(int[][][] mat, int[] cellIndexes, int nPos, int nRows, int nStart, int nLength) {
        boolean bFound = false;
        // A null array counts as a boundary.
        if(cellIndexes == null) {
            return true;
        }
        // For each existing cell outside [nStart, nStart+nLength), its column line is summed over
        // its first nRows slots, as in startsSpanAt, and a sum that lands exactly on nPos is a
        // boundary. Example: spans 1, 2, 1 give 1, 3, 4, so row 3 is a boundary and row 2 is not.
        for(int i=0; i<cellIndexes.length; i++) {
            if(cellIndexes[i] < nStart || cellIndexes[i] >= nStart+nLength) {
                int pos;
                for(pos=0; mat[cellIndexes[i]][pos][1] == 0; pos++) { }
                for(int j=pos; j<nRows; j++) {
                    if(mat[cellIndexes[i]][j][1] != 0) {
                        pos += mat[cellIndexes[i]][j][1];
                        if(pos == nPos) {
                            bFound = true;
                            break;
                        }
                        if(pos > nPos) {
                            break;
                        }
                    }
                }
                if(bFound) {
                    return bFound;
                }
            }
        }
        return bFound;
    }

    /**
     * Returns the indexes of the existing cells of a row.
     */
    private int[] existingCellIndexes(Row r) {
        // Returns the slot indexes of existing cells in order; the boxed values are unboxed into
        // the array.
        int nCount = r.cellCount();
        Vector v = new Vector();
        for(int i=0; i<nCount; i++) {
            if(r.getCell(i).getKind() == KIND_EXISTING) {
                v.addElement(new Integer(i));
            }
        }
        int[] indexes = new int[v.size()];
        Enumeration e = v.elements();
        int i = 0;
        while(e.hasMoreElements()) {
            indexes[i++] = (Integer)e.nextElement();
        }
        return indexes;
    }

    /**
     * Distributes 100 percent over the columns of a row; mapped cells get -1.
     */
    private int[] columnPercentages(Row r) {
        // Each existing cell gets nPart for every column it spans, placeholders get -1, and slots
        // past the row's end get one nPart. The remainder of 100/nCols is added one unit at a time
        // from the last slot leftwards, skipping placeholders. Example: 3 columns give 33 with a
        // remainder of 1, so existing, existing, placeholder becomes 33, 34, -1.
        int nCols = getColumnCount();
        int nCells = r.cellCount();
        int nPart = 100 / nCols;
        int nRest = 100 - nPart*nCols;
        int[] widths = new int[nCols];
        for(int i=0; i<nCols; i++) {
            if(i < nCells) {
                Cell c = r.getCell(i);
                if(c.getKind() != KIND_NONE) {
                    widths[i] = c.getColspan()*nPart;
                } else {
                    widths[i] = -1;
                }
            } else {
                widths[i] = nPart;
            }
        }
        if(nRest > 0) {
            // spread the rest from the last column on
            int i = nCols-1;
            while(nRest > 0) {
                if(widths[i] != -1) {
                    widths[i]++;
                    nRest--;
                }
                i--;
            }
            return widths;
        }
        return widths;
    }

    /**
     * Return our best guess as to the number of cells in each column
     */
    int[] columnCellCounts() {
        // A slot counts for a row when it holds an existing cell, or a placeholder continuing a
        // span within the same row; placeholders of spans from other rows do not count.
        int nCols = getColumnCount();
        int nRows = getRowCount();
        int[] columnCounts = new int[nCols];

        for(int r=0; r<nRows; r++) {
            Row row = getRow(r);
            int nEnd = row.cellCount();
            for(int i=0; i<nEnd; i++) {
                Cell c = row.getCell(i);
                if(
                    c.getKind() == KIND_EXISTING
                    || (c.getOrigin()!=null && c.getOrigin().y == r)
                ) {
                    ++columnCounts[i];
                }
            }
        }
        return columnCounts;
    }

    /**
     * Pass in a Cell, get out the Row in which it exists, null for not found.
     */
    public Row rowOfCell(Cell c) {
        Row r;
        Enumeration e = rows.elements();
        while(e.hasMoreElements()) {
            r = (Row)e.nextElement();
            if(r.indexOfCell(c) != -1)
                return r;
        }
        return null;
    }

    /**
     * True for positions in [getStart, getEnd).
     */
    public boolean isValidRow(int nPos) {
        if(getStart() <= nPos && getEnd() > nPos) {
            return true;
        }
        return false;
    }

    /**
     * Returns the containing row for a specified cursor position.
     */
    public Row rowContaining(int nPos) {
        // Positions outside the table are refused before the rows are searched; the first row
        // spanning nPos wins.
        if( !isValidRow(nPos) )
            return null;
        Row r;
        Enumeration e = rows.elements();
        while(e.hasMoreElements()) {
            r = (Row)e.nextElement();
            if(r.spansColumn(nPos))
                return r;
        }

        return null;
    }

    /**
     * Returns the index of the containing row for a specified cursor position using rowContaining()
     */
    public int getRowIndex(int nPos) {
        Row r = rowContaining(nPos);
        if( r == null)
            return -1;
        return rows.indexOf(r);
    }

    /**
     * Returns the existing cell covering nPos, or null when nPos is outside the table or outside
     * every cell.
     */
    public Cell cellAt(int nPos) {
        Row r;
        if((r = rowContaining(nPos)) == null)
            return null;
        return r.cellAtColumn(nPos);
    }

    /**
     * Returns that cell's slot index within its row, or -1 when there is none.
     */
    public int getColumnIndex(int nPos) {
        Row r;
        if((r = rowContaining(nPos)) == null)
            return -1;
        return r.indexOfCellAt(nPos);
    }

    /**
     * The table end counts as a row end even though it lies outside the valid range; inside the
     * range, any row's end matches.
     */
    public boolean endsRow(int nPos) {
        if(getEnd() == nPos)
            return true;
        if(!isValidRow(nPos))
            return false;
        Enumeration e = rows.elements();
        while(e.hasMoreElements()) {
            if(((Row)e.nextElement()).lastCellEnd() == nPos)
                return true;
        }
        return false;
    }

    /**
     * True for the last character of its cell: for a cell [10,15), only 14.
     */
    public boolean isLastInCell(int nPos) {
        if(!isValidRow(nPos))
            return false;
        if(nPos != cellAt(nPos).endColumn()-1)
            return false;
        return true;
    }

    /**
     * Shifts the row of every span origin at or below iRow by nAmount.
     */
    void shiftRows(int iRow, int nAmount) {
        // For a positive shift the threshold is one lower, so origins in row iRow-1 move too; only
        // rows from iRow on are visited. Example: shiftRows(3, 1) moves origins with a y of 2 or
        // more down by one, and shiftRows(3, -1) moves those with a y of 3 or more up by one.
        int nEquals = (nAmount>0) ? -1:0;

        Row r;
        Cell c;
        Point origin;
        for(int j=iRow; j<getRowCount(); j++) {
            r = getRow(j);
            for(int i=0; i<r.cellCount(); i++) {
                c = r.getCell(i);
                if(c.getKind() == KIND_NONE) {
                    origin = c.getOrigin();
                    if(origin == null) continue;
                    if(origin.y>=iRow+nEquals) {
                        c.setOrigin(origin.x, origin.y+nAmount);
                    }
                }
            }
        }
    }

    /**
     * Shifts the column of every span origin at or right of iColumn by nAmount.
     */
    void shiftColumns(int iColumn, int nAmount) {
        // Applies the same threshold rule as shiftRows to the origin x, in the slots from iColumn
        // on.
        int nEquals = (nAmount>0) ? -1:0;
        int nCols = getColumnCount();
        int nRows = getRowCount();
        for(int i=iColumn; i<nCols; i++) {
            for(int j=0; j<nRows; j++) {
                Row r = getRow(j);
                if(r.cells.size() > i) {
                    Cell c = r.getCell(i);
                    if(c.getKind() == KIND_NONE) {
                        Point origin = c.getOrigin();
                        if(origin != null && origin.x >= iColumn+nEquals) {
                            c.setOrigin(origin.x+nAmount, origin.y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the start and end positions of the rows and existing cells.
     */
    public CellSnapshot getLayout() {
        // Records the table bounds, each row's start and end, and each existing cell's start and
        // end; placeholders have no range and are left out.
        CellSnapshot tb = new CellSnapshot();
        tb.setFirstRow(getStart());
        tb.setLastRow(getEnd());
        Row r;
        Cell d;
        Enumeration e = rows.elements();
        Enumeration e2;
        while(e.hasMoreElements()) {
            r = (Row)e.nextElement();
            tb.addRowStart(r.startColumn());
            tb.addRowEnd(r.lastCellEnd());
            e2 = r.cells.elements();
            while(e2.hasMoreElements()) {
                d = (Cell)e2.nextElement();
                if(d.getKind() == KIND_EXISTING) {
                    tb.addCellStart(d.getStartColumn());
                    tb.addCellEnd(d.endColumn());
                }
            }
        }
        return tb;
    }

    /**
     * Appends an empty row, which has no range until cells with lines are added.
     */
    public Row addRow() {
        Row r = new Row();
        addRow(r);
        return r;
    }

    /**
     * Inserts a new table built from the spec at nPos.
     */
    public Element parse(int nPos) throws Exception {
        // layoutDone is set first, so getCharCount leaves this table alone.
        layoutDone = true;

        int iCurPos = nPos, origPos = nPos;
        Vector eList = new Vector();

        ParagraphFormat e = null;
        // The outer loop below runs getWeight() times, making that many rows, each with getSize()
        // cells.
        int columns = spec.getWeight();
        int rows = spec.getSize();
        int iPos;
        Cell c;

        // Retrieve ParagraphFormat from add-pos
        e = content.findElement(iCurPos);

        // Mid-paragraph: a break in the font of the preceding character is inserted and the
        // paragraph is split, so the first cell can start at a paragraph start, as
        // splitParagraphAt requires. The table then begins one position further on.
        if( e.getStart() != iCurPos ) {
            // Split Element nPos, generate <br>
            ((TextDocument)owner).items.insertNode(
                new CharElement('\n',
                owner.getFontAt(iCurPos-1)), iCurPos);
            content.extend(iCurPos, 1);

            content.split(iCurPos+1, e);
            eList.addElement(e);
            ++iCurPos;
        }

        String sPrefix = spec.getPrefix();
        int i1 = 0, i2 = 0;
        Row row;

        for(i1=0; i1<columns; i1++) {
            row = new Row();
            for(i2=0; i2<rows; i2++) {
                // Each cell adds one break, so cell k in creation order splits at iCurPos+k: a
                // 2-by-3 table at 20 uses positions 20 to 25.
                iPos = iCurPos+i1*rows+i2;

                // New cells take spec.getName() as their width and spec.getLink() as their height.
                c = new Cell(spec.getName(), spec.getLink());

                // spec.getPrefix(), when set, becomes each cell's valign.
                if(sPrefix!= null) {
                    c.put("valign", sPrefix);
                }

                e = c.splitParagraphAt(iPos);
                eList.addElement(e);

                row.addCell(c);
            }
            addRow(row);
        }

        // The element after the last cell's line is reported too, if there is one.
        ParagraphFormat pEOD = owner.getNextElement(e);
        if(pEOD != null)
            eList.addElement(pEOD);

        ParagraphFormat[] events = new ParagraphFormat[eList.size()];
        eList.copyInto(events);

        // The length is the number of cells, plus the leading break when one was inserted: a
        // 2-by-3 table inserted mid-paragraph gives 7.
        return new Element(origPos, rows*columns+iCurPos-origPos, events, Element.INLINE);
    }

    /**
     * Adds two sizes of the same unit; percentages are limited to 100.
     */
    String try_add(String s1, String s2) {
        // Both percentages: "30%" and "40%" give "70%", and "60%" and "50%" give "100%". Both bare
        // numbers: "120" and "80" give "200". Mixed units, a null, or a parse failure return s1
        // unchanged.
        try {
            if( s1 != null && s2 != null ) {
                if( s1.endsWith("%") && s2.endsWith("%") ) {
                    int iSum = Integer.valueOf(s1.substring(0, s1.length()-1)).intValue()
                        + Integer.valueOf(s2.substring(0, s2.length()-1)).intValue();
                    if(iSum > 100)
                        iSum = 100;
                    s1 = ""+iSum+"%";
                } else if( !s1.endsWith("%") && !s2.endsWith("%") ) {
                    s1 = ""+( Integer.valueOf(s1).intValue()+Integer.valueOf(s2).intValue() );
                }
            }
        } catch(Exception exc) { }
        return s1;
    }

    /**
     * Inserts placeholder cells for every position covered by a span.
     */
    void fillSpannedCells() {
        rows.elements();
        Cell c;
        Row r;

        int rowcount = rows.size();
        // colcount is read again after every slot, because insertions can lengthen rows.
        int colcount = getColumnCount();
        int rowspan, colspan;
        for(int i=0; i<colcount; colcount = getColumnCount(), i++) {
            for(int j=0; j<rowcount; j++) {
                r = getRow(j);
                if(r.cells.size()<=i) continue;
                c = r.getCell(i);
                // Placeholders are skipped; only existing cells with spans produce new
                // placeholders.
                if(c.getKind() == KIND_NONE) continue;
                colspan = c.getColspan();
                rowspan = c.getRowspan();
                if( rowspan>1 || colspan>1 ) {
                    // The rowspan is cut to the rows left in the table.
                    if( rowcount <= j+rowspan-1) {
                        c.setRowspan(rowcount-j);
                        rowspan = rowcount-j;
                    }
                    for(int j2=j; j2<j+rowspan && j2<rowcount; j2++) {
                        Row rTemp;
                        try {
                            rTemp = getRow(j2);
                        } catch(Exception exc2) { continue; }
                        // Every covered slot except the origin gets a placeholder with origin (i,
                        // j), inserted so that later cells shift right rather than being replaced.
                        // Example: colspan 2 and rowspan 2 at slot 1 of row 0 inserts a
                        // placeholder at slot 2 in row 0 and at slots 1 and 2 in row 1.
                        for(int toAdd = i; toAdd<i+colspan; toAdd++) {
                            if(j2==j && toAdd==i) continue;
                            Cell s = new Cell(null, null);
                            s.setKind(KIND_NONE);
                            s.setOrigin(i, j);
                            // A row too short for the slot is first padded with placeholders that
                            // have no origin.
                            for(int k=rTemp.cellCount(); k<toAdd; k++) {
                                Cell free = new Cell(null, null);
                                free.setKind(KIND_NONE);
                                rTemp.insertCell(free, k);
                            }
                            rTemp.insertCell(s, toAdd);
                        }
                    }
                }
            }
        }
        // Slots left holding only placeholders are removed at the end.
        removeEmptyColumns();
    }

    void removeSpanCells() {
        // Deletes every placeholder, right to left within each row so the indexes stay valid. The
        // origins are lost, and fillSpannedCells rebuilds them from the spans.
        Enumeration e = rows.elements();
        while(e.hasMoreElements()) {
            Row r = (Row)e.nextElement();
            for(int i=r.cellCount()-1; i>=0; i--) {
                if(r.getCell(i).getKind() == KIND_NONE) {
                    r.cells.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Removes a space in front of two-character cells once; returns the negative number of removed characters.
     */
    public int getCharCount() {
        int nRemoved = 0;
        // Runs only once: after the first call, or after parse, it returns 0 without making
        // changes.
        if(layoutDone)
            return nRemoved;
        Enumeration e1 = rows.elements();
        Enumeration e2;
        Cell cT;
        ElementType eT;
        int nLine;
        while(e1.hasMoreElements()) {
            e2 = ((Row)e1.nextElement()).cells.elements();
            while(e2.hasMoreElements()) {
                cT = (Cell)e2.nextElement();
                if(cT.getKind() != KIND_NONE) {
                    // A cell of exactly two characters whose first character is a space of
                    // CHARACTER or ANCHOR style loses that space from both items and runs.
                    nLine = cT.getStartColumn();
                    eT = owner.getStyleType(nLine);
                    if(cT.spanLength()==2
                       && owner.getCharAt(nLine)==' '
                       && (eT==ElementType.CHARACTER
                           || eT==ElementType.ANCHOR)) {
                        ((CharElement)((TextDocument)owner).items.get(nLine)).clearAttribute();
                        ((TextDocument)owner).items.removeAt(nLine);
                        content.shrink(nLine, 1);
                        nRemoved--;
                    }
                }
            }
        }
        // Placeholders are filled in and the flag is set, so the next call does nothing.
        fillSpannedCells();
        layoutDone = true;
        return nRemoved;
    }
}
