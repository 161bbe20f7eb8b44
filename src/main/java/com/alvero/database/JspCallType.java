/*
 * Call type for JSP and servlet events: it has fixed long and short labels and the web event icon,
 * and its render fails an assertion instead of drawing anything.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.util.Assertions;

import javax.swing.Icon;

final class JspCallType extends CallType {
  public JspCallType() {
  }

  @Override
  public String getLabel() {
    return "(JSP/Servlet) ";
  }

  @Override
  public String getShortLabel() {
    return "[JSP/Servlet]";
  }

  @Override
  public void render(final AbstractDataRenderer<?> renderer, final NodeKind kind) {
    Assertions.fail();
  }

  @Override
  public Icon getIcon() {
    return Icons.eventWebIcon;
  }
}
