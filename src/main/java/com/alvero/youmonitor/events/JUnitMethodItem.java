/*
 * Base for events tied to one test class and method: plain tests and @Before/@After methods.
 * Subclasses supply a label and an icon. The base renders the row text, builds plain labels and
 * descriptions, and creates duration and count trends from class, method and label. TEST_FILTER
 * accepts every such item, whatever its kind.
 */
package com.alvero.youmonitor.events;

import com.alvero.heap.model.TypeNames;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics.build.JUnitTestCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestDurationMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestKey;
import com.alvero.youmonitor.metrics.build.JUnitTestRecord;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public abstract class JUnitMethodItem extends JUnitItem {

  /**
   * Icon for test-class rows, derived once from the generic class-type icon.
   */
  public static final Icon classIcon;

  static {
    classIcon = Icons.cachedEntry(Icons.classType, "Test class");
  }

  public static final EventFilter TEST_FILTER = (Event e) -> {
    return e instanceof JUnitMethodItem;
  };


  /**
   * May be null, as plain tests pass null. The constructor rejects null only for className and
   * methodName.
   */
  public final String label;
  public final String className;
  public final String methodName;

  public JUnitMethodItem(
      long time,
      String item,
      String className,
      String methodName) {
    super(time);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this.label = item;
    this.className = className;
    this.methodName = methodName;
  }


  protected abstract Icon getIcon();

  @Override
  public final void writeDetails(final RichLabel r, Object key) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Inside a class group the class name is already shown by the group node
    if (key instanceof TestClassGroup) {
      writeMethodLabel(r, label, null, methodName, getIcon());
    } else {
      writeMethodLabel(r, label, className, methodName, getIcon());
    }
  }

  public static void writeMethodLabel(final RichLabel r, final String label, String className,
      String methodName, final Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }

    r.addIcon(icon);
    r.addSpacing(Spacing.small);

    if (label != null) {
      r.addText(label, StyledColor.HEADING);
      r.addSpacing(Spacing.small);
    }

    if (className != null) {
      r.appendText(TypeNames.getSimpleName(className));
    }

    if (className != null && methodName != null) {
      r.appendText(".");
    }

    if (methodName != null) {
      r.appendText(methodName);
      r.appendText("()");
    }

    if (className != null) {
      final String pkg = TypeNames.getPackageName(className);
      if (!pkg.isEmpty()) {
        r.addSpacing(Spacing.small);
        r.addText(pkg, StyledColor.SUBDUED);
      }
    }
  }

  @Override
  public final String getLabel() {
    // The label may be null here, so it goes through StringUtils.orEmpty before the space and
    // class.method are appended.
    final String s = (StringUtils.orEmpty(label) + " " + className + "." + methodName);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public final String describe() {
    // A null label gives "JUnit test A.b()", and a set label gives "JUnit @After method A.b()".
    final String s = ((label != null ? "JUnit " + label + " method " : "JUnit test ") + className + "." + methodName + "()");
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @Override
  public final List<? extends Trend> getTrends() {
    // Both trend keys are built from class, method and label, so the three kinds of method item
    // with the same names get their own keys.
    final ArrayList<Trend> list = new ArrayList<>(2);
    list.add(new JUnitTestDurationMetric(new JUnitTestRecord(className, methodName, label)));
    list.add(new JUnitTestCountMetric(new JUnitTestKey(className, methodName, label)));
    if (list == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return list;
  }
}
