/*
 * Offers four persisted checkboxes, under a description label, that choose which reachability
 * classes to include. Each box is bound to its own boolean preference, so choosers built with the
 * same preset name share the saved choice. Callers attach one ActionListener to all boxes and read
 * the current choice through selectedReachabilities.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.Reachability;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ReachabilityChooser extends JPanel {
  public ReachabilityChooser(String presetName, String description) {
    super(new GridBagLayout());

    add(new JLabel(description), new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
      new Insets(0, 0, 5, 0)));

    // Strong and weak/soft reachability start checked, while pending finalization and unreachable
    // start unchecked until the user changes them.
    strongBox = createCheckBox("_Strong reachable", presetName, "strong", true);
    add(strongBox, new LayoutConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0,
      3, 0)));

    weakSoftBox = createCheckBox("_Weak/soft reachable", presetName, "weak-soft", true);
    add(weakSoftBox, new LayoutConstraints(0, 3, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0,
      3, 0)));

    finalizerBox = createCheckBox("_Pending finalization", presetName, "finalizer", false);
    add(finalizerBox, new LayoutConstraints(0, 4, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0,
      3, 0)));

    unreachableBox = createCheckBox("_Unreachable", presetName, "unreachable", false);
    add(unreachableBox, new LayoutConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0,
      3, 0)));
  }

  private static JCheckBox createCheckBox(String text, String preset, String reachName,
                                          boolean defaultSelected) {
    JCheckBox checkBox = SwingUtil.checkBox(text);
    // The key joins preset and box name, so preset "heap" with "strong" gives
    // "heap.reachability-chooser.strong", and each preset keeps separate settings.
    new BooleanPreference(preset + ".reachability-chooser." + reachName, defaultSelected)
      .bindCheckBox(checkBox);
    return checkBox;
  }

  /**
   * The same listener is added to every box, so it is notified whenever any one of them is
   * toggled.
   */
  public void addListener(ActionListener listener) {
    strongBox.addActionListener(listener);
    weakSoftBox.addActionListener(listener);
    finalizerBox.addActionListener(listener);
    unreachableBox.addActionListener(listener);
  }

  public Reachability[] selectedReachabilities() {
    // The result order is fixed (strong, weak/soft, finalizer, unreachable) whatever order the
    // boxes were checked in, and with nothing checked an empty array is returned.
    ArrayList<Reachability> result = new ArrayList<Reachability>(4);
    if (strongBox.isSelected()) {
      result.add(Reachability.STRONG);
    }
    if (weakSoftBox.isSelected()) {
      result.add(Reachability.WEAK_OR_SOFT);
    }
    if (finalizerBox.isSelected()) {
      result.add(Reachability.FINALIZER);
    }
    if (unreachableBox.isSelected()) {
      result.add(Reachability.UNREACHABLE);
    }
    return result.toArray(new Reachability[0]);
  }

  private final JCheckBox strongBox;
  private final JCheckBox weakSoftBox;
  private final JCheckBox finalizerBox;
  private final JCheckBox unreachableBox;
}
