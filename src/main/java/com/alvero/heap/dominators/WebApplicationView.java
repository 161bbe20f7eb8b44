/*
 * Retained size view that groups objects by the web application the snapshot maps them to. Its
 * sizes come from the snapshot's path collector. Both the description and the tooltip read "Loaded
 * by" plus the application name. It adds no extra columns, and groupName returns null.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.WebApp;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.HelpHint;
import com.alvero.export.ExportName;
import com.alvero.n.r.retention.RetainedQueue;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Panel that lists web applications
 */
public final class WebApplicationView extends AbstractRetainedSizePanel<WebApp> {

    public WebApplicationView(HeapSnapshot snapshot, SnapshotObject objects) {
        super("Web Application", snapshot, objects, "war-list", new ExportName("Web Application"));
    }

    @Override
    public RetainedQueue<WebApp> createSizeCalculator(@Nonnull SnapshotObject objects) {
        // Uses the snapshot's path collector for retained sizes, where the class loader view uses
        // its reachability details.
        return objects.getSnapshot().getPathCollector(objects);
    }

    @Override
    public WebApp groupAt(int applicationId) {
        // Group lookup is delegated to the snapshot for the given object index.
        WebApp webApp = snapshot.getApplicationInfoOf(applicationId);
        return webApp;
    }

    @Override
    public String groupDescription(@Nonnull WebApp webApp) {
        return "Loaded by '" + webApp.name + "'";
    }

    @Override
    public String groupTooltip(@Nonnull WebApp webApp) {
        return "Loaded by '" + webApp.name + "'";
    }

    @Override
    public void addColumns(ArrayList columns) {
        // No columns
    }

    @Override
    protected HelpHint createHint() {
        return new HelpHint(ConfigHelpTopics.webApplications, "Web applications");
    }

    @Override
    public String groupName(@Nonnull WebApp webApp) {
        // Returns null for every application instead of a name.
        return null;
    }
}
