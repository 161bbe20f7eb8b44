/*
 * Flat tree model for the remote repository list, in which every repository is a root. It has one
 * Name column using the name comparator and renderer. The root array is replaced whole through
 * synchronized accessors, so a reader gets either the old or the new array, and nameOf identifies
 * rows by GUID.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.youmonitor.repository.model.Repository;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

class RepositoryTableModel extends FilteredTreeModel<Repository> {
  /**
   * Starts empty, so getRoots never returns null before the first setRepositories.
   */
  private Repository[] repositories = new Repository[0];
  final RemoteRepositoryListPage page;

  public RepositoryTableModel(RemoteRepositoryListPage page) {
    super(new Repository[0]);
    this.page = page;
    List<ColumnDefinition<Repository>> columns = new ArrayList<>();
    columns.add(new ColumnDefinition<>("Name",
        new RepositoryNameComparator(this),
        new RepositoryNameColumn(this)));
    setColumns(columns, 0);
  }
  public @NotNull Object nameOf(@NotNull Repository value) {
    return value.getGuid();
  }
  @NotNull
  protected synchronized Repository[] getRepositories() {
    return repositories;
  }
  protected synchronized void setRepositories(@NotNull Repository[] updated) {
    this.repositories = updated;
  }

  @Override
  @NotNull
  protected Repository[] getRoots() {
    return getRepositories();
  }
}
