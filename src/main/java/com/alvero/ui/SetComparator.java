/*
 * Orders filters by their SetChooserPage.describe text, ignoring case, so prefixed GC-root entries
 * sort together under "GC roots: ". Both arguments are cast to Filter.
 */
package com.alvero.ui;

import com.alvero.query.filter.Filter;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class SetComparator implements Comparator {
  final SetListModel model;

  SetComparator(SetListModel model) {
    this.model = model;
  }

  public int compareNames(@NotNull Filter s1, @NotNull Filter s2) {

      String d1 = SetChooserPage.describe(s1);
      String d2 = SetChooserPage.describe(s2);
      return d1.compareToIgnoreCase(d2);

  }

  @Override
  public int compare(Object e1, Object e2) {
    return compareNames((Filter) e1, (Filter) e2);
  }
}
