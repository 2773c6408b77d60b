package com.jw.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class LayoutUtil {

	/**
	 * Centers target on owner, or on the screen when owner is null or not showing.
	 */
	public static void centerOnComponent(Component owner, Component target) {
		Rectangle area;
		if (owner != null && owner.isShowing())
			area = new Rectangle(owner.getLocationOnScreen(), owner.getSize());
		else
			area = new Rectangle(new Point(0, 0), target.getToolkit().getScreenSize());
		Dimension size = target.getSize();
		target.setLocation(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
	}

	public static boolean equalsNullSafe(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * A trailing '%' makes the value a share of base: "25%" of 400 gives 100. Anything else must
	 * be an integer, or NumberFormatException is thrown.
	 */
	public static int parseDimension(String value, int base) {
		value = value.trim();
		if (value.endsWith("%"))
			return (int)(Float.valueOf(value.substring(0, value.length() - 1)).floatValue() / 100.0F * base);
		return Integer.parseInt(value);
	}
}
