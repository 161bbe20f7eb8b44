/*
 * Single-column tree model whose roots are the Filter array given to the constructor, returned as
 * that same array rather than a copy. The superclass is given an empty array, and the sets are
 * exposed through getRoots instead. The "Sets" column sorts with SetComparator and renders with
 * SetSelectionListener.
 */
package com.alvero.ui;

import com.alvero.query.filter.Filter;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SetListModel extends FilteredTreeModel {
  private final Filter[] sets;

  public SetListModel(Filter[] sets) {
    super(new Filter[0]);
    this.sets = sets;
    List<ColumnDefinition> columns = new ArrayList<>();
    ColumnDefinition setColumn = new ColumnDefinition("Sets", new SetComparator(this), new SetSelectionListener(this));
    columns.add(setColumn);
    setColumns(columns, 0);
  }

  @NotNull
  protected Filter[] getSets() {
      Filter[] set = sets;

      return set;
  }

  @Override
  @NotNull
  protected Object[] getRoots() {
      Object[] sets = getSets();

      return sets;
  }
}
