package com.bratano.editor;

import java.util.EventObject;

/**
 * Event carrying a value of a ValueModel object.
 */
public class ValueEvent extends EventObject {

    /**
     *   The value of the model
     */
    protected int value = 0;

    /**
     * Constructor
     *
     * @param source the model
     * @param value the value
     */
    public ValueEvent(ValueModel source, int value) {
        // EventObject rejects a null source with IllegalArgumentException, so a model must always
        // be supplied.
        super(source);
        this.value = value;
    }

    /**
     * Get value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }
}
