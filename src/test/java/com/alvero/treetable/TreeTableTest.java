/*
 * Exercises TreeTable over a small FilteredTreeModel of strings and over the class list of a
 * prepared heap. The Model subclass supplies fixed roots, children and two columns, name and
 * length. The tests read the visible rows through getRowValue. All table work runs inside onEdt,
 * which moves it to the event thread and turns any failure there into a failure on the test
 * thread.
 */
package com.alvero.treetable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvero.DefectHeap;
import com.alvero.export.ExportName;
import com.alvero.heap.dominators.ClassDistribution;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.allocations.ObjectRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Sorting, filtering and type-to-narrow of a tree table, as the screens' tables use them. */
class TreeTableTest {

  /** Roots "bb", "c", "aaa"; "aaa" has the children "a2" and "a1". */
  static final class Model extends FilteredTreeModel<String> {
    Model() {
      // The array starts empty, and the nodes come instead from the getRoots and computeChildren
      // overrides.
      super(new String[0]);
      CellRenderer2<String> text = state -> new JLabel(String.valueOf(state.value));
      setColumns(Arrays.asList(
        new ColumnDefinition<String>("Name", Comparator.naturalOrder(), text),
        new ColumnDefinition<String>("Length", Comparator.comparingInt(String::length), text, "length")), 0);
    }

    @Override
    protected String[] getRoots() {
      // The roots are returned as bb, c, aaa, but the table first shows aaa, bb, c, so rows appear
      // sorted by name without any sortBy call.
      return new String[]{"bb", "c", "aaa"};
    }

    @Override
    protected String[] computeChildren(String parent) {
      // The children are returned as a2, a1, and the expanded table shows a1, a2, so children are
      // sorted as well as roots.
      return parent.equals("aaa") ? new String[]{"a2", "a1"} : new String[0];
    }
  }

  private static List<String> rows(TreeTable<String> table) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < table.getRowCount(); i++) {
      result.add(table.getRowValue(i));
    }
    return result;
  }

  /** Runs the check on the event thread, as the table requires, and rethrows its failure. */
  private static void onEdt(Runnable check) throws Exception {
    // A one-element array lets the lambda hand its Throwable out, since a captured local variable
    // has to be effectively final.
    Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        check.run();
      } catch (Throwable t) {
        failure[0] = t;
      }
    });
    // Errors, assertion failures among them, are rethrown unchanged, and any other throwable is
    // wrapped in an AssertionError so that JUnit reports it as a test failure.
    if (failure[0] instanceof Error) throw (Error) failure[0];
    if (failure[0] != null) throw new AssertionError(failure[0]);
  }

  @Test
  void sortsByTheTreeColumnFirstThenByTheChosenColumnWithChildrenSortedToo() throws Exception {
    onEdt(TreeTableTest::sorting);
  }

  @Test
  void filterHidesRowsAndAnEmptyResultMakesALeaf() throws Exception {
    onEdt(TreeTableTest::filtering);
  }

  private static void sorting() {
    Model model = new Model();
    TreeTable<String> table = new TreeTable<>(model, null, null, ExportName.EMPTY);
    assertEquals(List.of("aaa", "bb", "c"), rows(table));

    table.expandValue("aaa");
    assertEquals(List.of("aaa", "a1", "a2", "bb", "c"), rows(table));

    // With false the rows come out longest first, and the children a1 and a2 stay directly beneath
    // aaa, so sorting only reorders siblings.
    table.sortBy(1, false);
    // Longest first; equal lengths fall back to the name column.
    assertEquals(List.of("aaa", "a1", "a2", "bb", "c"), rows(table));
    // In ascending order the roots run c (1), bb (2), aaa (3), and aaa's children still follow it.
    table.sortBy(1, true);
    assertEquals(List.of("c", "bb", "aaa", "a1", "a2"), rows(table));
  }

  private static void filtering() {
    Model model = new Model();
    TreeTable<String> table = new TreeTable<>(model, null, null, ExportName.EMPTY);
    // The filter keeps c and aaa: bb is excluded by name, a1 and a2 by their leading a, and aaa is
    // let back in by the final OR, which binds after the AND.
    model.setFilter(node -> !node.equals("bb") && !node.startsWith("a") || node.equals("aaa"));
    // The filtered roots come back in sorted order, aaa then c, not in the order getRoots returns
    // them.
    assertArrayEquals(new String[]{"aaa", "c"}, model.getRootNodes());
    // With both of its children filtered out, aaa has no visible children and reports itself as a
    // leaf.
    assertEquals(0, model.getChildren("aaa").length);
    assertEquals(true, model.isLeaf("aaa"));
    // The hidden children are still loaded and come back when the filter goes.
    assertEquals(2, model.getCachedChildren("aaa").length);
    // Passing null removes the filter, and the table's rows follow the model without any further
    // call.
    model.setFilter(null);
    assertArrayEquals(new String[]{"aaa", "bb", "c"}, model.getRootNodes());
    assertEquals(List.of("aaa", "bb", "c"), rows(table));
  }

  @Test
  void typingPartOfAClassNameNarrowsTheClassList() throws Exception {
    HeapSnapshot heap = DefectHeap.open();
    onEdt(() -> {
      // An anonymous ClassDistribution subclass makes usesBiggestFinder return false, and the test
      // uses the table that getContext returns.
      TreeTable<ObjectRecord> table = new ClassDistribution(heap, heap.getAllObjects(), false) {
        @Override
        protected boolean usesBiggestFinder() {
          return false;
        }
      }.getContext();
      // Each character is sent straight to processKeyEvent as a KEY_TYPED event with VK_UNDEFINED,
      // the key code AWT requires for typed events, so that the search text builds up to
      // EmptyMark.
      for (char c : "EmptyMark".toCharArray()) {
        table.processKeyEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
      }
      // what the search's timer runs once typing pauses
      table.getKeyNavigator().updateMatches();
      // Exactly one class row is left, and its depth value must equal DefectHeap.EMPTY_ARRAYS.
      assertEquals(1, table.getRowCount());
      assertEquals(DefectHeap.EMPTY_ARRAYS, table.getRowValue(0).depth);
    });
  }
}
