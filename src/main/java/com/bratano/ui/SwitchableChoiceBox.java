/*
 * Choice box whose setValue treats "DISABLE" and "ENABLE" as switch commands rather than choices;
 * ENABLE acts only when the inherited enabled flag is set.
 */
package com.bratano.ui;

public class SwitchableChoiceBox extends ChoiceBox {
	public SwitchableChoiceBox(String name) {
		super(name);
	}

	public void setValue(Object value) {
		if (value == null) {
			return;
		}
		if (((String) value).equals("DISABLE")) {
			setEnabled(false);
			return;
		}
		if (((String) value).equals("ENABLE")) {
			if (enabled)
				setEnabled(true);
			return;
		}

		super.setValue(value);
	}
}
