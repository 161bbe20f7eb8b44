/*
 * Produces the class matches for a filter. It scans every class id the snapshot returns from
 * getRootIds and keeps those whose full name contains a match. For each kept class it sums
 * instance count and size over the reachabilities chosen in the OptionsPanel. Classes with no
 * instances are dropped unless the matcher was built to keep them. Results are ranked by match
 * kind and then by display name, ignoring case.
 */
package com.alvero.classlookup;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.RetainedSizeCalculator;
import com.alvero.heap.model.Reachability;
import com.alvero.deobfuscator.ClassName;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.JPanel;

final class ClassMatcher implements LookupSource
{
  private final HeapSnapshot snapshot;
  private final boolean includeZeroInstances;

  public ClassMatcher(final HeapSnapshot snapshot, final boolean includeZeroInstances)
  {
    this.snapshot = snapshot;
    this.includeZeroInstances = includeZeroInstances;
  }

  public ClassMatch[] matchEntries(final Matcher matcher, final String text, final JPanel panel)
  {
    if (matcher == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    // The panel must be the OptionsPanel that ClassLookupDialogs installed as the popup's extra
    // panel; any other panel type fails here.
    OptionsPanel optionsPanel = (OptionsPanel) panel;
    boolean includeSubclasses = optionsPanel.includeSubclassesBox.isSelected();
    Reachability[] reachabilities;
    // With no reachability chooser, the totals cover every Reachability value.
    if (optionsPanel.reachabilityOption != null)
      reachabilities = optionsPanel.reachabilityOption.selectedReachabilities();
    else
      reachabilities = Reachability.values();

    ArrayList<ClassMatch> matches = new ArrayList<>();
    RetainedSizeCalculator calculator = snapshot.getStatistics();
    for (int i : snapshot.getRootIds()) {
      ClassName classDescriptor = snapshot.getClass(i).getNode().getName();
      // find() accepts a match anywhere in the full name; reset reuses the one matcher for each
      // class.
      if (!matcher.reset(classDescriptor.getName()).find())
        continue;

      int instanceCount = 0;
      long size = 0;
      // Counts add up across the selected reachabilities; for example, 3 instances in one and 2 in
      // another give 5.
      for (Reachability reachability : reachabilities) {
        instanceCount += calculator.getCount(i, includeSubclasses, reachability);
        size += calculator.getSize(i, includeSubclasses, reachability);
      }
      if (instanceCount == 0 && !includeZeroInstances)
        continue; // filter out classes with no instances

      // A match is total (1) only when the pattern matches the whole simple name; otherwise it
      // stays partial (2).
      int matchKind = 2;
      if (matcher.reset(classDescriptor.getSimpleName()).matches())
        matchKind = 1;
      matches.add(new ClassMatch(i, matchKind, instanceCount, size));
    }
    // For example, a total match on "Zeta" sorts before a partial match on "Alpha", and two
    // partial matches sort as "alpha" before "Beta".
    matches
      .sort((class1, class2) -> class1.matchKind != class2.matchKind ?
        Assertions.compare(class1.matchKind, class2.matchKind) : snapshot.getClass(class1.classId)
          .getNode().getName().getDisplayName()
          .compareToIgnoreCase(snapshot.getClass(class2.classId).getNode().getName().getDisplayName()));

    ClassMatch[] matchArray = matches.toArray(new ClassMatch[matches.size()]);
    if (matchArray == null)
      throw new IllegalStateException("Method must not return null");
    return matchArray;
  }

  /**
   * Returns false for every element, so the first-refresh loop in RefreshAction accepts no item
   * and selects index 0.
   */
  public boolean accept(final ClassMatch element)
  {
    if (element == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    return false;
  }

  @Override
  public boolean accept(final Object o)
  {
    if (o == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return accept((ClassMatch) o);
  }

  @Override
  public Object[] search(final Matcher matcher, final String text, final JPanel ownerPanel)
  {
    if (matcher == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    ClassMatch[] classMatches = matchEntries(matcher, text, ownerPanel);
    if (classMatches == null)
      throw new IllegalStateException("Method must not return null");
    return classMatches;
  }
}
