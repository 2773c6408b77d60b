/*
 * Declares the paragraph values that callers can read and set: style index, list type, alignment,
 * indents, spacing, outline level, start, end and length, plus property and attribute maps.
 * FormatCommandHandler.applyFormat reads only the alignment, list type and style.
 */
package com.beldarex.document;

public interface ParagraphFormat
{
  public abstract PropertyMap getProperties();

  public abstract int getStart();

  public abstract int getRightIndent();

  public abstract void setRightIndent(int lmar);

  public abstract PropertyMap getAttributes();

  public abstract void setProperty(String name, String value);

  /**
   * FormatCommandHandler gives labels to indexes 0 to 5 and 15; other values get no label.
   */
  public abstract byte getStyle();

  public abstract void setStyle(byte style);

  public abstract void setAttribute(String name, String value);

  public abstract boolean sameAs(ParagraphFormat other);

  public abstract ElementList.ListType getListType();

  public abstract void setListType(ElementList.ListType value);

  public abstract boolean isEmpty();
  
  public abstract int getSpaceBefore();
    
  public abstract void setSpaceBefore(int space);
  
  public abstract int getSpaceAfter();
  
  public abstract int getLength();
  
  public abstract void setSpaceAfter(int indent);
  
  public abstract int getSpacing();
  
  public abstract void setSpacing(int space);
  
  public abstract int getOutlineLevel();
  
  public abstract void setOutlineLevel(int level);
  
  public abstract ElementList.Alignment getAlignment();
  
  public abstract int getEnd();
}
