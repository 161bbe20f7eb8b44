/*
 * Writes an immediately closed junitTest pair for an ignored test. The display name is split as
 * method(class), so "testFoo(a.FooTest)" gives method "testFoo" and class "a.FooTest". The end
 * event's "ignored" holds the value of the org.junit.Ignore annotation found in fAnnotations, or
 * "" when there is none.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

import java.lang.annotation.Annotation;

public final class JUnitTests$RunNotifier_testIgnored_Probe {

  public static void onEnter(Object description) {
    String displayName = Assertions.invokeGetterString(description, "getDisplayName");
    int leftParen = displayName.indexOf('(');
    int rightParen = displayName.indexOf(')');
    // Names not shaped like method(class) are skipped without writing anything.
    if (leftParen == -1 || rightParen == -1 || leftParen > rightParen) {
      return;
    }

    String testName = displayName.substring(0, leftParen);
    String testClass = displayName.substring(leftParen + 1, rightParen);

    String reason = "";
    Annotation[] annotations = (Annotation[]) Assertions.readField(description, "fAnnotations");

    if (annotations != null) {
      for (Annotation annotation : annotations) {
        if (annotation.annotationType().getName().equals("org.junit.Ignore")) {
          reason = Assertions.invokeGetterString(annotation, "value");
          break;
        }
      }
    }

    EventWriter writer = EventWriter.getInstance();
    writer.startEvent("junitTest")
            .append("class", testClass)
            .append("method", testName).flush();
    writer.endEvent("junitTest")
            .append("ignored", reason).flush();
  }
}
