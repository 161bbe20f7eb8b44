/*
 * Holds the parsed values of one JSON object by name and reads them back in typed form. For a
 * missing name, the find getters, the plain-text getters, getFlag and the defaulted getLong give
 * null, false or the default. In the same case getAttribute, getLong and getInt throw
 * RepositoryStateException. getString, get and getText all behave as findString.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.BooleanAttribute;
import com.alvero.youmonitor.attributes.LongAttribute;
import com.alvero.youmonitor.attributes.StringAttribute;
import com.alvero.youmonitor.log.RepositoryStateException;

import java.util.HashMap;
import java.util.Set;

/**
 * The attributes of one JSON object of an event log, by name. Strings, numbers and booleans are
 * held as StringAttribute, LongAttribute and BooleanAttribute; nested objects as their parsed
 * attribute.
 */
public final class Attributes {
  private final HashMap<String, Object> values = new HashMap<>();

  public void clear() {
    values.clear();
  }

  public void put(String name, Object value) {
    values.put(name, value);
  }

  public Set<String> names() {
    return values.keySet();
  }

  /** The raw value: an attribute object, or null when absent. */
  public Object getObject(String name) {
    return values.get(name);
  }

  /** The value with plain attributes unwrapped to String, Long or Boolean. */
  @SuppressWarnings("unchecked")
  public <T> T getValue(String name) {
    // T is unchecked, so a wrong type shows up as ClassCastException where the caller assigns the
    // result; nested objects come back as stored.
    Object value = values.get(name);
    if (value instanceof StringAttribute) {
      return (T) ((StringAttribute) value).value;
    }
    if (value instanceof LongAttribute) {
      return (T) Long.valueOf(((LongAttribute) value).value);
    }
    if (value instanceof BooleanAttribute) {
      return (T) Boolean.valueOf(((BooleanAttribute) value).value);
    }
    return (T) value;
  }

  public Attribute findAttribute(String name) {
    // A stored value that is not an Attribute makes this cast throw ClassCastException.
    return (Attribute) values.get(name);
  }

  public Attribute getAttribute(String name) {
    return (Attribute) required(name);
  }

  /** The text of a string or number value, or null when absent. */
  public String findString(String name) {
    Object value = values.get(name);
    // Uses toString, so a number gives its decimal text and a boolean gives "true" or "false".
    return value == null ? null : value.toString();
  }

  public String getString(String name) {
    return findString(name);
  }

  public String get(String name) {
    return findString(name);
  }

  public String getText(String name) {
    return findString(name);
  }

  public boolean getFlag(String name) {
    Object value = values.get(name);
    // A missing name or a non-boolean value gives false.
    return value instanceof BooleanAttribute && ((BooleanAttribute) value).value;
  }

  public long getLong(String name) {
    Object value = required(name);
    if (!(value instanceof LongAttribute)) {
      throw new RepositoryStateException("number expected: " + name);
    }
    return ((LongAttribute) value).value;
  }

  public long getLong(String name, long defaultValue) {
    // A present name whose value is not a number still throws rather than falling back to the
    // default.
    return values.containsKey(name) ? getLong(name) : defaultValue;
  }

  public long getLongOrDefault(String name, long defaultValue) {
    return getLong(name, defaultValue);
  }

  public int getInt(String name) {
    // The cast keeps the low 32 bits, so values outside the int range wrap around.
    return (int) getLong(name);
  }

  private Object required(String name) {
    Object value = values.get(name);
    if (value == null) {
      throw new RepositoryStateException("attribute not found: " + name);
    }
    return value;
  }
}
