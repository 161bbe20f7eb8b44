/*
 * Provides menu actions that expand the single selected node of a TreeTable to a fixed depth, plus
 * the builder that puts them, or expand-all and collapse-all items, ahead of an existing action
 * group. buildExpandMenu picks the items from the ExpandMode, adds a separator and then appends
 * the passed group's actions in order, returning the new group. addExpandItems does the same but
 * first rejects NO_EXPAND_FOR_A_LIST. updateEnabled gates performAction, enabling the item only
 * for a tree table with one non-leaf node selected.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import javax.swing.JComponent;

public final class ExpandAction extends ActionItem<UiContext> {
  private final int level;

  /**
   * Private, so instances come only from buildExpandMenu, which passes the menu label and a depth
   * of 5 or Integer.MAX_VALUE.
   */
  private ExpandAction(String s, int level) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setName(s);
    this.level = level;
  }

  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    TreeTable treeTable = (TreeTable)uiContext.getComponent();
    // The cast relies on updateEnabled, which enables this action only for a TreeTable with one
    // selected node.
    treeTable.expandToDepth(treeTable.requireSingleSelected(), level);
  }

  public static <ContextType extends UiContext> ActionGroup<ContextType> addExpandItems(ActionGroup<ContextType> actionGroup, ExpandMode expandMode) {
    if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (expandMode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // buildExpandMenu adds no expand items for this mode, so addExpandItems hands it to
    // Asserts.fail.
    if (expandMode == ExpandMode.NO_EXPAND_FOR_A_LIST) {
      Asserts.fail();
    }
    // the built group is returned in place of the passed group
    actionGroup = buildExpandMenu(actionGroup, expandMode);
    if (actionGroup == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return actionGroup;
  }

  public static <ContextType extends UiContext> ActionGroup<ContextType> buildExpandMenu(ActionGroup<ContextType> actionGroup, ExpandMode expandMode) {
    if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (expandMode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    ActionGroup<ContextType> actionGroup1 = new ActionGroup<ContextType>();
    switch (expandMode) {
      case EXPAND_COLLAPSE_ALL: {
        actionGroup1.addAction(new ExpandAllAction("Expand All"));
        actionGroup1.addAction((ActionItem<ContextType>)new CollapseAllAction("Collapse All"));
        actionGroup1.addSeparator();
        break;
      }
      case NO_EXPAND_FOR_A_LIST: {
        break;
      }
      case EXPAND_SELECTED: {
        actionGroup1.addAction((ActionItem<ContextType>)new ExpandAction("Expand Node 5 Levels", 5));
        // With Integer.MAX_VALUE as the depth, no depth limit is reached, so the whole subtree
        // below the node opens.
        actionGroup1.addAction((ActionItem<ContextType>)new ExpandAction("Expand Node Fully", Integer.MAX_VALUE));
        actionGroup1.addSeparator();
        break;
      }
      case EXPAND_SELECTED_5_LEVELS_ONLY: {
        actionGroup1.addAction((ActionItem<ContextType>)new ExpandAction("Expand Node 5 Levels", 5));
        actionGroup1.addSeparator();
        break;
      }
      default: {
        throw new UnexpectedValueException(expandMode);
      }
    }
    // The passed actions follow the expand items. EXPAND_SELECTED with three actions yields two
    // expand items, a separator, then the three; NO_EXPAND_FOR_A_LIST yields only the three, with
    // no separator.
    for (ActionItem actionItem : actionGroup.getActions()) {
      actionGroup1.addAction(actionItem);
    }
    ActionGroup<ContextType> actionGroup2 = actionGroup1;
    if (actionGroup2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return actionGroup2;
  }

  @Override public void updateEnabled(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent jComponent = uiContext.getComponent();
    if (jComponent instanceof TreeTable) {
      TreeTable treeTable = (TreeTable)jComponent;
      Object obj = treeTable.getSingleSelected();
      // A leaf has nothing to expand, so the item stays disabled for a leaf as well as when
      // getSingleSelected returns null.
      setEnabled(obj != null && !treeTable.getDataModel().isLeaf(obj));
      return;
    }
    setEnabled(false);
  }
}
