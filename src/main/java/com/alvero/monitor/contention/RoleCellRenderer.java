/*
 * Renders a grouping role in a list with an icon and its description, reusing the thread relation
 * renderer's blocker and waiting icons so chooser entries match the tree.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.Icons;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.Spacing;
import com.alvero.util.UnexpectedValueException;

import javax.swing.Icon;

final class RoleCellRenderer extends ListItemRenderer {

  protected void renderRole(ThreadRole r) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Icon icon;
    switch(r) {
      case CLASS:
        icon = Icons.classType;
        break;
      case OWNER:
        icon = ThreadRelationRenderer.blockerIcon;
        break;
      case WAITER:
        icon = ThreadRelationRenderer.waitingIcon;
        break;
      // Reached only if a constant is added to ThreadRole without a case here.
      default:
        throw new UnexpectedValueException(r);
    }
    setIcon(icon);
    setPosition(Spacing.small);
    setTitle(r.getDescription());
  }

  @Override
  protected void renderValue(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Values are expected to be ThreadRole; any other type fails the cast.
    renderRole((ThreadRole)value);
  }
}
