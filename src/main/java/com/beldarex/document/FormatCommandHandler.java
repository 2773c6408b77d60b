/*
 * Keeps named command values in a Display in step with document formatting, in both directions.
 * getCharFormat and getParagraphFormat read the current command values and build a FontStyle or a
 * ParagraphFormat. applyFormat writes those objects back into the same commands. eventFired,
 * registered by the constructor, makes sure that turning on one alignment command or one list
 * command turns off the others in its group. Localized labels from the JwLangBase stand for the
 * default font, the unset size and the paragraph styles, so reads and writes must go through the
 * same lang object.
 */
package com.beldarex.document;

import com.bratano.ui.Display;
import com.bratano.ui.FiredListener;
import com.bratano.ui.CommandEvent;
import com.jw.util.JwLangBase;

import java.awt.Color;
import java.util.Hashtable;

//This class controls Character and Paragraph Formatting properties
//It listens to changes in the Display and synchronises them with the UI
public class FormatCommandHandler implements FiredListener
{
  /**
   * The display whose command values are both read and written; it also delivers the events that
   * eventFired handles.
   */
  protected Display commands;
  /**
   * Supplies the labels DF, NFZ, PH1 to PH6 and PSD, which are compared with command values, so
   * the display must hold the same strings.
   */
  protected JwLangBase lang;

  //from fontsize to larger next fontsize
  public static Hashtable nextFontSizes = new Hashtable();

  /**
   * Maps a size label in the display to the size stored in a FontStyle, one step up, so
   * getCharFormat turns "12" into 14; prevFontSizes mirrors every entry here so a size survives a
   * round trip.
   */
  static
  {
    nextFontSizes.put("8","10");
    nextFontSizes.put("10","12");
    nextFontSizes.put("12","14");
    nextFontSizes.put("14","18");
    nextFontSizes.put("18","22");
    nextFontSizes.put("24","30");
    nextFontSizes.put("36","46");
  }  
  
  //from fontsize to smaller next fontsize
  public static Hashtable prevFontSizes = new Hashtable();

  /**
   * Reverse of nextFontSizes, keyed by the stored size: applyFormat turns a FontStyle size of 14
   * back into the label "12".
   */
  static
  {
    prevFontSizes.put("10","8");
    prevFontSizes.put("12","10");
    prevFontSizes.put("14","12");
    prevFontSizes.put("18","14");
    prevFontSizes.put("22","18");
    prevFontSizes.put("30","24");
    prevFontSizes.put("46","36");
  }    
  
  //Builds a ParagraphFormat object using the current Paragraph Properties of the display
  public ParagraphFormat getParagraphFormat(int indent)
  {
    // Defaults give an unaligned, non-list paragraph with no side indents.
    ElementList.Alignment align = ElementList.Alignment.none;
    ElementList.ListType listtype = ElementList.ListType.normal;
    int leftindent = 0;
    int rightindent = 0;
    
    // A null command value keeps the default and does not skip the checks that follow.
    try
    {
      //determine alignment
      if ("ON".equals(commands.get("CmdParaLeft")))
        align = ElementList.Alignment.left;
      else if ("ON".equals(commands.get("CmdParaCenter")))
        align = ElementList.Alignment.center;
      else if ("ON".equals(commands.get("CmdParaRight")))
        align = ElementList.Alignment.right;
    } catch (NullPointerException ex) {}    

    // The three list checks run in order and each overrides the one before, so if CmdUnOrderedList
    // and CmdAlphabetList both read "ON" the result is an alphabet list.
    try
    {
      //determine list type
      if (((String)commands.get("CmdUnOrderedList")).equals("ON"))
      {
        listtype = ElementList.ListType.bullet;
        // Any list type uses a left indent of 40 and a right indent of 0.
        leftindent = 40;
        rightindent = 0;
      }
    } catch (NullPointerException ex) { }
    
    try
    {
      //determine list type
      if (((String)commands.get("CmdOrderedList")).equals("ON"))
      {
        listtype = ElementList.ListType.numbered;
        leftindent = 40;
        rightindent = 0;
      }
    } catch (NullPointerException ex) { }  
    
    try
    {
      //determine list type
      if (((String)commands.get("CmdAlphabetList")).equals("ON"))
      {
        listtype = ElementList.ListType.alphabet;
        leftindent = 40;
        rightindent = 0;
      }
    } catch (NullPointerException ex) { }        
        
    // A list paragraph drops the caller's indent: getParagraphFormat(20) with CmdOrderedList on
    // passes 0 instead of 20.
    if (listtype != ElementList.ListType.normal)
    {
      if (listtype == ElementList.ListType.bullet || listtype == ElementList.ListType.numbered || listtype == ElementList.ListType.alphabet)
        indent=0;
    }     
    
    // The style index comes from the label held in CmdParagraphStyle; the remaining zero arguments
    // are fixed.
    return ElementList.createStyledElement
      (listtype, getParagraphStyle(), align,leftindent, 0,rightindent, 0, indent, 0, 0);
  }

  /**
   * Acts only on alignment and list commands; font commands registered by the constructor arrive
   * here and change nothing.
   */
  public void eventFired(CommandEvent e)
  {
    // A null argument makes equals throw here; the catch then skips the alignment handling, but
    // the list handling below still runs.
    try
    {    
      //paragraph alignment commands
      if (e.getCommand().equals("CmdParaLeft") || e.getCommand().equals("CmdParaCenter") || e.getCommand().equals("CmdParaRight"))
      {
        // Turning one alignment ON sets OFF whichever of the other two is ON; for example,
        // CmdParaCenter ON while CmdParaLeft is ON sets CmdParaLeft OFF. An OFF argument changes
        // nothing.
        if ((e.getArgument()).equals("ON"))
        {
          // Each sibling is tested in its own try, so a null value for one command does not skip
          // the remaining checks.
          try
          {
            if ((!e.getCommand().equals("CmdParaLeft")) && ((String)commands.get("CmdParaLeft")).equals("ON"))
              commands.set("CmdParaLeft", "OFF");
          }
          catch (NullPointerException ex) { }

          try
          {
            if ((!e.getCommand().equals("CmdParaCenter")) && ((String)commands.get("CmdParaCenter")).equals("ON"))
              commands.set("CmdParaCenter", "OFF");
          }
          catch (NullPointerException ex) { }

          try
          {
            if ((!e.getCommand().equals("CmdParaRight")) && ((String)commands.get("CmdParaRight")).equals("ON"))
              commands.set("CmdParaRight", "OFF");
          }
          catch (NullPointerException ex) { }
        }
        else if (e.getArgument().equals("OFF"))
        {
        }
      }
    }
    catch (NullPointerException ex) { }
    
    if (e.getCommand().equals("CmdUnOrderedList") || e.getCommand().equals("CmdOrderedList") || e.getCommand().equals("CmdAlphabetList"))
    {
      // List commands exclude each other the same way but compare "ON" case-insensitively; a null
      // argument throws inside each try, so nothing is switched off.
      String onoff = (String)e.getArgument();
      //list type commands
      try
      {
        if ((!e.getCommand().equals("CmdOrderedList")) && onoff.equalsIgnoreCase("ON") && ((String)commands.get("CmdOrderedList")).equalsIgnoreCase("ON"))
          commands.set("CmdOrderedList", "OFF");
      }
      catch (NullPointerException ex) { }      

      //list type commands
      try
      {
        if ((!e.getCommand().equals("CmdUnOrderedList")) && onoff.equalsIgnoreCase("ON") && ((String)commands.get("CmdUnOrderedList")).equalsIgnoreCase("ON"))
          commands.set("CmdUnOrderedList", "OFF");
      }
      catch (NullPointerException ex) { } 
      
      //list type commands
      try
      {
        if ((!e.getCommand().equals("CmdAlphabetList")) && onoff.equalsIgnoreCase("ON") && ((String)commands.get("CmdAlphabetList")).equalsIgnoreCase("ON"))
          commands.set("CmdAlphabetList", "OFF");
      }
      catch (NullPointerException ex) { }       
    }
  }

  /**
   * Registers for font, alignment and list commands; CmdColorSelect and CmdParagraphStyle are read
   * by this class but not listened to.
   */
  public FormatCommandHandler(Display display, JwLangBase LangBase)
  {
    //set-up listeners to intercept changes in the UI
    commands = display;
    lang = LangBase;
    commands.addCommandListener("CmdFontSelect", this);
    commands.addCommandListener("CmdFontSize", this);
    commands.addCommandListener("CmdFontBold", this);
    commands.addCommandListener("CmdFontItalic", this);
    commands.addCommandListener("CmdFontUnderline", this);
    commands.addCommandListener("CmdParaLeft", this);
    commands.addCommandListener("CmdParaCenter", this);
    commands.addCommandListener("CmdParaRight", this);
    // Left alignment is the starting state.
    commands.set("CmdParaLeft", "ON");
    commands.addCommandListener("CmdOrderedList", this);
    commands.addCommandListener("CmdUnOrderedList", this);
    commands.addCommandListener("CmdAlphabetList", this);
  }

  /**
   * Turns the label held in CmdParagraphStyle into its index; a missing or unknown label gives 15.
   */
  public byte getParagraphStyle()
  {
    return styleIndexOf((String)commands.get("CmdParagraphStyle"));
  }

  public void setParagraphStyle(byte style)
  {
    // Stores the localized label, so getParagraphStyle after setParagraphStyle(3) returns 3.
    commands.set("CmdParagraphStyle", styleName(style));
  }

  /**
   * Indexes 0 to 5 map to labels PH1 to PH6 and index 15 maps to PSD; any other index returns
   * null, which callers then store as the command value.
   */
  protected String styleName(byte style)
  {
    String stylename = null;
    switch (style)
    {
      case 0:
        stylename = lang.getString("PH1");
        break;
      case 1:
        stylename = lang.getString("PH2");
        break;
      case 2:
        stylename = lang.getString("PH3");
        break;
      case 3:
        stylename = lang.getString("PH4");
        break;
      case 4:
        stylename = lang.getString("PH5");
        break;
      case 5:
        stylename = lang.getString("PH6");
        break;
      case 15:
        stylename = lang.getString("PSD");
        break;
    }
    return stylename;
  }  
  
  //Builds a FontStyle object using the current Character Properties of the display
  public FontStyle getCharFormat()
  {
    //get current character properties from UI and build FontStyle object
    Color color = new Color(0xFFFFFF);
    String face = new String();
    String size = new String();
    int fontsize;    
    Color fontcolor;
    byte bscript = 0;
    //transform color into color object
    try
    {
      Object obj = (Object) commands.get("CmdColorSelect");
      // The white Color is used only for its class: a Color value is kept, while anything else,
      // such as the "Automatic" text that applyFormat writes, gives a null colour.
      if (color.getClass().isInstance(obj))
        fontcolor = (Color)obj;
      else
        fontcolor = null;
    }
    catch (NullPointerException ex)
    {
      fontcolor = null;
    }
    Object effects = null;
    //evaluate style flags
    boolean bold = false;
    boolean italic = false;
    boolean underline = false;
    boolean strikeout = false;
    Object kern = null;
    //determine font face
    try
    {
      // Both the localized DF label and a null value become FontStyle.DEFAULT_NAME; new
      // String(null) throws the NullPointerException caught below.
      face = new String((String)commands.get("CmdFontSelect"));
      if (face.equals(lang.getString("DF")))
        face = FontStyle.DEFAULT_NAME;
    }
    catch (NullPointerException ex)
    {
      face = FontStyle.DEFAULT_NAME;
    }
    //transform fontsize into integer
    try
    {
      String fsize = (String)commands.get("CmdFontSize");
      // The NFZ label or a null value gives size 0; any other label goes through nextFontSizes, so
      // "18" becomes 22.
      if (fsize.equalsIgnoreCase(lang.getString("NFZ")))
      {
        fontsize = 0;
      } else
      {
        fontsize = new Integer((String)nextFontSizes.get(fsize)).intValue();
      }      
    }
    catch (NullPointerException ex)
    {
      fontsize = 0;
    }    

    try
    {
      // Style flags need exactly "ON", case-sensitively; a null value reads as false.
      bold = ((String)commands.get("CmdFontBold")).equals("ON");
    }
    catch (NullPointerException ex)
    {
      bold = false;
    }    
    try
    {
      italic = ((String)commands.get("CmdFontItalic")).equals("ON");
    }
    catch (NullPointerException ex)
    {
      italic = false;
    }    
    try
    {
      underline = ((String)commands.get("CmdFontUnderline")).equals("ON");
    }
    catch (NullPointerException ex)
    {
      underline = false;
    }         

    // Only face, size, bold, italic, underline and colour reach the FontStyle.
    return new FontStyle(face, fontsize, bold,
      italic, underline,
      fontcolor);
  }

  //sets a FontStyle object for display
  public void setCharFormat(FontStyle charFormat)
  {
    // A null paragraph format updates only the character commands.
    this.applyFormat(charFormat, null);
  }

  /**
   * Inverse of getCharFormat and getParagraphFormat; either argument may be null, which leaves
   * that group of commands untouched.
   */
  public void applyFormat(FontStyle charFormat, ParagraphFormat paragraphFormat)
  {
    //set properties for UI
    if (charFormat != null)
    {
      String size = null;
      // A FontStyle with no size object shows the NFZ label; otherwise prevFontSizes turns the
      // stored size back into a label, so 22 becomes "18".
      if (charFormat.getSizeObject() == null)
      {
        size = lang.getString("NFZ");
      } else
      {
        size = (String)FormatCommandHandler.prevFontSizes.get(String.valueOf(charFormat.getSize()));
      }
      String font = charFormat.getFontNameRaw();
      // A null or default font name is shown as the localized DF label, which getCharFormat maps
      // back to DEFAULT_NAME.
      if (font == null)
      {
        font = FontStyle.DEFAULT_NAME;
      }
      if (font.equals(FontStyle.DEFAULT_NAME))
      {
        font = lang.getString("DF");
      }
      commands.set("CmdFontSelect", font);
      commands.set("CmdFontSize", size);
      // A flag shows ON only when it is present and true; an absent flag shows OFF.
      commands.set("CmdFontBold", ((charFormat.getBoldObject() != null) && charFormat.isBold()) ? "ON" : "OFF");
      commands.set("CmdFontItalic", ((charFormat.getItalicFlag() != null) && charFormat.isItalic()) ? "ON" : "OFF");
      commands.set("CmdFontUnderline", ((charFormat.getUnderlineObject() != null) && charFormat.isUnderline()) ? "ON" : "OFF");
      if (charFormat.getColor() == null)
      {
        // getCharFormat reads this text as no colour because it is not a Color.
        commands.set("CmdColorSelect", "Automatic");
      } else
      {
        commands.set("CmdColorSelect", charFormat.getFontColor());
      }
    }
    if (paragraphFormat != null)
    {
      // Every alignment and list command is written, so at most the matching one is ON; an
      // alignment of none turns all three alignment commands OFF.
      commands.set("CmdParaLeft", (paragraphFormat.getAlignment() == ElementList.Alignment.left) ? "ON" : "OFF");
      commands.set("CmdParaCenter", (paragraphFormat.getAlignment() == ElementList.Alignment.center) ? "ON" : "OFF");
      commands.set("CmdParaRight", (paragraphFormat.getAlignment() == ElementList.Alignment.right) ? "ON" : "OFF");
      commands.set("CmdUnOrderedList", (paragraphFormat.getListType() == ElementList.ListType.bullet) ? "ON" : "OFF");
      commands.set("CmdOrderedList", (paragraphFormat.getListType() == ElementList.ListType.numbered) ? "ON" : "OFF");
      commands.set("CmdAlphabetList", (paragraphFormat.getListType() == ElementList.ListType.alphabet) ? "ON" : "OFF");
      commands.set("CmdParagraphStyle", styleName(paragraphFormat.getStyle()));
    }
  }

  /**
   * Compares case-insensitively against each label in turn, PSD first, so if two labels are equal
   * the earlier one wins; a null or unmatched name gives 15.
   */
  protected byte styleIndexOf(String stylename)
  {
    //get integer index of paragraph style
    int style = 15;
    if (stylename != null)
    {
      if (stylename.equalsIgnoreCase(lang.getString("PSD")))
        style = 15;
      else if (stylename.equalsIgnoreCase(lang.getString("PH1")))
        style = 0;
      else if (stylename.equalsIgnoreCase(lang.getString("PH2")))
        style = 1;
      else if (stylename.equalsIgnoreCase(lang.getString("PH3")))
        style = 2;
      else if (stylename.equalsIgnoreCase(lang.getString("PH4")))
        style = 3;
      else if (stylename.equalsIgnoreCase(lang.getString("PH5")))
        style = 4;
      else if (stylename.equalsIgnoreCase(lang.getString("PH6")))
        style = 5;
    }
    return (byte)style;
  }

}
