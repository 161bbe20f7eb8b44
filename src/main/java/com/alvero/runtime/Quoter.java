/*
 * Escapes values for an option string and reverses the escaping. quote scans for a special
 * character and returns the input unchanged when it finds none; otherwise it wraps the value in
 * quotes. unquote strips the outer quotes and drops each backslash, keeping the character that
 * follows it.
 */
package com.alvero.runtime;

/**
 * Quotes a value for the agent's comma-separated option string: a value holding a comma, a quote,
 * a space or a backslash is put in double quotes with quotes and backslashes escaped.
 */
public final class Quoter {
  private Quoter() {
  }

  public static String quote(String value) {
    if (value == null) return null;
    boolean plain = true;
    // The scan stops at the first special character; for "a b" it stops at index 1.
    for (int i = 0; i < value.length() && plain; i++) {
      char c = value.charAt(i);
      plain = c != ',' && c != '"' && c != ' ' && c != '\\';
    }
    if (plain) return value;
    // The capacity covers the two quotes, and the builder grows for any escapes. For example, say
    // "hi" becomes "say \"hi\"".
    StringBuilder result = new StringBuilder(value.length() + 2).append('"');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '"' || c == '\\') result.append('\\');
      result.append(c);
    }
    return result.append('"').toString();
  }

  /** Reverses quote; a value not in double quotes is returned as is. */
  public static String unquote(String value) {
    if (value == null || value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') return value;
    StringBuilder result = new StringBuilder(value.length());
    for (int i = 1; i < value.length() - 1; i++) {
      char c = value.charAt(i);
      // A backslash makes the next character literal, so the inner text a\\b yields a\b. A
      // backslash just before the closing quote has no next character and is kept.
      if (c == '\\' && i + 1 < value.length() - 1) c = value.charAt(++i);
      result.append(c);
    }
    return result.toString();
  }
}
