/*
 * Context menu rebuilt for each element the user acts on. updateFor clears the menu and, for a
 * table, fills in the table editing items; it then appends items chosen by the element's type,
 * such as link, bookmark, import or fallback entries. Each item's text is looked up in the
 * language table by key, and each item reports to the one shared action listener. The merge
 * submenu items are kept in fields so setMergeEnabled can toggle them after a table rebuild.
 */
package com.bratano.ui;

import com.beldarex.document.ElementType;
import com.beldarex.document.ImageElement2;
import com.jw.util.JwLangBase;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

public class TableContextMenu extends PopupMenu {
    ActionListener listener;
    String bookmark;
    String hyperlink;
    JwLangBase lang;
    MenuItem lastItem;
    MenuItem mergeLeft;
    MenuItem mergeRight;
    MenuItem mergeAbove;
    MenuItem mergeBelow;

	void addLinkItems() {
		addSeparatorIfNeeded();

		// The hyperlink and bookmark entries each appear only for a non-empty value.
		if (hyperlink != null && !hyperlink.equals("")) {
			addItem("HYP");
		}
		if (bookmark != null && !bookmark.equals("")) {
			addItem("BMP");
		}
	}

	void addFallbackItems() {
		addSeparatorIfNeeded();

		addItem("UKP");
	}

	public void setMergeEnabled(boolean above, boolean below, boolean left, boolean right)
	{
		// Valid only after addMergeMenu has created these four items, that is, after a rebuild for
		// a table.
		mergeAbove.setEnabled(above);
		mergeBelow.setEnabled(below);
		mergeLeft.setEnabled(left);
		mergeRight.setEnabled(right);
	}

	public TableContextMenu(JwLangBase lang, ActionListener listener) {
		super();
	    this.lang = lang;
	    this.listener = listener;
	}

	void addCharacterItems(char element) {
		addSeparatorIfNeeded();

		// The import entry appears only for a space character; the link entries follow as in
		// addLinkItems.
		if(element == ' ')
		{
			addItem("IMP");
		}
		if (hyperlink != null && !hyperlink.equals("")) {
			addItem("HYP");
		}
		if (bookmark != null && !bookmark.equals("")) {
			addItem("BMP");
		}
	}

	void addItem(String key) {
		// The label comes from the language table under the given key, and the item reports to the
		// shared listener.
		lastItem = new MenuItem(lang.getString(key));
		lastItem.addActionListener(listener);
		add(lastItem);
	}

	void addMergeMenu() {
		Menu mergeMenu = new Menu(lang.getString("MRG"));
		mergeLeft = new MenuItem(lang.getString("MRG_LFT"));
		mergeLeft.addActionListener(listener);
		mergeMenu.add(mergeLeft);
		mergeRight = new MenuItem(lang.getString("MRG_RGHT"));
		mergeRight.addActionListener(listener);
		mergeMenu.add(mergeRight);
		mergeAbove = new MenuItem(lang.getString("MRG_ABV"));
		mergeAbove.addActionListener(listener);
		mergeMenu.add(mergeAbove);
		mergeBelow = new MenuItem(lang.getString("MRG_BLW"));
		mergeBelow.addActionListener(listener);
		mergeMenu.add(mergeBelow);
		add(mergeMenu);
	}

	void rebuild(boolean isTable) {
		// Drops every earlier item; with isTable false the menu is left empty for the
		// type-specific items added next.
		removeAll();
		if(isTable) {
			addTableItems();
		}
	}

	void addTableItems() {
		addSeparatorIfNeeded();
		addItem("IR");
		addItem("IC");
		addSeparator();
		addMergeMenu();
		addItem("SPLT");
		addSeparator();
		addItem("DELETE_ROW");
		addItem("DELETE_COLUMN");
		addItem("DELETE_TABLE");
		addSeparator();
		addItem("CPR");
		addItem("ROW_PROPERTIES");
		addItem("COLUMN_PROPERTIES");
		addItem("TABLE_PROPERTIES");
	}

	void addImportItem() {
		addSeparatorIfNeeded();
		addItem("IMP");
	}

	void addSeparatorIfNeeded()
	{
		// Keeps an empty menu from starting with a separator.
		if (getItemCount() > 0) {
			addSeparator();
		}
	}

	public boolean updateFor(com.beldarex.document.TypedElement element, boolean isTable) {
		// Starts true for tables; each recognised element type sets it true, so false means a
		// non-table element with no menu.
		boolean handled = isTable;

		ElementType type = element.getType();
		// Link fields are cleared first so values from an earlier element never produce link
		// items.
		bookmark = null;
		hyperlink = null;
		if (type == ElementType.LINKED_IMAGE) {
			bookmark = ((ImageElement2) element).getName();
			hyperlink = ((ImageElement2) element).getHref();
			rebuild(isTable);
			addCharacterItems(((ImageElement2) element).getChar());
			handled = true;
		} else if(type == ElementType.ANCHOR) {
			bookmark = ((com.beldarex.document.Anchor) element).getName();
			hyperlink = ((com.beldarex.document.Anchor) element).getHref();
			rebuild(isTable);
			addLinkItems();
			handled = true;
		} else if(type == ElementType.IMAGE && ((com.beldarex.document.ImageElement) element).getChar() == ' ')
		{
			rebuild(isTable);
			addImportItem();
			handled = true;
		} else if(type == ElementType.RAW_TAG) {
			rebuild(isTable);
			addFallbackItems();
			handled = true;
		} else {
			// An unrecognised element inside a table gets only the table items; outside a table,
			// the menu is left as it was.
			if (isTable)
			{
				rebuild(isTable);
			}
		}

		return handled;
	}
}
