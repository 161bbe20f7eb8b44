/*
 * Each matcher is built on an empty input, so it must be reset to the text before any match.
 */
package com.alvero.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles regular expressions into reusable matchers; callers reset the matcher to each text.
 * Bad syntax throws PatternSyntaxException.
 */
public final class Patterns {
  private Patterns() {
  }

  public static Matcher compile(String regex) {
    return compile(regex, true, false);
  }

  /** A matcher of the expression, or of the text as it is when literal is set. */
  public static Matcher compile(String regex, boolean caseSensitive, boolean literal) {
    // UNICODE_CASE extends case folding beyond ASCII; LITERAL makes characters such as '.' and '*'
    // match only themselves.
    int flags = (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) | (literal ? Pattern.LITERAL : 0);
    return Pattern.compile(regex, flags).matcher("");
  }
}
