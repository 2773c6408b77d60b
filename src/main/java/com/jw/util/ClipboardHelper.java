package com.jw.util;

import com.bratano.config.AppletHost;

import java.awt.datatransfer.Transferable;

/**
 * The editor's own clipboard, held in the JVM, so that a pasted selection is the very object that
 * was copied.
 */
public class ClipboardHelper {

	protected AppletHost host;
	protected Transferable contents = null;

	public ClipboardHelper(AppletHost host) {
		this.host = host;
	}

	public Transferable getClipboardContents() {
		return contents;
	}

	public void setClipboardContents(Transferable contents) {
		this.contents = contents;
	}
}
