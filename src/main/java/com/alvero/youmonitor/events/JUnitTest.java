/*
 * Event for a single JUnit test method. It passes no label to the method-item base, uses its own
 * icon and records an "ignored" text from its attributes. testMethodFilter accepts only tests,
 * while the base TEST_FILTER also takes @Before and @After items.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.Icons;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.attributes.ExceptionAttribute;

import javax.swing.Icon;

public final class JUnitTest extends JUnitMethodItem {

  private static final Icon testIcon;

  static {
    testIcon = Icons.cachedEntry(JUnitItem.icon, "JUnit test");
  }

  public static final EventFilter testMethodFilter;

  static {
    testMethodFilter = (Event e) -> {
      return e instanceof JUnitTest;
    };
  }

  String ignoredText;

  public JUnitTest(long time, String className, String methodName) {
    super(time, null, className, methodName);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
  }

  @Override
  protected Icon getIcon() {
    final Icon icon = testIcon;
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }

  @Override
  public void applyAttributes(final Attributes a) {
    if (a == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    super.applyAttributes(a);
    // Set after the base applies its attributes, and overwritten on each call.
    this.ignoredText = a.getText("ignored");
  }

  // Only the first reported error is kept
  @Override
  public void setMyError(final ExceptionAttribute e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A second call leaves the first error in place, so the error kept is the earliest one
    // reported.
    if (myError == null) {
      myError = e;
    }
  }
}
