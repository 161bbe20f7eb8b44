/*
 * Option controls shown inside the lookup dialog. A subclass checkbox is bound to a stored boolean
 * preference that defaults to true. An optional reachability chooser is shown below it.
 * ClassMatcher reads both when it searches, and ClassLookupDialogs attaches listeners to both.
 */
package com.alvero.classlookup;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.n.allocations.ReachabilityChooser;
import com.alvero.settings.BooleanPreference;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class OptionsPanel extends JPanel
{
  public final JCheckBox includeSubclassesBox;
  /**
   * Null when reachability is not allowed; readers must check for null before use.
   */
  public final ReachabilityChooser reachabilityOption;

  public OptionsPanel(final String hint, final boolean allowReachability)
  {
    super(new GridBagLayout());
    includeSubclassesBox = SwingUtil.checkBox(hint);
    new BooleanPreference("class-lookup.include-subclasses", true).bindCheckBox(includeSubclassesBox);
    // Grid row 0 holds the checkbox, and row 1 holds the reachability chooser when there is one.
    add(includeSubclassesBox, new LayoutConstraints(
      0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
    if (allowReachability) {
      reachabilityOption = new ReachabilityChooser("class-lookup", "Reachability from GC roots:");
      add(reachabilityOption, new LayoutConstraints(
        0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));
    } else {
      reachabilityOption = null;
    }
  }
}
