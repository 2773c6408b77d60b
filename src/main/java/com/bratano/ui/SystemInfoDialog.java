/*
 * Modal dialog listing Java runtime and operating system properties along with the document base
 * and code base strings passed by the caller. Localized labels fill a twelve-row grid on the left
 * and their values a twelve-row grid in the center, added pair by pair so each row lines up. The
 * OK button or the close box disposes it. Once packed, the dialog is centered on the host frame.
 */
package com.bratano.ui;

import com.bratano.config.AppletHost;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SystemInfoDialog extends Dialog implements ActionListener {
  Font titleFont = null;
  AppletHost context = null;

  /**
   * Returns the text "null" when a security manager refuses the read, so a blocked property shows
   * as null and the dialog is still built.
   */
  protected String getProperty(String key) {
    try {
      return System.getProperty(key);
    }
    catch (SecurityException se) {
      return "null";
    }
  }
  public SystemInfoDialog(AppletHost context, String docBase, String codeBase) {
    super(context.getFrame(), context.getLanguage().getString("SYSTEM_INFO_TITLE"), true);
    this.context = context;
    addWindowListener(new SystemInfoCloseListener(this));

    // create a layout for the dialog.
    setLayout(new BorderLayout());

    // create the first column -- property labels
    Container westPanel = new PaddedPanel(5, 5, 5, 5);

    // Both grids have 12 rows, one per label and value pair; adding a pair means raising both
    // counts.
    westPanel.setLayout(new GridLayout(12, 1, 0, 0));

    // create the second column -- property values
    Container centerPanel = new PaddedPanel(5, 0, 5, 5);

    // The value column has no left padding, so values sit next to the padded label column.
    centerPanel.setLayout(new GridLayout(12, 1, 0, 0));

    // a font for the labels.
    titleFont = new Font("Dialog", Font.BOLD, 12);

    // create the labels.
    SizedLabel javaVersionLabel = new SizedLabel(context.getLanguage().getString("JAVA_VERSION") + " :", -1, 18, titleFont);
    SizedLabel javaVendorLabel = new SizedLabel(context.getLanguage().getString("JAVA_VENDOR") + " :", -1, 18, titleFont);
    SizedLabel javaVendorUrlLabel = new SizedLabel(context.getLanguage().getString("JAVA_VENDOR_URL") + " :", -1, 18, titleFont);
    SizedLabel javaClassVersionLabel = new SizedLabel(context.getLanguage().getString("JAVA_CLASS_VERSION") + " :", -1, 18, titleFont);
    SizedLabel osNameLabel = new SizedLabel(context.getLanguage().getString("OS_NAME") + " :", -1, 18, titleFont);
    SizedLabel osVersionLabel = new SizedLabel(context.getLanguage().getString("OS_VERSION") + " :", -1, 18, titleFont);
    SizedLabel osArchLabel = new SizedLabel(context.getLanguage().getString("OS_ARCH") + " :", -1, 18, titleFont);
    SizedLabel fileSeparatorLabel = new SizedLabel(context.getLanguage().getString("FILE_SEPARATOR") + " :", -1, 18, titleFont);
    SizedLabel pathSeparatorLabel = new SizedLabel(context.getLanguage().getString("PATH_SEPARATOR") + " :", -1, 18, titleFont);
    SizedLabel lineSeparatorLabel = new SizedLabel(context.getLanguage().getString("LINE_SEPARATOR") + " :", -1, 18, titleFont);
    SizedLabel docBaseLabel = new SizedLabel(context.getLanguage().getString("DOCUMENT_BASE") + " :", -1, 18, titleFont);
    SizedLabel codeBaseLabel = new SizedLabel(context.getLanguage().getString("CODE_BASE") + " :", -1, 18, titleFont);

    // add the labels to the container that stacks them into a
    // column.
    westPanel.add(javaVersionLabel);
    centerPanel.add(new SizedLabel(getProperty("java.version"), -1, 18));

    westPanel.add(javaVendorLabel);
    centerPanel.add(new SizedLabel(getProperty("java.vendor"), -1, 18));

    westPanel.add(javaVendorUrlLabel);
    centerPanel.add(new SizedLabel(getProperty("java.vendor.url"), -1, 18));

    westPanel.add(javaClassVersionLabel);
    centerPanel.add(new SizedLabel(getProperty("java.class.version"), -1, 18));

    westPanel.add(osNameLabel);
    centerPanel.add(new SizedLabel(getProperty("os.name"), -1, 18));

    westPanel.add(osVersionLabel);
    centerPanel.add(new SizedLabel(getProperty("os.version"), -1, 18));

    westPanel.add(osArchLabel);
    centerPanel.add(new SizedLabel(getProperty("os.arch"), -1, 18));

    westPanel.add(fileSeparatorLabel);
    centerPanel.add(new SizedLabel(getProperty("file.separator"), -1, 18));

    westPanel.add(pathSeparatorLabel);
    centerPanel.add(new SizedLabel(getProperty("path.separator"), -1, 18));

    westPanel.add(lineSeparatorLabel);
    String sep = getProperty("line.separator");

    // The separator's characters are invisible, so each one is shown as a hex code: "\r\n" becomes
    // 0xd0xa and "\n" becomes 0xa. The "null" text from a refused read is shown unchanged.
    if (!sep.equals("null")) {
      String hex = "";

      for (int i = 0; i < sep.length(); i++) {
        int ch = (int) sep.charAt(i);

        hex = hex + "0x" + Integer.toHexString(ch);
      }
      sep = hex;
    }
    centerPanel.add(new SizedLabel(sep, -1, 18));

    westPanel.add(docBaseLabel);
    centerPanel.add(new SizedLabel(docBase, -1, 18));

    westPanel.add(codeBaseLabel);
    centerPanel.add(new SizedLabel(codeBase, -1, 18));

    // create a panel for the OK button.
    Container southPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    Button okButton = new Button(context.getLanguage().getString("BTN_OK"));

    okButton.addActionListener(this);
    southPanel.add(okButton);

    // add the stacks and the button panels to the
    // dialog box.
    add(westPanel, "West");
    add(centerPanel, "Center");
    add(southPanel, "South");
    // pack must come before getSize so the centering uses the packed size.
    pack();
    setResizable(false);
    Point point = context.getFrame().getLocation();
    Dimension dim1 = context.getFrame().getSize();
    getLocation();
    Dimension dim2 = getSize();

    // Centers on the frame: a frame at (100, 100) sized 800 by 600 with a 400 by 300 dialog gives
    // (300, 250).
    setLocation(point.x + ((dim1.width - dim2.width) / 2), point.y + ((dim1.height - dim2.height) / 2));
  }

  /**
   * OK is the only button, so any action closes the dialog.
   */
  public void actionPerformed(ActionEvent event) {
    dispose();
  }
}
