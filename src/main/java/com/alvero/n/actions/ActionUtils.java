/*
 * Turns action groups into flat lists of menu or toolbar entries and configures Swing buttons from
 * actions. Both list builders recurse through collectActions. It inlines non-popup sub-groups,
 * keeps nested popup groups as single entries and tidies separators group by group. Only
 * buildActionList passes a context, and that makes every visited item run beforeAction first.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.UiContext;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public final class ActionUtils {

    public static <ActionClass extends ActionItem> ActionClass createAction(Class<ActionClass> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The registry decides which instance comes back for the class, and a missing registration
        // surfaces as IllegalStateException.
        ActionItem action = ActionRegistry.getInstance().getActionByClass(clazz);

        if (action == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return (ActionClass) action;
    }

    public static void configureButton(AbstractButton button, ActionItem<?> action, boolean skipMnemonic) {
        if (button == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // A null action is allowed and leaves the button unchanged.
        if (action == null) {
            return;
        }

        // Only check box and radio menu items mirror the action's checked state.
        if ((button instanceof ActionCheckBoxMenuItem) || (button instanceof RadioMenuItem)) {
            button.setSelected(action.isChecked());
        }

        String shortDescription = action.getShortDescription();
        final TooltipManager tooltipManager = TooltipManager.getInstance();
        tooltipManager.setTooltipText(button, shortDescription);
        tooltipManager.setTooltipAnchor(button, action instanceof ActionGroup ? TooltipAnchor.BOTTOM : TooltipAnchor.RIGHT);
        if (!skipMnemonic) {
            int mnemonic = action.getDisplayedMnemonicIndex();
            // An index of -1 means no mnemonic and is not applied, so the button keeps the index
            // it already had.
            if (mnemonic != -1) {
                button.setDisplayedMnemonicIndex(mnemonic);
            }
        }
    }

    public static <ContextType extends UiContext> List<ActionItem<? super ContextType>> buildActionList(
            ActionGroup<ContextType> rootGroup,
            ContextType context)
    {
        if (rootGroup == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        ArrayList<ActionItem<? super ContextType>> result = new ArrayList<ActionItem<? super ContextType>>();
        // Because top is true, the root group is expanded even when it is itself a popup. The
        // final call then tidies separators across the whole list.
        collectActions(rootGroup, result, context, true);
        removeExtraSeparators(result, 0);
        return result;
    }

    /**
     * Recursively collects and returns actions from the given group and its non-popup sub-groups.
     *
     * @param rootGroup the action group.
     */
    public static <ContextType extends UiContext> List<ActionItem<? super ContextType>> buildFlatActionList(ActionGroup<ContextType> rootGroup) {
        if (rootGroup == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ArrayList<ActionItem<? super ContextType>> result = new ArrayList<ActionItem<? super ContextType>>();
        collectActions(rootGroup, result, null, true);
        removeExtraSeparators(result, 0);
        return result;
    }

    private static <ContextType extends UiContext> void collectActions(ActionItem<? super ContextType> action,
                                                                       ArrayList<ActionItem<? super ContextType>> result, ContextType context, boolean top)
    {
        if (action == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (result == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Refreshing comes before the group check and the child listing, so both see the state
        // beforeAction leaves. Children of a nested popup group are never visited, so they are not
        // refreshed here.
        if (context != null) {
            action.beforeAction(context);
        }

        if (action instanceof ActionGroup) {
            ActionGroup<? super ContextType> group = (ActionGroup<? super ContextType>) action;
            // A nested popup group is added as a single entry. Other groups, and the root, are
            // replaced by their children in order.
            if (!group.isPopup() || top) {
                int lastIndex = result.size();
                List<ActionItem<? super ContextType>> actions = (List) group.getActions();

                for (ActionItem<? super ContextType> subgroupAction : actions) {
                    collectActions(subgroupAction, result, context, false);
                }

                // Tidying from lastIndex leaves the separators of earlier siblings untouched,
                // though the trailing pass inside still trims the end of the whole list.
                removeExtraSeparators(result, lastIndex);
            } else {
                result.add(group);
            }
        } else {
            result.add(action);
        }
    }

    /**
     * A separator at the start of the range, or after another separator, is dropped unless its
     * second name is non-empty. A titled separator instead removes a separator directly before it.
     * Examples: [A, sep, sep, B, sep] becomes [A, sep, B], and [A, sep, T, B] with a titled T
     * becomes [A, T, B].
     */
    private static <ContextType extends UiContext> void removeExtraSeparators(ArrayList<ActionItem<? super ContextType>> actions, int from) {
        if (actions == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Starting as if a separator came just before means leading untitled separators in the
        // range are removed.
        boolean isPreviousSeparator = true;
        for (int i = from; i < actions.size(); ) {
            ActionItem action = actions.get(i);

            if (action.getActionType() == ActionType.SEPARATOR) {
                if (isPreviousSeparator) {
                    if (StringUtils.isEmpty(action.getName2())) {
                        actions.remove(i);
                        continue;
                    }

                    // a titled separator replaces the separator right before it
                    if ((from <= i - 1) && (actions.get(i - 1).getActionType() == ActionType.SEPARATOR)) {
                        actions.remove(i - 1);
                        continue;
                    }
                } else {
                    isPreviousSeparator = true;
                }
            } else {
                isPreviousSeparator = false;
            }
            i++;
        }

        // remove separators from the end
        for (; ;) {
            if (actions.size() <= 0) {
                break;
            }

            int i = actions.size() - 1;
            ActionItem action = actions.get(i);
            if (action.getActionType() != ActionType.SEPARATOR) {
                break;
            }

            actions.remove(i);
        }
    }
}
