/*
 * Wizard page that shows one card per server type and decides whether the page is needed for the
 * current choice. The constructor builds every card up front and remembers each type's
 * ServerWizardPanel. The WizardPage callbacks isSkipped and validate cast their argument to
 * ServerSelection and route to isEnabledFor and getStatusText, which look that panel up by the
 * selection's type. The page is skipped when the type's panel offers no choice, and validation is
 * also the step that writes the chosen script into the selection.
 */
package com.alvero.jeewizard;

import com.alvero.config.ServerType;
import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.WizardPage;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ServerSelector implements WizardPage {
    /**
     * Cards are named by ServerType.displayName, which isEnabledFor uses to switch cards.
     */
    private final CardPanel visibility = new CardPanel();
    private final HashMap<ServerType, ServerWizardPanel> panelsByType = new HashMap<ServerType, ServerWizardPanel>();

    public ServerSelector() {
        for (ServerType type : ServerType.values()) {
            JPanel tabPanel = new JPanel(new GridBagLayout());
            ServerWizardPanel topComponent = new ServerWizardPanel(this, type);
            tabPanel.add(topComponent, new LayoutConstraints(0, 5, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
            // The empty label in the row below takes all vertical weight, pushing the wizard panel
            // to the top of the card.
            tabPanel.add(new JLabel(""), new LayoutConstraints(0, 6, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
            String name = type.displayName;
            panelsByType.put(type, topComponent);
            visibility.addCard(name, tabPanel);
        }
    }

    @Override
    public JComponent getComponent() {
        CardPanel str = visibility;
        if (str == null)
            throw new IllegalStateException("Method must not return null");
        return str;
    }

    public boolean isEnabledFor(ServerSelection value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        ServerType type = value.type;
        if (type == null) {
            Asserts.fail();
        }
        // Switching the visible card happens here, before the skip decision, so the card matches
        // the selection whenever the page is shown.
        visibility.showInstantly(type.displayName);
        ServerWizardPanel serverWizardPanel = panelsByType.get(type);
        if (serverWizardPanel == null) {
            Asserts.fail();
        }
        // True, meaning skip the page, when the type's panel has no radio group to answer.
        return serverWizardPanel.isWithoutWizard();
    }

    public String getStatusText(ServerSelection value, boolean next) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        ServerType type = value.type;
        if (type == null) {
            Asserts.fail();
        }
        ServerWizardPanel serverWizardPanel = panelsByType.get(type);
        if (serverWizardPanel == null) {
            Asserts.fail();
        }
        // Null means the selection is complete and value.server has been set; any string is the
        // message to show.
        return serverWizardPanel.assignServer(value);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public String validate(Object val, boolean next) {
        if (val == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Any argument that is not a ServerSelection fails with ClassCastException; getStatusText
        // ignores next.
        return getStatusText((ServerSelection) val, next);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public boolean isSkipped(Object val) {
        if (val == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        return isEnabledFor((ServerSelection) val);
    }
}
