/*
 * One type models both the error wrapper and the exception inside it. create reads the fields from
 * an object's parsed attributes, where the nested values must already be parsed attributes.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.youmonitor.Attributes;

/**
 * The "error" object of an event ({"message", "exception"}), and the exception in it
 * ({"class", "message", "stack", "cause"}).
 */
public final class ExceptionAttribute implements Attribute {
  public final String message;
  public final String className;
  public final ExceptionAttribute exception;
  public final StackAttribute stack;
  public final ExceptionAttribute cause;

  public ExceptionAttribute(String message, String className, ExceptionAttribute exception,
                            StackAttribute stack, ExceptionAttribute cause) {
    this.message = message;
    this.className = className;
    this.exception = exception;
    this.stack = stack;
    this.cause = cause;
  }

  public static ExceptionAttribute create(Attributes attributes) {
    return new ExceptionAttribute(attributes.getString("message"), attributes.getString("class"),
      (ExceptionAttribute) attributes.findAttribute("exception"), (StackAttribute) attributes.findAttribute("stack"),
      (ExceptionAttribute) attributes.findAttribute("cause"));
  }

  /**
   * Appends the exception the way Throwable.printStackTrace shows it, causes included.
   */
  public void appendTo(StringBuilder sb) {
    // A missing class name prints as "null". Example: java.io.IOException with message "x" and one
    // frame gives "java.io.IOException: x", a newline, then one "\tat ..." line.
    sb.append(className);
    if (message != null && !message.isEmpty()) {
      sb.append(": ").append(message);
    }
    sb.append('\n');
    if (stack != null) {
      stack.appendTo(sb);
    }
    // Each cause is printed by this same method, so the chain continues until a cause has no cause
    // of its own.
    if (cause != null) {
      sb.append("Caused by: ");
      cause.appendTo(sb);
    }
  }
}
