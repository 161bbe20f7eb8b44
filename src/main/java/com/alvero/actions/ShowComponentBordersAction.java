/*
 * Debug action that walks the component tree of every open window. It gives each JComponent a
 * coloured line border plus a 1-pixel empty inset, and sets its tooltip to the class and size of
 * the component and of each ancestor. Colours cycle through black, blue and red using a static
 * index that is reset at the start of each run.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.tree.TreeCellRenderer;

public final class ShowComponentBordersAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    // Reset so that every run starts again from black.
    colorIndex = 0;
    for (final Window w : Window.getWindows()) {
      markComponents(w);
    }
  }

  @Override
  public boolean isKeepOpenOnClick() {
    return true;
  }

  private void markComponents(Container c) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      final Component comp = c.getComponent(i);
      if (comp instanceof JComponent) {
        try {
          final JComponent jc = (JComponent) comp;
          // This replaces whatever border the component had before.
          jc.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColors[colorIndex]), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
          final StringBuilder b = new StringBuilder();
          b.append("<html>");
          // The tooltip lists the component and then each parent up to the top, one HTML line
          // each; for a TreeTable it also adds the tree's cell renderer and the data model.
          for (Component p = comp; p != null; p = p.getParent()) {
            b.append(p.getClass());
            b.append(' ');
            b.append(p.getWidth()).append(" x ").append(p.getHeight());

            if (p instanceof TreeTable) {
              final TreeTable<?> tt = (TreeTable<?>) p;
              final TreeCellRenderer r = tt.getTree().getCellRenderer();
              b.append("\n-- renderer=");
              b.append(r);
              b.append("\n-- model=");
              b.append(tt.getDataModel());
            }
            b.append("<br/>\n");
          }
          b.append("</html>");
          jc.setToolTipText(b.toString());
        } catch (Exception e) {
        }
      }
    }
    // The index moves once per container, after its direct children are marked and before
    // recursing, so siblings share a colour. A window's children get black, the children of its
    // first child container get blue, the next container's children get red, and then black comes
    // round again.
    colorIndex = (colorIndex + 1) % borderColors.length;
    for (int i = 0; i < c.getComponentCount(); i++) {
      final Component comp = c.getComponent(i);
      // JComponents are Containers too, so the walk reaches every nested level.
      if (comp instanceof Container) {
        markComponents((Container) comp);
      }
    }
  }

  private static int colorIndex = 0;

  private static final Color[] borderColors = new Color[] {Color.BLACK, Color.BLUE, Color.RED};

}
