/*
 * Declares, by signature, what a document view offers over a character sequence addressed by
 * integer offsets. It has members that read characters, text, fonts, colours, images and paragraph
 * formats at a position, that append characters, strings, links, images and styled text, that
 * apply styles and paragraph formats over ranges, and that insert or delete table rows, columns
 * and whole tables. Many edits return an Element, the type Table extends to report table changes.
 * Fonts come from a FontTable keyed by byte style ids, and paragraph formats use the
 * ParagraphFormat type ElementList stores.
 */
package com.beldarex.document;

import com.beldarex.document.ElementList.Alignment;
import com.beldarex.document.ElementList.ListType;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;

public interface Renderer
{
    Element layoutElements(int beg, CharElement[] arr, ParagraphFormat[] arr2);

    Element applyStyleRange(ParagraphFormat ele, int beg, int length);

    int getLineSpacing(int height);

    Color getBackgroundColor();

    Color getColorAt(int i);

    String getStringAt(int i);

    /**
     * Eight members declare throws Exception: the row, column and whole-table edits and the two
     * addAttribute methods, so their callers must catch or pass on checked failures.
     */
    Element deleteRow(int beg) throws Exception;

    Element deleteColumn(int beg) throws Exception;

    Element insertColumn(int beg, boolean after) throws Exception;

    Element insertRow(int beg, boolean after) throws Exception;

    Element appendChar(int beg, char ch);

    void clear();

    Element appendCharStyled(int beg, char ch, FontStyle style);

    Element appendCharAt(int beg, char ch, FontStyle style, ParagraphFormat ele);

    void beginDocument();

    int getCount();

    Element appendText(int beg, String str, FontStyle style);

    Element appendLink(int beg, int length, String name, String href);

    String getText();

    FontStyle getCurrentFont();

    ParagraphFormat getCurrentElement();

    void setElement(int beg, ParagraphFormat ele);

    Element appendString(int beg, String text);

    Element appendStyledText(int beg, String text, FontStyle style);

    Element appendStyledTextAt(int beg, String text, FontStyle style, ParagraphFormat ele);

    URL getImageUrl(int beg);

    Element appendImage(int beg, String name, int width, int height, String alt, int border);

    Font getFont(int i);

    FontMetrics getFontMetrics2(int i);

    Table2 getPart(int i);

    int getPosition();

    void setItem(int beg, CharElement item);

    Alignment getAlignmentAt(int i);

    boolean isInRange(int beg, int length);

    void addPart(Table2 cell);

    char getCharAt(int beg);

    boolean containsPart(Table2 cell);

    boolean isEmptyAt(int beg);

    int getLength();

    Element appendCharStyle(int beg, char ch, FontStyle style);

    Element insertTable(int beg, FontSpec font) throws Exception;

    JwDocumentSelection getSelection(int beg, int length);

    Element addAttribute(String key, String value) throws Exception;

    Element addAttributeInt(String name, String count, int index) throws Exception;

    String formatString(String text, boolean bold, boolean italic);

    CharElement getItemAt(int position);

    Element removeRange(int start, int length);

    FontTable getFontTable();

    Enumeration enumerateValues();

    Element addHyperlink(String name, String key, String selector, FontStyle style, int depth);

    void setDocumentParts(String id, String title, String subtitle, String metadata, FontStyle style, int depth, Anchor child);

    Element setStyleAt(int beg, FontStyle style);

    String getTitle();

    ParagraphFormat getNextElement(ParagraphFormat ele);

    ParagraphFormat cloneElement(ParagraphFormat ele);

    void reset();

    FontStyle getFontInfo();

    FontStyle getFontAt(int beg);

    Element applyRange(int before, int after, FontStyle style, FontStyle style2);

    Element applyStyle(ParagraphFormat ele, int beg, int length);

    ElementType getStyleType(int beg);

    Image getImage2(int i);

    void setString(int i, String title);

    String getTitleAt(int i);

    void setTableStyle(String style, int border, int spacing, boolean inherit, Color color, Color color2, Color color3);

    boolean isFinished();

    Color getForeground();

    Object getObjectAt(int i);

    int getIntAt(int beg);

    int getWidthAt(int beg);

    ListType getListTypeAt(int beg);

    Table2 getPartAt(int beg);

    int getCharCount();

    /**
     * Unlike appendImage, which takes a name, this takes an Image and URL and returns the
     * ImageElement type directly.
     */
    ImageElement createImageElement(int beg, Image image, URL url, String name, int width, int height, String alt, int border);

    void setText(int i, String text);

    String getTextAt(int i);

    /**
     * Takes a start and a length, the same pair ElementList.elementsBetween takes under its beg
     * and end names.
     */
    ParagraphFormat[] getElements(int beg, int length);

    ParagraphFormat getFirstParagraph();

    ParagraphFormat getElementAt(int beg);

    Color getDefaultColor();

    boolean isReady();

    boolean isLoaded();

    Element adjustRange(int beg, int length);

    String getSubstring(int beg, int length);

    boolean hasStyle(int position, String tag, FontStyle style);    

    Element deleteTable(int beg) throws Exception;

}
