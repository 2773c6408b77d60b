/*
 * Carries the outcome of a table edit: the offset range beg to end, the cell array, the paragraph
 * formats, optional cell points and the caption. It also holds a parent element, which getKind
 * returns for comparison against the marker constants. The first constructor sets no cell points,
 * so getCellPoints returns null for tables built with it.
 */
package com.beldarex.document;

import java.awt.Point;

public class Table extends Element
{

    Table2.Cell[] rows;
    Point[] cellPoints;
    Table2 caption;

    public Table2.Cell[] getRows() {
        return rows;
    }

    public Point[] getCellPoints() {
        return cellPoints;
    }

    public Element getKind() {
        return parent;
    }

    public Table(int beg, int end, Table2.Cell[] cells, ParagraphFormat[] arr, Table2 cap, Element parent) {
        this.beg = beg;
        this.end = end;
        this.rows = cells;
        elements = arr;
        // This parent is what getKind reports.
        this.parent = parent;
        caption = cap;
    }

    public Table(int beg, int end, Table2.Cell[] cells, ParagraphFormat[] arr, Point[] spans, Table2 cap, Element parent) {
        this.beg = beg;
        this.end = end;
        this.rows = cells;
        elements = arr;
        this.parent = parent;
        cellPoints = spans;
        caption = cap;
    }

    /**
     * Marker instances meant for comparison by identity. Each names the table change that getKind
     * reports.
     */
    public static final Element ROW_INSERTED = new Element();
    public static final Element COLUMN_INSERTED = new Element();
    public static final Element ROW_REMOVED = new Element();
    public static final Element COLUMN_REMOVED = new Element();
    public static final Element MERGED_LEFT = new Element();
    public static final Element MERGED_UP = new Element();
    public static final Element MERGED_RIGHT = new Element();
    public static final Element MERGED_DOWN = new Element();
    public static final Element SPLIT_INTO_ROWS = new Element();
    public static final Element SPLIT_INTO_COLUMNS = new Element();

    public Table2 getCaption() {
        return caption;
    }

}
