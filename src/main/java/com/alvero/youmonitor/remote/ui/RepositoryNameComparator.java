/*
 * Orders repositories by display name ignoring case, so "alpha" sorts before "Beta", and "Main"
 * equals "main" (0). The table model uses it as the Name column's comparator.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.youmonitor.repository.model.Repository;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

final class RepositoryNameComparator implements Comparator<Repository> {
  final RepositoryTableModel model;

  RepositoryNameComparator(RepositoryTableModel model) {
    this.model = model;
  }

  @Override
  public int compare(@NotNull Repository server1, @NotNull Repository server2) {
    int n = server1.getDisplayName().compareToIgnoreCase(server2.getDisplayName());
    return n;
  }
}
