/*
 * One-shot Swing timer that rebuilds the panel's connection list on each refresh. The list is the
 * local node followed by one node per host in RemoteHostStore, reusing existing nodes where it
 * can. Each node's refresher runs on the panel executor when it is due. Unfinished futures are
 * kept so a node is never refreshed twice at once, and nodes of removed hosts are reloaded after
 * their pending refresh ends. Last, it pushes the nodes into the model, records usage maxima and
 * restarts itself.
 */
package com.alvero.attach.ui;

import com.alvero.attach.ProcessInfo2;
import com.alvero.j.command.HostSettings;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.RemoteHostStore;
import com.alvero.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.Timer;

class RefreshTimer extends Timer
{
    /**
     * Futures of refreshes submitted for live nodes; the map is replaced on every refresh.
     */
    private HashMap<ConnectionNode, Future<?>> pendingFutures;
    /**
     * Nodes of removed hosts, each held until its pending refresh has finished so it can then be
     * reloaded.
     */
    private final HashMap<ConnectionNode, Future<?>> completedFutures;
    /**
     * Current node for each stored host; AppsPanel.addConnection looks up newly saved connections
     * here.
     */
    HashMap<HostSettings, ConnectionNode> appsByConnection;
    final LocalAppsNode localMarker;
    final AppsPanel owner;
    
    public RefreshTimer(final AppsPanel owner) {
        // The first tick comes after 500 ms and never repeats; each refresh re-arms the timer with
        // 1000 ms.
        super(500, new RefreshListener(owner));
        this.pendingFutures = new HashMap<ConnectionNode, Future<?>>();
        this.completedFutures = new HashMap<ConnectionNode, Future<?>>();
        this.appsByConnection = new HashMap<HostSettings, ConnectionNode>();
        this.owner = owner;
        this.localMarker = new LocalAppsNode(this.owner);
        this.setRepeats(false);
    }
    
    final void refresh() {
        this.refresh(false);
    }
    
    final void refresh(final boolean force) {
        // The warning waits until the panel is showing; if the panel is hidden, the next refresh
        // checks again.
        if (this.localMarker.hasAgentFlag) {
            Log.info("fill markers returned null");
            if (!this.owner.shmemWarned && this.owner.isShowing()) {
                this.owner.shmemWarned = true;
                this.owner.showSharedMemoryWarning();
            }
        }
        final List<ConnectionNode> live = new ArrayList<ConnectionNode>();
        live.add(this.localMarker);
        final HashMap<HostSettings, ConnectionNode> newMap = new HashMap<HostSettings, ConnectionNode>();
        for (final HostSettings config : RemoteHostStore.instance().getHosts()) {
            // Removing the entry from the old map means that whatever is left after the loop
            // belongs to hosts that are no longer stored.
            ConnectionNode app = this.appsByConnection.remove(config);
            // A node is reused unless the refresh is forced and the node has a connection error,
            // in which case a new node replaces it.
            if (app != null && (!force || app.connectionError == null)) {
                newMap.put(config, app);
            }
            else {
                // Hosts that use a controller get a RemoteAppsNode; all others get an
                // AgentAppsNode.
                if (config.getUseController()) {
                    app = new RemoteAppsNode(config, this.owner);
                }
                else {
                    app = new AgentAppsNode(config, this.owner);
                }
                newMap.put(config, app);
            }
            live.add(app);
        }
        final List<ConnectionNode> dropped = new ArrayList<ConnectionNode>(this.appsByConnection.values());
        this.appsByConnection = newMap;
        final HashMap<ConnectionNode, Future<?>> newFutures = new HashMap<ConnectionNode, Future<?>>();
        for (final ConnectionNode app : live) {
            final Future<?> future = this.pendingFutures.get(app);
            // A node keeps its unfinished future, so it is never refreshed twice at once. A node
            // whose refresh is done and not due is left out of the new map.
            if (future != null && !future.isDone()) {
                newFutures.put(app, future);
            }
            else {
                final ConnectionRefresher refresher = app.getRefresher();
                if (!force && !refresher.isRefreshDue()) {
                    continue;
                }
                newFutures.put(app, this.owner.executor.submit(refresher::refresh));
            }
        }
        for (final ConnectionNode app : dropped) {
            // The future is null when nothing was pending; the loop below treats null as finished
            // and reloads the node at once.
            this.completedFutures.put(app, this.pendingFutures.get(app));
        }
        // nodes of removed connections are reloaded once their pending refresh has finished
        final Iterator<Map.Entry<ConnectionNode, Future<?>>> it = this.completedFutures.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<ConnectionNode, Future<?>> entry = it.next();
            final Future<?> future2 = entry.getValue();
            if (future2 == null || future2.isDone()) {
                final ConnectionNode app2 = entry.getKey();
                this.owner.executor.submit(app2::reload);
                it.remove();
            }
        }
        this.pendingFutures = newFutures;
        // Runs after the futures are swapped in, so listeners see the new pending state.
        for (final ConnectionNode app : live) {
            app.fireRefresh();
        }
        // For example, a local node with 3 VMs of which 1 has an active agent, plus a remote node
        // with 2 VMs, records 2 configs, 5 VMs and 1 VM with an agent.
        int liveVmCount = 0;
        int agentCount = 0;
        for (final ConnectionNode config2 : live) {
            liveVmCount += config2.connections.size();
            for (final ProcessInfo2 vm : config2.connections) {
                if (vm.isAgentActive()) {
                    ++agentCount;
                }
            }
        }
        UsageStatistics.recordMax("apps", "maxConfigs", live.size());
        UsageStatistics.recordMax("apps", "maxVm", liveVmCount);
        UsageStatistics.recordMax("apps", "maxVmWithAgent", agentCount);
        // Model order is the local node first, then hosts in RemoteHostStore order.
        this.owner.model.setNodes((AttachNode[])live.toArray(new AttachNode[0]));
        this.owner.table.refreshTree();
        // Restarting resets any pending tick, so a manual refresh also pushes the next automatic
        // one 1000 ms away.
        this.setInitialDelay(1000);
        this.restart();
    }
}
