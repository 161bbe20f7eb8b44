/*
 * Renders one tree-table cell for the Gradle event panel. It looks up the row's parent in the
 * table model and writes the event text through Event.writeEvent, passing that parent and a start
 * flag.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.dashboard.ProfileNode;

final class ItemUpdate extends AbstractDataRenderer<ProfileNode> {
  final GradleEventPanel owner;

  ItemUpdate(final GradleEventPanel owner) {
    this.owner = owner;
  }

  @Override
  protected void configure(final CellRenderState<? extends ProfileNode> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ProfileNode value = (ProfileNode) state.value;
    final ProfileNode parent = (ProfileNode) owner.table.getDataModel().getParent(value);
    boolean start = true;
    // Top-level rows get no prefix. In plain-list mode a child row gets Event.writeEnd and the
    // start flag is cleared; otherwise it gets the event's status.
    if (parent != null) {
      if (owner.selection.isPlainList()) {
        Event.writeEnd(this);
        start = false;
      } else {
        ((Event) value).writeStatus(this);
      }
    }
    if (value instanceof Event) {
      Event.writeEvent(this, (Event) value, parent, start);
    } else {
      throw new UnexpectedValueException(value);
    }
  }
}
