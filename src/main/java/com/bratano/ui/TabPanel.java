/*
 * Tabbed container with a card stack in the centre and a painted tab strip along the bottom.
 * addTab stores each component under its id as a string key, both as a card and in a lookup table,
 * and adds a strip tab with the same id. Mouse hits on the strip and selectTab then show the card
 * with that key and focus its component. Mouse selection is gated on the host's trial check.
 * Static font metrics size the strip and every tab.
 */
package com.bratano.ui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TabPanel extends Panel {
	com.bratano.config.AppletHost context = null;
	TabCards cards = null;
	TabStrip strip = null;
	Hashtable componentsByKey = null;

	/**
	 * Set once in the static block; the metrics size both the strip height and each tab.
	 */
	static Font tabFont = null;
	static FontMetrics tabFontMetrics = null;
	static int bottomPadding = 3;
	static int textLeftInset = 3;
	static int topMargin = 4;
	static int textBottomInset = 3;

	/**
	 * Read by checkLicense and the strip's paint; paint calls edition.equals, so edition must be
	 * set before the strip is drawn with the label on.
	 */
	public static Integer remainingDays = null;
	public static String edition = null;
	protected boolean showWatermark = true;
	public static final int FIRST_TAB = 0;
	public static final int SECOND_TAB = 1;

	/**
	 * Card stack keyed by the string form of each tab id.
	 */
	static class TabCards extends Container {
		CardLayout layout;

		public void addCard(String key, Component component) {
			add(component, key);
		}

		public TabCards() {
			layout = new CardLayout();
			setLayout(layout);
		}

		public void showCard(String key) {
			layout.show(this, key);
		}
	}

	/**
	 * selectedTab drives painting and key lookups, while selectedIndex changes only on mouse
	 * release.
	 */
	class TabStrip extends Canvas implements MouseListener {
		int selectedIndex = 0;
		Vector tabs = new Vector();
		Tab selectedTab = null;

		public void mouseClicked(MouseEvent evt)
		{
		}

		public void mousePressed(MouseEvent evt) {
			// The click is ignored unless the host's trial check accepts the event time.
			if(!context.checkTrial(evt.getWhen()))
				return;

			Point point = evt.getPoint();

			// The first tab whose rectangle holds the point wins; a click beside every tab changes
			// nothing.
			Tab hit = null;
			Enumeration tabs = this.tabs.elements();
			while (tabs.hasMoreElements()) {
				Tab tab = (Tab) tabs.nextElement();

				if (tab.contains(point)) {
					hit = tab;
					break;
				}
			}
			if (hit == null)
				return;
			selectedTab = hit;
			repaint();

			// The card key is the tab's id as a string, matching the key addTab used.
			cards.showCard(selectedTab.getIndex() + "");
			getSelectedComponent().requestFocus();
			// Passes the current time to the host after each successful switch.
			context.setExpiryTime(System.currentTimeMillis());
		}

		public TabStrip(com.bratano.config.AppletHost context) {
			// Width 0 is left for BorderLayout to stretch; the height is three pixels taller than
			// a tab because it adds bottomPadding.
			this.setSize(0, tabFontMetrics.getHeight() + topMargin + textBottomInset + bottomPadding);
			this.setBackground(context.getLook().getButtonFace());

			addMouseListener(this);
		}

		public void mouseReleased(MouseEvent evt) {
			// Stores the tab's id rather than its position, and only on release, so
			// selectTabByIndex leaves it unchanged.
			if (selectedTab != null)
				selectedIndex = selectedTab.getIndex();
		}

		public void paint(Graphics g) {
			// Paint pane contents
			Dimension rect = getSize();

			g.setColor(context.getLook().getBackgroundColor());
			g.fillRect(0, 0, rect.width, topMargin);

			Enumeration tabs = this.tabs.elements();
			while (tabs.hasMoreElements()) {
				Tab tab = (Tab) tabs.nextElement();

				tab.draw(g, selectedTab == tab);
			}
			if (showWatermark) {
				g.setFont(tabFont);
				g.setColor(context.getLook().getTextColor());
				String pattern = "";
				if(edition.equals("Evaluation")) {
					pattern = "(" + edition.toUpperCase() + ") ";
				}
				String version = pattern + "WebWriter\u00ae Studio by Example Corp";
				// Right-aligns the text five pixels from the edge and roughly centres its baseline
				// using the font height and descent.
				g.drawString(version, (rect.width - tabFontMetrics.stringWidth(version) - 5), topMargin + rect.height / 2 + tabFontMetrics.getHeight()/2 - tabFontMetrics.getDescent());
			}
		}

		public void mouseEntered(MouseEvent evt) {
		}

		public void mouseExited(MouseEvent evt) {
		}

		public void addTab(String title, int index) {
			int left = 0;
			int top = 0;

			// The first tab starts at the origin and each later one abuts the previous tab's right
			// edge; every new tab becomes selected.
			if (tabs.isEmpty())
				left = top = 0;
			else {
				Tab last = (Tab) tabs.lastElement();
				left = last.getRight();
			}

			// If Tab construction throws, the exception is swallowed and the strip repaints
			// without the new tab.
			try {
				Tab tab = new Tab(title, left, top, index);
				tabs.addElement((Object) tab);
				selectedTab = tab;
			} catch (Exception ex) {
			}
			repaint();
		}

		public boolean selectTabByIndex(int index) {
			Tab tab = null;
			Enumeration tabs = this.tabs.elements();
			// tab is reset to null on each miss, so it is null after the loop when no id matched.
			while (tabs.hasMoreElements()) {
				tab = (Tab) tabs.nextElement();

				if (tab.getIndex() == index) {
					break;
				} else {
					tab = null;
				}
			}

			if (tab == null)
				return false;

			selectedTab = tab;
			repaint();
			cards.showCard(index + "");
			getSelectedComponent().requestFocus();
			return true;
		}

		public String getSelectedTitle() {
			return selectedTab.getTitle();
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public String getSelectedKey() {
			return selectedTab.getIndex() + "";
		}

		class Tab extends java.awt.Rectangle {
			String title = null;
			int index;

			public String getTitle() {
				return title;
			}

			public void draw(Graphics g, boolean marked) {
				// The selected tab fills its whole rectangle, including the top margin, and gets
				// highlight edges on its left, bottom and right so it joins the margin above.
				if (marked) {
					g.setColor(context.getLook().getBackgroundColor());

					g.fillRect(x, y, width, height);

					g.setColor(context.getLook().getTextColor());
					g.setFont(tabFont);
					g.drawString(title, x + textLeftInset, y + height - textBottomInset);

					g.setColor(context.getLook().getHighlightColor());
					g.drawLine(x, y + topMargin, x, y + height);
					g.drawLine(x, y + height, x + width - 1, y + height);
					g.drawLine(x + width - 1, y + height, x + width - 1, y + topMargin);
				} else {
					g.setColor(context.getLook().getButtonFace());
					// Unselected tabs skip the top margin, so they sit lower than the selected
					// one.
					g.fillRect(x, y + topMargin, width, height);

					g.setColor(context.getLook().getTextColor());
					g.setFont(tabFont);
					g.drawString(title, x + textLeftInset, y + height - textBottomInset);
				}
			}

			public Tab(String title, int left, int top, int index) {
				this.title = new String(title);
				this.index = index;
				x = left;
				y = top;

				// For example, a title 40 pixels wide gives a tab width of 46.
				height = tabFontMetrics.getHeight() + topMargin + textBottomInset;
				width = tabFontMetrics.stringWidth(title) + 2 * textLeftInset;
			}

			public int getRight() {
				return x + width;
			}

			public int getIndex() {
				return index;
			}
		}
	}

	public TabPanel(com.bratano.config.AppletHost context) {
		this.setLayout(new BorderLayout());
		this.context = context;
		// The host's license decides whether the strip paints its label text.
		showWatermark = context.getLicense().isLabelled();

		cards = new TabCards();
		add(cards, BorderLayout.CENTER);

		strip = new TabStrip(context);
		add(strip, BorderLayout.SOUTH);

		componentsByKey = new Hashtable();
	}

	public boolean selectTab(int index) {
		return strip.selectTabByIndex(index);
	}

	static
	{
		tabFont = new Font("Helvetica", Font.PLAIN, 10);
		tabFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(tabFont);
	}

	public void checkLicense() {
		try {
			// Constructing the check object is the whole check; if its class is missing or fails
			// verification, the method returns without touching the parent.
			new com.bratano.license.LicenseCheck(context);
		} catch (NoClassDefFoundError e) {
			//Our class has been deleted from the archive. Bail out.
			return;
		} catch (VerifyError e) {
			return;
		}

		// A null or zero day count, or a null edition, empties the parent container.
		if(remainingDays == null || remainingDays.intValue() == 0 || edition == null)
			getParent().removeAll();
	}

	public int getSelectedId()
	{
		String key = strip.getSelectedKey();
		// Keys are the decimal id, so parsing normally succeeds; -1 is returned if it fails.
		try {
			return Integer.parseInt(key);
		} catch(Exception e) {
			return -1;
		}
	}

	public int getSelectedIndex()
	{
		return strip.getSelectedIndex();
	}

	public Component getSelectedComponent()
	{
		// Returns null if no component was stored under the selected key.
		return (Component)componentsByKey.get(strip.getSelectedKey());
	}

	public void addTab(String text, Component component, int id)
	{
		String key = id + "";
		cards.addCard(key, component);
		strip.addTab(text, id);
		componentsByKey.put(key, component);
		// Adding a tab shows its card, and through the strip it also becomes the selected tab.
		cards.showCard(key);
	}
}
