package com.alvero.ui;

import com.alvero.n.binding.UiContext;
import com.alvero.n.sidebar.SelectorPanel;

import java.awt.Container;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Stack of saved selection states of tab panes, selectors and tab panels, allowing to restore the
 * latest of them.
 */
public class UndoManager {

  /**
   * Saves the selection state of the component of the given context and of its ancestors.
   *
   * @param context context specifying current UI state (which will be restored on later cancel), not null
   */
  public static void saveState(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    saveState(context.getComponent());
  }

  /**
   * Records current selection state of the given component and of its ancestors to the stack.
   *
   * @param focus component which selection is to be stored as a starting point of an operation, not null
   */
  public static void saveState(final JComponent focus) {
    if (focus == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ArrayList<UndoAction> list = new ArrayList<UndoAction>();
    // Walks from focus up to the root, so the list holds the innermost selectors first and undo
    // runs in that order.
    Container tab = focus;
    while (tab != null) {
      if (tab instanceof TabPane) {
        // only the index of the selected tab is saved
        final TabPane tabPane = (TabPane) tab;
        final int tabIndex = tabPane.getSelectedIndex();
        list.add(new UndoAction<>(tabPane, tabPane2 -> tabPane2.setSelectedIndex(tabIndex)));
      } else if (tab instanceof SelectorPanel) {
        final SelectorPanel tabSelector = (SelectorPanel) tab;
        final int tabIndex = tabSelector.getSelectedIndex();
        list.add(new UndoAction<>(tabSelector, tabSelector2 -> tabSelector2.selectIndex(tabIndex)));
      } else if (tab instanceof TabsPanel) {
        TabsPanel tabs = (TabsPanel) tab;
        final JComponent selectedTab = tabs.getSelected();
        if (selectedTab != null) {
          // Held weakly so a saved state does not keep a closed tab alive; if the tab is
          // collected, its selection is simply not restored.
          final WeakReference<JComponent> selectedTabReference =
              new WeakReference<JComponent>(selectedTab);
          list.add(
              new UndoAction<>(
                  tabs,
                  tabs2 -> {
                    Reference<JComponent> reference = selectedTabReference;
                    JComponent component = reference.get();
                    if (component != null) {
                      tabs2.select(component);
                    }
                  }));
        }
      }
      tab = tab.getParent();
    }
    // A list is pushed even when no ancestor matched; restoring it then does nothing.
    stack.add(list);
  }

  /** @return true if the latest saved state can be restored; otherwise all saved states are dropped if any */
  public static boolean isRestorable() {
    if (stack.isEmpty()) {
      return false;
    }
    ArrayList<UndoAction> list = stack.get(stack.size() - 1);
    for (UndoAction undoTask : list) {
      // One dead target in the latest state drops every saved state, not just that one.
      if (!undoTask.isAlive()) {
        stack.clear();
        return false;
      }
    }
    return true;
  }

  /** Restores the most recently saved state and removes it from the stack. */
  public static void restore() {
    if (stack.isEmpty()) {
      return;
    }
    // Popped before undoing, so a failing action still consumes this state; actions before it have
    // already run when the rest of the stack is cleared.
    ArrayList<UndoAction> list = stack.remove(stack.size() - 1);
    for (UndoAction undoTask : list) {
      if (!undoTask.undo()) {
        stack.clear();
        return;
      }
    }
  }

  // saved states, the latest one is the last
  private static final ArrayList<ArrayList<UndoAction>> stack =
      new ArrayList<ArrayList<UndoAction>>();
}
