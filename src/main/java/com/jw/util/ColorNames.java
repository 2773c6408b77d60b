package com.jw.util;

import java.awt.Color;

public class ColorNames {

	static final String[] names = {
		"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
		"green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua" };

	static final int[] values = {
		0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff,
		0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff };

	/**
	 * An HTML color name or "#rrggbb"; null when the text is neither.
	 */
	public static Color parseColor(String s) {
		s = s.trim();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(s))
				return new Color(values[i]);
		}
		if (s.startsWith("#"))
			s = s.substring(1);
		return parseHexColor(s);
	}

	/**
	 * Six hex digits without '#'; null when invalid.
	 */
	public static Color parseHexColor(String s) {
		if (s.length() != 6)
			return null;
		try {
			return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String toHex(Color c) {
		String hex = Integer.toHexString(c.getRGB() & 0xffffff);
		return "#000000".substring(0, 7 - hex.length()) + hex;
	}

	/**
	 * The HTML name of the color, or its "#rrggbb" form when it has none.
	 */
	public static String nameOf(Color c) {
		int rgb = c.getRGB() & 0xffffff;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == rgb)
				return names[i];
		}
		return toHex(c);
	}
}
