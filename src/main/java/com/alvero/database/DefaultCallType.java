/*
 * Provides the fallback call type: its label, short label and icon accessors throw
 * UnsupportedOperationException and its render fails an assertion, so callers must not display it.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.util.Assertions;

import javax.swing.Icon;

final class DefaultCallType extends CallType {
  public DefaultCallType() {
  }

  @Override
  public String getLabel() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getShortLabel() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void render(final AbstractDataRenderer<?> renderer, final NodeKind kind) {
    Assertions.fail();
  }

  @Override
  public Icon getIcon() {
    throw new UnsupportedOperationException();
  }
}
