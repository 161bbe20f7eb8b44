/*
 * Keeps the panels around the inspection tree in step with its selection. On each change it asks
 * the owner which inspections the selection covers, then picks a key: the inspection's title text
 * when exactly one is covered, otherwise the no-selection key. With that key it swaps in the
 * description view, shows only the matching options form, switches the card area and refreshes the
 * toolbar. A description's scroll pane is reset to the top the first time it is shown.
 */
package com.alvero.n.inspection_view;

import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.treetable.SelectionSummary;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SelectionUpdater extends SelectionSummary<Inspectable> {
    final JPanel descriptionPanel;
    final JPanel optionsPanel;
    final CardPanel cards;
    final InspectionsPanel owner;

    SelectionUpdater(InspectionsPanel owner, TreeTable tree, JPanel descriptionPanel, JPanel optionsPanel,
        CardPanel cards) {
        super(tree);
        this.owner = owner;
        this.descriptionPanel = descriptionPanel;
        this.optionsPanel = optionsPanel;
        this.cards = cards;
    }

    @Override
    protected void onValueChanged(Inspectable value) {
        InspectionPanel[] inspections = this.owner.getSelectedInspections();
        // A group with several inspections resolves to null here; a three-inspection group, for
        // example, falls back to the no-selection key.
        InspectionPanel inspection = inspections.length == 1 ? inspections[0] : null;
        // This literal must match NO_SELECTION_KEY in InspectionsPanel, or the map and card
        // lookups would miss.
        String cardName = inspection != null ? inspection.getTitleText() : "no-selection";

        // Cleared first so the panel holds only the newly chosen description.
        descriptionPanel.removeAll();
        JComponent descriptionContent = this.owner.descriptionViews.get(cardName);
        if (descriptionContent == null) {
            Asserts.fail();
        }
        descriptionPanel.add(descriptionContent, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH,
            new Insets(0, 0, 0, 0)));

        JComponent options = this.owner.optionPanels.get(cardName);
        // Shows only the form matching cardName; when that key has no options form, options is
        // null and every form is hidden.
        for (Component component : optionsPanel.getComponents()) {
            component.setVisible(component == options);
        }

        cards.showInstantly(cardName);

        // Button enablement depends on the new selection; for example, an empty selection disables
        // Run Selected.
        this.owner.toolbar.updateButtons();

        // Scroll each visible description to the top the first time it is shown
        for (int i = 0; i < descriptionPanel.getComponentCount(); i++) {
            Component component = descriptionPanel.getComponent(i);
            if (component instanceof JScrollPane && component.isVisible()) {
                JScrollPane scrollPane = (JScrollPane) component;
                // The client property marks a pane as already reset, so later selections keep the
                // user's scroll position in it.
                if (scrollPane.getClientProperty(ALREADY_SCROLLED_KEY) == null) {
                    scrollPane.putClientProperty(ALREADY_SCROLLED_KEY, ALREADY_SCROLLED_KEY);
                    scrollPane.getViewport().setViewPosition(new Point(0, 0));
                }
            }
        }
        // Repaints the whole owner, since the description, options and card area all changed
        // together.
        this.owner.repaint();
    }

    private static final String ALREADY_SCROLLED_KEY = "already-scrolled";
}
