/*
 * Declares the callback through which components hand a CommandEvent to registered listeners.
 */
package com.bratano.ui;

public interface FiredListener {
    public void eventFired(CommandEvent e);
}
