/*
 * Contract for a UI component bound by name to a value, with change listeners and release.
 */
package com.bratano.ui;

import java.awt.Component;

public interface Bindable {
    void addListener(FiredListener fl);
    void setValue(Object v);
    Object getValue();
    void removeListener(FiredListener fl);
    String getBindingName();
    Component asComponent();
    void release();
}
