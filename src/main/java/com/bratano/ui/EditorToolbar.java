/*
 * Switches the editor's toolbar commands on or off by name. setCommandDisabled looks up the
 * Bindable that the inherited getBindable keeps for a command and sends it "DISABLE" or "ENABLE".
 * disableCommands and enableCommands run a fixed list of command names through setCommandDisabled.
 * They then set the "typeMode" item of the host's menu to the same value.
 */
package com.bratano.ui;

import java.awt.Image;

public class EditorToolbar extends FocusTracker {
	/**
	 * The three images are handed unchanged to FocusTracker's constructor.
	 */
	public EditorToolbar(com.bratano.config.AppletHost context, Image openIcon, Image viewIcon, Image editIcon) {
		super(context, openIcon,viewIcon,editIcon);
	}
    /**
     * true sends "DISABLE" and false sends "ENABLE". Returns false when no Bindable is registered
     * for the command.
     */
    public boolean setCommandDisabled(String command, boolean disabled) {
		// A command that was never tracked has no Bindable, so nothing is sent and the caller
		// learns this from the false result.
		Bindable target = getBindable(command);
		if(target == null)
			return false;

		// A SwitchableChoiceBox acts on "ENABLE" only if its enabled field is set.
		target.setValue(disabled ? "DISABLE" : "ENABLE");
		// true only means the value was delivered; whether the control's look changes depends on
		// that Bindable's setValue.
		return true;
	}

    /**
     * Commands without a Bindable are skipped silently, and the "typeMode" menu item is set the
     * same way.
     */
    public void disableCommands() {
		setCommandDisabled("CmdCut", true);
		setCommandDisabled("CmdCopy", true);
		setCommandDisabled("CmdPaste", true);
		setCommandDisabled("CmdParagraphStyle", true);
		setCommandDisabled("CmdFontSelect", true);
		setCommandDisabled("CmdFontSize", true);
		setCommandDisabled("CmdColorSelect", true);
		setCommandDisabled("CmdShownAllChar", true);
		setCommandDisabled("CmdFontBold", true);
		setCommandDisabled("CmdFontItalic", true);
		setCommandDisabled("CmdFontUnderline", true);
		setCommandDisabled("CmdParaLeft", true);
		setCommandDisabled("CmdParaCenter", true);
		setCommandDisabled("CmdParaRight", true);
		setCommandDisabled("CmdUnOrderedList", true);
		setCommandDisabled("CmdOrderedList", true);
		setCommandDisabled("CmdAlphabetList", true);
		setCommandDisabled("CmdDecindent", true);
		setCommandDisabled("CmdIncindent", true);
		setCommandDisabled("CmdHref", true);
		setCommandDisabled("CmdBookmark", true);
		setCommandDisabled("CmdHr", true);
		setCommandDisabled("CmdInsertPicture", true);
		setCommandDisabled("CmdInsertHTML", true);
		setCommandDisabled("CmdInsertText", true);
		setCommandDisabled("CmdSpecialChar", true);
		setCommandDisabled("CmdSpellCheck", true);
		setCommandDisabled("CmdProperties", true);
		setCommandDisabled("CmdColor", true);
		setCommandDisabled("CmdInsertTableWithDialog", true);
		setCommandDisabled("CmdInsertTable", true);
		setCommandDisabled("CmdInsertRow", true);
		setCommandDisabled("CmdInsertColumn", true);
		// The mode item lives in the host's menu rather than in the Bindable table, so it is set
		// directly after the toolbar commands.
		host.getMenu().setItemValue("typeMode", "DISABLE");
	}

    /**
     * CmdCut and CmdCopy are not in this list, so they keep whatever value they were last given.
     */
    public void enableCommands() {
		// This list starts with CmdParagraphStyle and then CmdPaste, the reverse of
		// disableCommands. Each call targets a different command, so the order does not change the
		// result.
		setCommandDisabled("CmdParagraphStyle", false);
		setCommandDisabled("CmdPaste", false);
		setCommandDisabled("CmdFontSelect", false);
		setCommandDisabled("CmdFontSize", false);
		setCommandDisabled("CmdColorSelect", false);
		setCommandDisabled("CmdShownAllChar", false);
		setCommandDisabled("CmdFontBold", false);
		setCommandDisabled("CmdFontItalic", false);
		setCommandDisabled("CmdFontUnderline", false);
		setCommandDisabled("CmdParaLeft", false);
		setCommandDisabled("CmdParaCenter", false);
		setCommandDisabled("CmdParaRight", false);
		setCommandDisabled("CmdUnOrderedList", false);
		setCommandDisabled("CmdOrderedList", false);
		setCommandDisabled("CmdAlphabetList", false);
		setCommandDisabled("CmdDecindent", false);
		setCommandDisabled("CmdIncindent", false);
		setCommandDisabled("CmdHref", false);
		setCommandDisabled("CmdBookmark", false);
		setCommandDisabled("CmdHr", false);
		setCommandDisabled("CmdInsertPicture", false);
		setCommandDisabled("CmdInsertHTML", false);
		setCommandDisabled("CmdInsertText", false);
		setCommandDisabled("CmdSpecialChar", false);
		setCommandDisabled("CmdSpellCheck", false);
		setCommandDisabled("CmdProperties", false);
		setCommandDisabled("CmdColor", false);
		setCommandDisabled("CmdInsertTableWithDialog", false);
		setCommandDisabled("CmdInsertTable", false);
		setCommandDisabled("CmdInsertRow", false);
		setCommandDisabled("CmdInsertColumn", false);
		// Mirrors the last step of disableCommands, so the menu and the toolbar end in the same
		// mode.
		host.getMenu().setItemValue("typeMode", "ENABLE");
	}
}
