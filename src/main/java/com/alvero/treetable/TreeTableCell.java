/*
 * Renders the tree column by hosting the table's JTree inside a cell renderer and painting it
 * shifted so that the current row lands in the cell. getTableCellRendererComponent fills the
 * current render state and measures the tree. paint fills the areas left and right of the tree
 * with the row color, translates the graphics and paints the tree. The TreeCellRendererAdapter
 * installed here reads current and scratch to build each tree row's content.
 */
package com.alvero.treetable;

import static com.alvero.util.Asserts.fail;

import com.alvero.util.UnexpectedValueException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.regex.Matcher;

import javax.swing.JTable;
import javax.swing.JTree;

final class TreeTableCell<T> extends AbstractCellRenderer<T> {
  private final TreeTable<T> model2;
  private final JTree tree;

  final CellRenderState<T> current;
  /**
   * Reused for every tree row other than the current one.
   */
  final CellRenderState<T> scratch;

  /** Pre-layout size of the tree. */
  private Dimension size = new Dimension();

  public TreeTableCell(TreeTable<T> model2, CellRenderer2<? super T> model) {
    // AbstractCellRenderer checks model.
    super(model);
    if (model2 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.model2 = model2;
    current = new CellRenderState<>(model2);
    scratch = new CellRenderState<>(model2);
    tree = model2.getTree();
    tree.setCellRenderer(new TreeCellRendererAdapter(this));
    add(tree);
  }

  /**
   * Only LEFT alignment is supported. The indent is the left margin minus scrollOffset; for
   * example, margin 4 with offset 10 gives -6, and paint then skips the left fill.
   */
  private int getTreeIndent() {
    HorizontalAlignment alignment = model.getHorizontalAlignment();
    if (alignment == HorizontalAlignment.LEFT) {
      return MARGINS.left - scrollOffset;
    } else {
      throw new UnexpectedValueException(alignment);
    }
  }

  public int getContentY() { return 0; }

  public int getContentX() {
    int row = current.row;
    if (row == -1) fail();
    // The tree's own row bounds supply the node's x position, which includes its depth
    // indentation.
    Rectangle bounds = tree.getRowBounds (row);
    if (bounds == null) fail();
    return bounds.x + getTreeIndent();
  }

  public final void paint(Graphics graphics) {
    Rectangle clip = graphics.getClipBounds();
    int treeIndent = getTreeIndent();
    CellRenderState<T> r = current;
    Color backgroundColor = model2.getRowColor (r.row, r.selected);
    graphics.setColor (backgroundColor);
    // Fills the strip left of the tree only when the indent is positive and the clip starts inside
    // it. Example: indent 8, clip.x 2 and clip.width 100 fill 6 pixels starting at x 2.
    if (treeIndent > 0 && clip.x <= treeIndent) {
      int max = Math.min (clip.width, treeIndent - clip.x);
      graphics.fillRect (clip.x, clip.y, max, clip.height);
    }
    int myWidth = getWidth() - 1;
    int xR = treeIndent + tree.getWidth();
    // Fills from the tree's right edge to the clip's right end, at full cell height, when that
    // edge lies inside both the cell and the clip.
    if (xR <= myWidth && xR <= (clip.x + clip.width)) {
      graphics.fillRect (Math.max (clip.x, xR), 0, Math.min (clip.width, (clip.x + clip.width) - xR), getHeight());
    }
    // Shifts up by row × row height so the current row lands at y 0; for example, row 3 with
    // 16-pixel rows translates by -48.
    graphics.translate (getTreeIndent(), -r.row * tree.getRowHeight());
    tree.setBackground (backgroundColor);
    super.paint (graphics);
  }

  public void doLayout() {
    // Lays the tree out at the size measured when the renderer was last requested, rather than at
    // the cell's size.
    tree.setBounds (0, 0, size.width, size.height);
  }

  @SuppressWarnings("unchecked")
  T castValue(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return (T) value; // type-erasure
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, final int column) {
    // A null value returns the renderer without resetting anything, so current keeps the previous
    // row's state.
    if (value == null) return this;
    current.reset();
    Matcher matcher = model2.getKeyNavigator().matcher;
    current.setCell(castValue(value), isSelected, row, matcher);
    current.level = model2.getHoverIndex(row, column);
    // The tree is measured on every call, so that requireWidth asks for both margins plus the
    // tree's preferred width.
    size = tree.getPreferredSize();
    requireWidth (MARGINS.left + size.width + MARGINS.right);
    return this;
  }
}
