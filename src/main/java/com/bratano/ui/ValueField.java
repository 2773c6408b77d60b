/*
 * Named UI field exposing a settable value, an index and its component.
 */
package com.bratano.ui;

import java.awt.Component;

public interface ValueField {
    String getFieldName();
    void setValue(Object v);
    void setIndex(int i);
    Object getValue();
    Component asComponent();
}
