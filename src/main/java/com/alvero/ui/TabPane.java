/*
 * Tabbed pane that remembers, for each tab's content, the descendant that last held permanent
 * focus, and returns focus there on selection or default-focus requests. A permanentFocusOwner
 * listener, added in addNotify and removed in removeNotify, fills a weak map from tab content to
 * that descendant. Outside the native Mac look and feel, titles and icons live in TabTitle labels
 * whose colours mark the selected tab. The mouse selects a tab on left release, closes one on
 * middle release and opens a per-tab action popup. removeTabAt selects a neighbour and steers
 * focus there before removing.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

public class TabPane extends JTabbedPane {
    /**
     * Global switch: while true, every real selection change moves focus into the newly selected
     * tab.
     */
    public static boolean focusOnSelect = true;

    /**
     * False during the focus request that follows a left press, and settable by callers. While it
     * is false, the listener records nothing, and requestDefaultFocus focuses the pane instead of
     * a remembered component outside it.
     */
    private boolean focusRequestsEnabled = true;
    private final PropertyChangeListener focusListener;
    /**
     * Both keys and values are weakly held, so closed tab contents and dropped focus targets can
     * be collected; removeTabAt still removes entries eagerly.
     */
    private final WeakHashMap<Component,WeakReference<Component>> componentFocusMap = new WeakHashMap<Component,WeakReference<Component>>();

    public TabPane() {
        focusListener = event -> {
            final Component newFocusOwner = (Component) event.getNewValue();
            // A null new owner, or focus moving to the pane itself, leaves the map unchanged.
            if (newFocusOwner != null && focusRequestsEnabled) {
                if (newFocusOwner == TabPane.this) {
                    return;
                }
                // Finds the tab whose content contains the new owner and records the owner for
                // that tab only; focus outside every tab is not recorded.
                for (int i = getTabCount() - 1; i >= 0; i--) {
                    final Component tabComponent = getComponentAt(i);
                    if (SwingUtilities.isDescendingFrom(newFocusOwner, tabComponent)) {
                        componentFocusMap.put(tabComponent, new WeakReference<Component>(newFocusOwner));
                        break;
                    }
                }
                return;
            }
        };
        // Mouse events are enabled so that processEvent and processMouseEvent see presses without
        // listeners.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        // Installs the policy that makes every traversal within this pane land on the pane itself.
        setFocusTraversalPolicy(new TabFocusPolicy(this));
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public @Nullable
    Icon getTabIcon(final int tabIndex) {
        // Where a TabTitle is set, the icon lives on its label rather than in the pane, as
        // insertTab arranges.
        final TabTitle tabTitle = (TabTitle) getTabComponentAt(tabIndex);
        if (tabTitle != null) {
            return tabTitle.label.getIcon();
        }
        return getIconAt(tabIndex);
    }

    @Override
    protected void processEvent(final AWTEvent event) {
        super.processEvent(event);
        // After normal handling of a left press, focus moves into the selected tab with recording
        // off, so this programmatic change does not overwrite the remembered owner; the finally
        // block turns recording back on even if the request throws.
        if (event.getID() == MouseEvent.MOUSE_PRESSED && ((MouseEvent) event).getButton() == MouseEvent.BUTTON1) {
            focusRequestsEnabled = false;
            try {
                requestDefaultFocus();
            } finally {
                focusRequestsEnabled = true;
            }
        }
    }

    @Override
    public boolean isFocusCycleRoot(final Container container) {
        return true;
    }

    public final void setFocusRequestsEnabled(final boolean focusRequestsEnabled) {
        this.focusRequestsEnabled = focusRequestsEnabled;
    }

    @Override
    public final boolean requestDefaultFocus() {
        final Component selected = getSelectedComponent();
        if (selected == null) {
            // Having no selection is expected only when there are no tabs; the standard Swing
            // default focus then applies.
            if (getTabCount() != 0) {
                Asserts.fail();
            }
            return super.requestDefaultFocus();
        }
        final WeakReference<Component> focusRef = componentFocusMap.get(selected);
        Component focusComp = focusRef != null ? focusRef.get() : null;
        if (focusComp != null) {
            // A remembered component whose nearest enclosing TabPane is not this one is not
            // focused while recording is off; the pane takes focus instead.
            if (this != SwingUtil.findAncestorOrSelf(TabPane.class, focusComp) && !focusRequestsEnabled) {
                SwingUtils.focusComponent(this);
            } else {
                SwingUtils.focusComponent(focusComp);
            }
            return true;
        }
        // Without a remembered owner, focus goes to the first focusable component in the tab
        // content, under the same rule, and otherwise to the pane itself.
        final JComponent focusable = SwingUtils.findFocusableComponent(selected);
        if (focusable != null) {
            if (this != SwingUtil.findAncestorOrSelf(TabPane.class, focusable) && !focusRequestsEnabled) {
                SwingUtils.focusComponent(this);
            } else {
                SwingUtils.focusComponent(focusable);
            }
        } else {
            SwingUtils.focusComponent(this);
        }
        return true;
    }

    public final void selectNextTab() {
        final int count = getTabCount();
        if (count > 0) {
            // Wraps around: from the last of 3 tabs, (2 + 1) % 3 selects 0, and with no selection
            // (-1) this selects 0.
            setSelectedIndex((getSelectedIndex() + 1) % count);
        }
    }

    public final void selectPreviousTab() {
        final int count = getTabCount();
        if (count > 0) {
            // Adding count before the modulo keeps the result non-negative: from tab 0 of 3, (0 +
            // 3 - 1) % 3 gives 2.
            setSelectedIndex((getSelectedIndex() + count - 1) % count);
        }
    }

    private void updateTabForegrounds(final int selectedIndex) {
        // insertTab creates no TabTitle under the native Mac look and feel, so there are no labels
        // to colour.
        if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
            return;
        }
        for (int i = 0; i < getTabCount(); i++) {
            final TabTitle t = (TabTitle) getTabComponentAt(i);
            if (t != null) {
                t.label.setForeground(i == selectedIndex ? LafTheme.TAB_TITLE.getPrimary() :
                        LafTheme.TAB_TITLE.getSecondary());
            }
        }
    }

    @Override
    public void setSelectedIndex(final int index) {
        // Reselecting the current index does nothing, so focus, menus and colours are touched only
        // on real changes.
        if (getSelectedIndex() == index) {
            return;
        }
        super.setSelectedIndex(index);
        // Validates before focusing so that the new tab's content has been laid out.
        validate();
        clearMenuSelection();
        if (focusOnSelect) {
            final JComponent selectedComponent = (JComponent) getSelectedComponent();
            if (selectedComponent == null) {
                Asserts.fail();
            }
            requestDefaultFocus();
        }
        // Colours follow the requested index once selection and focus are done.
        updateTabForegrounds(index);
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The listener is attached only while the pane is displayable, and removeNotify detaches
        // it, so the shared focus manager holds no reference after the pane is removed.
        focusManager.addPropertyChangeListener("permanentFocusOwner", focusListener);
    }

    @Override
    public void removeNotify() {
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.removePropertyChangeListener("permanentFocusOwner", focusListener);
        super.removeNotify();
    }

    /**
     * Every tab counts as closable here. Both close actions, the middle-click handler and the
     * enablement checks consult this method, so an override changes all of them.
     */
    public boolean isTabClosable(final int tabIndex) {
        return true;
    }

    @Override
    public String getTitleAt(final int tabIndex) {
        if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
            return super.getTitleAt(tabIndex);
        }
        final TabTitle tabTitle = (TabTitle) getTabComponentAt(tabIndex);
        // Without a TabTitle the result is null, since the pane itself was given no title.
        return tabTitle != null ? tabTitle.label.getText() : null;
    }

    @Override
    public void setTitleAt(final int index, final String title) {
        if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
            super.setTitleAt(index, title);
        } else {
            final TabTitle tabTitle = (TabTitle) getTabComponentAt(index);
            if (tabTitle != null) {
                tabTitle.label.setText(title);
            }
        }
    }

    @Override
    public void insertTab(@NotNull final String title,
                          final Icon icon,
                          @NotNull final Component component,
                          final String tip,
                          final int index) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
            super.insertTab(title, icon, component, tip, index);
        } else {
            // Outside native Mac, the pane gets no title or icon and TabTitle shows both, which is
            // why getTitleAt and getTabIcon read its label.
            super.insertTab(null, null, component, tip, index);
            setTabComponentAt(index, new TabTitle(this, title, icon, component, index));
        }
        // focus the new tab's content
        final JComponent focusable = SwingUtils.findFocusableComponent(component);
        if (focusable != null) {
            SwingUtils.focusComponent(focusable);
        }
        // Recolours every title, since the inserted tab may shift which index is selected.
        updateTabForegrounds(getSelectedIndex());
    }

    @Override
    public final Dimension getMinimumSize() {
        final Dimension d = super.getMinimumSize();
        // Adds 30 pixels of height to the Swing minimum size.
        d.height += 30;
        return d;
    }

    /**
     * Chooses the component to receive focus once the tab at index is shown and passes it to
     * FixedFocusTraversalPolicy as a forced target: the remembered owner, else the first focusable
     * descendant, else the content itself. An index of -1 targets the root pane.
     */
    private void focusTabAt(final int index) {
        if (index != -1) {
            final Component selected = getComponentAt(index);
            final WeakReference<Component> focusRef = componentFocusMap.get(selected);
            Component focusComp = focusRef != null ? focusRef.get() : null;
            if (focusComp != null) {
                FixedFocusTraversalPolicy.setForcedComponent(focusComp);
            } else {
                final JComponent focusable;
                focusable = SwingUtils.findFocusableComponent(selected);
                if (focusable != null) {
                    FixedFocusTraversalPolicy.setForcedComponent(focusable);
                } else {
                    FixedFocusTraversalPolicy.setForcedComponent(selected);
                }
            }
        } else {
            FixedFocusTraversalPolicy.setForcedComponent(getRootPane());
        }
    }

    /**
     * Each focusTabAt in removeTabAt is followed by this call once the removal is done, so the
     * forced target does not outlive it.
     */
    private static void clearFocusTarget() {
        FixedFocusTraversalPolicy.setForcedComponent(null);
    }

    @Override
    public void removeTabAt(final int index) {
        final Component removedComp = getComponentAt(index);
        // The removed content's focus memory is dropped first.
        componentFocusMap.remove(removedComp);
        int selectedIndex = getSelectedIndex();
        // Removing a tab after the selected one leaves the selected index valid, so only the
        // removal is needed.
        if (index > selectedIndex) {
            super.removeTabAt(index);
        } else if (index == selectedIndex) {
            if (getTabCount() > 1) {
                // When the selected tab goes and a left neighbour exists, that neighbour is
                // selected first; for example, removing selected tab 2 of 4 selects 1, then
                // removes 2.
                if (index > 0) {
                    setSelectedIndex(index - 1);
                    focusTabAt(index - 1);
                    super.removeTabAt(index);
                    clearFocusTarget();
                } else {
                    // When the selected first tab goes, tab 1 is selected, tab 0 is removed, and
                    // index 0 is selected again, which after the shift is the same former tab 1.
                    setSelectedIndex(index + 1);
                    focusTabAt(index + 1);
                    super.removeTabAt(index);
                    clearFocusTarget();
                    setSelectedIndex(index);
                }
            } else {
                // For the only remaining tab, the focus target is the root pane, since no content
                // will remain.
                focusTabAt(-1);
                super.removeTabAt(0);
                clearFocusTarget();
            }
        } else {
            // After removing a tab before the selection, index selectedIndex - 1 is requested,
            // which is where the selected tab has shifted; for example, selected 3 and removing 1
            // asks for 2.
            super.removeTabAt(index);
            if (selectedIndex > 0) {
                setSelectedIndex(selectedIndex - 1);
            }
        }
        if (ProfilerConfig.isMacOs) {
            // lay out once at a temporary size, then restore the original size
            final Dimension originalSize = getSize();
            setSize(10, 10);
            validate();
            setSize(originalSize);
        }
        // Lays out the remaining tabs after every kind of removal.
        validate();
    }

    private int tabIndexAt(final int x, final int y) {
        final TabbedPaneUI ui = getUI();
        if (ui == null) {
            Asserts.fail();
        }
        // Asks the UI delegate for each tab header's bounds; -1 means the point lies on no tab
        // header.
        for (int i = getTabCount() - 1; i >= 0; i--) {
            Rectangle b = ui.getTabBounds(this, i);
            if (b != null && b.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A fresh group is built for each popup, so the close actions capture the clicked index; a
     * null result shows no menu.
     */
    protected ActionGroup createTabActions(final int tabIndex) {
        return new ActionGroup<UiContext>(Arrays.<ActionItem<UiContext>>asList(new TabCloseAction(this, tabIndex), new CloseOtherTabsAction(this, tabIndex), new CloseAllTabsAction(this), ActionGroup.SEPARATOR, new NextTabAction(this), new PreviousTabAction(this)));
    }

    private static void clearMenuSelection() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    @Override
    protected final void processMouseEvent(final MouseEvent e) {
        final int index = tabIndexAt(e.getX(), e.getY());
        // Events outside the tab headers get standard handling.
        if (index == -1) {
            super.processMouseEvent(e);
            return;
        }
        // The popup trigger is checked first and consumed, whichever event the platform reports it
        // on, so it neither selects nor closes a tab.
        if (e.isPopupTrigger()) {
            final ActionGroup actions = createTabActions(index);
            if (actions != null) {
                new ContextPopupMenu(actions, this).show(this, e.getX(), e.getY());
            }
            e.consume();
            return;
        }
        // An unmodified left button selects the tab on release rather than on press.
        if (!e.isShiftDown() && !e.isControlDown() && e.getButton() == MouseEvent.BUTTON1) {
            if (MouseEvent.MOUSE_RELEASED == e.getID()) {
                setSelectedIndex(index);
            }
        } else if (e.getButton() == MouseEvent.BUTTON2) {
            if (MouseEvent.MOUSE_RELEASED == e.getID()) {
                if (isTabClosable(index)) {
                    removeTabAt(index);
                }
                clearMenuSelection();
            }
        } else if (ProfilerConfig.isWindows && e.getButton() == MouseEvent.BUTTON3) {
            Assertions.ignore();
        } else {
            // Modified left clicks and other buttons get standard handling.
            super.processMouseEvent(e);
        }
    }
}
