/*
 * Shows a modal form for editing a table's settings. It reads table attributes, cell attributes
 * and row/column counts from the wrapper's attributes, loads them into AWT fields, and writes the
 * edited values back once the form is confirmed. doDialog fills the fields, builds the
 * TableFormDialog on the first call, and blocks on its modal show(). The form's buttons and key
 * handler run validateInput and set the shared confirmed flag before disposing. The text fields,
 * unit choices and color buttons belong to the outer dialog and are shared by reference with the
 * inner form, which only lays them out and listens to them, while ColorPickerListener opens a
 * color chooser just below either color button.
 */
package com.bratano.dialogs;

import com.bratano.config.AppletHost;
import com.bratano.config.Theme;
import com.bratano.ui.ColorButton;
import com.bratano.ui.MessageDialog;
import com.bratano.ui.SeparatorLine;
import com.bratano.ui.Spinner;
import com.bratano.custom.CustomDialogWrapper;
import com.jw.util.ColorNames;
import com.jw.util.JwLangBase;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps every input component as a field so that doDialog can still read the values after the
 * inner form has been disposed; the inner form only adds these same objects to its own layout.
 */
public class TablePropertiesDialog extends CustomDialogWrapper
{
  /**
   * Pixel spacing used for the form's insets: horizontalGap sits to the right of the width and
   * height fields, leftInset on the left of every labelled row, and verticalGap below the last row
   * of a group, with verticalGap - 2 = 1 used above the group headings.
   */
  final int horizontalGap = 2;
  final int leftInset = 3;
  final int verticalGap = 3;
  /**
   * Upper bound for both the row and the column count. It is applied as the spinners' maximum and
   * checked again in validateInput, so a typed 11 is still rejected.
   */
  final int maxSpan = 10;
  /**
   * Built on the first doDialog call and reused afterwards, so its listeners and choice items are
   * added only once.
   */
  protected TableFormDialog tableForm = null;
  /**
   * Replaced by a new MessageDialog for each failed check in validateInput; only the most recent
   * one is kept here.
   */
  protected MessageDialog errorDialog = null;
  /**
   * Unit selectors where index 0 means percent and index 1 means pixels, following the order in
   * which TableFormDialog adds the items; doDialog and validateInput both rely on that order.
   */
  Choice tableWidthUnit = new Choice();
  Choice cellWidthUnit = new Choice();
  Choice cellHeightUnit = new Choice();
  TextField borderField = new TextField("", 4);
  TextField tableWidthField = new TextField("", 4);
  TextField cellWidthField = new TextField("", 4);
  TextField cellHeightField = new TextField("", 4);
  TextField rowCountField = new TextField("", 4);
  TextField columnCountField = new TextField("", 4);
  TextField cellPaddingField = new TextField("", 4);
  TextField cellSpacingField = new TextField("", 4);
  /**
   * Index 0 leaves valign unset, and indices 1 to 4 map to top, middle, bottom and baseline in
   * doDialog.
   */
  Choice valignChoice = new Choice();
  ColorButton bgColorPicker = null;
  ColorButton borderColorPicker = null;
  /**
   * Color chooser shared by both color buttons, created lazily by ColorPickerListener and reused
   * for later picks.
   */
  CustomDialogWrapper colorDialog = null;
  Hashtable colorDialogProperties = null;
  AppletHost application;
  /**
   * Set to true by the form only after validateInput passes; doDialog reads it once the modal form
   * returns.
   */
  boolean confirmed = false;

  /**
   * Returns true when the user confirmed valid input, and in that case the tableproperties,
   * cellproperties, colcount and rowcount attributes have been updated. On Cancel, Escape or
   * closing the window, the attributes are left as they were.
   */
  public boolean doDialog()
  {
    // The caller must set application, windowsetting, frame, langbase, tableproperties, colcount,
    // rowcount and cellproperties before calling, because the casts and map lookups below use them
    // directly.
    this.application = (AppletHost)getAttribute("application");
    Color bgColor = null;
    Color borderColor = null;
    // With no starting color, the button is built on black but its value is set to "Automatic".
    // Later, that String value tells doDialog to leave the color attribute alone.
    if (bgColor == null)
    {
      bgColorPicker = new ColorButton(application.getApplet(), (Theme)this.getAttribute("windowsetting"), Color.black, "colorfull", 22, 22, 3, false);
      bgColorPicker.setValue("Automatic");
    }
    else
    {
      bgColorPicker = new ColorButton(application.getApplet(), (Theme)this.getAttribute("windowsetting"), bgColor, "colorfull", 22, 22, 3, false);
    }
    if (borderColor == null)
    {
      borderColorPicker = new ColorButton(application.getApplet(), (Theme)this.getAttribute("windowsetting"), Color.black, "colorfull", 22, 22, 3, false);
      borderColorPicker.setValue("Automatic");
    }
    else
    {
      borderColorPicker = new ColorButton(application.getApplet(), (Theme)this.getAttribute("windowsetting"), borderColor, "colorfull", 22, 22, 3, false);
    }
    // The color buttons are created above, before the form, because the form's constructor lays
    // them out and attaches a ColorPickerListener to each.
    if (tableForm == null)
    {
      tableForm = new TableFormDialog(this, (Frame)this.getAttribute("frame"), ((JwLangBase)this.getAttribute("langbase")).getString("TPT"));
    }
    // The maps from the attributes are changed in place with put and remove and then stored back
    // with setAttribute, so the same Hashtable objects carry the edits.
    Hashtable tableProperties = (Hashtable)this.getAttribute("tableproperties");
    String border = (String)tableProperties.get("border");
    String width = (String)tableProperties.get("width");
    String cellPadding = (String)tableProperties.get("cellpadding");
    String cellSpacing = (String)tableProperties.get("cellspacing");

    String colCount = (String)this.getAttribute("colcount");
    String rowCount = (String)this.getAttribute("rowcount");

    Hashtable cellProperties = (Hashtable) this.getAttribute("cellproperties");
    String cellWidth = (String)cellProperties.get("width");
    String cellHeight = (String)cellProperties.get("height");

    borderField.setText(border);
    // A value containing % selects the percent unit and drops its last character, so "50%" gives
    // index 0 and text "50". Any other value, such as "300", selects pixels and is copied as is.
    // With no value, the unit falls back to percent and the field keeps its current text.
    if (width == null)
    {
      tableWidthUnit.select(0);
    }
    else if (width.indexOf("%") == -1)
    {
      tableWidthUnit.select(1);
      tableWidthField.setText(width);
    }
    else
    {
      tableWidthUnit.select(0);
      tableWidthField.setText(width.substring(0, width.length()-1));
    }

    columnCountField.setText(colCount);
    rowCountField.setText(rowCount);

    // Cell width and height use the same percent/pixel split as the table width.
    if (cellWidth == null)
    {
      cellWidthUnit.select(0);
    }
    else if (cellWidth.indexOf("%") == -1)
    {
      cellWidthUnit.select(1);
      cellWidthField.setText(cellWidth);
    }
    else
    {
      cellWidthUnit.select(0);
      cellWidthField.setText(cellWidth.substring(0, cellWidth.length()-1));
    }

    if (cellHeight == null)
    {
      cellHeightUnit.select(0);
    }
    else if (cellHeight.indexOf("%") == -1)
    {
      cellHeightUnit.select(1);
      cellHeightField.setText(cellHeight);
    }
    else
    {
      cellHeightUnit.select(0);
      cellHeightField.setText(cellHeight.substring(0, cellHeight.length()-1));
    }

    cellPaddingField.setText(cellPadding);
    cellSpacingField.setText(cellSpacing);

    // The form is modal, so show() blocks here until it is disposed by OK, Cancel, Enter, Escape
    // or closing the window. Centering happens first so that the form opens over the frame.
    tableForm.setVisible(false);
    this.centerOnComponent((Frame)this.getAttribute("frame"), tableForm);
    tableForm.show();

    // Each optional value is stored only when its text is non-blank after trimming; otherwise the
    // key is removed. The stored text itself is not trimmed.
    if (confirmed)
    {
      if (borderField.getText().trim().length() > 0)
      {
        tableProperties.put("border", new String(borderField.getText()));
      }
      else
      {
        tableProperties.remove("border");
      }

      // The percent unit appends "%": text "50" at index 0 is stored as "50%", and at index 1 as
      // "50".
      if (tableWidthField.getText().trim().length() > 0)
      {
        tableProperties.put("width", new String(tableWidthField.getText() + ((tableWidthUnit.getSelectedIndex() == 0)?"%":"")));
      }
      else
      {
        tableProperties.remove("width");
      }

      // A String value means the button still shows "Automatic", and then any existing bgcolor or
      // bordercolor entry is kept as it is, not removed. A Color value is written as hex through
      // ColorNames.toHex.
      if (!(bgColorPicker.getValue() instanceof String))
      {
        tableProperties.put("bgcolor", ColorNames.toHex((Color)bgColorPicker.getValue()));
      }

      if (!(borderColorPicker.getValue() instanceof String))
      {
        tableProperties.put("bordercolor", ColorNames.toHex((Color)borderColorPicker.getValue()));
      }

      if (cellPaddingField.getText().trim().length() > 0)
      {
        tableProperties.put("cellpadding", new String(cellPaddingField.getText()));
      }
      else
      {
        tableProperties.remove("cellpadding");
      }

      if (cellSpacingField.getText().trim().length() > 0)
      {
        tableProperties.put("cellspacing", new String(cellSpacingField.getText()));
      }
      else
      {
        tableProperties.remove("cellspacing");
      }

      this.setAttribute("tableproperties", tableProperties);
      // The counts are stored as the raw field text, which validateInput has already checked to be
      // a whole number from 1 to maxSpan.
      this.setAttribute("colcount", new String(columnCountField.getText()));
      this.setAttribute("rowcount", new String(rowCountField.getText()));

      if (cellWidthField.getText().trim().length() > 0)
      {
        cellProperties.put("width", new String(cellWidthField.getText() + ((cellWidthUnit.getSelectedIndex() == 0)?"%":"")));
      }
      else
      {
        cellProperties.remove("width");
      }

      if (cellHeightField.getText().trim().length() > 0)
      {
        cellProperties.put("height", new String(cellHeightField.getText() + ((cellHeightUnit.getSelectedIndex() == 0)?"%":"")));
      }
      else
      {
        cellProperties.remove("height");
      }

      // The default entry (index 0) leaves valign null, so any existing valign entry in the cell
      // map stays untouched.
      String valign = null;

      switch (valignChoice.getSelectedIndex())
      {
        case 0:
          break;

        case 1:
          valign = "top";
          break;

        case 2:
          valign = "middle";
          break;

        case 3:
          valign = "bottom";
          break;

        case 4:
          valign = "baseline";
          break;
      }

      if (valign != null)
      {
        cellProperties.put("valign", valign);
      }

      this.setAttribute("cellproperties", cellProperties);
    }

    return confirmed;
  }

  /**
   * Modal AWT dialog that arranges the outer dialog's fields, validates them, and reports
   * acceptance only through owner.confirmed. It listens to its own two buttons and to key presses
   * on every field and unit choice.
   */
  static class TableFormDialog extends Dialog implements ActionListener, KeyListener
  {
    Button okButton = null;
    Button cancelButton = null;

    Spinner borderLimiter;
    Spinner cellWidthLimiter;
    Spinner cellHeightLimiter;
    Spinner rowCountLimiter;
    Spinner columnCountLimiter;
    Spinner cellPaddingLimiter;
    Spinner cellSpacingLimiter;
    final TablePropertiesDialog owner;

    /**
     * Needs the owner's color buttons already created and its langbase attribute set, because both
     * are used while the layout is built.
     */
    TableFormDialog(TablePropertiesDialog tablesettingsdialog, Frame frame, String s)
    {
      super(frame, s, true);
      owner = tablesettingsdialog;
      borderLimiter = new Spinner(owner.borderField);
      cellWidthLimiter = new Spinner(owner.cellWidthField);
      cellHeightLimiter = new Spinner(owner.cellHeightField);
      rowCountLimiter = new Spinner(owner.rowCountField);
      columnCountLimiter = new Spinner(owner.columnCountField);
      cellPaddingLimiter = new Spinner(owner.cellPaddingField);
      cellSpacingLimiter = new Spinner(owner.cellSpacingField);
      // Closing the window disposes the form without touching confirmed, so it acts as cancel.
      addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent windowevent)
        {
          dispose();
        }
      });

      addKeyListener(this);
      // The labels are padded with three spaces on each side. AWT uses a button's label as its
      // action command by default, so actionPerformed trims the command before comparing.
      okButton = new Button("   " + ((JwLangBase)tablesettingsdialog.getAttribute("langbase")).getString("BTN_OK") + "   ");
      cancelButton = new Button("   " + ((JwLangBase)tablesettingsdialog.getAttribute("langbase")).getString("BTN_CANCEL") + "   ");
      // The spinner caps match the maxSpan limit that validateInput checks.
      rowCountLimiter.setMaxValue(tablesettingsdialog.maxSpan);
      columnCountLimiter.setMaxValue(tablesettingsdialog.maxSpan);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      okButton.addKeyListener(this);
      cancelButton.addKeyListener(this);
      // Every field and unit choice forwards its keys here, so Enter and Escape work wherever the
      // focus is.
      owner.rowCountField.addKeyListener(this);
      owner.columnCountField.addKeyListener(this);
      owner.borderField.addKeyListener(this);
      owner.tableWidthField.addKeyListener(this);
      owner.cellWidthField.addKeyListener(this);
      owner.cellHeightField.addKeyListener(this);
      owner.cellPaddingField.addKeyListener(this);
      owner.cellSpacingField.addKeyListener(this);
      owner.cellWidthUnit.addKeyListener(this);
      owner.cellHeightUnit.addKeyListener(this);
      owner.tableWidthUnit.addKeyListener(this);
      owner.bgColorPicker.addMouseListener(new ColorPickerListener(this, owner.bgColorPicker));
      owner.borderColorPicker.addMouseListener(new ColorPickerListener(this, owner.borderColorPicker));
      // Percent is added first and pixels second; the rule that index 0 means percent, used in
      // doDialog and validateInput, depends on this order.
      owner.tableWidthUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
      owner.tableWidthUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
      owner.tableWidthUnit.select(0);
      owner.cellWidthUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
      owner.cellWidthUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
      owner.cellWidthUnit.select(0);
      owner.cellHeightUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("P%"));
      owner.cellHeightUnit.add(((JwLangBase)owner.getAttribute("langbase")).getString("PX"));
      owner.cellHeightUnit.select(0);

      // This order must match the switch in doDialog: default, top, middle, bottom, baseline.
      owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("DFL"));
      owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("TOP"));
      owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("MDL"));
      owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BTM"));
      owner.valignChoice.add(((JwLangBase)owner.getAttribute("langbase")).getString("BLN"));
      owner.valignChoice.select(0);
      GridBagLayout gridbaglayout = new GridBagLayout();
      // One GridBagConstraints object is reused for every component and only partly changed
      // between calls. Each setting therefore carries over to later components until it is reset,
      // and changing or reordering one block can shift the layout of everything below it.
      GridBagConstraints gridbagconstraints = new GridBagConstraints();
      setLayout(gridbaglayout);
      Label label = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("RCC"));
      label.setFont(new Font("Dialog", Font.BOLD, 12));
      // gridwidth 0 is GridBagConstraints.REMAINDER and ends the row, while 1 takes a single cell.
      // anchor 18 is NORTHWEST and 17 is WEST.
      gridbagconstraints.gridwidth = 0;
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 0, 0);
      gridbagconstraints.weightx = 1.0D;
      gridbagconstraints.anchor = 18;
      gridbaglayout.setConstraints(label, gridbagconstraints);
      add(label);
      Label label1 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("RC"));
      gridbagconstraints.insets = new Insets(1, owner.leftInset, 1, 0);
      gridbagconstraints.anchor = 17;
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label1, gridbagconstraints);
      add(label1);
      // Each count row is a label, a text field, then a spinner that ends the row; only the field
      // and spinner get horizontal weight here.
      gridbagconstraints.weightx = 1.0D;
      gridbagconstraints.anchor = 17;
      gridbaglayout.setConstraints(owner.rowCountField, gridbagconstraints);
      add(owner.rowCountField);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(rowCountLimiter, gridbagconstraints);
      add(rowCountLimiter);
      Label label2 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CC"));
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.insets = new Insets(1, owner.leftInset, owner.verticalGap, 0);
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label2, gridbagconstraints);
      add(label2);
      gridbagconstraints.weightx = 1.0D;
      gridbaglayout.setConstraints(owner.columnCountField, gridbagconstraints);
      add(owner.columnCountField);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(columnCountLimiter, gridbagconstraints);
      add(columnCountLimiter);
      // Each separator takes a full row with zero insets and divides one group of settings from
      // the next.
      gridbagconstraints.insets = new Insets(0, 0, 0, 0);
      Component component = new SeparatorLine();
      component.setSize(getSize().width, 5);
      gridbaglayout.setConstraints(component, gridbagconstraints);
      add(component);
      Label label3 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TPT"));
      label3.setFont(new Font("Dialog", Font.BOLD, 12));
      // verticalGap - 2 gives a 1-pixel top inset for each group heading.
      gridbagconstraints.insets = new Insets(owner.verticalGap - 2, owner.leftInset, 0, 0);
      gridbagconstraints.gridwidth = 0;
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(label3, gridbagconstraints);
      add(label3);
      Label label4 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TW"));
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 1, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label4, gridbagconstraints);
      add(label4);
      gridbagconstraints.weightx = 0.0D;
      // The right inset of horizontalGap leaves a small gap between the width field and its unit
      // choice, which then ends the row.
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 1, owner.horizontalGap);
      gridbagconstraints.anchor = 17;
      gridbaglayout.setConstraints(owner.tableWidthField, gridbagconstraints);
      add(owner.tableWidthField);
      gridbagconstraints.gridwidth = 0;
      gridbagconstraints.anchor = 17;
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(owner.tableWidthUnit, gridbagconstraints);
      add(owner.tableWidthUnit);
      Label label5 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TB"));
      gridbagconstraints.insets = new Insets(1, owner.leftInset, owner.verticalGap, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label5, gridbagconstraints);
      add(label5);
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(owner.borderField, gridbagconstraints);
      add(owner.borderField);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(borderLimiter, gridbagconstraints);
      add(borderLimiter);
      gridbagconstraints.insets = new Insets(0, 0, 0, 0);
      Component component1 = new SeparatorLine();
      component1.setSize(getSize().width, 5);
      gridbaglayout.setConstraints(component1, gridbagconstraints);

      add(component1);
      Label label6 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("IRCP"));
      label6.setFont(new Font("Dialog", Font.BOLD, 12));
      gridbagconstraints.insets = new Insets(owner.verticalGap - 2, owner.leftInset, 0, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(label6, gridbagconstraints);
      add(label6);
      Label label7 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CW"));
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 1, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label7, gridbagconstraints);
      add(label7);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 1, owner.horizontalGap);
      gridbaglayout.setConstraints(owner.cellWidthField, gridbagconstraints);
      add(owner.cellWidthField);
      gridbagconstraints.gridwidth = 0;
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(owner.cellWidthUnit, gridbagconstraints);
      add(owner.cellWidthUnit);
      Label label8 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("RH"));
      gridbagconstraints.insets = new Insets(1, owner.leftInset, owner.verticalGap, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label8, gridbagconstraints);
      add(label8);
      gridbagconstraints.weightx = 0.0D;
      // The height field gets an extra 2-pixel top inset and a verticalGap bottom inset, since it
      // is the last row of the size group.
      gridbagconstraints.insets = new Insets(2, owner.leftInset, owner.verticalGap, owner.horizontalGap);
      gridbaglayout.setConstraints(owner.cellHeightField, gridbagconstraints);
      add(owner.cellHeightField);
      gridbagconstraints.gridwidth = 0;
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(owner.cellHeightUnit, gridbagconstraints);
      add(owner.cellHeightUnit);
      gridbagconstraints.insets = new Insets(0, 0, 0, 0);
      Component component2 = new SeparatorLine();
      component2.setSize(getSize().width, 5);
      gridbaglayout.setConstraints(component2, gridbagconstraints);
      add(component2);
      Label label9 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CETL"));
      label9.setFont(new Font("Dialog", Font.BOLD, 12));
      gridbagconstraints.insets = new Insets(owner.verticalGap - 2, owner.leftInset, 0, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(label9, gridbagconstraints);
      add(label9);
      Label label10 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CP"));
      gridbagconstraints.insets = new Insets(0, owner.leftInset, 1, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label10, gridbagconstraints);
      add(label10);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.anchor = 17;
      gridbaglayout.setConstraints(owner.cellPaddingField, gridbagconstraints);
      add(owner.cellPaddingField);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(cellPaddingLimiter, gridbagconstraints);
      add(cellPaddingLimiter);
      Label label11 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("CS"));
      gridbagconstraints.insets = new Insets(1, owner.leftInset, 2, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.gridwidth = 1;
      gridbaglayout.setConstraints(label11, gridbagconstraints);
      add(label11);
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(owner.cellSpacingField, gridbagconstraints);
      add(owner.cellSpacingField);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(cellSpacingLimiter, gridbagconstraints);
      add(cellSpacingLimiter);

        // The valign choice ends its row and gets verticalGap insets above and below to separate
        // it from the color group.
        Label valignLabel = new Label(((JwLangBase) owner.getAttribute("langbase")).getString("TVAL"));
        gridbagconstraints.insets = new Insets(1, owner.leftInset, 2, 0);
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.gridwidth = 1;
        gridbaglayout.setConstraints(valignLabel, gridbagconstraints);
        add(valignLabel);
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.insets = new Insets(owner.verticalGap, 0, owner.verticalGap, 0);
        gridbaglayout.setConstraints(owner.valignChoice, gridbagconstraints);
        add(owner.valignChoice);

      Label label12 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("COTL"));
      label12.setFont(new Font("Dialog", Font.BOLD, 12));
      gridbagconstraints.insets = new Insets(owner.verticalGap - 2, owner.leftInset, 0, 0);
      gridbagconstraints.weightx = 0.0D;
      gridbaglayout.setConstraints(label12, gridbagconstraints);
      add(label12);
      gridbagconstraints.gridwidth = 1;
      gridbagconstraints.weightx = 0.0D;
      Label label13 = null;
      Label label14 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TABGCL"));
      gridbagconstraints.insets = new Insets(owner.verticalGap, owner.leftInset, owner.verticalGap, 0);

      // Each color row is a label followed by its ColorButton, which ends the row.
      gridbaglayout.setConstraints(label14, gridbagconstraints);
      add(label14);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(owner.bgColorPicker, gridbagconstraints);
      add(owner.bgColorPicker);
      gridbagconstraints.gridwidth = 1;
      gridbagconstraints.weightx = 0.0D;
      label13 = null;
      Label label15 = new Label(((JwLangBase)owner.getAttribute("langbase")).getString("TABDCL"));
      gridbagconstraints.insets = new Insets(owner.verticalGap, owner.leftInset, owner.verticalGap, 0);

      gridbaglayout.setConstraints(label15, gridbagconstraints);
      add(label15);
      gridbagconstraints.gridwidth = 0;
      gridbaglayout.setConstraints(owner.borderColorPicker, gridbagconstraints);
      add(owner.borderColorPicker);
      // FlowLayout(1) is FlowLayout.CENTER, and weighty 100 gives the button row any leftover
      // height.
      Panel panel = new Panel();
      panel.setLayout(new FlowLayout(1));
      panel.add(okButton);
      panel.add(cancelButton);
      gridbagconstraints.weightx = 0.0D;
      gridbagconstraints.weighty = 100D;
      gridbagconstraints.insets = new Insets(5, 5, 5, 0);
      gridbaglayout.setConstraints(panel, gridbagconstraints);
      add(panel);
      // pack sizes the dialog to its components, and the size is then fixed.
      pack();
      setResizable(false);
    }

    public void keyTyped(KeyEvent keyevent)
    {
    }

    /**
     * Escape closes the form as a cancel from any listened component. Enter on the Cancel button
     * cancels; Enter anywhere else acts like OK, and if validation fails the error is shown and
     * the form stays open.
     */
    public void keyPressed(KeyEvent keyevent)
    {
      if (keyevent.getKeyCode() == 27) //ESCAPE
      {
        dispose();
      }
      else if (keyevent.getKeyCode() == 10) //ENTER
      {
        if (keyevent.getComponent().equals(cancelButton))
        {
          dispose();
          return;
        }
        if (validateInput())
        {
          owner.confirmed = true;
          dispose();
          return;
        }
      }
    }

    /**
     * Compares the trimmed command with the localized OK and Cancel strings, ignoring case; any
     * other command is ignored, and a failed validation leaves the form open.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
      String s = new String(actionevent.getActionCommand()).trim();
      String s1 = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_OK"));
      String s2 = new String(((JwLangBase)owner.getAttribute("langbase")).getString("BTN_CANCEL"));
      s1 = s1.trim();
      s2 = s2.trim();
      if (s.equalsIgnoreCase(s1))
      {
        if (validateInput())
        {
          owner.confirmed = true;
          dispose();
          return;
        }
      }
      else if (s.equalsIgnoreCase(s2))
      {
        dispose();
        return;
      }

    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a MessageDialog
     * with the matching message and returning false. Parsing uses Integer.valueOf without
     * trimming, so text such as " 5" or "2.5" counts as invalid. Optional fields pass when empty,
     * but the row and column counts are required.
     */
    private boolean validateInput()
    {
      // The counts are parsed first, but their range checks run last after all the optional
      // fields, so a bad width is reported before a zero row count.
      int rows = 0;
      int columns = 0;
      try
      {
        rows = Integer.valueOf(owner.rowCountField.getText()).intValue();
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("RCV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        columns = Integer.valueOf(owner.columnCountField.getText()).intValue();
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CCV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        // A percent table width must be from 1 to 100, and a pixel width must be above 0. For
        // example, 0% and 150% fail, while 150 pixels passes.
        if (owner.tableWidthField.getText().length() > 0)
        {
          int tableWidth = Integer.valueOf(owner.tableWidthField.getText()).intValue();
          if (owner.tableWidthUnit.getSelectedIndex() == 0)
          {
            if (tableWidth > 100 || tableWidth <= 0)
            {
              owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WLIP2"));
              owner.errorDialog.show();
              return false;
            }
          }
          else if (tableWidth <= 0)
          {
            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WGTZ"));
            owner.errorDialog.show();
            return false;
          }
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("WV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        // Border, padding and spacing only need to be whole numbers of 0 or more; an empty field
        // skips the parse.
        if (owner.borderField.getText().length() > 0 && Integer.valueOf(owner.borderField.getText()).intValue() < 0)
        {
          owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("BP"));
          owner.errorDialog.show();
          return false;
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("BV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        // Cell width and height accept 0: in percent they must be from 0 to 100, and in pixels 0
        // or more. This differs from the table width, which must be above 0.
        if (owner.cellWidthField.getText().length() > 0)
        {
          int cellWidth = Integer.valueOf(owner.cellWidthField.getText()).intValue();
          if (owner.cellWidthUnit.getSelectedIndex() == 0)
          {
            if (cellWidth > 100 || cellWidth < 0)
            {
              owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("ICWL_IP"));
              owner.errorDialog.show();
              return false;
            }
          }
          else if (cellWidth < 0)
          {
            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("ICWP"));
            owner.errorDialog.show();
            return false;
          }
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog= new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("ICWV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        if (owner.cellHeightField.getText().length() > 0)
        {
          int cellHeight = Integer.valueOf(owner.cellHeightField.getText()).intValue();
          if (owner.cellHeightUnit.getSelectedIndex() == 0)
          {
            if (cellHeight > 100 || cellHeight < 0)
            {
              owner.errorDialog= new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("IRHL_IP"));
              owner.errorDialog.show();
              return false;
            }
          }
          else if (cellHeight < 0)
          {
            owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("IRHP"));
            owner.errorDialog.show();
            return false;
          }
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog= new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("IRHV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        if (owner.cellPaddingField.getText().length() > 0 && Integer.valueOf(owner.cellPaddingField.getText()).intValue() < 0)
        {
          owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CPP"));
          owner.errorDialog.show();
          return false;
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CPV"));
        owner.errorDialog.show();
        return false;
      }
      try
      {
        if (owner.cellSpacingField.getText().length() > 0 && Integer.valueOf(owner.cellSpacingField.getText()).intValue() < 0)
        {
          owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CSP"));
          owner.errorDialog.show();
          return false;
        }
      }
      catch (NumberFormatException e)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CSV"));
        owner.errorDialog.show();
        return false;
      }
      // With maxSpan at 10, counts from 1 to 10 pass, and the over-limit messages append the limit
      // as a number.
      if (rows <= 0)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("RCGTZ"));
        owner.errorDialog.show();
        return false;
      }
      if (columns <= 0)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CCGTZ"));
        owner.errorDialog.show();
        return false;
      }
      if (rows > owner.maxSpan)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("RCE") + String.valueOf(owner.maxSpan));
        owner.errorDialog.show();
        return false;
      }
      if (columns > owner.maxSpan)
      {
        owner.errorDialog = new MessageDialog((AppletHost)owner.getAttribute("application"), ((JwLangBase)owner.getAttribute("langbase")).getString("WTL"), ((JwLangBase)owner.getAttribute("langbase")).getString("CCE") + String.valueOf(owner.maxSpan));
        owner.errorDialog.show();
        return false;
      }
      else
      {
        return true;
      }
    }

    /**
     * On mouse release, opens the shared color chooser under one ColorButton and writes the chosen
     * color back into that button.
     */
    protected static class ColorPickerListener extends MouseAdapter
    {
      ColorButton colorChooser;
      Color defaultColor;
      String colorText;
      Object colorValue;
      String label;
      Point location;
      final TableFormDialog form;

      /**
       * Only form, colorChooser and location are used by mouseReleased, and location is the same
       * Point object reused for every pick.
       */
      public ColorPickerListener(TableFormDialog tableformdialog, ColorButton colorbutton)
      {
        form = tableformdialog;
        defaultColor = new Color(0xffffff);
        colorText = null;
        colorValue = null;
        label = null;
        location = new Point();
        colorChooser = colorbutton;
      }

      /**
       * Places the chooser at the button's screen position moved down by the button's height, so
       * it opens directly below it.
       */
      public void mouseReleased(MouseEvent mouseevent)
      {
        colorChooser.mouseExited(null);
        location.x = colorChooser.getLocationOnScreen().x;
        location.y = colorChooser.getLocationOnScreen().y + colorChooser.getSize().height;
        Object color = colorChooser.getValue();
        // "Automatic" is shown as a string; the picker needs a real color to start from
        if (color instanceof String)
        {
          color = form.owner.application.getPageSet().getDefaultColor();

        }
        // The chooser is created once and kept on the outer dialog, so both buttons and later
        // openings share the same chooser.
        if (form.owner.colorDialog == null)
        {
          form.owner.colorDialog = form.owner.application.getToolbar().createColorChooserDialog(form.owner.colorDialogProperties);
        }
        // The attributes are set again before every opening so that the location and the starting
        // color match the button that was clicked.
        form.owner.colorDialog.setAttribute("location", location);
        form.owner.colorDialog.setAttribute("standardcolors", form.owner.application.getColors());
        form.owner.colorDialog.setAttribute("customcolors", form.owner.application.getPages());
        form.owner.colorDialog.setAttribute("automaticcolorenabled", Boolean.TRUE);
        form.owner.colorDialog.setAttribute("customcolorsenabled", form.owner.application.getTrialFlag());
        form.owner.colorDialog.setAttribute("color", color);
        // A confirmed pick with a null color resets the button to "Automatic", and a cancelled
        // chooser leaves the button unchanged.
        if (form.owner.colorDialog != null && form.owner.colorDialog.doDialog())
        {
          Object selectedColor = form.owner.colorDialog.getAttribute("color");
          colorChooser.setValue(selectedColor != null ? selectedColor : "Automatic");
        }
        // When the trial flag is true, the chooser's customcolors list is copied back to the
        // application through setPages, whether or not the pick was confirmed.
        if (form.owner.application.getTrialFlag())
        {
          form.owner.application.setPages((Vector)form.owner.colorDialog.getAttribute("customcolors"));
        }

      }
    }
  }
}
