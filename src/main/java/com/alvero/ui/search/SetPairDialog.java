/*
 * A base dialog for choosing a 'From' filter and a 'To' filter. Subclasses build the content panel
 * and fill the protected from and to fields. ok stays shut until both are set, and saveTo copies
 * them into a SetPairSettings.
 */
package com.alvero.ui.search;

import com.alvero.query.filter.Filter;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public abstract class SetPairDialog extends ActionDialog {
    protected Filter from;
    protected Filter to;

    /**
     * createContentPanel runs inside this constructor, before subclass field initializers have
     * run, so implementations must not rely on their own instance fields.
     */
    public SetPairDialog() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(createContentPanel(),
                new LayoutConstraints(0, 0,
                        1, 1,
                        1.0, 0.0,
                        Anchor.CENTER, Fill.BOTH,
                        new Insets(0, 0, 5, 0)));
        add(panel, BorderLayout.CENTER);
        getOkAction().setText("Find");
    }

    protected abstract JPanel createContentPanel();

    /**
     * Does nothing beyond the null check. It is not final, so a subclass can override it.
     */
    public void loadFrom(SetPairSettings settings) {
        if (settings == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    public final void saveTo(SetPairSettings settings) {
        if (settings == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        settings.from = from;
        settings.to = to;
    }

    @Override
    public final void ok() {
        // 'From' is checked before 'To', so only the first missing filter is reported.
        if (from == null) throw new CleanupException("Please specify 'From' set");
        if (to == null) throw new CleanupException("Please specify 'To' set");
        super.ok();
    }
}
