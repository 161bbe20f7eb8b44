/*
 * Builds a flat tree model for the probe table, with one root row per probe name from the dialog's
 * mode store and no children. The rows are rebuilt on every getRoots call, so they follow the
 * store's current set of names. There are two columns: Name sorts case-insensitively, and Mode
 * sorts by enum declaration order. Both columns render through cell renderers that read values
 * from the row.
 */
package com.alvero.n.calltree2;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;

import java.util.ArrayList;

public final class ProbeTableModel extends FilteredTreeModel {
  final ProbeDialog owner;

  public ProbeTableModel(ProbeDialog owner) {
    super(ProbeDialog.EMPTY_PROBES);
    this.owner = owner;


    ArrayList<ColumnDefinition<ProbeRow>> columns = new ArrayList<>();

    // Compares names without regard to case, so "alpha" and "Alpha" tie, and "apple" sorts before
    // "Banana".
    ColumnDefinition<ProbeRow> nodeColumn = new ColumnDefinition<ProbeRow>("Name", (a, b) -> a.name.compareToIgnoreCase(b.name), new NameColumn(this, owner));

    columns.add(nodeColumn);
    // Sorts by the mode's declaration order, not by its display text, so On, Off, Auto rather
    // than "Auto" < "Off" < "On".
    ColumnDefinition<ProbeRow> modeColumn = new ColumnDefinition<>("Mode", (a, b) -> {
      return Assertions.compare(a.getMode().ordinal(), b.getMode().ordinal());
    }, new ModeColumn(this, owner), null);
    columns.add(modeColumn);
    setColumns(columns, 0);
  }

  /**
   * Creates a row for each name in the order getProbeNames yields them; with no probes the result
   * is an empty array.
   */
  protected ProbeRow[] buildRows() {
    ArrayList<ProbeRow> rows = new ArrayList();
    for (String name : owner.modes.getProbeNames()) {
      rows.add(new ProbeRow(owner, name));
    }

    ProbeRow[] result = rows.toArray(new ProbeRow[0]);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  public Object rowName(final ProbeRow node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String name = node.name;
    if (name == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return name;
  }

  @Override
  public Object toPathComponent(final Object node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The cast assumes every node in this model is a ProbeRow, which holds because getRoots only
    // returns ProbeRow instances.
    Object pathComponent = rowName((ProbeRow) node);
    if (pathComponent == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return pathComponent;
  }

  @Override
  protected Object[] getRoots() {
    Object[] result = buildRows();

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }
}
