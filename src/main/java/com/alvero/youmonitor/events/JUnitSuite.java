/*
 * Event for a JUnit suite; it splits the reported class and name into a primary name and extra
 * text. The primary name drives the row text, the plain label and both suite trends. The extra
 * text is appended only when it is not empty. fillReport lists the real class only when it differs
 * from the primary name.
 */
package com.alvero.youmonitor.events;

import com.alvero.heap.model.TypeNames;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.SuiteClassInfo;
import com.alvero.youmonitor.metrics.build.SuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.SuiteDurationMetric;
import com.alvero.youmonitor.metrics.build.SuiteTestCountMetric;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class JUnitSuite extends JUnitItem {

  private static final Icon suiteIcon;

  static {
    suiteIcon = Icons.cachedEntry(JUnitItem.icon, "JUnit suite");
  }

  public final String primaryName;
  /**
   * Never null after construction. It is empty when the name adds nothing beyond the primary name.
   */
  private final String extraName;
  private final String className;

  public JUnitSuite(long time, String className, String extraName) {
    super(time);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (extraName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.className = className;
    // Prefer a class-like name as the primary name; anything else is shown as extra text
    if (className.isEmpty()) {
      // With no class, a class-like name becomes primary; otherwise primary stays "" and the name
      // is kept as extra text.
      if (StringUtils.isClassName(extraName)) {
        this.primaryName = extraName;
        this.extraName = "";
      } else {
        this.primaryName = "";
        this.extraName = extraName;
      }
    } else if (className.equals("junit.framework.TestSuite") && StringUtils.isClassName(extraName)) {
      this.primaryName = extraName;
      this.extraName = "";
    } else {
      // The class is primary, and a name equal to it is dropped: class "a.FooTest" with name
      // "a.FooTest" gives extra "", while name "slow" gives extra "slow".
      this.primaryName = className;
      if (extraName.isEmpty() || extraName.equals(className)) {
        this.extraName = "";
      } else {
        this.extraName = extraName;
      }
    }
  }

  @Override
  public String describe() {
    final String s = ("JUnit test suite " + primaryName + (extraName.isEmpty() ? "" : " " + StringUtils.prettyName(extraName)));
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public void fillReport(final ReportBuilder rb) {
    if (rb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Differs only when a class-like name replaced the class. An empty class with a name that is
    // not class-like leaves both values "" and adds no row.
    if (!className.equals(primaryName)) {
      rb.add("Actual class", className);
    }
  }

  @Override
  public void writeDetails(final RichLabel r, Object key) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    r.addIcon(suiteIcon);
    r.addSpacing(Spacing.small);
    r.addText("[Suite]", StyledColor.HEADING);
    r.addSpacing(Spacing.small);
    r.appendText(TypeNames.getSimpleName(primaryName));
    final String pkg = TypeNames.getPackageName(primaryName);
    if (!pkg.isEmpty()) {
      r.addSpacing(Spacing.small);
      r.addText(pkg, StyledColor.SUBDUED);
    }
    if (!extraName.isEmpty()) {
      r.addSpacing(Spacing.small);
      r.appendText(StringUtils.prettyName(extraName));
    }
  }

  @Override
  public String getLabel() {
    // Unlike describe, extraName is used raw, so a trailing space remains when it is empty.
    final String s = ("[Suite] " + primaryName + " " + extraName);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public final List<? extends Trend> getTrends() {
    final ArrayList<Trend> list = new ArrayList<>(2);
    // Both trends are keyed by primaryName alone; the extra text is not part of the key.
    list.add(new SuiteDurationMetric(new SuiteDurationInfo(primaryName)));
    list.add(new SuiteTestCountMetric(new SuiteClassInfo(primaryName)));
    if (list == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return list;
  }

}
