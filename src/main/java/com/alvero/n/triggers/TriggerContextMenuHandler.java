/*
 * Renders the cells of the trigger tree and opens the add menus for its marker rows. configure
 * chooses the text by node type: listeners and actions show their class label followed by their
 * serialized arguments, entry, return and exception nodes show fixed captions, and the two marker
 * types show an add prompt. checkArguments builds a popup for a marker row, with trigger and
 * template submenus for DisabledMarker and the action submenu otherwise. It shows that popup just
 * below the lead selected row of the editor's tree.
 */
package com.alvero.n.triggers;

import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.annotation.Nonnull;

final class TriggerContextMenuHandler extends AbstractDataRenderer<Object> {
  /**
   * checkArguments reaches the editor's menu factories and its tree through this model.
   */
  final TriggerTree model;

  private TriggerContextMenuHandler(@Nonnull final TriggerTree model) {
    this.model = model;
  }

  @Override
  protected final void configure(@Nonnull final CellRenderState<?> state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    final Object value = state.value;
    if (value instanceof EventListener) {
      addObjectItems((EventListener) value);
    } else if (value instanceof EntryTriggerNode) {
      setLabel("on enter");
    } else if (value instanceof ExitTriggerNode) {
      setLabel("on return");
    } else if (value instanceof MethodExceptionWrapper) {
      setLabel("on exception");
    } else if (value instanceof Action) {
      addObjectItems((Action) value);
    } else if (value instanceof DisabledMarker) {
      setAction("Add trigger...", StyledColor.ADD);
    } else if (value instanceof PlaceholderMarker) {
      setAction("Add action...", StyledColor.ADD);
    } else {
      // A node type without a branch here is rejected, so any new kind of tree node needs its own
      // case.
      throw new UnexpectedValueException(value);
    }
  }

  private void addObjectItems(@Nonnull final Object target) {
    final String serialized = Serialization.serialize(target);
    setLabel(TriggerEditorPanel.getLabel(target.getClass()));
    // The text after the first space is shown as argument text, including that space. For example,
    // a serialized "x 10 ms" shows " 10 ms", and a form with no space shows only the label.
    final int i = serialized.indexOf(' ');
    if (i != -1) {
      setAction(serialized.substring(i), StyledColor.ARGUMENT);
    }
  }

  @Override
  protected void checkArguments(
      @Nonnull final TreeTable<?> table, @Nonnull final Object rowOrColumn) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (rowOrColumn == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final ContextPopupMenu menu;
    if (rowOrColumn instanceof DisabledMarker) {
      menu =
          new ContextPopupMenu(
              new ActionGroup<>(
                  Arrays.asList(model.editor.addTriggerMenu(), model.editor.templatesMenu())),
              model.editor.actionTree);
    } else {
      if (!(rowOrColumn instanceof PlaceholderMarker)) Asserts.fail();
      menu =
          new ContextPopupMenu(model.editor.addActionMenu(), model.editor.actionTree);
    }
    final int lead = model.editor.actionTree.getTree().getLeadSelectionRow();
    final Rectangle bounds = model.editor.actionTree.getTree().getRowBounds(lead);
    if (bounds == null) Asserts.fail();
    // The popup is anchored three pixels in from the row's left edge and at its bottom edge, so it
    // opens under the row instead of covering it.
    menu.show(model.editor.actionTree, bounds.x + 3, bounds.y + bounds.height);
  }

  public TriggerContextMenuHandler(
      @Nonnull final TriggerTree model, @Nonnull final ContentRefresher stateUpdater) {
    this(model);
  }
}
