package com.alvero.ui;

/** Role in which a {@link com.alvero.ui.RichLabel} is used. */
public enum CellKind {
  COMPONENT,
  /**
   * Used by ListItemRenderer, which reuses one label to paint every list cell.
   */
  RENDERER
}
