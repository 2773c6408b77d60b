package com.jw.util;

import com.beldarex.document.Renderer;

public class WordBounds {

	static boolean isBreak(char c) {
		return c == '\n' || c == '\r' || c == '\0';
	}

	static boolean isWordChar(char c) {
		return c != ' ' && !isBreak(c);
	}

	/**
	 * The word at pos, or ending at pos: its start, its end, and the end after the spaces that
	 * follow it.
	 */
	public static int[] findWordBounds(Renderer text, int pos) {
		int start = pos;
		while (start > 0 && isWordChar(text.getCharAt(start - 1)))
			start--;
		int end = pos;
		while (end < text.getLength() && isWordChar(text.getCharAt(end)))
			end++;
		int after = end;
		while (after < text.getLength() && text.getCharAt(after) == ' ')
			after++;
		return new int[] { start, end, after };
	}

	/**
	 * The unit that starts at pos and ends after its word, the spaces that follow and a line or
	 * paragraph break right after them; the end is past pos whenever pos is inside the text.
	 */
	public static int[] findWordEnd(Renderer text, int pos) {
		int end = pos;
		while (end < text.getLength() && isWordChar(text.getCharAt(end)))
			end++;
		while (end < text.getLength() && text.getCharAt(end) == ' ')
			end++;
		if (end < text.getLength() && isBreak(text.getCharAt(end)))
			end++;
		return new int[] { pos, end };
	}

	/**
	 * Going back (forward false), the start of the word before pos, across spaces and breaks;
	 * going forward, the same as findWordEnd.
	 */
	public static int[] findLineBreak(Renderer text, int pos, boolean forward) {
		if (forward)
			return findWordEnd(text, pos);
		int start = pos;
		while (start > 0 && !isWordChar(text.getCharAt(start - 1)))
			start--;
		while (start > 0 && isWordChar(text.getCharAt(start - 1)))
			start--;
		return new int[] { start, pos };
	}
}
