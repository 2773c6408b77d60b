/*
 * A Vector with list-style method names. getFirst and getLast return null on an empty list, where
 * firstElement and lastElement would throw.
 */
package com.jw.util;

import java.util.Vector;

public class JwList extends Vector {

	public JwList() {
		super();
	}

	public void addLast(Object o) {
		addElement(o);
	}

	public Object getFirst() {
		return isEmpty() ? null : firstElement();
	}

	public Object getLast() {
		return isEmpty() ? null : lastElement();
	}

	public void insertNode(Object o, int index) {
		insertElementAt(o, index);
	}

	public Object removeAt(int index) {
		return remove(index);
	}
}
