/*
 * Cell renderer for the repository table's Name column: each cell shows the display name of the
 * repository carried by the render state.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.youmonitor.repository.model.Repository;
import org.jetbrains.annotations.NotNull;

final class RepositoryNameColumn extends AbstractDataRenderer<Repository> {
  final RepositoryTableModel model;

  RepositoryNameColumn(RepositoryTableModel model) {
    this.model = model;
  }

  @Override
  protected final void configure(final @NotNull CellRenderState<? extends Repository> state) {
    // The value is dereferenced directly, so the state must carry a non-null repository.
    final Repository repo = state.value;
    setCellText(repo.getDisplayName());
  }
}
