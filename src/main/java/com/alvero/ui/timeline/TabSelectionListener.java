/*
 * Keeps the call tree panel in step with the graph selection. A finished interval change refreshes
 * it, while intermediate adjusting events are ignored. A selection refresh brings the panel's view
 * to the front when that view sits directly inside a tabbed pane.
 */
package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;

import org.jetbrains.annotations.NotNull;

import java.awt.Container;

import javax.swing.JTabbedPane;

class TabSelectionListener implements SelectionListener {
    final CallTreePanel owner;

    public TabSelectionListener(CallTreePanel panel) {
        owner = panel;
    }

    @Override
    public void onIntervalChanged(@NotNull SelectionModel model, TimeInterval oldInterval, final TimeInterval interval,
            boolean adjusting) {
        if (adjusting) {
            return;
        }
        CallTreePanel.refresh(owner);
    }

    @Override
    public void onRefreshed(@NotNull SelectionModel model) {
        Container parent = owner.view.getParent();
        if (parent instanceof JTabbedPane) {
            ((JTabbedPane) parent).setSelectedComponent(owner.view);
        }
    }
}
