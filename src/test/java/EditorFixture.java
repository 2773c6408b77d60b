import com.bratano.config.AppletHost;
import com.bratano.html.PassedLicence;
import com.bratano.ui.ChoiceBox;
import com.bratano.ui.TabPanel;
import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the editor applet in a frame, with its code base served by the stand-in page server, as a
 * browser page would. A licensed fixture begins behind the licence check: test code sets up the
 * state that a passed check leaves (no abort, the checked flags set), since no licence can be made.
 */
class EditorFixture {
    static HttpServer server;
    static int port;
    static final File POSTED = new File("target/posted");

    final EditorApplet applet;
    final Frame frame = new Frame("editor test");
    final AppletHost host;
    final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<String>());
    final Map<String, String> parameters = new HashMap<String, String>();

    /** What a passed licence check leaves: abort is never called. */
    static class LicensedApplet extends EditorApplet {
        void abort() {
        }
    }

    static synchronized String base() throws Exception {
        if (server == null) {
            server = PageServer.start(0, POSTED, new File[] {new File("src/main/resources"), new File("src/test/resources")});
            port = server.getAddress().getPort();
        }
        return "http://localhost:" + port + "/";
    }

    EditorFixture(boolean licensed, String... params) throws Exception {
        for (int i = 0; i < params.length; i += 2)
            parameters.put(params[i], params[i + 1]);
        final URL base = new URL(base());
        if (licensed) {
            EditorApplet.licensed = true;
            TabPanel.remainingDays = new Integer(1);
            TabPanel.edition = "Intranet";
        } else {
            EditorApplet.licensed = false;
            TabPanel.remainingDays = null;
            TabPanel.edition = null;
        }
        applet = licensed ? new LicensedApplet() : new EditorApplet();
        applet.setStub(new Stub(base));
        frame.add(applet);
        frame.setSize(900, 640);
        applet.init();
        host = applet.host;
        frame.setVisible(true);
        applet.start();
        for (int i = 0; i < 300 && !(applet.loaded && (!licensed || host.isInitialized())); i++)
            Thread.sleep(100);
        if (licensed) {
            host.setLicense(new PassedLicence());
            mouse(canvas(), 25, 8, 1);
        }
        waitForIdle();
    }

    void close() {
        frame.dispose();
    }

    static void waitForIdle() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Thread.sleep(50);
    }

    Component canvas() {
        return host.getSession().getCanvas();
    }

    /** Types text into the view as the keyboard does: a press and a typed event per key. */
    void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = c == '\n' ? KeyEvent.VK_ENTER : c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.VK_UNDEFINED;
            key(KeyEvent.KEY_PRESSED, code, c, 0);
            key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c, 0);
            key(KeyEvent.KEY_RELEASED, code, c, 0);
        }
    }

    /** Presses a key that types no character, such as Delete, Insert or the arrows. */
    void press(int code, int modifiers) throws Exception {
        key(KeyEvent.KEY_PRESSED, code, (char) 0, modifiers);
        key(KeyEvent.KEY_RELEASED, code, (char) 0, modifiers);
    }

    void key(final int id, final int code, final char c, final int modifiers) throws Exception {
        final Component canvas = canvas();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                KeyEvent e = new KeyEvent(canvas, id, System.currentTimeMillis(), modifiers, code, c);
                KeyListener[] listeners = canvas.getKeyListeners();
                for (int i = 0; i < listeners.length; i++) {
                    if (id == KeyEvent.KEY_PRESSED)
                        listeners[i].keyPressed(e);
                    else if (id == KeyEvent.KEY_TYPED)
                        listeners[i].keyTyped(e);
                    else
                        listeners[i].keyReleased(e);
                }
            }
        });
    }

    /**
     * Clicks the toolbar control of a command as the mouse does. It runs later on the event
     * thread, so that a modal dialog the command opens can be answered with the methods below.
     */
    void click(String command) throws Exception {
        final Component control = host.getDisplay().getBindable(command).asComponent();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis() + 1000;
                MouseListener[] listeners = control.getMouseListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mousePressed(new MouseEvent(control, MouseEvent.MOUSE_PRESSED, when, 0, 2, 2, 1, false));
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mouseReleased(new MouseEvent(control, MouseEvent.MOUSE_RELEASED, when, 0, 2, 2, 1, false));
            }
        });
        waitForIdle();
    }

    /** Presses and releases the mouse at a point of a component, as a click with the given count. */
    static void mouse(final Component target, final int x, final int y, final int count) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis() + 1000;
                MouseListener[] listeners = target.getMouseListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mousePressed(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, when, 0, x, y, count, false));
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mouseReleased(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, when, 0, x, y, count, false));
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].mouseClicked(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, when, 0, x, y, count, false));
            }
        });
    }

    /** Picks an entry of a toolbar choice box as the user does. */
    void choose(String command, final String item) throws Exception {
        final ChoiceBox choice = (ChoiceBox) host.getDisplay().getBindable(command).asComponent();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                choice.select(item);
                choice.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
            }
        });
        waitForIdle();
    }

    /** Waits for the modal dialog that a command opened. */
    static Dialog dialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = windows.length - 1; j >= 0; j--)
                if (windows[j] instanceof Dialog && windows[j].isShowing())
                    return (Dialog) windows[j];
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog opened");
    }

    /** The components of one kind in a dialog, in the order they were added. */
    static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.add(type.cast(children[i]));
            if (children[i] instanceof Container)
                found.addAll(find((Container) children[i], type));
        }
        return found;
    }

    /**
     * Presses the dialog's enabled button with that label as the user does, and waits only for the
     * event thread: the dialog may stay open, or open another over it.
     */
    static void push(final Dialog dialog, final String label) throws Exception {
        final boolean[] pressed = new boolean[1];
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                List<Button> buttons = find(dialog, Button.class);
                for (int i = 0; i < buttons.size(); i++) {
                    Button button = buttons.get(i);
                    if (button.getLabel().equals(label) && button.isEnabled()) {
                        pressed[0] = true;
                        ActionListener[] listeners = button.getActionListeners();
                        for (int j = 0; j < listeners.length; j++)
                            listeners[j].actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
                        return;
                    }
                }
            }
        });
        waitForIdle();
        if (!pressed[0])
            throw new AssertionError("no enabled button " + label);
    }

    /** Presses the dialog's button with that label as the user does, and waits for it to close. */
    static void press(Dialog dialog, String label) throws Exception {
        push(dialog, label);
        waitForClose(dialog);
    }

    /** Waits for a dialog to close. */
    static void waitForClose(Dialog dialog) throws Exception {
        for (int i = 0; i < 100 && dialog.isShowing(); i++)
            Thread.sleep(50);
        waitForIdle();
    }

    /** Picks an item of a dialog's choice as the user does. */
    static void pick(final Choice choice, final String item) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                choice.select(item);
                ItemListener[] listeners = choice.getItemListeners();
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
            }
        });
    }

    /** The document's characters. */
    String text() {
        return host.getPageSet().getText();
    }

    /** Selects a range as a drag with the mouse leaves it, and shows it. */
    void select(final int start, final int end) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                host.getHandler().setRangeAnimated(start, end, true);
                host.getSession().renderPage(null, false, true, true);
            }
        });
    }

    /** Loads the HTML as the program loads a document, as if it came from page.html on the page server. */
    void load(String html) throws Exception {
        host.getDocument().loadDocument(base() + "page.html", html);
        waitForIdle();
    }

    /** The document exported as HTML. */
    String html() {
        return applet.getHtml();
    }

    static String body(String html) {
        int start = html.indexOf("<body>");
        int end = html.lastIndexOf("</body>");
        String body = start >= 0 && end > start ? html.substring(start + 6, end) : html;
        return body.replaceAll("\\s+", " ").trim();
    }

    class Stub implements AppletStub, AppletContext {
        final URL base;

        Stub(URL base) {
            this.base = base;
        }

        public boolean isActive() {
            return true;
        }

        public URL getDocumentBase() {
            return base;
        }

        public URL getCodeBase() {
            return base;
        }

        public String getParameter(String name) {
            return parameters.get(name);
        }

        public AppletContext getAppletContext() {
            return this;
        }

        public void appletResize(int width, int height) {
        }

        public AudioClip getAudioClip(URL url) {
            return null;
        }

        public Image getImage(URL url) {
            return Toolkit.getDefaultToolkit().getImage(url);
        }

        public Applet getApplet(String name) {
            return applet;
        }

        public Enumeration<Applet> getApplets() {
            return Collections.enumeration(Collections.<Applet>singletonList(applet));
        }

        public void showDocument(URL url) {
            showDocument(url, "_self");
        }

        public void showDocument(URL url, String target) {
            shownDocuments.add(url + " " + target);
        }

        public void showStatus(String status) {
        }

        public void setStream(String key, InputStream stream) {
        }

        public InputStream getStream(String key) {
            return null;
        }

        public Iterator<String> getStreamKeys() {
            return Collections.<String>emptyList().iterator();
        }
    }
}
