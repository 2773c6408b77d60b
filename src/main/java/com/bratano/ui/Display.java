package com.bratano.ui;

import java.awt.Image;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;

import com.bratano.config.AppletHost;

/**
 * Keeps the toolbar controls by command name. Commands with no control are skipped silently.
 */
public abstract class Display implements FocusListener {
    protected AppletHost host;
    private Hashtable bindables = new Hashtable();

    public Display(AppletHost app, Image orangeP, Image whiteP, Image border) {
        host = app;
    }

    public void track(Bindable b) {
        bindables.put(b.getBindingName(), b);
    }

    public Bindable getBindable(String command) {
        return (Bindable) bindables.get(command);
    }

    /**
     * Returns null when no control is registered for the command.
     */
    public Object get(String command) {
        Bindable b = getBindable(command);
        if (b == null) return null;
        return b.getValue();
    }

    public void set(String command, Object value) {
        Bindable b = getBindable(command);
        if (b != null) b.setValue(value);
    }

    public void addCommandListener(String command, FiredListener listener) {
        Bindable b = getBindable(command);
        if (b != null) b.addListener(listener);
    }

    /**
     * Refreshes every control, which lets a button drop its references, and forgets them all.
     */
    public void release() {
        Enumeration e = bindables.elements();
        while (e.hasMoreElements())
            ((Bindable) e.nextElement()).release();
        bindables.clear();
        host = null;
    }
}
