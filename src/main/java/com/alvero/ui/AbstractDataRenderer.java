/*
 * Base for tree-table cell renderers that paint every cell of a column through this one label.
 * createComponent clears the label, lets the subclass's configure append the row's pieces,
 * attaches the search matcher and returns the same instance. Hit tests at a point go through
 * indexAt: valueAt yields that item's tooltip, and depthAt yields the index of an underlined item.
 * assignValue hands the row to checkArguments, which by default calls bindData, a hook that does
 * nothing here.
 */
package com.alvero.ui;

import com.alvero.treetable.CellDataAccess;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.HorizontalAlignment;
import com.alvero.treetable.TreeTable;

import javax.swing.JComponent;

/**
 * Tree-table cell renderer built on one RichLabel that every cell of its column refills: configure
 * appends the pieces of one row. Underlined items (links) hover, and a click on one hands the row to
 * checkArguments.
 */
public abstract class AbstractDataRenderer<T> extends RichLabel implements CellRenderer2<T>, CellDataAccess<T> {
  protected AbstractDataRenderer() {
    super(CellKind.RENDERER);
  }

  /**
   * Must append the cell's content for state. It runs after the label has been cleared and before
   * the search matcher is set.
   */
  protected abstract void configure(CellRenderState<? extends T> state);

  /** Appends text in the plain text color. */
  public final void addText(String text) {
    addText(text, StyledColor.DEFAULT);
  }

  /**
   * Runs when a link of the row's cell is clicked.
   */
  protected void checkArguments(TreeTable<? extends T> table, T value) {
    bindData(table, value);
  }

  protected void bindData(TreeTable<? extends T> table, T value) {
  }

  @Override
  public JComponent createComponent(CellRenderState<? extends T> state) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    clearTotal();
    hoverEnabled = state.selected;
    setHoverIndex(state.level);
    configure(state);
    setSearchMatcher(state.matcher);
    // As ItemEditor does: the search asks the rendered cell whether its text matches.
    state.valid = hideBar();
    // The same instance is returned for every cell, so a caller must paint it before asking for
    // the next one.
    return this;
  }

  /** Left: the subclasses that show numbers say RIGHT themselves. */
  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.LEFT;
  }

  @Override
  public CellDataAccess<T> getHeaderRenderer() {
    return this;
  }

  /**
   * The tooltip of the item at x, y, or null.
   */
  @Override
  public Object valueAt(int x, int y) {
    int index = indexAt(x, y);
    return index != -1 ? getTooltip(index) : null;
  }

  /**
   * The index of the link item at x, y, or -1.
   */
  @Override
  public int depthAt(int x, int y) {
    int index = indexAt(x, y);
    StyledColor style = index != -1 ? getItemStyle(index) : null;
    // A point on no item, or on an item that is not underlined, gives -1.
    return style != null && style.isUnderlined() ? index : -1;
  }

  @Override
  public void assignValue(TreeTable<? extends T> owner, T row, int index) {
    checkArguments(owner, row);
  }
}
