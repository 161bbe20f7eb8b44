/*
 * Toolbar action whose component is a panel of checkboxes, one for every resizable column other
 * than the tree column. Each checkbox shows or hides its column as soon as it is toggled.
 * beforeAction enables the action only when such a column exists. performAction does nothing
 * beyond checking its argument, so the work happens through the checkboxes.
 */
package com.alvero.treetable;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.Alignment;
import com.alvero.n.actions.AlignableComponent;
import com.alvero.n.binding.UiContext;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

class ConfigureColumnsAction extends ActionItem<UiContext> implements AlignableComponent {
  final ColumnHeader header;

  public ConfigureColumnsAction(ColumnHeader header) {
    this.header = header;

    setSmallIconPath("/header-gear.png");
    setName("Configure columns");
    putValue("ykTooltipPosition", TooltipAnchor.TOP);
    putValue("toolbarButton.paintBorder", false);
    putValue("ykDoNotCancelPopupOnClick", true);
  }

  @Override
  public Alignment getAlignment() {
    Alignment alignment = Alignment.LEFT;
    if (alignment == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return alignment;
  }

  @Override
  public JComponent getComponent() {
    // This is the same test the loop below applies to each column, so the panel receives at least
    // one checkbox.
    if (header.hasHideableColumns()) {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBackground(UIManager.getColor("MenuItem.background"));

      FilteredTreeModel treeModel = header.table.getDataModel();
      int columnCount = treeModel.getColumnCount();
      int treeColumn = header.table.getTreeColumn();

      Insets padding = LafTheme.MENU_BAR.textInsets;
      int visibleCount = 0;

      for (int i = 0; i < columnCount; i++) {
        // The bottom inset of 5 goes only to the box for the model's last column. If that column
        // is skipped, every box gets 3.
        int bottomInset = i == columnCount - 1 ? 5 : 3;
        ColumnDefinition column = treeModel.getColumn(i);
        if (column.resizable && i != treeColumn) {
          final JCheckBox box = SwingUtil.checkBox(column.name);
          box.setSelected(header.table.isColumnVisible(i));
          // Copied into a final local so the listener captures this model index rather than the
          // loop variable.
          final int columnIndex = i;
          box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
              header.table.setColumnVisible(columnIndex, box.isSelected());
            }
          });

          // visibleCount serves as both the grid row and the running count. With column 0 as the
          // tree column, column 1 lands in row 0 with top inset 5, and later boxes get 2.
          panel.add(box, new LayoutConstraints(
            0, visibleCount, 1, 1, 0, 0, Anchor.WEST, Fill.NONE,
            new Insets(visibleCount == 0 ? 5 : 2, padding.left, bottomInset, padding.right)
          ));
          visibleCount++;
        }
      }

      if (visibleCount <= 0) {
        Asserts.fail();
      }

      if (panel != null) {
        return panel;
      }
    }
    else {
      JLabel label = new JLabel("<No column can be hidden>");
      if (label != null) {
        return label;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public void beforeAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Recomputed before each action rather than fixed at construction.
    setEnabled(header.hasHideableColumns());
  }}
