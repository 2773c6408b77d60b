/*
 * Toolbar panel split into two equal grid cells. Items added with position "East" go into a
 * right-aligned flow panel, and every other item goes into a left-aligned one. Each item is also
 * stored in a table under its field name, so its value can be set or read by name. paint draws a
 * two-pixel etched line along the top edge in theme colors.
 */
package com.bratano.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.util.Hashtable;

public class ControlBar extends Panel implements FiredListener {
	protected Hashtable items = null;
	protected Panel rightPanel = null;
	protected Panel leftPanel = null;
	/**
	 * Set to a 2-pixel top inset in the constructor, which leaves room for the two lines paint
	 * draws at y 0 and 1.
	 */
	protected Insets insets = null;
	protected com.bratano.config.Theme theme = null;

	public Insets getInsets()
	{
		return insets;
	}

	/**
	 * Removes the item from both side panels because it may sit in either, then lays out all three
	 * so the freed space closes up.
	 */
	public void removeItem(ValueField item) {
		items.remove(item.getFieldName());
		rightPanel.remove(item.asComponent());
		leftPanel.remove(item.asComponent());
		doLayout();
		rightPanel.doLayout();
		leftPanel.doLayout();
	}

	public void eventFired(CommandEvent command) {
		repaint();
	}

	public ControlBar(com.bratano.config.Theme theme) {
		this.theme = theme;
		setBackground(theme.getButtonFace());

		GridLayout gridLayout = new GridLayout(1, 2);
		gridLayout.setVgap(0);
		gridLayout.setHgap(0);
		setLayout(gridLayout);
		insets = new Insets(2, 0, 0, 0);

		leftPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
		add(leftPanel);

		rightPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
		add(rightPanel);
		items = new Hashtable();
	}

	public void paint(Graphics g) {
		Dimension size = getSize();

		g.setColor(theme.getShadowColor());
		g.drawLine(0, 0, size.width, 0);

		g.setColor(theme.getHighlightColor());
		g.drawLine(0, 1, size.width, 1);

		g.setColor(Color.black);
	}

	public void addLeftItem(ValueField item) {
		addItem(item, "West");
	}

	public void addItem(ValueField item, String position) {
		if (position.equals("East"))
			rightPanel.add(item.asComponent());
		else
			leftPanel.add(item.asComponent());

		// A second item with the same field name replaces the earlier table entry, but both
		// components stay in their panels.
		items.put(item.getFieldName(), item);
		doLayout();
	}

	public void setItemValue(String itemName, Object value) {
		// An unknown name gets null from the table, so the setValue call below throws
		// NullPointerException.
		ValueField item = (ValueField) items.get(itemName);
		item.setValue(value);
		invalidate();
		doLayout();
		rightPanel.doLayout();
		leftPanel.doLayout();
	}

	public Object getItemValue(String itemName) {
		ValueField item = (ValueField) items.get(itemName);
		return item.getValue();
	}
}
