package com.bratano.custom;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import com.jw.util.JwLangBase;
import com.jw.util.LayoutUtil;

/**
 * Base of the dialogs that DialogFactory builds. A subclass shows its own Dialog from doDialog and
 * exchanges its values through the attribute table.
 */
public abstract class CustomDialogWrapper {
    protected JwLangBase langBase = null;
    private Hashtable attributes = new Hashtable();

    public CustomDialogWrapper() {
    }

    /**
     * Returns true when the user confirmed the dialog.
     */
    public abstract boolean doDialog();

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * A null value removes the key.
     */
    public void setAttribute(String key, Object value) {
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
    }

    public Enumeration getAttributes() {
        return attributes.keys();
    }

    public void setTable(Hashtable table) {
        attributes = table;
    }

    protected void centerOnComponent(Component owner, Component dialog) {
        LayoutUtil.centerOnComponent(owner, dialog);
    }
}
