/*
 * Lays out one row or one column of buttons, one per non-separator action in a flattened action
 * group, with its own layout code instead of a layout manager. The constructor builds the buttons
 * in action order. The actions list and the panel's children stay parallel, so index i means the
 * same action in both; layoutSizes, getPreferredSize and doLayout all rely on this pairing. While
 * the panel is displayable, a Swing timer calls refreshContexts every 250 ms, so each action
 * re-evaluates itself against the current UI context.
 */
package com.alvero.n.actions;

import com.alvero.ui.Spacing;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public final class ActionToolBar extends JPanel {

    /**
     * getButton reads this map and fails for any action that was a separator or was not in the
     * group.
     */
    private final HashMap<ActionItem, JButton> buttons;
    private final ArrayList<ActionItem> actions;
    /**
     * When true, doLayout centres the buttons along the axis; otherwise a row hugs the right edge
     * and a column starts at the top. Setting it does not trigger a relayout by itself.
     */
    private boolean centered;
    private final int orientation;

    private final Timer refreshTimer;

    public ActionToolBar(ActionGroup actionGroup, int orientation) {
        // The null layout manager leaves all positioning to doLayout and getPreferredSize.
        super(null);

        if (actionGroup == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The two BoxLayout constants only select the horizontal or vertical branch; no BoxLayout
        // is installed.
        if ((orientation != BoxLayout.Y_AXIS) && (orientation != BoxLayout.X_AXIS)) {
            throw new UnexpectedValueException(orientation);
        }

        this.orientation = orientation;

        // No context is passed here, so no action is refreshed while the list is built.
        final ActionItem[] actionArray = (ActionItem[]) ActionUtils.buildFlatActionList(actionGroup).toArray(new ActionItem[0]);
        actions = new ArrayList<ActionItem>(actionArray.length);
        buttons = new HashMap<ActionItem, JButton>(actionArray.length);

        // One listener pair is shared by all buttons, because each listener finds the focused
        // button itself when it runs.
        FocusMoveListener focusMoveBackward = new FocusMoveListener(this, -1);
        FocusMoveListener focusMoving = new FocusMoveListener(this, 1);

        for (final ActionItem action : actionArray) {
            // Separators get neither a button nor an entry in actions, which keeps the two lists
            // aligned.
            if (action.getActionType() != ActionType.SEPARATOR) {
                actions.add(action);
                final JButton button = new ToolBarButton(this, action);
                action.setPeer(button);

                button.setDisplayedMnemonicIndex(action.getDisplayedMnemonicIndex());
                TooltipManager.getInstance().setTooltipText(button, action.getShortDescription());

                // Arrow keys along the toolbar's axis move focus to the previous or next button,
                // wrapping at the ends.
                if (this.orientation == BoxLayout.X_AXIS) {
                    button.registerKeyboardAction(focusMoveBackward, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_FOCUSED);
                    button.registerKeyboardAction(focusMoving, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_FOCUSED);
                } else {
                    button.registerKeyboardAction(focusMoveBackward, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
                    button.registerKeyboardAction(focusMoving, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
                }

                if (!action.isFocusable()) {
                    button.setFocusable(false);
                }

                add(button);
                buttons.put(action, button);
            }
        }

        refreshTimer = new Timer(250, event -> refreshContexts());
    }

    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    public JButton getButton(ActionItem action) {
        if (action == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JButton res = buttons.get(action);

        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    /**
     * Rows use a full line height between buttons and columns use half of it. For example, a line
     * height of 15 px gives 15 px in a row and 7 px in a column, because of integer division.
     */
    private int getGap() {
        return (orientation == BoxLayout.X_AXIS) ? Spacing.lineHeight.pixels : Spacing.lineHeight.pixels / 2;
    }

    /**
     * Fills the empty list with one size per action and equalises them. Along the axis, buttons
     * that are not own-sized share the largest such extent; across the axis, every button gets the
     * largest extent. Example: a row with preferred sizes 40x20, 60x24 and an own-sized 100x22
     * becomes 60x24, 60x24, 100x24.
     */
    private void layoutSizes(ArrayList<Dimension> result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The list must arrive empty because sizes are appended in action order and read back
        // later with get(i).
        if (!result.isEmpty()) {
            Asserts.fail();
        }

        if (orientation == BoxLayout.X_AXIS) {
            int commonWidth = 0;
            int commonHeight = 0;
            for (int i = 0; i < actions.size(); i++) {
                ActionItem action = actions.get(i);
                Component component = getComponent(i);
                Dimension preferredSize = component.getPreferredSize();
                result.add(preferredSize);
                if (!action.isOwnSized()) {
                    commonWidth = Math.max(commonWidth, preferredSize.width);
                }

                commonHeight = Math.max(commonHeight, preferredSize.height);
            }

            for (int i = actions.size() - 1; i >= 0; i--) {
                ActionItem action = actions.get(i);
                Dimension preferredSize = result.get(i);
                if (!action.isOwnSized()) {
                    preferredSize.width = commonWidth;
                }

                preferredSize.height = commonHeight;
            }
        } else {
            int commonWidth = 0;
            int commonHeight = 0;
            for (int i = 0; i < actions.size(); i++) {
                ActionItem action = actions.get(i);
                Component component = getComponent(i);
                Dimension preferredSize = component.getPreferredSize();
                result.add(preferredSize);

                if (!action.isOwnSized()) {
                    commonHeight = Math.max(commonHeight, preferredSize.height);
                }

                commonWidth = Math.max(commonWidth, preferredSize.width);
            }

            for (int i = actions.size() - 1; i >= 0; i--) {
                ActionItem action = actions.get(i);
                Dimension preferredSize = result.get(i);

                if (!action.isOwnSized()) {
                    preferredSize.height = commonHeight;
                }

                preferredSize.width = commonWidth;
            }
        }

        if (result.size() != actions.size()) {
            Asserts.fail();
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so a parent that honours minimum sizes will not squeeze the
        // buttons.
        Dimension res = getPreferredSize();

        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return res;
    }

    @Override
    public Dimension getPreferredSize() {
        // Sums the equalised extents along the axis, adds one gap between each neighbouring pair
        // and takes the common cross extent from the first button. Example: three 60x24 buttons in
        // a row with a 16 px gap give 60*3 + 16*2 = 212 by 24. With no actions the result is 0x0.
        ArrayList<Dimension> list = new ArrayList<Dimension>(actions.size());
        layoutSizes(list);
        int width = 0;
        int height = 0;
        if (orientation == BoxLayout.X_AXIS) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Dimension size = list.get(i);
                width += size.width;
            }
            if (!list.isEmpty()) {
                width += getGap() * (list.size() - 1);
                height = list.get(0).height;
            }
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                Dimension size = list.get(i);
                height += size.height;
            }
            if (!list.isEmpty()) {
                height += getGap() * (list.size() - 1);
                width = list.get(0).width;
            }
        }
        Dimension res = new Dimension(width, height);

        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return res;
    }

    @Override
    public void doLayout() {
        ArrayList<Dimension> list = new ArrayList<Dimension>(actions.size());
        layoutSizes(list);
        if (orientation == BoxLayout.X_AXIS) {
            int x;
            if (centered) {
                // Rows are placed right to left, and this x is the right edge of the button block.
                // Centred example: a 300 px wide panel with a 212 px preferred width gives x =
                // 256, so the block spans 44 to 256.
                x = (int) ((getWidth() + getPreferredSize().width) / 2 + 0.5);
            } else {
                x = getWidth();
            }
            // Walking from the last component keeps each button matched with its size at the same
            // index. Each step moves x left by that width plus one gap.
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                Component component = getComponent(i);
                Dimension size = list.get(i);
                component.setBounds(x - size.width, 0, size.width, size.height);

                x -= size.width + getGap();
            }
        } else {
            int y;
            if (centered) {
                // A centred column starts half the spare height down. For example, a 400 px tall
                // panel needing 150 px starts at y = 125.
                y = (int) ((getHeight() - getPreferredSize().height) / 2 + 0.5);
            } else {
                y = 0;
            }
            for (int i = 0; i < getComponentCount(); i++) {
                Component component = getComponent(i);
                Dimension size = list.get(i);
                component.setBounds(0, y, size.width, size.height);
                y += size.height + getGap();
            }
        }
    }

    /**
     * This method is overidden to start/stop context refresh timer.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        refreshTimer.start();
    }

    /**
     * This method is overidden to start/stop context refresh timer.
     */
    @Override
    public void removeNotify() {
        // Stopping the timer mirrors the start in addNotify, so refreshes only run while the
        // toolbar is displayable.
        refreshTimer.stop();

        super.removeNotify();
    }

    /**
     * Updates all toolbar actions with the current context.
     */
    public final void refreshContexts() {
        // The context comes from ContextFactory's current state rather than from this component,
        // and the same context object goes to every action in this pass.
        UiContext context = ContextFactory.current().getContext();

        for (int i = actions.size() - 1; i >= 0; i--) {
            actions.get(i).beforeAction(context);
        }
    }
}
