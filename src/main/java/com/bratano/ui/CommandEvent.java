/*
 * Event that carries a command string and an optional argument from a Bindable source; a handler
 * can call consume to set the flag that isConsumed reports.
 */
package com.bratano.ui;

import java.util.EventObject;

public class CommandEvent extends EventObject {
	String command;
	Object argument;
    boolean consumed = false;

    public boolean isConsumed() {
		return consumed;
	}

    public CommandEvent(Bindable source, String command, Object argument) {
		super(source);
		this.command = command;
		this.argument = argument;
	}

    public String getCommand() {
		return command;
	}

	public void consume() {
		consumed = true;
	}
	public Object getArgument() {
		return argument;
	}

}
