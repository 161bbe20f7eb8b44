/*
 * Holds a card panel that swaps between a hint card, a stack-trace card and a CPU-estimation card.
 * The hint card is built in the constructor, the other two must be attached later through their
 * setters, and a DetailCardsUpdater registered on the selection model chooses which card is
 * showing. Each show method also brings the card panel forward when its parent is a JTabbedPane.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.CellConstraints;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.util.Asserts;
import com.alvero.obfuscator.timeline.SelectionModel;

import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class DetailCardsPanel {
  private static final String DESCRIPTION_CARD = "description";
  private static final String STACK_TRACE_CARD = "stackTrace";
  private static final String CPU_ESTIMATION_CARD = "cpuEstimation";

  private final CardPanel cards;

  public DetailCardsPanel(SelectionModel model) {
    cards = new CardPanel();

    // Only the hint card exists at construction, so showing either of the other cards before its
    // setter has run has no card to show.
    cards.addCard2(DESCRIPTION_CARD, createHintPanel());

    // The listener is registered first so that later selection changes switch cards;
    // showDescription then sets the initial card.
    model.addListener(new DetailCardsUpdater(this, model));
    showDescription();
  }

  private JComponent createHintPanel() {
    JPanel panel = new JPanel(new GridBagLayout());

    // Three columns: first hint text, the "- or -" separator, second hint text; the icon row below
    // places one icon under each text.
    FormBuilder builder = new FormBuilder(3);

    builder.addFixedText("Click on the graph above to get stack traces").insets.left = 20;

    CellConstraints constraints = builder.addFixed(new JLabel("- or -"));
    constraints.insets.left = Spacing.toPixels(2.0);
    constraints.insets.right = Spacing.toPixels(2.0);

    builder.addFixedText("Select time range on the graph above to estimate CPU usage").insets.left = 20;

    builder.addFixed(new JLabel(IconCache.loadIcon("/trace.png"))).insets.top = Spacing.toPixels(0.5);
    // Skips the separator column so the second icon lines up under the second text.
    builder.advanceColumn();

    builder.addFixed(new JLabel(IconCache.loadIcon("/estimation.png"))).insets.top = Spacing.toPixels(0.5);

    // Weighted cell with centre anchor and no fill keeps the form at its preferred size in the
    // middle of the panel.
    panel.add(builder.createPanel(), new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE));

    return panel;
  }

  public final void setStackTrace(JComponent stackTrace) {
    // Each card may be attached only once; a second attach of the same name goes to Asserts.fail.
    if (cards.getComponent(STACK_TRACE_CARD) != null) Asserts.fail();
    cards.addCard2(STACK_TRACE_CARD, stackTrace);
  }

  public final void setCpuEstimation(JComponent cpuEstimation) {
    if (cards.getComponent(CPU_ESTIMATION_CARD) != null) Asserts.fail();
    cards.addCard2(CPU_ESTIMATION_CARD, cpuEstimation);
  }

  /**
   * Brings this panel's tab forward only when it sits directly inside a tabbed pane; any other
   * parent is left alone.
   */
  private void selectCardTab() {
    Container parent = cards.getParent();
    if (parent instanceof JTabbedPane) {
      JTabbedPane tabbedPane = (JTabbedPane)parent;
      tabbedPane.setSelectedComponent(cards);
    }
  }

  public final void showDescription() {
    cards.showInstantly(DESCRIPTION_CARD);
    selectCardTab();
  }

  public final void showStackTrace() {
    cards.showInstantly(STACK_TRACE_CARD);
    selectCardTab();
  }

  public final void showCpuEstimation() {
    cards.showInstantly(CPU_ESTIMATION_CARD);
    selectCardTab();
  }

  public final JComponent getCards() {
    CardPanel panel = cards;
    return panel;
  }
}
