/*
 * Call type for JNDI events: it has fixed long and short labels and the JNDI event icon, and its
 * render fails an assertion instead of drawing anything.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.util.Assertions;

import javax.swing.Icon;

final class JndiCallType extends CallType {
  public JndiCallType() {
  }

  @Override
  public String getLabel() {
    return "(JNDI) ";
  }

  @Override
  public String getShortLabel() {
    return "[JNDI]";
  }

  @Override
  public void render(final AbstractDataRenderer<?> renderer, final NodeKind kind) {
    Assertions.fail();
  }

  @Override
  public Icon getIcon() {
    return Icons.eventJndiIcon;
  }
}
