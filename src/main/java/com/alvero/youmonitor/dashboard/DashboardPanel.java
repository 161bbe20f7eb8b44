/*
 * Switches between two cards: a scrollable list of builds and the view of one opened build.
 * BuildsView calls openBuild when a build is chosen; openBuild adds and shows the build card, and
 * closeBuild removes it and returns to the list. At most one build is open at a time, because
 * openBuild asserts that none is open and closeBuild asserts that one is. Every switch refreshes
 * the frame's title suffix.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.CardPanel;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.RootPaneTracker;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.n.menu.AppFrame;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.youmonitor.n.builds.BuildsView;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSourceModel;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class DashboardPanel extends CardPanel {
    private static final String DASHBOARD_KEY = "dashboard";
    private static final String BUILD_KEY = "build";

    private final AppFrame titleSink;
    private final LogSourceModel repository;

    /**
     * Null while the list card is shown; isBuildOpen and updateTitle both depend on this field.
     */
    private DashboardPanel2 buildView;

    public DashboardPanel(AppFrame titleSink, LogSourceModel repository) {
        if (titleSink == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (repository == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.titleSink = titleSink;
        this.repository = repository;

        BuildsView buildsView = new BuildsView(repository, this::openBuild);
        ContentScrollPane scrollPane = new ContentScrollPane(buildsView);

        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Replacing the UI action map with null drops the scroll pane's look-and-feel key actions.
        SwingUtilities.replaceUIActionMap(scrollPane, null);

        addCard(DASHBOARD_KEY, scrollPane);
        showInstantly(DASHBOARD_KEY);

        new RootPaneTracker(this, new SupplierBinding(ContextKey.REPOSITORY, repository));
        new RootPaneTracker(this, new SupplierBinding(ContextKey.REPOSITORY_PANEL, this));

        updateTitle();
    }

    @Override
    public void addNotify() {
        super.addNotify();
    }

    public LogSourceModel getRepository() {
        LogSourceModel model = repository;
        if (model == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return model;
    }

    public boolean isBuildOpen() {
        return buildView != null;
    }

    private DashboardPanel2 openBuild(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Opening a second build while one is open fails the assertion.
        if (isBuildOpen()) Asserts.fail();

        // A build with no items is rejected before any card or field changes, so the panel stays
        // on the list.
        if (build.getItems().isEmpty()) {
            throw new CleanupException("Cannot open: the build contains no events");
        }

        DashboardPanel2 view = new DashboardPanel2(build, getRepository());

        // The field is set before updateTitle runs, so the title takes the new build's display
        // name.
        buildView = view;
        addCard(BUILD_KEY, view);
        showInstantly(BUILD_KEY);

        updateTitle();
        if (view == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return view;
    }

    public void closeBuild() {
        if (!isBuildOpen()) Asserts.fail();

        // Clearing the field before updateTitle makes the title fall back to "Dashboard".
        buildView = null;
        removeCard(BUILD_KEY);
        showInstantly(DASHBOARD_KEY);

        updateTitle();
    }

    private void updateTitle() {
        String title;
        if (buildView != null) {
            title = buildView.session.getDisplayName();
        } else {
            title = "Dashboard";
        }
        titleSink.setTitleSuffix(title);
    }
}
