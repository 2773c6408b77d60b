package com.bratano.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Description:  Class used to display About Messages                      <p>
 */

public class AboutDialog extends Dialog implements ActionListener {

  protected String licensee = null;
  protected String versionText = null;
  protected String copyrightText = null;
  protected com.bratano.config.AppletHost app = null;


  public AboutDialog(com.bratano.config.AppletHost envApp,String licensee,String version,String copyright ) {
    super(envApp.getFrame(), "About", true);
    this.app = envApp;
    this.licensee = licensee;
    this.versionText = "Version : " + version;
    this.copyrightText = "Copyright © " + copyright + " Example Software Corp";
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    setLayout(new BorderLayout());

    String licenseType = this.app.getLicense().getLicenseType();

    // The hostname count adds rows to the grid chosen below, even though only OEM licenses list
    // the hostnames.
    int serverCount = this.app.getLicense().getHostnames().size();

    Container topPanel = new PaddedPanel(5, 5, 5, 5);

    // Rows are a fixed base per license type plus one per hostname, so Evaluation with 2 hostnames
    // gives 8 rows. No layout is set here for any other type.
    if (licenseType.equals("Evaluation") || licenseType.equals("Intranet") || licenseType.equals("Internet"))
      topPanel.setLayout(new GridLayout( 6 + serverCount, 1));
    else if (licenseType.equals("OEM"))
      topPanel.setLayout(new GridLayout(4 + serverCount, 1));
    else if (licenseType.equals("ASP"))
      topPanel.setLayout(new GridLayout(5 + serverCount, 1));
    else if (licenseType.equals("CPU"))
      topPanel.setLayout(new GridLayout( 3 + serverCount, 1));

    topPanel.add(new SizedLabel(licensee, -1, 18));
    topPanel.add(new SizedLabel(versionText, -1, 18));

    // OEM licenses describe the licensee as the product they are bundled with rather than as the
    // license holder.
    String text = "Licensed for : ";
    if (licenseType.equals("OEM"))
      text = "Bundled with : ";

    topPanel.add(new SizedLabel(text+this.app.getLicense().getLicensedFor(), -1, 18));
    topPanel.add(new SizedLabel("License Type : "+licenseType, -1, 18));

    // Each optional field gets a row only when hasValue accepts it, so null or empty fields leave
    // no blank rows.
    if(hasValue(this.app.getLicense().getSerialNumber())){
      topPanel.add(new SizedLabel("Serial Number : "+this.app.getLicense().getSerialNumber(), -1, 18));
    }

    if(hasValue(this.app.getLicense().getNrOfUsers())){
      String noUsers = this.app.getLicense().getNrOfUsers();
      // A user count of "0" is shown as "Unlimited"; any other text is shown unchanged.
      if(noUsers.equals("0"))
        noUsers = "Unlimited";
      topPanel.add(new SizedLabel("No. of licensed non-concurrent Users : "+ noUsers, -1, 18));
    }

    if(hasValue(this.app.getLicense().getExpirationDate())){
      topPanel.add(new SizedLabel("Expiration Date : "+this.app.getLicense().getExpirationDate(), -1, 18));
    }

    if(hasValue(this.app.getLicense().getMaintenanceExpirationDate())){
      topPanel.add(new SizedLabel("Maintenance Expiration Date : "+this.app.getLicense().getMaintenanceExpirationDate(), -1, 18));
    }

    // Each branch adds a separator and one or two notice lines for its type, and no notice is
    // added for other types.
    if (licenseType.equals("Evaluation")){
      topPanel.add( new SeparatorLine() );
      topPanel.add( new SizedLabel("Evaluation Version: For Evaluation Purposes only.", -1, 18));
      topPanel.add( new SizedLabel("You are not allowed to use this Software in a Production Environment.", -1, 18));
    }
    else if (licenseType.equals("Intranet")){
      topPanel.add( new SeparatorLine() );
      topPanel.add( new SizedLabel( "Intranet Version: For Intranet/Extranet or non-anonymous Internet use only.", -1, 18));
      topPanel.add( new SizedLabel( "You are not allowed to use this Software in an anonymous Internet scenario.", -1, 18));
    }
    else if (licenseType.equals("Internet")) {
       topPanel.add( new SeparatorLine() );
       topPanel.add( new SizedLabel( "Internet: For anonymous Internet use only.", -1, 18));
       topPanel.add( new SizedLabel( "You are not allowed to use this Software in the Intranet.", -1, 18));
    }
    else if (licenseType.equals("ASP")) {
      topPanel.add( new SeparatorLine() );
      topPanel.add( new SizedLabel( "ASP License: For Application Service Provider use only.", -1, 18));
    }

    if (licenseType.equals("OEM")) {
      topPanel.add( new SeparatorLine() );
      // OEM hostnames come back as a raw Vector, and each element is cast to String and shown as
      // its own row.
      Vector servers = this.app.getLicense().getHostnames();
      for(int i=0;i < servers.size();i++)
        topPanel.add( new SizedLabel((String)servers.elementAt(i), -1, 18) );
    }

    topPanel.add(new SeparatorLine());


    Container centerPanel = new PaddedPanel(0,5, 5, 5);
    centerPanel.setLayout(new GridLayout(3, 1));

    centerPanel.add(new SizedLabel("edit-on® is a registered trademark of Example Software Corp ", -1, 18));
    centerPanel.add(new SizedLabel(copyrightText, -1, 18));
    centerPanel.add(new SizedLabel("All Rights Reserved", -1, 18));


    Container bottomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    Button buttonOK = new Button(this.app.getLanguage().getString("BTN_OK"));
    buttonOK.addActionListener(this);
    Button buttonInfo = new Button(this.app.getLanguage().getString("SYSTEM_INFO"));
    buttonInfo.addActionListener(this);

    bottomPanel.add(buttonOK);
    bottomPanel.add(buttonInfo);


    add(topPanel, BorderLayout.NORTH);
    add(centerPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);

    // pack must run before getSize below so that the centring uses the real dialog size.
    pack();
    setResizable(false);

// Place it in the middle of the parent frame
Point dialogLocation    = app.getFrame().getLocation();
Dimension parentSize    = app.getFrame().getSize();

Point dialogOrigLocation= getLocation();
Dimension dialogSize    = getSize();

// With the parent at x=100, width 800 and the dialog 400 wide, x = 100 + (800-400)/2 = 300; a
// dialog wider than its parent gets a negative offset and sits left of the parent.
int x       = dialogLocation.x +
              (parentSize.width-dialogSize.width)/2;

int y       = dialogLocation.y +
              (parentSize.height-dialogSize.height)/2;

setLocation(x,y);
  }



  /**
   * Returns true only for a non-null, non-empty string; whitespace counts as a value.
   */
  boolean hasValue(String value){
    if (value==null || value.length() == 0){
      return false;
    }
    else{
      return true;
    }
  }


  @Override
public void actionPerformed(ActionEvent e) {

    // AWT buttons default their action command to their label, so the localized labels set above
    // identify each button; the match ignores case.
    if (e.getActionCommand().equalsIgnoreCase(this.app.getLanguage().getString("BTN_OK"))) {
      this.dispose();
    }
    else if (e.getActionCommand().equalsIgnoreCase(this.app.getLanguage().getString("SYSTEM_INFO"))) {

      // The system-info dialog receives the host names of the applet's document base and code
      // base.
      SystemInfoDialog dlg = new SystemInfoDialog(this.app,
                                                  this.app.getApplet().getDocumentBase().getHost(),
                                                  this.app.getApplet().getCodeBase().getHost());

      // The dialog is kept hidden while it is centred on the frame, so it first appears in its
      // final position.
      dlg.setVisible(false);
      com.jw.util.LayoutUtil.centerOnComponent( this.app.getFrame() , dlg);
      dlg.setVisible(true);
    }
  }

}
