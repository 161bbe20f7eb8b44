/*
 * Empty component that draws nothing; its constructor ignores both arguments and keeps no state.
 */
package com.alvero.treetable;

import javax.swing.JComponent;

/**
 * What the tree column shows for a node whose value unwraps to null: nothing.
 */
final class EmptyTreeCell extends JComponent {
  EmptyTreeCell(TreeCellRendererAdapter adapter, TreeTableCell owner) {
  }
}
