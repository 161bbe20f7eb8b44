/*
 * Immutable frame record with public final fields; isNativeMethod is the only member that derives
 * anything, and it tests the line-number sentinel.
 */
package com.alvero.runtime;

/**
 * One frame of a thread dump. A line number of -2 marks a native method, as in StackTraceElement.
 */
public final class StackTraceElementRes {
  public final String myDeclaringClass;
  public final String myMethod;
  public final String myFileName;
  public final int myLineNumber;

  public StackTraceElementRes(String declaringClass, String method, String fileName, int lineNumber) {
    myDeclaringClass = declaringClass;
    myMethod = method;
    myFileName = fileName;
    myLineNumber = lineNumber;
  }

  /**
   * Only -2 counts as native; other negative values, such as -1, are treated as non-native.
   */
  public boolean isNativeMethod() {
    return myLineNumber == -2;
  }
}
