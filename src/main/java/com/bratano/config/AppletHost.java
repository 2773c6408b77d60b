/*
 * Holds the shared objects and settings of one applet instance, so other code can reach them
 * through a single host object passed around. Most members are plain get/set pairs. The frame,
 * settings, colour list and page list are built on first request when unset. Trial and demo calls
 * are passed on to the Theme created in the constructor. dispose calls cleanup methods on the held
 * objects that have them and drops every object reference, after which the host should not be
 * used.
 */
package com.bratano.config;

import com.beldarex.document.DocumentEditController;
import com.beldarex.document.FontTable;
import com.beldarex.document.FormatCommandHandler;
import com.beldarex.document.Renderer;
import com.bratano.editor.ExportTextArea;
import com.bratano.editor.PageView;
import com.bratano.editor.TableView;
import com.bratano.editor.ValueModel;
import com.bratano.event.LayoutModel;
import com.bratano.html.License;
import com.bratano.ui.ControlBar;
import com.bratano.ui.Display;
import com.bratano.ui.DialogFactory;
import com.bratano.ui.TabPanel;
import com.jw.util.ClipboardHelper;
import com.jw.util.JwLangBase;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.net.URL;
import java.util.Vector;

/**
 * This holds all the different elements in an applet, in order to make them global.
 */
public class AppletHost {
    /**
     * The applet given to the constructor; getFrame starts its search for an enclosing window from
     * this applet's parent.
     */
    private Applet applet = null;

    private Renderer pageSet = null;

    private ClipboardHelper settings = null;

    private boolean initialized = false;

    private JwLangBase language = null;

    private FontTable page = null;

    private String path = null;

    /**
     * Stays 21 until setParagraphSpace is called; no range check is made on the value stored.
     */
    private int paragraphSpace = 21;

    private boolean newDocumentDialog = false;

    private DialogFactory toolbar = null;

    private Frame frame = null;

    /**
     * Set in the constructor, so setExpiryTime, checkTrial, setDemo, isDemo and getTrialExpiry
     * work from the start; after dispose sets it to null, each of them throws
     * NullPointerException.
     */
    private Theme look = null;

    private TabPanel status = null;

    private Display display = null;

    private FormatCommandHandler bookmark = null;

    private ControlBar menu = null;

    private DocumentEditController document = null;

    private PageView session = null;

    private ValueModel handler = null;

    private LayoutModel cache = null;

    private ExportTextArea loader = null;

    private boolean busy = false;

    private License license = null;

    private String label = null;

    private boolean textMode = false;

    private boolean xhtmlMode = false;

    private String edition = null;

    /**
     * This field and the ones below it have package access, so other classes in com.bratano.config
     * can read and write them without the accessors.
     */
    boolean enabled = true;

    boolean verbose = false;

    boolean urlEncoding = true;

    boolean attributeEncoding = true;

    boolean dirty = false;

    String imageRoot;

    String encoding;

    Vector colors; // Colors offered by the program

    Vector pages;

    /**
     * A Boolean object rather than a primitive, so setTrialFlag can also store null; it starts as
     * TRUE.
     */
    Boolean trialFlag = Boolean.TRUE;

    /**
     * Read and written only through synchronized accessors, so a value set on one thread is seen
     * by another thread calling isRunning.
     */
    boolean running = false;

    public String getImageRoot() {
        return imageRoot;
    }

    public void setExpiryTime(long expiryTime) {
        look.setExpiryTime(expiryTime);
    }

    /**
     * The first call searches the applet's ancestors for the nearest Frame and caches it; later
     * calls return the cached value until setFrame or dispose replaces it.
     */
    public Frame getFrame() {
        if (frame == null) {
            // This new Frame has two uses: its class is the type tested against each ancestor, and
            // it is the fallback result when no ancestor is a Frame.
            Frame f = new Frame();
            Component c = this.applet.getParent();
            // isInstance is true for a Frame or any subclass, so the loop stops at the first such
            // ancestor, or when getParent returns null.
            while (!f.getClass().isInstance(c)) {
                c = c.getParent();
                if (c == null)
                    break;
            }
            // c is non-null only when the loop stopped on a Frame, so the cast cannot fail.
            if (c != null)
                frame = (Frame) c;
            else
                frame = f;
        }

        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean checkTrial(long trialStart) {
        return look.checkTrial(trialStart);
    }

    /**
     * Created on first use with this host; after setSettings(null) or dispose, the next call
     * creates a new instance.
     */
    public ClipboardHelper getSettings() {
        if (settings == null)
            settings = new ClipboardHelper(this);
        return settings;
    }

    public void setSettings(ClipboardHelper settings) {
        this.settings = settings;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public ControlBar getMenu() {
        return menu;
    }

    public void setMenu(ControlBar menu) {
        this.menu = menu;
    }

    /**
     * display must be non-null when this runs, because release is called on it without a check.
     * Each cleanup call comes before its field is nulled. Flags and strings such as dirty,
     * running, path and encoding keep their values.
     */
    public void dispose() {
        this.applet = null;
        if (this.pageSet != null)
            pageSet.beginDocument();
        this.pageSet = null;
        this.settings = null;
        this.language = null;
        this.page = null;
        this.toolbar = null;
        this.frame = null;
        this.look = null;
        this.status = null;
        this.display.release();
        this.display = null;
        this.bookmark = null;
        this.menu = null;
        this.document = null;
        if (this.session != null) {
            this.session.dispose();
            this.session = null;
        }
        this.handler = null;
        if (this.cache != null) {
            this.cache.dispose();
            this.cache = null;
        }
        if (this.loader != null) {
            this.loader.reset();
            this.loader = null;
        }
        this.license = null;
        this.colors = null;
        this.pages = null;
    }

    public Theme getLook() {
        return look;
    }

    public FormatCommandHandler getBookmark() {
        return bookmark;
    }

    public void setBookmark(FormatCommandHandler bookmark) {
        this.bookmark = bookmark;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    /**
     * The demo state is kept in the Theme, not in this host.
     */
    public void setDemo(boolean demo)
    {
    	this.look.setDemo(demo);
    }
    public boolean isDemo()
    {
    	return this.look.isDemo();
    }
    public String getEncoding() {
        return encoding;
    }

    public Applet getApplet() {
        return applet;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setUrlEncoding(boolean urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    public void setAttributeEncoding(boolean attributeEncoding) {
        this.attributeEncoding = attributeEncoding;
    }

    public void setNewDocumentDialog(boolean p) {
        newDocumentDialog = p;
    }

    public boolean isNewDocumentDialog() {
        return newDocumentDialog;
    }

    public TabPanel getStatus() {
        return status;
    }

    public void setStatus(TabPanel status) {
        this.status = status;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public ValueModel getHandler() {
        return handler;
    }

    public void setHandler(ValueModel handler) {
        this.handler = handler;
    }

    public DialogFactory getToolbar() {
        return toolbar;
    }

    public void setToolbar(DialogFactory toolbar) {
        this.toolbar = toolbar;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setParagraphSpace(int paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
    }

    public int getParagraphSpace() {
        return paragraphSpace;
    }

    public boolean isXhtmlMode() {
        return xhtmlMode;
    }

    public void setXhtmlMode(boolean xhtmlMode) {
        this.xhtmlMode = xhtmlMode;
    }

    public FontTable getPage() {
        return page;
    }

    public void setPage(FontTable page) {
        this.page = page;
    }

    public JwLangBase getLanguage() {
        return language;
    }

    public void setLanguage(JwLangBase language) {
        this.language = language;
    }

    public Boolean getTrialFlag() {
        return trialFlag;
    }

    public void setTrialFlag(Boolean trialFlag) {
        this.trialFlag = trialFlag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTrialExpiry() {
        return look.getExpiryTime();
    }

    /**
     * On first call fills the list with 13 colours in a fixed order. The Vector itself is
     * returned, so changes a caller makes to it are seen by every later call. new Color(int) reads
     * the value as 0xRRGGBB with full opacity; for example, 0x00000080 gives red 0, green 0, blue
     * 128.
     */
    public Vector getColors() {
        if (colors == null) {
            colors = new Vector();
            colors.addElement(Color.black);
            colors.addElement(Color.white);
            colors.addElement(Color.red);
            colors.addElement(new Color(0x00000080));
            colors.addElement(Color.blue);
            colors.addElement(new Color(0x0000ffff));
            colors.addElement(Color.yellow);
            colors.addElement(Color.gray);
            colors.addElement(Color.lightGray);
            colors.addElement(new Color(0x00800000));
            colors.addElement(new Color(0x00800080));
            colors.addElement(new Color(0x00ff00ff));
            colors.addElement(new Color(0x00008000));
        }

        return colors;
    }

    public void setColors(Vector colors) {
        this.colors = colors;
    }

    /**
     * Starts as an empty Vector on first call; the same instance is returned each time until
     * setPages or dispose replaces it.
     */
    public Vector getPages() {
        if (pages == null)
            pages = new Vector();
        return pages;
    }

    public void setPages(Vector pages) {
        this.pages = pages;
    }

    public PageView getSession() {
        return session;
    }

    /**
     * The parameter is a TableView while the field and getter use PageView, so only TableView
     * instances can be stored through this setter.
     */
    public void setSession(TableView session) {
        this.session = session;
    }

    public ExportTextArea getLoader() {
        return loader;
    }

    public void setLoader(ExportTextArea loader) {
        this.loader = loader;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public AppletHost(Applet applet) {
        this.applet = applet;
        this.look = new Theme();
    }

    public Renderer getPageSet() {
        return pageSet;
    }

    public void setPageSet(Renderer pageSet) {
        this.pageSet = pageSet;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }

    public LayoutModel getCache() {
        return cache;
    }

    public void setCache(LayoutModel cache) {
        this.cache = cache;
    }

    public DocumentEditController getDocument() {
        return this.document;
    }

    public void setDocument(DocumentEditController document) {
        this.document = document;
    }

    public boolean isUrlEncoding() {
        return urlEncoding;
    }

    public boolean isAttributeEncoding() {
        return attributeEncoding;
    }

    public boolean isTextMode() {
        return textMode;
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public String getLabel() {
            return label;
    }

    public void setLabel(String label) {
            this.label = label;
    }

    /**
     * Resolves s against url with the URL(URL, String) constructor. An absolute s is kept as
     * given, and a relative s is resolved against the base. A null or empty s, or any exception
     * such as a malformed result, leaves imageRoot null. If url is null, only an absolute s
     * succeeds.
     */
    public void setImageRoot(String s, URL url) {
            if (s == null || s.equals("")) {
                    this.imageRoot = null;
            } else {
                    try {
                            URL aurl = new URL(url, s);
                            this.imageRoot = aurl.toString();
                    } catch(Exception e) {
                            this.imageRoot = null;
                    }
            }
    }

}
