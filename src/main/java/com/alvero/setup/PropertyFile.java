/*
 * Stores string key-value pairs and converts them to and from text made of key=value lines. parse
 * walks the input one character at a time through the three ParseState states. serialize writes
 * keys in case-insensitive order and puts a backslash before each backslash and newline in a
 * value, so parse can read them back. Keys must consist of Java identifier characters and may
 * appear once, both in put and in parse. The getters build on one another: get returns null when a
 * key is absent, getRequired turns absence into PropertyException, getNonEmpty also rejects empty
 * values, and the numeric getters parse the text.
 */
package com.alvero.setup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PropertyFile {
  private static final char NEWLINE = '\n';
  private static final char KEY_VALUE_SEPARATOR = '=';
  private static final char ESCAPE_CHAR = '\\';

  /**
   * Package-visible so parse can fill it directly; parse needs no extra key check because its
   * state machine admits only key characters into a key.
   */
  final HashMap<String, String> values = new HashMap<String, String>();

  public void put(String key, String value) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (key.isEmpty()) {
      throw new IllegalArgumentException("key cannot be empty");
    }
    for (int i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      if (!isKeyChar(c)) {
        throw new IllegalArgumentException("key contains an illegal character");
      }
    }
    // A second call with a key already present throws.
    if (values.put(key, value) != null) {
      throw new IllegalArgumentException("key already used: " + key);
    }
  }

  public void put(String key, int value) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    put(key, Integer.toString(value));
  }

  /**
   * Prefix matching is case-sensitive, and an empty prefix copies every entry; the result is a new
   * map, so changing it leaves this file unchanged.
   */
  public HashMap<String, String> filterByPrefix(String prefix) {
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    HashMap<String, String> result = new HashMap<>();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      if (key.startsWith(prefix)) {
        result.put(key, entry.getValue());
      }
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public String getNonEmpty(String attributeName) throws PropertyException {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value = getRequired(attributeName);
    if (value.isEmpty()) {
      throw new PropertyException("empty attribute " + attributeName);
    }
    String result = value;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public String getRequired(String attributeName) throws PropertyException {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value = get(attributeName);
    if (value == null) {
      throw new PropertyException("missing attribute " + attributeName);
    }
    String result = value;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public String get(String attributeName) {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return values.get(attributeName);
  }

  public long getLong(String attributeName) throws PropertyException {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // getNonEmpty turns a missing or empty value into PropertyException, but text such as "12x"
    // surfaces here as NumberFormatException, unlike findInt, which wraps it.
    return Long.parseLong(getNonEmpty(attributeName));
  }

  public int getInt(String attributeName) throws PropertyException {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An empty value reaches Integer.parseInt in findInt and is reported as an invalid int rather
    // than as missing.
    Integer parsed = findInt(attributeName);
    if (parsed == null) {
      throw new PropertyException("missing attribute " + attributeName);
    }
    return parsed.intValue();
  }

  /**
   * Returns null only when the key is absent; text that is not a decimal int, including an empty
   * value, becomes PropertyException.
   */
  public Integer findInt(String attributeName) throws PropertyException {
    if (attributeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value = get(attributeName);
    if (value == null) {
      return null;
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new PropertyException("invalid int: attribute=" + attributeName + " value=" + value);
    }
  }

  public static PropertyFile parse(String input) throws PropertyException {
    if (input == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    PropertyFile result = new PropertyFile();
    StringBuilder key = new StringBuilder();
    StringBuilder value = new StringBuilder();
    ParseState state = ParseState.KEY;
    int n = input.length();
    // Runs one step past the end so the i == n pass can check that the input stopped cleanly after
    // a complete line.
    for (int i = 0; i <= n; i++) {
      if (i == n) {
        // Every entry must end with a newline: "a=1" with no final newline is rejected, while ""
        // and "a=1\n" parse.
        if ((state != ParseState.KEY) || (key.length() != 0) || (value.length() != 0)) {
          throw new PropertyException("Unexpected end of string: partially written?");
        }
        break;
      }
      int next = input.charAt(i);
      if (state == ParseState.KEY) {
        if (isKeyChar(next)) {
          // Key characters accumulate until '='; a newline or any other character before it is an
          // error.
          key.append((char) next);
        } else if (next == KEY_VALUE_SEPARATOR) {
          if (key.length() == 0) {
            throw new PropertyException("Empty key");
          }
          state = ParseState.VALUE;
        } else if (next == NEWLINE) {
          throw new PropertyException("Unexpected new line");
        } else {
          throw new PropertyException("Key cannot contain '" + (char) next + "'");
        }
      } else if (state == ParseState.VALUE) {
        // A newline ends the entry: for "a=x\n" the pair a, x is stored and both buffers are
        // cleared for the next key.
        if (next == NEWLINE) {
          String keyStr = key.toString();
          String valueStr = value.toString();
          if (result.values.put(keyStr, valueStr) != null) {
            throw new PropertyException("Duplicate value for key " + keyStr);
          }
          key.setLength(0);
          value.setLength(0);
          state = ParseState.KEY;
        } else if (next == ESCAPE_CHAR) {
          // The backslash itself is not stored; the next character decides what is appended.
          state = ParseState.VALUE_QUOTED;
        } else {
          value.append((char) next);
        }
      } else if (state == ParseState.VALUE_QUOTED) {
        // Only a backslash or a newline may follow a backslash, and the pair yields that character
        // alone. A value written as p, backslash, newline, q therefore becomes p, newline, q
        // instead of ending the entry.
        if ((next == ESCAPE_CHAR) || (next == NEWLINE)) {
          value.append((char) next);
          state = ParseState.VALUE;
        } else {
          throw new PropertyException("Unexpected quoted character '" + (char) next + "'");
        }
      } else {
        throw new PropertyException("Illegal state: " + state);
      }
    }
    return result;
  }

  private static boolean isKeyChar(int c) {
    // Letters, digits, underscore and currency signs count, while '=', space, '.' and '-' do not.
    return Character.isJavaIdentifierPart(c);
  }

  public String serialize() {
    StringBuilder sb = new StringBuilder();
    ArrayList<String> keys = new ArrayList<String>(values.size());
    keys.addAll(values.keySet());
    // Case-insensitive sorting gives an order independent of HashMap iteration for keys that
    // differ in more than case.
    keys.sort(String.CASE_INSENSITIVE_ORDER);
    for (String key : keys) {
      // Keys are written unescaped, which works because put and parse admit only identifier
      // characters.
      sb.append(key).append(KEY_VALUE_SEPARATOR).append(escape(values.get(key))).append(NEWLINE);
    }
    return sb.toString();
  }

  /**
   * The builder is created only at the first character that needs escaping, so a value with no
   * backslash or newline is returned as the same String; "a\b" becomes "a\\b".
   */
  public static String escape(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    StringBuilder result = null;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ((c == ESCAPE_CHAR) || (c == NEWLINE)) {
        if (result == null) {
          // Copies the unchanged characters before index i; the current character is appended
          // below, after its backslash.
          result = new StringBuilder().append(value, 0, i);
        }
        result.append(ESCAPE_CHAR);
      }
      if (result != null) {
        result.append(c);
      }
    }
    String escaped = (result != null) ? result.toString() : value;
    if (escaped == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return escaped;
  }
}
