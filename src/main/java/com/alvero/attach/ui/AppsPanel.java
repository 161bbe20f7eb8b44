/*
 * Shows local and remote Java applications as a tree table and keeps it current through a one-shot
 * Swing timer. The constructor builds the table, scroll pane, context menu and key bindings. It
 * then creates a cached pool of daemon threads, on which RefreshTimer runs each connection's
 * refresh. RefreshTimer owns the list of connection nodes and pushes it into the model, and the
 * panel reads the nodes back from there. The executor must exist before the first refresh, because
 * refresh submits work to it. Expansion state is saved in removeNotify and restored by the
 * constructor.
 */
package com.alvero.attach.ui;

import com.alvero.NamedThread;
import com.alvero.j.command.HostSettings;
import com.alvero.report.UsageStatistics;
import com.alvero.settings.BooleanPreference;
import com.alvero.snapshot.RemoteHostStore;
import com.alvero.ui.Anchor;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JPanel;

public final class AppsPanel extends JPanel {
    /**
     * Persisted flag for whether the local applications node starts expanded; it defaults to true
     * and is written back in removeNotify.
     */
    private static final BooleanPreference expandLocal;
    
    final TreeTable<AttachNode> table;
    final ProcessTableModel model;
    final ExecutorService executor;
    final RefreshTimer refreshTimer;
    /**
     * Set by RefreshTimer once the shared memory warning has been shown, so the dialog appears at
     * most once per panel.
     */
    boolean shmemWarned;
    
    static {
        expandLocal = new BooleanPreference("apps.expand-local", true);
    }
    
    public AppsPanel() {
        super(new GridBagLayout());
        // The timer is created first, but it refreshes only at the explicit call further down,
        // after the model, table and executor have been assigned.
        this.refreshTimer = new RefreshTimer(this);
        UsageStatistics.tagByOwnClass(this);
        this.setOpaque(false);
        this.model = new ProcessTableModel();
        // The panel is passed in so that AppsTable can add its toolbar actions while TreeTable's
        // constructor is still running.
        this.table = new AppsTable(this, this.model, null, null, ExportName.EMPTY);
        this.table.setExpandIcon(Icons.rightArrowIcon);
        this.table.setCollapseIcon(Icons.bottomArrowIcon);
        this.table.setBooleanOption(false);
        this.table.setGridStyle();
        // Rows are 4 pixels taller than the table's default, and the header is 6 pixels taller
        // than a row; for example, a default row of 16 gives rows of 20 and a header of 26.
        this.table.setRowHeight(this.table.getRowHeight() + 4);
        this.table.getHeader().setHeaderHeight(this.table.getRowHeight() + 6);
        this.table.setColoringEnabled(false);
        final TableScrollPane scrollPane = new AppsScrollPane(this, this.table);
        this.add(scrollPane, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        scrollPane.setBorder(new ColoredBorder(LafTheme.BORDER, 1, 0, 0, 0));
        PopupMenus.setPopupMenu(this.table, new PopupMenu(this));
        // F5 forces a refresh of every connection. Shift+Enter calls onDetach on the node. Both act
        // only on a single selected node.
        SwingUtils.bindKeyActions(this.table, new ActionGroup(Arrays.asList(this.createKeyAction(KeyEvent.VK_F5, 0, appNode -> this.refreshTimer.refresh(true)), this.createKeyAction(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, appNode -> appNode.onDetach(this.table)))));
        // Refresh tasks run on daemon threads, so a refresh in flight does not keep the JVM alive;
        // the cached pool adds a thread for each refresh that runs at the same time.
        this.executor = Executors.newCachedThreadPool(r -> {
            final NamedThread t = new UpdaterThread(this, "AA-AppsUpdater", r);
            t.setDaemon(true);
            return t;
        });
        // The first refresh calls model.setNodes synchronously, so getNodes below already returns
        // the local node followed by one node per stored host.
        this.refreshTimer.refresh();
        final AttachNode[] apps = (AttachNode[])this.model.getNodes();
        if (AppsPanel.expandLocal.getValue() && ArrayUtil.indexOf(apps, this.refreshTimer.localMarker) != -1) {
            this.table.expandValue(this.refreshTimer.localMarker);
        }
        // When the local node is the only entry, it is expanded even if the preference says
        // otherwise.
        if (apps.length == 1) {
            this.table.expandValue(apps[0]);
        }
        // Connection nodes whose HostSettings carry a saved expanded flag are reopened; nodes
        // without settings are skipped.
        for (final AttachNode app : apps) {
            if (app instanceof ConnectionNode) {
                final HostSettings config = ((ConnectionNode)app).getConnection();
                if (config == null || !config.expanded) {
                    continue;
                }
                this.table.expandValue(app);
            }
        }
    }
    
    /**
     * Proposes a default name, shows the connection dialog and, on OK, selects, expands and
     * scrolls to the new node. For example, if "Connection 1" and "Connection 2" exist, the name
     * offered is "Connection 3". With freezeAfterProfiling set, it also shows a notification that
     * names the host and the connection.
     */
    public void addConnection(final boolean freezeAfterProfiling) {
        final HostSettings config = new HostSettings();
        final Set<String> hostsNames = Stream.of(RemoteHostStore.instance().getHosts()).map(HostSettings::getName).collect(Collectors.toSet());
        // pick the first default name not used by an existing connection
        String uniqueName = "";
        for (int i = 1; i < Integer.MAX_VALUE; ++i) {
            uniqueName = "Connection " + i;
            if (!hostsNames.contains(uniqueName)) {
                break;
            }
        }
        config.setName(uniqueName);
        final ConnectionDialog dialog = new ConnectionDialog(config, null);
        dialog.focusHost();
        if (dialog.prompt("Profile Remote Application").isOk()) {
            // The refresh must come first, because appsByConnection gains a node for the saved
            // settings only when it is rebuilt from RemoteHostStore.
            this.refreshTimer.refresh();
            final HostSettings updatedHost = dialog.getSavedConfig();
            final ConnectionNode consolidatedConfig = this.refreshTimer.appsByConnection.get(updatedHost);
            if (consolidatedConfig == null) {
                Asserts.fail();
            }
            this.table.selectValue(consolidatedConfig);
            this.table.expandValue(consolidatedConfig);
            SwingUtils.ensureLeadRowVisible(this.table);
            if (freezeAfterProfiling) {
                final String serverHost = updatedHost.getDirectAgent().getHost();
                final NotificationModel notification = new NotificationModel(NotificationKind.INFO);
                notification.setMessage("<html>Host <code>" + StringUtils.escapeHtml(serverHost) + "</code> has been added to monitored<br>applications under the name <code>" + StringUtils.escapeHtml(updatedHost.getName()) + "<code>.</html>");
                NotificationManager.getInstance().show(notification);
            }
        }
    }
    
    public void refresh() {
        // The refresh runs before the scroll, so the lead row is made visible in the rebuilt tree.
        this.refreshTimer.refresh();
        SwingUtils.ensureLeadRowVisible(this.table);
    }
    
    /**
     * Wraps the consumer in a KeyAction, which applies it only when exactly one node is selected.
     */
    private ActionItem<UiContext> createKeyAction(final int keyCode, final int modifiers, final Consumer<AttachNode> action) {
        if (action == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        final KeyAction result = new KeyAction(this, keyCode, modifiers, action);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    final void showSharedMemoryWarning() {
        // Choice 0 is "Help", which opens the shared memory help page; "Ignore" or closing the
        // dialog does nothing.
        if (Dialogs.showChoiceDialog("Detection of locally running applications may not work\nbecause the profiler cannot access shared memory.\n\nPress 'Help' to get instructions on how to solve the problem.", "Warning - Acme Analyzer 2019.1-b117", new String[] { "Help", "Ignore" }, 0, Dialogs.warningIcon()) == 0) {
            DesktopUtils.openPath("/docs/kb/shmem.jsp");
        }
    }
    
    @Override
    public void removeNotify() {
        // The timer is stopped first, so no further refresh replaces the nodes while their
        // expansion state is being recorded.
        this.refreshTimer.stop();
        // remember which connection nodes were expanded
        final AttachNode[] nodes = (AttachNode[])this.model.getNodes();
        for (final AttachNode node : nodes) {
            if (node instanceof ConnectionNode) {
                final boolean expand = this.table.isValueExpanded(node);
                // LocalAppsNode stores its state in the global preference, while every other
                // connection node stores it on its own HostSettings.
                if (node instanceof LocalAppsNode) {
                    AppsPanel.expandLocal.setValue(expand);
                }
                else {
                    final HostSettings settings = ((ConnectionNode)node).getConnection();
                    if (settings == null) {
                        Asserts.fail();
                    }
                    settings.expanded = expand;
                }
            }
        }
        super.removeNotify();
    }
    
    /**
     * Returns the selected connection node, or the parent of a selected child when that parent is
     * a connection node. It returns null when there is no single selection or the parent is not a
     * connection node.
     */
    final ConnectionNode getSelectedApp() {
        final AttachNode node = this.table.getSingleSelected();
        if (node == null) {
            return null;
        }
        if (node instanceof ConnectionNode) {
            return (ConnectionNode)node;
        }
        final AttachNode parent = (AttachNode)this.model.getParent(node);
        return (parent instanceof ConnectionNode) ? ((ConnectionNode)parent) : null;
    }
}
