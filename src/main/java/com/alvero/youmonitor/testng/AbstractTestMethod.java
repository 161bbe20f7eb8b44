/*
 * Shared state and rendering of TestNG method events. The class and method names are fixed at
 * construction, and the label, report entries and detail row are all derived from them; TestMethod
 * adds describe.
 */
package com.alvero.youmonitor.testng;

import com.alvero.heap.model.TypeNames;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

/**
 * A TestNG method run: a test, or a configuration method around tests.
 */
public abstract class AbstractTestMethod extends Event {
  /**
   * Accepts test methods and every other subclass alike, unlike TestMethod.methodMatcher.
   */
  public static final EventFilter testMatcher = event -> event instanceof AbstractTestMethod;

  public final String className;
  public final String methodName;

  AbstractTestMethod(long timestamp, String className, String methodName) {
    super(timestamp);
    this.className = className;
    this.methodName = methodName;
  }

  @Override
  public String getLabel() {
    // The class part goes through TypeNames.getSimpleName, so the label can be shorter than the
    // Class entry in the report.
    return TypeNames.getSimpleName(className) + "." + methodName;
  }

  @Override
  public void fillReport(ReportBuilder r) {
    r.add("Class", className);
    r.add("Method", methodName);
  }

  @Override
  protected void writeDetails(RichLabel r, Object details) {
    r.addIcon(Icons.hotSpotMethod);
    r.addSpacing(Spacing.small);
    // The detail row shows the same text as getLabel. The details argument is not used.
    r.appendText(getLabel());
  }
}
