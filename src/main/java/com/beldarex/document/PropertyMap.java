/*
 * Declares a map from string names to values that can enumerate its keys and load entries in bulk
 * from a Hashtable.
 */
package com.beldarex.document;

import java.util.Enumeration;
import java.util.Hashtable;

public interface PropertyMap
{
  public abstract void put(String name, String value);

  public abstract String get(String name);

  public abstract Enumeration keys();
  public abstract void putAll(Hashtable other);
}
