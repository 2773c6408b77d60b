/*
 * Stores string properties in a Hashtable and treats a null value as removal, because Hashtable
 * rejects nulls. The static clear and copy helpers work on any PropertyMap through put, get and
 * keys.
 */
package com.beldarex.document;

import java.util.Enumeration;
import java.util.Hashtable;

public class HashPropertyMap implements PropertyMap
{
  Hashtable entries = new Hashtable();

  public void put(String name, String value)
  {
    // A null name or value makes Hashtable throw; a null value then removes the entry, and a null
    // name is ignored.
    try
    {
      entries.put(name, value);
    } catch (Exception ex)
    {
      //a null value removes the entry
      if (name != null)
      {
        entries.remove(name);
      }
    }
  }

  public String get(String name)
  {
    return (String)entries.get(name);
  }

  public Enumeration keys()
  {
    return entries.keys();
  }

  public static void clear(PropertyMap pm)
  {
    Enumeration e = pm.keys();
    while (e.hasMoreElements())
    {
      pm.put((String)e.nextElement(), null);
    }

  }

  public static void copy(PropertyMap dest, PropertyMap source)
  {
    // copy replaces dest entirely.
    clear(dest);
    Enumeration e = source.keys();
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      dest.put(name, source.get(name));
    }

  }

  public void putAll(Hashtable other)
  {
    // Keys and values are paired by position, which relies on both enumerations walking the
    // unchanged table in the same order.
    Enumeration k = other.keys();
    Enumeration v = other.elements();
    while (k.hasMoreElements())
    {
      String key = (String)k.nextElement();
      String value = (String)v.nextElement();
      entries.put(key, value);
    }

  }

}
