/*
 * Sidebar selector: a collapsible list of grouped items beside a card panel that holds each item's
 * detail content, with an optional header and separator above. Building the CollapsiblePane fills
 * the entries list; one ItemSelector is made per entry at the same index, and each entry's
 * hyperlink gets its selector as listener. selected is shared with ItemSelector and
 * InitialSelection, and the first show selects the given default or else the first entry.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.chart.series.CurveChart;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SelectorPanel extends JPanel {
  /**
   * Parallel to the entries list: index i holds the selector for entry i, which selectIndex and
   * getSelectedIndex rely on.
   */
  private final ArrayList<ItemSelector> selectors;
  /**
   * Set by ItemSelector.select; null until the first selection.
   */
  ItemSelector selected;
  final CollapsiblePane collapsible;
  /**
   * Selector of an entry whose isDefault is true, or null; getSelectedContent requires it.
   */
  private ItemSelector defaultSelector;
  final CardPanel detailHolder;

  public SelectorPanel(final ItemGroup[] minorGroups, final JComponent header, final NamedItem defaultEntry, final CostType cost) {
    super(new GridBagLayout());
    if (minorGroups == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    if (cost == null) {throw new IllegalArgumentException("Parameter 4 must not be null");}
    // At least one group is required, and Asserts.arrayFilled is applied to the array.
    if (minorGroups.length <= 0) {
      Asserts.fail();
    }
    Asserts.arrayFilled(minorGroups);
    if (header != null) {
      add(header,
          new LayoutConstraints(0, 0, 3, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(Spacing.lineHeight.pixels / 2, Spacing.lineHeight.pixels, Spacing.lineHeight.pixels / 2, Spacing.lineHeight.pixels)));
      this.add(new LineSeparator(), new LayoutConstraints(0, 1, 3, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));
    }
    final ArrayList<NamedItem> entries = new ArrayList<NamedItem>();
    // entries goes in empty and is read afterwards, so the selectors are built only from what this
    // construction adds.
    collapsible = new CollapsiblePane(minorGroups, entries);
    this.selectors = new ArrayList<ItemSelector>(entries.size());
    for (NamedItem entry : entries) {
      selectors.add(new ItemSelector(this, entry));
    }
    add(collapsible,
        new LayoutConstraints(0, 2, 1, 1, 0, 1, Anchor.CENTER, Fill.BOTH));
    this.detailHolder = new CardPanel();
    add(detailHolder,
        new LayoutConstraints(2, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    // Because the loop runs backward, a later default is overwritten by an earlier one; when
    // several entries report isDefault, the lowest index wins.
    for (int i = entries.size() - 1; i >= 0; i--) {
      final NamedItem entry = entries.get(i);
      // view is set while the sections are built; a NamedItem that reaches here without one fails
      // the assertion.
      if (entry.view == null) {Asserts.fail();}
      final ItemSelector buttonListener = selectors.get(i);
      entry.view.addHyperlinkListener(buttonListener);
      if (entry.isDefault()) {
        defaultSelector = buttonListener;
      }
    }
    ContextRegistry.addContext(this, new SupplierBinding(ContextKey.VIEW_FLAVOR, cost));
    {
      // With no defaultEntry, entries.get(0) is used, which throws IndexOutOfBoundsException when
      // the groups held no named items.
      final NamedItem theDefault = defaultEntry != null ? defaultEntry : entries.get(0);
      // The object is not kept in a field; its onShow makes the initial selection.
      new InitialSelection(this, this, theDefault);
    }
  }

  public void setPaneWidth(int width) {
    collapsible.setMinimumWidth(width);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    LafTheme.PANEL_BACKGROUND_THEME.applyBackground(this);
  }

  public boolean hasDefault() {
    return defaultSelector != null;
  }

  public void selectIndex(final int index) {
    // Out-of-range indexes throw IndexOutOfBoundsException from the list.
    selectors.get(index).select();
  }

  public CurveChart getSelectedContent() {
    if (defaultSelector == null) {Asserts.fail();}
    // Selects the default entry as if its hyperlink had fired, then searches the card panel for a
    // CurveChart.
    defaultSelector.actionPerformed(null);
    final CurveChart c = SwingUtils.findDescendant(CurveChart.class, detailHolder);
    if (c == null) {Asserts.fail();}
    if (c == null) {throw new IllegalStateException("Method must not return null");}
    return c;
  }

  public JComponent getContentComponent() {
    final CollapsiblePane pane = collapsible;
    if (pane == null) {throw new IllegalStateException("Method must not return null");}
    return pane;
  }

  public int getSelectedIndex() {
    // Returns -1 when nothing is selected, because indexOf(null) finds no selector.
    return selectors.indexOf(selected);
  }

  public void selectItem(final NamedItem entry) {
    if (entry == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    ItemSelector listener = null;
    for (final ItemSelector check : selectors) {
      // Matching is by identity, and the last matching selector is used.
      if (check.item == entry) {
        listener = check;
      }
    }
    if (listener == null) {Asserts.fail();}
    listener.select();
  }

  public boolean isSelected(final NamedItem namedItem) {
    if (namedItem == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    // Identity comparison, as in selectItem.
    return selected != null && selected.item == namedItem;
  }
}
