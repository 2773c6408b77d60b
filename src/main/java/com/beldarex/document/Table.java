package com.beldarex.document;

import java.awt.Point;

/**
 * Table element spanning beg to end, holding its cells, paragraph formats and an optional caption.
 */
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

    /**
     * Leaves cellPoints null, so getCellPoints returns null for tables built without spans.
     */
    public Table(int beg, int end, Table2.Cell[] cells, ParagraphFormat[] arr, Table2 cap, Element parent) {
        this.beg = beg;
        this.end = end;
        this.rows = cells;
        elements = arr;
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
     * Marker instances meant for comparison by identity. They name the table change: ALIGN_TOP and
     * ALIGN_BOTTOM insert a row and a column, ALIGN_MIDDLE and ALIGN_LEFT remove a row and a
     * column, ALIGN_JUSTIFY, ALIGN_RIGHT, BORDER_NONE and BORDER_SOLID merge a cell up, left, right
     * and down, and BORDER_DASHED and BORDER_DOTTED split a cell into rows and into columns.
     */
    public static final Element ALIGN_TOP = new Element();
    public static final Element ALIGN_BOTTOM = new Element();
    public static final Element ALIGN_MIDDLE = new Element();
    public static final Element ALIGN_LEFT = new Element();
    public static final Element ALIGN_RIGHT = new Element();
    public static final Element ALIGN_JUSTIFY = new Element();
    public static final Element BORDER_NONE = new Element();
    public static final Element BORDER_SOLID = new Element();
    public static final Element BORDER_DASHED = new Element();
    public static final Element BORDER_DOTTED = new Element();

    public Table2 getCaption() {
        return caption;
    }

}
