/*
 * Builds the editor on a background thread: it loads and verifies the license, loads locale
 * strings and copies applet parameters into host settings. It then assembles the menu, status bar,
 * listeners, dialogs and toolbar, and optionally preloads document data. Any exception escaping
 * these steps is printed, and the final validate, loaded flag and repaint still run, so the
 * loading animation is always told to stop. Later UI steps use earlier results: the bookmark
 * handler takes the display and the language, and the extra menu items need the menu created just
 * before them.
 */
import com.bratano.html.License;
import com.bratano.html.LicenseParser;
import com.bratano.ui.DimmableButton;
import com.bratano.ui.ProgressBar;
import com.bratano.ui.TabPanel;
import com.beldarex.document.FormatCommandHandler;
import com.bratano.license.LicenseChecker;
import com.jw.util.JwLangBase;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class EditorApplet$5 extends Thread {
    final EditorApplet editor;

    EditorApplet$5(EditorApplet editor) {
        this.editor = editor;
    }
    public void run() {
        try {
            editor.setLayout(new BorderLayout());
            
            final String licenseParam = "LICENSEKEY";
            License license = new License();
            try { 
                String name = "licensekey.xml";
                // The default key file is licensekey.xml; either name is resolved against the code
                // base, not the document base.
                if (editor.hasParameter(licenseParam))
                    name = editor.getParameter(licenseParam);
                LicenseParser lp = new LicenseParser(editor.host, (new URL(editor.getCodeBase(), name)).toString());
                editor.host.setLicense(lp.parse());
                editor.host.getLicense().verify(editor.host, editor.getDocumentBase(), editor.getCodeBase());
            } catch (IOException ie) {
                // An I/O failure while reading the key installs a placeholder License carrying the
                // missing-key message before aborting.
                ie.printStackTrace();
                license.setErrorMessage( "The license key is missing.");
                editor.host.setLicense(license);
                editor.abort();
            } catch (Exception e) {
                e.printStackTrace();
                // If parse() already stored a license before verify threw, that license is kept;
                // only when none is stored does the invalid-key placeholder replace it.
                if (editor.host.getLicense() == null) {
                    license.setErrorMessage("The license key is invalid.");
                    editor.host.setLicense(license);
                }
                editor.abort();
            }
            // licensed is static, so once any instance has passed the checker later instances skip
            // it; with no license stored the check is skipped as well.
            if (!EditorApplet.licensed && editor.host.getLicense() != null) {
                LicenseChecker checker = new LicenseChecker(editor.host);
                EditorApplet.licensed = checker.isLicensed();
                if (!EditorApplet.licensed) {
                    editor.abort();
                }
            }
            try {
                // Get the locale data.
                final String localeUrlParam = "LOCALEURL";
                // LOCALEURL is resolved against the code base; any failure there is dropped
                // silently and the language is not set by this step.
                if (editor.hasParameter(localeUrlParam)) {
                    // Locales specified via URL override standard process.
                    String localeUrl = editor.getParameter(localeUrlParam);
                  try {      
                    URL finalUrl = new URL(editor.getCodeBase(), localeUrl);
                    editor.host.setLanguage(new JwLangBase(editor.host, finalUrl.toString()));
                  } catch (Exception e) {}
                }
                else {
                    final String localeParam = "LOCALE";
                    final String defaultLocale = "en_US";
                    String locale = defaultLocale;
                    if (editor.hasParameter(localeParam))
                        locale = editor.getParameter(localeParam);
                    final String basename = "locale_";
                    final String suffix = ".xml";
                    // For example LOCALE=de_DE loads locale_de_DE.xml from the code base; without
                    // the parameter locale_en_US.xml is used.
                    URL newLocaleUrl = new URL(editor.getCodeBase(),
                        new StringBuffer().append(basename).append(locale).append(suffix).toString());
                    editor.host.setLanguage(new JwLangBase(editor.host, newLocaleUrl.toString()));
                }  
            }            
            catch (Exception e) {
              e.printStackTrace();
            }
            // Optional space between paragraphs.
            final String spaceParam = "PARAGRAPHSPACE";
            String space = null;
            // A non-numeric PARAGRAPHSPACE makes the Integer constructor throw, which is ignored,
            // so the host keeps its existing spacing.
            if (editor.hasParameter(spaceParam)) {
               try { 
                 space = editor.getParameter(spaceParam);
                 editor.host.setParagraphSpace((new Integer(space)).intValue());
               } catch (Exception e) {}
            }          
            
            // Initialize the menu bar.
            editor.initMenuBar();
    
            // Initialize the status bar.
            editor.host.setStatus(new TabPanel(editor.host));
            editor.initStatusBar(); 
            
            // Create event listeners.
            editor.createListeners();
            
            // Initialize the bookmark.
            editor.host.setBookmark(new FormatCommandHandler(editor.host.getDisplay(), editor.host.getLanguage()));   
            
            // This menu receives the type-mode button and the ExportImportProgress bar added
            // below, the same item the save thread resets after a failed save.
            editor.host.setMenu(editor.createMenu());
            
            // Initialize the dialog boxes.
            editor.initDialogs();
            
            // Initialize the toolbar.
            editor.host.setPage(editor.createToolbar());
            
            // Add the type mode button and the progress bar.
            editor.host.getMenu().addItem(new DimmableButton(editor.host, "typeMode", "INSERT"), "East");
            editor.host.getMenu().addLeftItem(new ProgressBar(editor.host, "ExportImportProgress"));
            
            // Optional image proxy URL.
            final String urlProxyParam = "IMAGEPROXYURL";
            // IMAGEPROXYURL wins over URLPROXY when both are given; the value is resolved against
            // the document base and a malformed URL is ignored.
            if (editor.hasParameter(urlProxyParam) || editor.hasParameter("URLPROXY")) {
                String urlProxy = null;
                urlProxy = (editor.hasParameter(urlProxyParam)? 
                            editor.getParameter(urlProxyParam):editor.getParameter("URLPROXY"));
                try {
                  URL proxyUrl = new URL(editor.getDocumentBase(), urlProxy);
                  editor.host.setLabel(proxyUrl.toString());   
                } catch (MalformedURLException me) {}
            }
            // Optional text mode flag.
            final String textModeParam = "TEXTMODE";
            // Any value other than true, in any letter case, sets text mode off explicitly;
            // XHTMLMODE below follows the same rule.
            if (editor.hasParameter(textModeParam)
                    && editor.getParameter(textModeParam).equalsIgnoreCase("true"))
                editor.host.setTextMode(true);
            else editor.host.setTextMode(false);
    
            // Optional XHTML mode flag.
            final String xhtmlModeParam = "XHTMLMODE";            
            if (editor.hasParameter(xhtmlModeParam)
                    && editor.getParameter(xhtmlModeParam).equalsIgnoreCase("true"))
                editor.host.setXhtmlMode(true);
            else editor.host.setXhtmlMode(false);                  
   
            // Optional location of the root directory for images.
            final String imagerootParam = "IMAGEROOT";
            String imageroot = editor.getParameter(imagerootParam);            
            editor.host.setImageRoot(imageroot, editor.getDocumentBase());
            
            // Optional character encoding.
            final String encodingParam = "ENCODING";
            if (editor.hasParameter(encodingParam)) {
                editor.host.setEncoding(editor.getParameter(encodingParam));
            }
            // These two flags can only be switched off here; any value but false leaves the host
            // setting untouched.
            final String showUrlEncodingParam = "URLENCODING";
            if (editor.hasParameter(showUrlEncodingParam))
                if (editor.getParameter(showUrlEncodingParam).equalsIgnoreCase("false"))
                    editor.host.setUrlEncoding(false);
            final String showAttributeEncodingParam = "ATTRIBUTEENCODING";
            if (editor.hasParameter(showAttributeEncodingParam))
                if (editor.getParameter(showAttributeEncodingParam).equalsIgnoreCase("false"))
                    editor.host.setAttributeEncoding(false); 
                        
            // Optional flag for the new document dialog.
            final String newDialogParam = "NEWDOCUMENTDIALOG";
            // Boolean(String) yields true only for "true" ignoring case, so any other text sets
            // the dialog flag to false.
            if (editor.hasParameter(newDialogParam))
              try { editor.host.setNewDocumentDialog(new Boolean(editor.getParameter(newDialogParam))); } catch (Exception e) {}
            
            // Optional JavaScript callback to invoke when the editor is loaded.
            final String onEditorLoadedParam = "ONEDITORLOADED";
            if (editor.hasParameter(onEditorLoadedParam))
                editor.onEditorLoaded = editor.getParameter(onEditorLoadedParam);
    
            // Optional JavaScript callback to invoke when the content is loaded.
            final String onDataLoadedParam = "ONDATALOADED";
            if (editor.hasParameter(onDataLoadedParam))
                editor.onDataLoaded = editor.getParameter(onDataLoadedParam);
    
            // Optional HTML data to pre-load.
            final String textDataParam = "TEXTDATA";            
            // Inline TEXTDATA takes precedence; SETHTMLDATAURL is consulted only when TEXTDATA is
            // absent.
            if (editor.hasParameter(textDataParam)) {
                editor.loadData("http://", editor.getParameter(textDataParam), true);
            } 
            else {  
                // Optional URL to load HTML data from.
                final String setHtmlParam = "SETHTMLDATAURL";            
                if (editor.hasParameter(setHtmlParam)) {
                    try {
                        final String tidyPath = "IMPORTROOTURL";
                        // IMPORTROOTURL, when present, is handed to the host before the data is
                        // loaded; any failure in this block is ignored.
                        if (editor.hasParameter(tidyPath)) {
                            String tidyFile = editor.getParameter(tidyPath);
                            editor.host.setEdition(tidyFile);
                        }  
                        // The data URL is relative to the document base, unlike the license and
                        // locale files, which are relative to the code base.
                        URL dataUrl = new URL(editor.getDocumentBase(), editor.getParameter(setHtmlParam));
                        editor.loadData(dataUrl.toString(), null, true);      
                    } catch (Exception ee) {}
                }
            }
               
        } catch (Exception le) {
            le.printStackTrace();
        }

        // Setting loaded ends the loading animation thread, which then sets the busy state;
        // repaint follows to draw the built interface.
        editor.validate();
        editor.loaded = true;
        
        editor.repaint();
    }
    
}
