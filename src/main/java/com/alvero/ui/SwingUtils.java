/*
 * Gathers static Swing helpers used across the UI: hand-off to the event dispatch thread,
 * clipboard copy of text and tree-table contents, focus search through nested containers, central
 * error reporting, factory methods for labels, fields and panels, component-tree walks, a Gaussian
 * blur kernel and pixel-width string truncation. The tree walks share one core: allMatch drives
 * forEachOfType, forEachComponent and findDescendant, and disableRegisteredComponent combines that
 * walk with the registry filled by registerComponent. The focus search checks components flagged
 * in focusFilter first, then falls back to passes by component type. Most entry points reject null
 * arguments with IllegalArgumentException, and several check their result for null before
 * returning it.
 */
package com.alvero.ui;

import com.alvero.util.TaskCallback;

import com.alvero.Main;
import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.DatabaseStatisticsAction;
import com.alvero.setup.AgentLocator;
import com.alvero.snapshot.SnapshotException;
import com.alvero.heap.model.HeapException;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionToolBar;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.chart.series.CurveChart;
import com.alvero.export.TextTableExporter;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.menu.AppFrame;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.EdtCheck;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.ValueSupplier;
import com.alvero.util.WrappedException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Final class with only static members; its shared state is the two public holders and the private
 * component registry.
 */
public final class SwingUtils
{
    /**
     * Shared ClientProperty typed to String values, exposed to callers across the UI.
     */
    public static final ClientProperty<String> stringStore = new ClientProperty<>();

    /**
     * Components flagged here win the first focus-search pass in findFocusableComponent, ahead of
     * any text field, tree or table.
     */
    public static final ComponentFlags focusFilter = new ComponentFlags();

    /**
     * Marker added by the three truncate methods; its measured width is reserved before any
     * character of the source string is kept.
     */
    private static final String ELLIPSIS = "...";

    /**
     * Components added by registerComponent; disableRegisteredComponent disables only members of
     * this set, and both call EdtCheck.check before touching it.
     */
    private static final ComponentSet componentRegistry = new ComponentSet();

    /**
     * Moves `location`, not `window`, so that its center lands on the center of `window`; e.g. an
     * 800x600 window at (100,100) and a 200x100 dialog place the dialog at (400,350). A `location`
     * larger than `window` gets negative offsets and extends past it on all sides.
     */
    public static void centerOver(Window window, Window location)
    {
        if (window == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (location == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        EdtCheck.check();

        int dx = (window.getWidth() - location.getWidth()) / 2;
        int dy = (window.getHeight() - location.getHeight()) / 2;

        location.setLocation(window.getX() + dx, window.getY() + dy);
    }

    /**
     * Scrolls so the lead row plus up to two rows above and below it are visible, doing nothing if
     * they already are. Example: lead row 10 with 20-pixel rows covers rows 8..12, y 160 to
     * 200+60=260; the table scrolls only if the visible rectangle does not span that range, and
     * then to a 100-pixel-high rectangle at y 160. Positions assume a uniform height from
     * getRowHeight.
     */
    public static void ensureLeadRowVisible(TreeTable<?> treeTable)
    {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int leadSelectionRow = treeTable.getTree().getLeadSelectionRow();

        // No lead row (-1) or an index past the end leaves the scroll position unchanged.
        if (leadSelectionRow < 0 || leadSelectionRow >= treeTable.getRowCount()) {
            return;
        }

        // Clamped to the first and last row, so the margin shrinks at either end of the table.
        int l = Math.max(0, leadSelectionRow - 2);
        int h = Math.min(leadSelectionRow + 2, treeTable.getRowCount() - 1);

        int rowHeight = treeTable.getRowHeight();
        Rectangle visibleRect = treeTable.getVisibleRect();

        if (visibleRect.y <= l * rowHeight && (h + 1) * rowHeight <= visibleRect.y + visibleRect.height) {
            return;
        }

        // Keeps the current horizontal position and width, changing only the vertical range.
        treeTable.scrollRectToVisible(new Rectangle(visibleRect.x, l * rowHeight, visibleRect.width, (h - l + 1) * rowHeight));
    }

    /**
     * Builds a readable shortcut label: modifier text, the look-and-feel accelerator delimiter,
     * then the key name; a keystroke without modifiers yields just the key name.
     */
    public static String keyStrokeToString(KeyStroke k)
    {
        if (k == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        StringBuilder sb = ThreadLocalBuffers.getStringBuilder();

        int modifiers = k.getModifiers();

        if (modifiers > 0) {
            sb.append(KeyEvent.getKeyModifiersText(modifiers));
            sb.append(UIManager.getString("MenuItem.acceleratorDelimiter"));
        }

        int keyCode = k.getKeyCode();
        sb.append(KeyEvent.getKeyText(keyCode));

        String s = sb.toString();
        
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return s;
    }

    /**
     * Puts the text on the system clipboard as a plain string, with every NUL character turned
     * into a dot first; the null owner means no notice when another program later takes the
     * clipboard.
     */
    public static void copyText(String text)
    {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String cleaned = replaceNulWithDot(text);
        Transferable transferable = new StringSelection(cleaned);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(transferable, null);
    }

    /**
     * Copies the field's text after StringUtils.toClipboardText has converted it.
     */
    public static void copyValue(FormPanel2 focused)
    {
        if (focused == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        copyText(StringUtils.toClipboardText(focused.getText()));
    }

    /**
     * Renders the tree table through TextTableExporter, with the header row unless omitHeader is
     * set; any exception during export or while closing the writer yields an empty string instead
     * of a failure.
     */
    public static String tableToText(TreeTable<?> table, boolean omitHeader)
    {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String s;

        try (StringWriter producer = new StringWriter()) {
            TextTableExporter<?> exporter = new TextTableExporter<>(table);
            exporter.omitHeader = omitHeader;
            exporter.write(producer);
            s = producer.toString();
        } catch (Exception e) {
            return "";
        }

        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return s;
    }

    /**
     * Copies the whole table, header included, to the system clipboard.
     */
    public static void copyTable(TreeTable<?> table)
    {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String text = tableToText(table, false);
        copyText(text);
    }

    /**
     * Maps each '\0' to '.' and leaves every other character as it is; e.g. "a\0b" becomes "a.b".
     */
    static String replaceNulWithDot(String s)
    {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String result = s.replace('\0', '.');
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Returns the clipboard contents as a string, or null when the clipboard is empty, has no
     * string flavor, cannot be opened or fails in any other way; callers must handle null.
     */
    public static String getClipboardText()
    {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks a component to focus inside `source` through three depth-first passes, each stopping
     * at its first hit: a component flagged in focusFilter, then a visible, enabled, focusable
     * text field or text area, then the same search also accepting trees, tables, charts and tab
     * panes. Returns null when all three passes find nothing; hidden subtrees are skipped in every
     * pass.
     */
    public static JComponent findFocusableComponent(Component source)
    {
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JComponent c = findFocusableFrom(source);

        if (c != null) {
            return c;
        }

        c = findFocusable(source, true);

        if (c != null) {
            return c;
        }

        return findFocusable(source, false);
    }

    /**
     * One type-based pass: with txt true only text fields and text areas qualify; with txt false,
     * trees, tables and CurveChart also qualify, without any enabled or focusable check for them.
     */
    private static JComponent findFocusable(Component parent, boolean txt)
    {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!parent.isVisible()) {
            return null;
        }

        // A disabled or non-focusable text component ends this branch with null; its children are
        // not searched.
        if (parent instanceof JTextField || parent instanceof JTextArea) {
            if (parent.isEnabled() && parent.isFocusable()) {
                return (JComponent) parent;
            }
        } else if (!txt && (parent instanceof JTree || parent instanceof JTable || parent instanceof CurveChart)) {
            return (JComponent) parent;
        } else if (parent instanceof JScrollPane) {
            // Scroll panes are searched through their viewport view only, skipping scroll bars and
            // headers.
            Component view = ((JScrollPane) parent).getViewport().getView();

            if (view != null) {
                return findFocusable(view, txt);
            }
        } else if (parent instanceof JTabbedPane) {
            // The text pass never descends into tab panes, so a text field inside a tab is reached
            // only by the second pass, where it competes with trees and tables in tree order.
            if (txt) {
                return null;
            }

            JTabbedPane pane = (JTabbedPane) parent;

            // Only the selected tab is searched; a pane with no tabs is itself returned as the
            // focus target.
            if (pane.getTabCount() > 0) {
                return findFocusable(pane.getSelectedComponent(), txt);
            }

            return pane;
        } else if (parent instanceof Container) {
            Container container = (Container) parent;
            int componentCount = container.getComponentCount();

            // Children are tried in index order, so the first qualifying component in container
            // order wins.
            for (int i = 0; i < componentCount; i++) {
                JComponent c = findFocusable(container.getComponent(i), txt);

                if (c != null) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Flag-based pass: returns the first visible component marked in focusFilter, walking like
     * findFocusable through the scroll pane view, the selected tab only and children in order.
     */
    private static JComponent findFocusableFrom(Component parent)
    {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!parent.isVisible()) {
            return null;
        }

        if (parent instanceof JComponent) {
            JComponent c = (JComponent) parent;

            // A flagged component is returned even when it is disabled or not focusable.
            if (focusFilter.isFlagged(c)) {
                return c;
            }
        }

        if (parent instanceof JScrollPane) {
            Component view = ((JScrollPane) parent).getViewport().getView();

            if (view != null) {
                return findFocusableFrom(view);
            }
        } else if (parent instanceof JTabbedPane) {
            JTabbedPane pane = (JTabbedPane) parent;

            // Unlike the type-based pass, an empty tab pane yields null here rather than the pane
            // itself.
            if (pane.getTabCount() > 0) {
                return findFocusableFrom(pane.getSelectedComponent());
            }
        } else if (parent instanceof Container) {
            Container container = (Container) parent;
            int componentCount = container.getComponentCount();

            for (int i = 0; i < componentCount; i++) {
                JComponent c = findFocusableFrom(container.getComponent(i));

                if (c != null) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Moves focus to `c` when it sits inside an AppFrame: the frame's lifecycle listener gets the
     * first try, and requestFocus is called only when it returns false. A component outside any
     * AppFrame, or any call in headless mode, leaves focus unchanged.
     */
    public static void focusComponent(Component c)
    {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (EdtCheck.headless) {
            return;
        }

        AppFrame appFrame = SwingUtil.findAncestorOrSelf(AppFrame.class, c);

        if (appFrame != null && !appFrame.getLifecycleListener().focus(c)) {
            c.requestFocus();
        }
    }

    /**
     * Blocks until the runnable has run on the event dispatch thread. Checked failures, including
     * InterruptedException and the InvocationTargetException carrying what the runnable threw, are
     * rethrown wrapped in RuntimeException. EventQueue.invokeAndWait throws an Error when called
     * on the dispatch thread itself, so callers check the thread first.
     */
    private static void runOnEdtAndWait(Runnable runnable)
    {
        if (runnable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        try {
            EventQueue.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Evaluates the supplier on the event dispatch thread and returns its value: directly when
     * already there, otherwise by blocking the caller until it has run.
     */
    public static <Type> Type callOnEdt(ValueSupplier<Type> k)
    {
        if (k == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (EventQueue.isDispatchThread()) {
            return k.get();
        }

        // The ObjectRef carries the value out of the lambda, which cannot assign a local variable.
        ObjectRef<Type> result = new ObjectRef<>();
        runOnEdtAndWait(() -> result.setValue(k.get()));

        return result.getValue();
    }

    /**
     * Hands the task from a worker thread to the EDT, which owns the views and their data, and
     * waits for it; what it throws goes to its onError, and what onError throws reaches the caller.
     */
    public static void runAsync(TaskCallback task)
    {
        // The try sits inside the task handed over, so onError also runs on the event dispatch
        // thread.
        runOnEdt(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                task.onError(e);
            }
        });
    }

    /**
     * Synchronous either way: inline on the event dispatch thread, otherwise waiting for the
     * dispatch thread to finish it.
     */
    public static void runOnEdt(Runnable r)
    {
        if (r == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            runOnEdtAndWait(r);
        }
    }

    /**
     * Inline when already on the event dispatch thread, so the runnable finishes before this
     * method returns; from any other thread it is queued and this method returns at once.
     */
    public static void runLaterOnEdt(Runnable r)
    {
        if (r == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }

    /**
     * Reports a throwable to the user from a queued event, so it can be called from any thread;
     * ThreadDeath is only logged. Inside the event, wrapper exceptions are peeled off and the
     * innermost cause is matched against the special cases; anything unmatched, or a wrapper with
     * no cause, ends in the stack trace dialog. Where it logs, it records the original `t`, not
     * the unwrapped cause, so the log keeps the full chain.
     */
    public static void showError(final Throwable t)
    {
        if (t == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (t instanceof ThreadDeath) {
            Log.error(t);
            return;
        }

        // Queued even on the event dispatch thread, so the dialogs never open inside the caller's
        // current event.
        EventQueue.invokeLater(() -> {
            Throwable t2 = t;

            do {
                // A WrappedException always gives way to its cause, an InvocationTargetException
                // only when it has one, and a RuntimeException whose cause is an
                // InvocationTargetException gives way to it, which the next round unwraps again.
                // Example: RuntimeException(InvocationTargetException(HeapException)) reaches the
                // HeapException case after two rounds.
                if (t2 instanceof WrappedException
                        || t2 instanceof InvocationTargetException && t2.getCause() != null
                        || t2 instanceof RuntimeException && t2.getCause() instanceof InvocationTargetException)
                {
                    t2 = t2.getCause();
                } else if (t2 instanceof OutOfMemoryError) {
                    Log.error(t);
                    confirmAndRun("Out of memory error", () -> DesktopUtils.openPath("/docs/kb/open_huge_snapshot.jsp"));
                    return;
                } else {
                    String message = t2.getMessage();

                    // A RuntimeException whose message starts with a fixed prefix selects a
                    // dedicated dialog; this case also sends database statistics to the log at
                    // info level.
                    if (t2 instanceof RuntimeException && StringUtils.notNull(message).startsWith("db::oome")) {
                        Log.error(t);
                        confirmAndRun("Not enough virtual memory", () -> DesktopUtils.openPath("/docs/kb/open_huge_snapshot.jsp"));
                        DatabaseStatisticsAction.collectStatistics(Log::info);
                        return;
                    } else if (t2 instanceof RuntimeException && StringUtils.notNull(message).startsWith("tmo::")) {
                        Log.error(t);
                        // The rest of the message after the prefix is inserted into the dialog
                        // text inside parentheses.
                        Dialogs.showError("Sorry, this snapshot cannot be opened because it contains too many objects (" + StringUtils.substringAfter(message, "tmo::") + ')');
                        return;
                    } else if (t2 instanceof RuntimeException && "ui::monitor-reconfigure".equals(message)) {
                        // An exact message match offers to exit: the first button (index 0) calls
                        // Main.exit(0), any other result just closes the dialog.
                        int result = Dialogs.showChoiceDialog("An internal error happened inside core UI library.\n\nMost likely it happened due to:\n  - monitor was plugged or unplugged;\n  - machine woke up from sleep mode;\n  - you re-connected to a remote desktop.\n\nIt is recommended that you exit Sample Analyzer now and then start it again.", "Error - Sample Analyzer 2019.1-b117", new String[] {"_Exit", "_Ignore"}, 0, Dialogs.errorIcon());

                        if (result == 0) {
                            Main.exit(0);
                        }

                        return;
                    } else if (t2 instanceof HeapException) {
                        // The dialog reappears after each Show button, so the user can open both
                        // files; only Close or dismissing it (any result other than 0 or 1) leaves
                        // the loop.
                        while (true) {
                            int result = Dialogs.showChoiceDialog(t2.getMessage(), "Error - Sample Analyzer 2019.1-b117", new String[] {"Show File ui.ini", "Show Log File", "Close"}, -1, Dialogs.errorIcon());

                            switch (result) {
                                case 0:
                                    DesktopUtils.revealFile(AgentLocator.getOrCreateUiIni());
                                    break;

                                case 1:
                                    DesktopUtils.revealFile(new File(Natives.getLogFilePath()));
                                    break;

                                default:
                                    return;
                            }
                        }
                    } else if (t2 instanceof CleanupException) {
                        CleanupException ce = (CleanupException) t2;

                        // Only snapshot failures and those with an underlying cause are logged;
                        // other cleanup exceptions are shown as messages only.
                        if (ce instanceof SnapshotException || ce.getCause() != null) {
                            Log.error(t);
                        }

                        StringBuilder sb = new StringBuilder(1024);

                        // Collects the message of each CleanupException in the chain, plus the
                        // direct cause when it is an IOException whose message differs from the
                        // top one; parts are joined by a "Detail:" separator between blank lines,
                        // and a null message shows as "n/a". Example: CleanupException("Cannot
                        // open") caused by IOException("Disk full") shows "Cannot open", the
                        // separator, then "Disk full".
                        for (Throwable t3 = ce; t3 != null; t3 = t3.getCause()) {
                            if (t3 instanceof CleanupException || t3 instanceof IOException && t3 == ce.getCause() && !Objects.equals(t3.getMessage(), ce.getMessage())) {
                                if (sb.length() > 0) {
                                    sb.append("\n\nDetail:\n\n");
                                }

                                String detail = t3.getMessage();
                                sb.append(detail != null ? detail : "n/a");
                            }
                        }

                        Dialogs.showError(sb.toString());
                        // The exception's cleanup action, if it has one, runs after
                        // Dialogs.showError returns.
                        Runnable cleanup = ce.getCleanup();

                        if (cleanup != null) {
                            cleanup.run();
                        }

                        return;
                    }

                    // no special handling: fall back to the internal error dialog
                    break;
                }
            } while (t2 != null);

            // Reached for every throwable that no case above returned from.
            Log.error(t);
            JDialog dialog = DialogFactory.createDialog(new StackTraceDialogPanel(t));
            dialog.setTitle("Internal Error - Sample Analyzer 2019.1-b117");
            dialog.setVisible(true);
        });
    }

    /**
     * Shows an error dialog with Help and Cancel; only Help (index 0) runs the action, while
     * Cancel or dismissing it does nothing.
     */
    private static void confirmAndRun(String errorMessage, Runnable runnable)
    {
        if (errorMessage == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (runnable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        int button = Dialogs.showChoiceDialog(errorMessage, "Error - Sample Analyzer 2019.1-b117", new String[] {"Help", "Cancel"}, 0, Dialogs.errorIcon());

        if (button == 0) {
            runnable.run();
        }
    }

    /**
     * Single label centered in a panel, built by SwingUtil.label and SwingUtil.wrapCenter.
     */
    public static JPanel createPanel(String ownComponentDescription)
    {
        if (ownComponentDescription == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JLabel label = SwingUtil.label(ownComponentDescription);
        JPanel panel = SwingUtil.wrapCenter(label);
        
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return panel;
    }

    /**
     * The tooltip is not checked for null and goes straight to TooltipManager; focusable false
     * keeps the button from taking keyboard focus.
     */
    public static JButton createButton(String title, String tooltip, ActionListener actionListener, boolean focusable)
    {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (actionListener == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        JButton button = SwingUtil.button(title);
        TooltipManager.getInstance().setTooltipText(button, tooltip);
        button.setFocusable(focusable);
        button.addActionListener(actionListener);

        if (button == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return button;
    }

    /**
     * Varargs front end for createComboBoxModel.
     */
    @SafeVarargs
    public static <T> ItemComboBox<T> createComboBox(T... items)
    {
        if (items == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ItemComboBox<T> c = new ItemComboBox<>(createComboBoxModel(items));

        if (c == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return c;
    }

    /**
     * Uses NonNullComboBoxModel when ProfilerConfig.checkNulls is on, otherwise a plain
     * DefaultComboBoxModel over the same items.
     */
    public static <T> DefaultComboBoxModel<T> createComboBoxModel(T[] items)
    {
        if (items == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (ProfilerConfig.checkNulls) {
            NonNullComboBoxModel<T> result = new NonNullComboBoxModel<>(items);

            if (result != null) {
                return result;
            }
        } else {
            DefaultComboBoxModel<T> result = new DefaultComboBoxModel<>(items);

            if (result != null) {
                return result;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Zero rows and columns, so the preferred size follows the text content.
     */
    public static JTextArea createDefaultTextArea()
    {
        JTextArea result = createTextArea(0, 0);
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * FilteredSelectionTextArea with the shared text popup menu attached through PopupMenus.
     */
    public static JTextArea createTextArea(int rows, int columns)
    {
        JTextArea textArea = new FilteredSelectionTextArea(rows, columns);
        PopupMenus.attachTextPopup(textArea);
        
        if (textArea == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return textArea;
    }

    public static JTextField createDefaultTextField()
    {
        JTextField result = createTextField(0);
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Plain JTextField with the same popup menu; zero columns let the preferred width follow the
     * text.
     */
    public static JTextField createTextField(int columns)
    {
        JTextField textField = new JTextField(columns);
        PopupMenus.attachTextPopup(textField);
        
        if (textField == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return textField;
    }

    /**
     * Title font in the theme title color.
     */
    public static JLabel createHeaderLabel(String text)
    {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JLabel label = SwingUtil.label(text);
        label.setFont(Fonts.getTitleFont());
        label.setForeground(LafTheme.TITLE.titleColor);

        if (label == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return label;
    }

    /**
     * Subtitle font, same title color as the header label.
     */
    public static JLabel createLabel(String text)
    {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JLabel label = SwingUtil.label(text);
        label.setFont(Fonts.getSubtitleFont());
        label.setForeground(LafTheme.TITLE.titleColor);

        if (label == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return label;
    }

    /**
     * Label font derived through Fonts.deriveLabelFont, in the same title color.
     */
    public static JLabel createCaptionLabel(String caption)
    {
        if (caption == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JLabel label = SwingUtil.label(caption);
        label.setFont(Fonts.deriveLabelFont(FlagSet.FIRST_TRUE.plus(2)));
        label.setForeground(LafTheme.TITLE.titleColor);

        if (label == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return label;
    }

    /**
     * Pre-order depth-first check over `component` and every descendant, testing only instances of
     * clazz; returns false at the first failing instance without visiting the rest, and true when
     * none fails or none is found. Containers of other types are still descended into, so matches
     * nested below them are reached.
     */
    public static <T extends Component> boolean allMatch(Component component, Class<T> clazz, Predicate<T> predicate)
    {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (predicate == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (clazz.isInstance(component) && !predicate.test(clazz.cast(component))) {
            return false;
        }

        if (component instanceof Container) {
            Container container = (Container) component;
            int n = container.getComponentCount();

            for (int i = 0; i < n; i++) {
                if (!allMatch(container.getComponent(i), clazz, predicate)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Visits every instance of clazz, root included, in pre-order; the predicate always returns
     * true, so allMatch never stops early.
     */
    public static <T extends Component> void forEachOfType(Component root, Class<T> clazz, Consumer<T> consumer)
    {
        if (root == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (consumer == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        Predicate<T> predicate = c -> {
            consumer.accept(c);
            return true;
        };

        allMatch(root, clazz, predicate);
    }

    /**
     * Same walk limited to JComponent instances; plain AWT containers are still descended into.
     */
    public static void forEachComponent(Component root, Consumer<JComponent> consumer)
    {
        if (root == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (consumer == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        forEachOfType(root, JComponent.class, consumer);
    }

    /**
     * EdtCheck.check runs before the component joins the registry.
     */
    public static void registerComponent(JComponent component)
    {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        EdtCheck.check();
        componentRegistry.addComponent(component);
    }

    /**
     * Disables each registered component in root's tree, root included; unregistered components
     * keep their state and nothing is re-enabled here.
     */
    public static void disableRegisteredComponent(JComponent root)
    {
        if (root == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        EdtCheck.check();

        forEachComponent(root, (c) -> {
            if (componentRegistry.containsComponent(c)) {
                c.setEnabled(false);
            }
        });
    }

    /**
     * Sets the text, moves the caret to the start of editable components, then scrolls the
     * top-left corner into view from a later event, so the scroll applies after the events the
     * text change has already queued. Non-editable components keep the caret where setText left
     * it.
     */
    public static void setTextAndReveal(JTextComponent name, String value)
    {
        name.setText(value);

        if (name.isEditable()) {
            name.setCaretPosition(0);
        }

        EventQueue.invokeLater(() -> name.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
    }

    /**
     * Registers the accelerator of every action in the flattened group on target, active only
     * while target has focus; items without an accelerator are skipped, and the ActionItem itself
     * serves as the listener.
     */
    public static void bindKeyActions(JComponent target, ActionGroup<?> root)
    {
        if (target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (root == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        for (ActionItem item : ActionUtils.buildFlatActionList(root)) {
            KeyStroke key = item.getAcceleratorKey();

            if (key != null) {
                target.registerKeyboardAction(item, key, JComponent.WHEN_FOCUSED);
            }
        }
    }

    /**
     * The listener sits on the current document, so a document set on the component later does not
     * report to it.
     */
    public static void onTextChanged(JTextComponent textComponent, Runnable runnable)
    {
        textComponent.getDocument().addDocumentListener(new RunnableDocumentListener(runnable));
    }

    /**
     * Runs the callback on each combo action event; anything it throws is rethrown wrapped in
     * WrappedException from a later event, so this listener returns normally. showError unwraps
     * WrappedException back to the original throwable.
     */
    public static void onSelectionChanged(JComboBox comboBox, Runnable runnable)
    {
        comboBox.addActionListener(e -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                EventQueue.invokeLater(() -> {
                    throw new WrappedException(t);
                });
            }
        });
    }

    /**
     * An item change fires both a deselected and a selected event to the listener; any filtering
     * between them is left to RunnableItemListener.
     */
    public static void onItemChanged(JComboBox comboBox, Runnable runnable)
    {
        if (comboBox == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (runnable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        comboBox.addItemListener(new RunnableItemListener(runnable));
    }

    /**
     * Fires on action events, such as clicks and doClick, not when setSelected changes the state
     * in code.
     */
    public static void onToggle(JToggleButton toggleButton, Runnable runnable)
    {
        if (toggleButton == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (runnable == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        toggleButton.addActionListener(e -> runnable.run());
    }

    /**
     * Monospaced plain font at the size of the look-and-feel "TextArea.font"; Asserts.fail handles
     * a missing default.
     */
    public static void setMonospaceFont(JTextArea textArea)
    {
        if (textArea == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Font font = UIManager.getFont("TextArea.font");

        if (font == null) {
            Asserts.fail();
        }

        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, font.getSize()));
    }

    /**
     * Each activation opens a new context menu for group directly below the link, aligned to its
     * left edge.
     */
    public static Hyperlink createPopupButton(String text, ActionGroup group)
    {
        Hyperlink result = new Hyperlink(text);

        result.addHyperlinkListener((e) -> new ContextPopupMenu(group, result).show(result, 0, result.getHeight()));

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return result;
    }

    /**
     * Two-row form: the label row with a 5-pixel gap below it, then a fill row holding area inside
     * a ContentScrollPane whose preferred size is d.
     */
    public static JPanel createLabeledAreaPanel(String label, JTextArea area, Dimension d)
    {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (area == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (d == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        FormBuilder builder = new FormBuilder();

        builder.addRow(SwingUtil.label(label, area)).insets(0, 0, 5, 0);

        ContentScrollPane scrollPane = new ContentScrollPane(area);
        scrollPane.setPreferredSize(d);
        builder.addFillRow(scrollPane);

        JPanel result = builder.getPanel();
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Same form without a scroll pane; the component's preferred width becomes `width` while its
     * current preferred height is kept.
     */
    public static JPanel createLabeledPanel(String label, JComponent component, int width)
    {
        if (label == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        FormBuilder builder = new FormBuilder();

        builder.addRow(SwingUtil.label(label, component)).insets(0, 0, 5, 0);

        component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
        builder.addFillRow(component);

        JPanel result = builder.getPanel();
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    public static JPanel createPanelWithButton(JComponent component, int rightGap, ActionGroup<?> buttonActions)
    {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (buttonActions == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        // The component fills cell (0,0) and takes all extra space, with rightGap pixels to its
        // right; the vertical toolbar sits in cell (1,0), anchored to the top without stretching.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(component, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, rightGap)));
        panel.add(new ActionToolBar(buttonActions, SwingConstants.VERTICAL), new LayoutConstraints(1, 0, 1, 1, 0.0, 1.0, Anchor.NORTH, Fill.NONE));

        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return panel;
    }

    /**
     * Walks from component up to the root and, in each enclosing TabPane, selects the tab that
     * holds the current ancestor, so nested tab panes all end up showing the component.
     */
    public static void selectInTabs(JComponent component)
    {
        for (Component c = component; c != null; c = c.getParent()) {
            Container parent = c.getParent();

            if (parent instanceof TabPane) {
                ((TabPane) parent).setSelectedComponent(c);
            }
        }
    }

    /**
     * Builds a one-dimensional normalized Gaussian kernel 2*ceil(radius)+1 entries long, laid out
     * as one row when horizontal and as one column otherwise. Sigma is radius/3, and offsets whose
     * square exceeds radius squared get weight 0; with a fractional radius that hits the ends,
     * e.g. radius 1.5 gives 5 entries with the outer two zero.
     */
    public static Kernel createGaussianKernel(float radius, boolean horizontal)
    {
        int r = (int) Math.ceil(radius);
        int rows = r * 2 + 1;
        float[] matrix = new float[rows];

        float sigma = radius / 3f;
        float sigma22 = 2 * sigma * sigma;
        float sigmaPi2 = (float) Math.sqrt(2 * (float) Math.PI * sigma);
        float radius2 = radius * radius;

        float total = 0;
        int index = 0;

        for (int row = -r; row <= r; row++) {
            float distance = row * row;

            if (distance > radius2) {
                matrix[index] = 0;
            } else {
                matrix[index] = (float) Math.exp(-distance / sigma22) / sigmaPi2;
            }

            total += matrix[index];
            index++;
        }

        // Dividing by the total makes the weights sum to 1, so the shared constant factor drops
        // out and overall brightness is kept. Example: radius 1 gives raw weights proportional to
        // exp(-4.5), 1 and exp(-4.5), which normalize to about 0.011, 0.978 and 0.011.
        for (int i = 0; i < rows; i++) {
            matrix[i] /= total;
        }

        Kernel result = horizontal ? new Kernel(rows, 1, matrix) : new Kernel(1, rows, matrix);
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Selects the given row, or the last row when row equals the row count, then scrolls around
     * the lead row. Row zero or below returns at once; a row beyond the count selects nothing but
     * still scrolls.
     */
    public static void selectRow(TreeTable<?> treeTable, int row)
    {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (row <= 0) {
            return;
        }

        if (row < treeTable.getRowCount()) {
            treeTable.selectRow(row);
        } else if (row == treeTable.getRowCount()) {
            treeTable.selectRow(row - 1);
        }

        ensureLeadRowVisible(treeTable);
    }

    /**
     * Red, green, then blue, each formatted by StringUtils.toHex at width 2; alpha is dropped.
     */
    public static String colorToHex(Color color)
    {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String result = StringUtils.toHex(color.getRed(), 2) + StringUtils.toHex(color.getGreen(), 2) + StringUtils.toHex(color.getBlue(), 2);
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Keeps the longest prefix whose summed character widths plus the ellipsis fit, then appends
     * the ellipsis. Example: width 50, ellipsis 12 px, 8 px per character: 12+4*8=44 fits and a
     * fifth would reach 52, so four characters and "..." remain. A string that already fits is
     * returned unchanged, and "" when even the ellipsis does not fit.
     */
    public static String truncateEnd(String s, int width, FontMetrics fm)
    {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (fm == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (fm.stringWidth(s) <= width) {
            return s;
        }

        int ellipsisWidth = fm.stringWidth(ELLIPSIS);

        if (width < ellipsisWidth) {
            return "";
        }

        int length = s.length();

        StringBuilder sb = new StringBuilder(length);
        int totalWidth = ellipsisWidth;

        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            int w = fm.charWidth(c);

            if (totalWidth + w > width) {
                break;
            }

            sb.append(c);
            totalWidth += w;
        }

        sb.append(ELLIPSIS);
        String result = sb.toString();
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Keeps characters alternately from the start and the end while they fit, with the ellipsis
     * between the two parts. Example: "abcdefgh" at 8 px each, ellipsis 12 px, width 50: a, h, b
     * and g fit for 44 px and c would reach 52, giving "ab...gh".
     */
    public static String truncateMiddle(String s, int width, FontMetrics fm)
    {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (fm == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (fm.stringWidth(s) <= width) {
            return s;
        }

        int ellipsisWidth = fm.stringWidth(ELLIPSIS);

        if (width < ellipsisWidth) {
            return "";
        }

        int length = s.length();
        // Only sizes the tail buffer.
        int l = length >> 2;

        StringBuilder sb = new StringBuilder(length);
        // Tail characters are stored last-first and read back in reverse after the ellipsis.
        StringBuilder trailing = new StringBuilder(l);

        int totalWidth = ellipsisWidth;
        int p = 0;
        int q = length - 1;

        while (p < q) {
            char c = s.charAt(p);
            int w = fm.charWidth(c);

            if (totalWidth + w > width) {
                break;
            }

            sb.append(c);
            totalWidth += w;

            // Stops when the two ends meet, so no character is taken twice.
            if (++p >= q) {
                break;
            }

            c = s.charAt(q);
            w = fm.charWidth(c);

            if (totalWidth + w > width) {
                break;
            }

            trailing.append(c);
            totalWidth += w;
            q--;
        }

        sb.append(ELLIPSIS);

        for (int i = trailing.length() - 1; i >= 0; i--) {
            sb.append(trailing.charAt(i));
        }

        String result = sb.toString();
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * Mirror of truncateEnd: keeps the longest suffix that fits after the ellipsis. Characters and
     * then the ellipsis are collected back to front and the builder is reversed once; the ellipsis
     * reads the same either way. Example: "abcdefgh" with the widths used for truncateEnd gives
     * "...efgh".
     */
    public static String truncateStart(String s, int width, FontMetrics fm)
    {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (fm == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (fm.stringWidth(s) <= width) {
            return s;
        }

        int ellipsisWidth = fm.stringWidth(ELLIPSIS);

        if (width < ellipsisWidth) {
            return "";
        }

        int length = s.length();

        StringBuilder sb = new StringBuilder(length);
        int totalWidth = ellipsisWidth;

        for (int i = length - 1; i >= 0; i--) {
            char c = s.charAt(i);
            int w = fm.charWidth(c);

            if (totalWidth + w > width) {
                break;
            }

            sb.append(c);
            totalWidth += w;
        }

        sb.append(ELLIPSIS);
        sb.reverse();

        String result = sb.toString();
        
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        
        return result;
    }

    /**
     * GraphicsWrappingPanel with the given layout manager and border.
     */
    public static JPanel createBorderedPanel(LayoutManager layoutManager, Border border)
    {
        if (layoutManager == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (border == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        JPanel result = new GraphicsWrappingPanel(layoutManager);

        result.setBorder(border);

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return result;
    }

    /**
     * Tests start first, then each parent up to the root; returns the first match, or null when
     * none matches or start is null.
     */
    public static Component findAncestor(Predicate<Component> p, Component start)
    {
        if (p == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (start == null) {
            return null;
        }

        Component current = start;

        do {
            if (p.test(current)) {
                return current;
            }

            current = current.getParent();
        } while (current != null);

        return null;
    }

    /**
     * First instance of clazz in pre-order, root included: the predicate stores the hit and
     * returns false, which stops allMatch at once. Null when root is null or no instance exists.
     */
    public static <T extends JComponent> T findDescendant(Class<T> clazz, Component root)
    {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (root == null) {
            return null;
        }

        ObjectRef<T> ref = new ObjectRef<>();
        allMatch(root, clazz, (c2) -> {
            ref.setValue(c2);
            return false;
        });

        return ref.getValue();
    }

    /**
     * Component.enableEvents is protected, so it is reached through reflection with setAccessible;
     * any reflective failure is rethrown as RuntimeException.
     */
    public static void enableEventsReflectively(Component component, long eventMask)
    {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        try {
            Method method = Component.class.getDeclaredMethod("enableEvents", long.class);
            method.setAccessible(true);
            method.invoke(component, eventMask);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A valid component returns at once; otherwise the nearest validate root at or above it, the
     * component itself included, is validated. With no validate root up the tree, nothing happens.
     */
    public static void validateRootIfInvalid(JComponent component)
    {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (component.isValid()) {
            return;
        }

        Container c = (Container) findAncestor((c2) -> c2 instanceof Container && ((Container) c2).isValidateRoot(), component);

        if (c != null) {
            c.validate();
        }
    }
}
