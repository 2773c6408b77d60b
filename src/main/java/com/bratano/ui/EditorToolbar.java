package com.bratano.ui;

import java.awt.Image;

public class EditorToolbar extends FocusTracker {
	public EditorToolbar(com.bratano.config.AppletHost context, Image openIcon, Image viewIcon, Image editIcon) {
		super(context, openIcon,viewIcon,editIcon);
	}
    /**
     * The flag is inverted: true sends "DISABLE" and false sends "ENABLE". Returns false when no
     * Bindable is registered for the command.
     */
    public boolean setCommandEnabled(String command, boolean enabled) {
		Bindable target = getBindable(command);
		if(target == null)
			return false;

		// A SwitchableChoiceBox acts on "ENABLE" only if its enabled field is set.
		target.setValue(enabled ? (Object) "DISABLE" : (Object) "ENABLE");
		return true;
	}

    /**
     * Commands without a Bindable are skipped silently, and the "typeMode" menu item is set the
     * same way.
     */
    public void disableCommands() {
		setCommandEnabled("CmdCut", true);
		setCommandEnabled("CmdCopy", true);
		setCommandEnabled("CmdPaste", true);
		setCommandEnabled("CmdParagraphStyle", true);
		setCommandEnabled("CmdFontSelect", true);
		setCommandEnabled("CmdFontSize", true);
		setCommandEnabled("CmdColorSelect", true);
		setCommandEnabled("CmdShownAllChar", true);
		setCommandEnabled("CmdFontBold", true);
		setCommandEnabled("CmdFontItalic", true);
		setCommandEnabled("CmdFontUnderline", true);
		setCommandEnabled("CmdParaLeft", true);
		setCommandEnabled("CmdParaCenter", true);
		setCommandEnabled("CmdParaRight", true);
		setCommandEnabled("CmdUnOrderedList", true);
		setCommandEnabled("CmdOrderedList", true);
		setCommandEnabled("CmdAlphabetList", true);
		setCommandEnabled("CmdDecindent", true);
		setCommandEnabled("CmdIncindent", true);
		setCommandEnabled("CmdHref", true);
		setCommandEnabled("CmdBookmark", true);
		setCommandEnabled("CmdHr", true);
		setCommandEnabled("CmdInsertPicture", true);
		setCommandEnabled("CmdInsertHTML", true);
		setCommandEnabled("CmdInsertText", true);
		setCommandEnabled("CmdSpecialChar", true);
		setCommandEnabled("CmdSpellCheck", true);
		setCommandEnabled("CmdProperties", true);
		setCommandEnabled("CmdColor", true);
		setCommandEnabled("CmdInsertTableWithDialog", true);
		setCommandEnabled("CmdInsertTable", true);
		setCommandEnabled("CmdInsertRow", true);
		setCommandEnabled("CmdInsertColumn", true);
		host.getMenu().setItemValue("typeMode", "DISABLE");
	}

    /**
     * CmdCut and CmdCopy are not in this list, so they keep whatever value they were last given.
     */
    public void enableCommands() {
		setCommandEnabled("CmdParagraphStyle", false);
		setCommandEnabled("CmdPaste", false);
		setCommandEnabled("CmdFontSelect", false);
		setCommandEnabled("CmdFontSize", false);
		setCommandEnabled("CmdColorSelect", false);
		setCommandEnabled("CmdShownAllChar", false);
		setCommandEnabled("CmdFontBold", false);
		setCommandEnabled("CmdFontItalic", false);
		setCommandEnabled("CmdFontUnderline", false);
		setCommandEnabled("CmdParaLeft", false);
		setCommandEnabled("CmdParaCenter", false);
		setCommandEnabled("CmdParaRight", false);
		setCommandEnabled("CmdUnOrderedList", false);
		setCommandEnabled("CmdOrderedList", false);
		setCommandEnabled("CmdAlphabetList", false);
		setCommandEnabled("CmdDecindent", false);
		setCommandEnabled("CmdIncindent", false);
		setCommandEnabled("CmdHref", false);
		setCommandEnabled("CmdBookmark", false);
		setCommandEnabled("CmdHr", false);
		setCommandEnabled("CmdInsertPicture", false);
		setCommandEnabled("CmdInsertHTML", false);
		setCommandEnabled("CmdInsertText", false);
		setCommandEnabled("CmdSpecialChar", false);
		setCommandEnabled("CmdSpellCheck", false);
		setCommandEnabled("CmdProperties", false);
		setCommandEnabled("CmdColor", false);
		setCommandEnabled("CmdInsertTableWithDialog", false);
		setCommandEnabled("CmdInsertTable", false);
		setCommandEnabled("CmdInsertRow", false);
		setCommandEnabled("CmdInsertColumn", false);
		host.getMenu().setItemValue("typeMode", "ENABLE");
	}
}
