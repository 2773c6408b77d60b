import com.beldarex.document.FontTable;
import com.beldarex.document.TextDocument;
import com.bratano.config.AppletHost;
import com.bratano.custom.CustomDialogWrapper;
import com.bratano.editor.ExportTextArea;
import com.bratano.editor.TableView;
import com.bratano.html.Hyperlink;
import com.bratano.html.StyleParser;
import com.bratano.html.ToolbarParser;
import com.bratano.ui.AboutDialog;
import com.bratano.ui.Bindable;
import com.bratano.ui.ColorButton;
import com.bratano.ui.CommandEvent;
import com.bratano.ui.ControlBar;
import com.bratano.ui.DialogFactory;
import com.bratano.ui.DisableableButton;
import com.bratano.ui.DisabledAwareButton;
import com.bratano.ui.EditorToolbar;
import com.bratano.ui.FiredListener;
import com.bratano.ui.ImageButton;
import com.bratano.ui.SwitchableChoiceBox;
import com.bratano.ui.TabPanel;
import com.bratano.ui.Tooltip;
import com.jw.util.TextUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The editor applet. init and start only prepare the loading screen and start EditorApplet$3 (the
 * animation) and EditorApplet$5 (licence check and set-up), which calls back into the init and create
 * methods below. EditorApplet$1 saves to saveUrl, EditorApplet$4 posts on CmdPost2Url.
 */
public class EditorApplet extends Applet {
    static boolean licensed = false;

    AppletHost host;
    volatile boolean loaded = false;
    Image offscreenImage;
    Color backgroundColor;
    Color foregroundColor;
    int dotCount;
    /** A component that EditorApplet$2 sizes with the applet; none, since the applet lays out its own parts. */
    Component view;
    String saveUrl;
    String saveFrame;
    String onEditorLoaded;
    String onDataLoaded;

    /** Set by abort; nothing clears it. */
    private boolean aborted = false;
    String abortMessage = null;
    private boolean started = false;
    private Tooltip tooltip = new Tooltip();
    private Panel toolbarPanel;
    /** The urlicon and dlgicon items of the toolbar, by command name. */
    private Hashtable customItems = new Hashtable();
    /** The paragraph styles: the FontTable defaults, or the style sheet STYLESHEET names. */
    private FontTable styles = new FontTable();

    static final String[] FONT_SIZES = {"8", "10", "12", "14", "18", "24", "36"};
    static final String[] TOGGLE_COMMANDS = {"CmdFontBold", "CmdFontItalic", "CmdFontUnderline",
        "CmdParaLeft", "CmdParaCenter", "CmdParaRight", "CmdUnOrderedList", "CmdOrderedList",
        "CmdAlphabetList", "CmdShownAllChar"};

    public void init() {
        host = new AppletHost(this);
        backgroundColor = host.getLook().getBackgroundColor();
        foregroundColor = host.getLook().getTextColor();
        dotCount = 1;
        addComponentListener(new EditorApplet$2(this));
    }

    public void start() {
        if (started)
            return;
        started = true;
        Dimension d = getSize();
        offscreenImage = createImage(Math.max(d.width, 1), Math.max(d.height, 1));
        new EditorApplet$3(this).start();
        new EditorApplet$5(this).start();
    }

    public void destroy() {
        if (host.getDisplay() != null)
            host.dispose();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (!loaded) {
            if (offscreenImage != null)
                g.drawImage(offscreenImage, 0, 0, this);
        } else if (aborted) {
            Dimension d = getSize();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, d.width, d.height);
            g.setColor(foregroundColor);
            g.setFont(new Font("SansSerif", Font.BOLD, 12));
            g.drawString(abortMessage != null ? abortMessage : host.getLicense().getErrorMessage(), 10, d.height / 2);
        } else {
            super.paint(g);
        }
    }

    boolean hasParameter(String name) {
        try {
            String value = getParameter(name);
            return value != null && value.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The licence check failed: this applet stays unlicensed for good, whatever later checks say.
     */
    void abort() {
        if (!aborted && host.getLicense() != null)
            abortMessage = host.getLicense().getErrorMessage();
        aborted = true;
        licensed = false;
        TabPanel.remainingDays = new Integer(0);
    }

    /**
     * Builds the toolbar from the toolbar file (TOOLBAR, default toolbar.xml at the code base), and
     * reads the style sheet STYLESHEET names: both before the status bar's progress item exists.
     */
    void initMenuBar() throws Exception {
        String file = hasParameter("TOOLBAR") ? getParameter("TOOLBAR") : "toolbar.xml";
        Vector items = new ToolbarParser(host, new URL(getCodeBase(), file).toString()).parse();
        if (hasParameter("STYLESHEET"))
            new StyleParser(host, new URL(getCodeBase(), getParameter("STYLESHEET")).toString()).parse(styles);
        EditorToolbar toolbar = new EditorToolbar(host, null, null, null);
        MediaTracker tracker = new MediaTracker(this);
        Hashtable images = new Hashtable();
        for (int i = 0; i < items.size(); i++) {
            Hyperlink item = (Hyperlink) items.elementAt(i);
            if (item.getLabel() != null) {
                Image image = getImage(getCodeBase(), item.getLabel());
                tracker.addImage(image, 0);
                images.put(item, image);
            }
        }
        tracker.waitForAll();

        toolbarPanel = new Panel(new GridLayout(0, 1));
        Panel row = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        toolbarPanel.add(row);
        for (int i = 0; i < items.size(); i++) {
            Hyperlink item = (Hyperlink) items.elementAt(i);
            String name = item.getUrl();
            if (name.equals("ENDROW")) {
                row = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
                toolbarPanel.add(row);
                continue;
            }
            if (name.equals("SEPARATOR")) {
                Canvas gap = new Canvas();
                gap.setSize(8, 20);
                row.add(gap);
                continue;
            }
            Bindable control = createControl(item, name, (Image) images.get(item));
            if (control instanceof ImageButton)
                ((ImageButton) control).setTooltip(host.getLanguage().getString(name));
            if (item.getType() != Hyperlink.TYPE_PLAIN)
                customItems.put(name, item);
            toolbar.track(control);
            row.add(control.asComponent());
            if (!item.isPopup())
                toolbar.setCommandDisabled(name, true);
        }
        // The tooltip is not laid out: the buttons place it themselves, above the other children.
        add(tooltip);
        add(toolbarPanel, BorderLayout.NORTH);
        host.setDisplay(toolbar);
    }

    Bindable createControl(Hyperlink item, String name, Image image) {
        if (image == null) {
            SwitchableChoiceBox choice = new SwitchableChoiceBox(name);
            if (name.equals("CmdFontSelect")) {
                choice.add(host.getLanguage().getString("DF"));
                String[] fonts = Toolkit.getDefaultToolkit().getFontList();
                for (int i = 0; i < fonts.length; i++)
                    choice.add(fonts[i]);
            } else if (name.equals("CmdFontSize")) {
                choice.add(host.getLanguage().getString("NFZ"));
                for (int i = 0; i < FONT_SIZES.length; i++)
                    choice.add(FONT_SIZES[i]);
            } else if (name.equals("CmdParagraphStyle")) {
                choice.add(host.getLanguage().getString("PSD"));
                for (int i = 1; i <= 6; i++)
                    choice.add(host.getLanguage().getString("PH" + i));
            }
            return choice;
        }
        if (name.equals("CmdColorSelect"))
            return new ColorButton(this, host.getLook(), image, name, image.getWidth(null) + 6, image.getHeight(null) + 6, 3);
        for (int i = 0; i < TOGGLE_COMMANDS.length; i++)
            if (TOGGLE_COMMANDS[i].equals(name))
                return new DisabledAwareButton(host.getLook(), image, name);
        return new DisableableButton(host.getLook(), image, name);
    }

    /** Puts the tab panel, which holds the editor and the source view, in the applet. */
    void initStatusBar() {
        add(host.getStatus(), BorderLayout.CENTER);
    }

    /** Registers the commands that the applet handles itself. */
    void createListeners() {
        CommandHandler handler = new CommandHandler(this);
        host.getDisplay().addCommandListener("CmdPost2Url", handler);
        host.getDisplay().addCommandListener("CmdAbout", handler);
        java.util.Enumeration names = customItems.keys();
        while (names.hasMoreElements())
            host.getDisplay().addCommandListener((String) names.nextElement(), handler);
    }

    ControlBar createMenu() {
        ControlBar bar = new ControlBar(host.getLook());
        add(bar, BorderLayout.SOUTH);
        return bar;
    }

    void initDialogs() {
        Hashtable shared = new Hashtable();
        shared.put("application", host);
        shared.put("applet", this);
        shared.put("langbase", host.getLanguage());
        shared.put("windowsetting", host.getLook());
        host.setToolbar(new DialogFactory(shared));
    }

    /**
     * Makes the document model, the editor view (tab 0) and the HTML source view (tab 1), and
     * returns the paragraph styles that initMenuBar filled.
     */
    FontTable createToolbar() throws Exception {
        host.setPath(hasParameter("SPELLCHECKPROPERTIES") ? getParameter("SPELLCHECKPROPERTIES") : "spell.properties");
        host.setDirty(true);
        TextDocument document = new TextDocument(host, Color.blue, Color.white, styles);
        host.setPageSet(document);
        host.setLoader(new ExportTextArea(host, false, TextArea.SCROLLBARS_BOTH));
        TableView editor = new TableView(host, document);
        host.getStatus().addTab(host.getLanguage().getString("TAB_DESIGN"), editor, 0);
        host.getStatus().addTab(host.getLanguage().getString("TAB_HTML"), host.getLoader(), 1);
        host.getStatus().selectTab(0);
        return styles;
    }

    /**
     * Loads the first document, the given text or else the document at url, once the view is laid
     * out; then calls the page's ONDATALOADED function when notify is set.
     */
    void loadData(String url, String content, boolean notify) {
        if (aborted)
            return;
        new DataLoader(this, url, content, notify).start();
    }

    /**
     * Called by the page: saves the document to url (relative to the document base), showing the
     * server's answer in frame when one is given; with result set, the SET_OK or SET_ERROR page is
     * opened afterwards.
     */
    public void saveData(String url, String frame, boolean result) {
        if (aborted || !loaded || host.getSession() == null || host.isRunning())
            return;
        saveUrl = url;
        saveFrame = frame;
        host.setRunning(true);
        host.setDemo(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new EditorApplet$1(this, result).start();
    }

    void saveTo(String url) throws Exception {
        post(url).disconnect();
        host.getMenu().setItemValue("ExportImportProgress", null);
    }

    void saveToFrame(String url, String frame) throws Exception {
        HttpURLConnection connection = post(url);
        URL answer = connection.getURL();
        connection.disconnect();
        host.getMenu().setItemValue("ExportImportProgress", null);
        getAppletContext().showDocument(answer, frame);
    }

    /**
     * Posts the document's HTML as the form field "content"; an answer other than 2xx throws.
     */
    HttpURLConnection post(String url) throws Exception {
        if (aborted)
            throw new IOException("not licensed");
        host.getMenu().setItemValue("ExportImportProgress", "export");
        String encoding = host.getEncoding() != null ? host.getEncoding() : "UTF-8";
        byte[] body = ("content=" + URLEncoder.encode(getHtml(), encoding)).getBytes("ISO-8859-1");
        HttpURLConnection connection = (HttpURLConnection) new URL(getDocumentBase(), url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        InputStream in = connection.getInputStream();
        while (in.read() != -1) {
        }
        in.close();
        return connection;
    }

    /** The document as HTML: from the source view when it is the selected tab. */
    String getHtml() {
        if (host.getStatus().getSelectedId() == 1)
            return host.getLoader().buildText();
        return host.getPageSet().formatString(host.getPageSet().getTitle(), false, false);
    }

    /** Opens the page the parameter urlParam names in the frame targetParam names (default _self). */
    void postResult(String urlParam, String targetParam) {
        if (aborted || !hasParameter(urlParam))
            return;
        try {
            String target = hasParameter(targetParam) ? getParameter(targetParam) : "_self";
            getAppletContext().showDocument(new URL(getDocumentBase(), getParameter(urlParam)), target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** CmdPost2Url: posts the document to POSTURL and opens the SET_OK or SET_ERROR page. */
    void postToUrl() {
        try {
            saveTo(getParameter("POSTURL"));
            postResult("SET_OK_URL", "SET_OK_TARGET");
        } catch (Exception e) {
            e.printStackTrace();
            host.getMenu().setItemValue("ExportImportProgress", null);
            postResult("SET_ERROR_URL", "SET_ERROR_TARGET");
        }
    }

    /**
     * Ends a busy phase: true once set-up has finished (then the page's ONEDITORLOADED function is
     * called), false after a save. A failed licence check empties the applet here, whatever later
     * checks left behind, and the licence message is painted instead.
     */
    void setBusyState(boolean setUp) {
        if (aborted) {
            removeAll();
            repaint();
            return;
        }
        setCursor(Cursor.getDefaultCursor());
        if (setUp)
            callPage(onEditorLoaded);
    }

    /** Calls a function of the page's script; without one, nothing happens. */
    void callPage(String function) {
        if (aborted || function == null)
            return;
        try {
            JSObject.getWindow(this).call(function, new Object[0]);
        } catch (Throwable e) {
        }
    }

    /** Waits until the view is laid out, then loads the first document. */
    static class DataLoader extends Thread {
        final EditorApplet editor;
        final String url;
        final String content;
        final boolean notify;

        DataLoader(EditorApplet editor, String url, String content, boolean notify) {
            this.editor = editor;
            this.url = url;
            this.content = content;
            this.notify = notify;
        }

        public void run() {
            try {
                for (int i = 0; i < 600 && !editor.host.isInitialized(); i++)
                    Thread.sleep(100);
                String text = content != null ? content : TextUtils.loadText(editor.host, url, editor.host.getEncoding());
                editor.host.getDocument().loadDocument(url, text);
                if (notify)
                    editor.callPage(editor.onDataLoaded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The applet's own commands: post, about, and the toolbar's urlicon and dlgicon items. */
    static class CommandHandler implements FiredListener {
        final EditorApplet editor;

        CommandHandler(EditorApplet editor) {
            this.editor = editor;
        }

        public void eventFired(CommandEvent e) {
            AppletHost host = editor.host;
            String command = e.getCommand();
            try {
                if (command.equals("CmdPost2Url")) {
                    ((EditorToolbar) host.getDisplay()).setCommandDisabled("CmdPost2Url", true);
                    new EditorApplet$4(editor).start();
                } else if (command.equals("CmdAbout")) {
                    AboutDialog about = new AboutDialog(host, host.getLicense().getProduct(),
                            host.getLicense().getVersion(), "2004");
                    about.pack();
                    about.setVisible(true);
                } else {
                    Hyperlink item = (Hyperlink) editor.customItems.get(command);
                    if (item.getType() == Hyperlink.TYPE_FRAMED) {
                        editor.getAppletContext().showDocument(new URL(editor.getDocumentBase(), item.getAnchor()), item.getTarget());
                    } else {
                        CustomDialogWrapper dialog = host.getToolbar().createDialogNamed(item.getIcon());
                        if (dialog != null)
                            dialog.doDialog();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
