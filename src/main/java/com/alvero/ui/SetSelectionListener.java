/*
 * Cell renderer for the "Sets" column: each cell's text is the SetChooserPage.describe text of its
 * Filter, which is the same text SetComparator sorts by.
 */
package com.alvero.ui;

import com.alvero.query.filter.Filter;
import com.alvero.treetable.CellRenderState;

import org.jetbrains.annotations.NotNull;

final class SetSelectionListener extends AbstractDataRenderer<Filter> {

  @NotNull
  final SetListModel model;

  SetSelectionListener(@NotNull SetListModel model) {

    this.model = model;
  }

  @Override
  protected void configure(@NotNull CellRenderState<? extends Filter> state) {

    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String describe = SetChooserPage.describe(state.value);

    setText(describe);
  }

}
