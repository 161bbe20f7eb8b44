/*
 * Matches a class name, a method name and a signature against three patterns, and all three must
 * match. A pattern of "*" or "**" is stored as null, which matches anything without calling
 * Natives.matches.
 */
package com.alvero.ui;

import com.alvero.Natives;

final class FilterPattern {

  private final String classPattern;
  private final String methodPattern;
  private final String signaturePattern;

  public FilterPattern(String classPattern, String methodPattern, String signaturePattern) {
    this.classPattern = normalize(classPattern);
    this.methodPattern = normalize(methodPattern);
    this.signaturePattern = normalize(signaturePattern);
  }

  boolean matches(String classJvmName, String methodName, String signature) {
    return matchesPattern(classPattern, classJvmName)
        && matchesPattern(methodPattern, methodName)
        && matchesPattern(signaturePattern, signature);
  }

  /**
   * The second argument is whichever name is being tested, not only a method name.
   */
  private static boolean matchesPattern(String pattern, String methodName) {
    return pattern == null || Natives.matches(pattern, methodName);
  }

  private static String normalize(String pattern) {
    return !"*".equals(pattern) && !"**".equals(pattern) ? pattern : null;
  }
}
