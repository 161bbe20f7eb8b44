/*
 * Edits one remote host connection in a tabbed dialog. Each of the three pages is filled from the
 * initial HostSettings. On confirm, each page validates its fields and writes them, in list order,
 * into a fresh HostSettings. If an initial error is passed, a message banner appears above the
 * tabs and the tab holding the setting behind the error is selected. Confirming stores the new
 * settings and saves the workspace. getSavedConfig is meant to be read only after that succeeds.
 */
package com.alvero.attach.ui;

import com.alvero.ui.ActionsDialog;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabPane;
import com.alvero.attach2.ConnectionChain;
import com.alvero.j.command.ConnectionException;
import com.alvero.j.command.HostSettings;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.SshException;
import com.alvero.report.UsageStatistics;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.RemoteHostStore;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ConnectionDialog extends ActionsDialog {

    private static final String NO_PROBLEMS = "No problems were found";

    /**
     * List order sets both the tab order and the order in which pages validate. A page's index
     * equals its tab index, which getPage relies on when it selects a tab. The field is
     * package-visible so OptionsPage can find MainPage here.
     */
    final ArrayList<TunnelTab> pages = new ArrayList<>();
    /**
     * Only its instance id is carried into the settings built by updateDefaultButton; every other
     * value comes from the pages.
     */
    private final HostSettings initialConfig;
    private final TabPane tabs;
    /**
     * Null when the dialog opens without an error, and showProblem then does nothing.
     */
    private final FormPanel2 messagePanel;
    /**
     * Assigned only by a successful ok().
     */
    private HostSettings savedConfig;

    public ConnectionDialog(@NotNull HostSettings initialConfig, @Nullable Throwable initialError) {
        this.initialConfig = initialConfig;
        pages.add(new MainPage());
        pages.add(new SshTunnelPanel());
        pages.add(new OptionsPage(this));

        tabs = new ConnectionTabs(this);
        // Each page is loaded from the initial config before its component is tagged, given a
        // one-unit inner border on all sides and added as a tab.
        for (TunnelTab page : pages) {
            page.load(initialConfig);
            JComponent component = page.getComponent();
            UsageStatistics.tagComponentByClass(component, page.getClass());
            component.setBorder(BorderFactory.createEmptyBorder(Spacing.toPixels(1.0), Spacing.toPixels(1.0), Spacing.toPixels(1.0), Spacing.toPixels(1.0)));
            tabs.addTab(page.getTitle(), component);
        }

        tabs.setSelectedIndex(0);

        // The banner exists only when the dialog opens for a failed connection. Later Test
        // Connection results show in it only in that case.
        if (initialError != null) {
            messagePanel = new FormPanel2();
            // May switch away from the first tab selected just above, via getPage's side effect.
            highlightError(initialError, initialConfig);

            add(messagePanel, BorderLayout.NORTH);
            showProblem(initialError.getMessage());
        } else {
            messagePanel = null;
        }

        add(tabs);

        // Test Connection is the only extra action next to the default dialog buttons.
        setActionList(Collections.singletonList(new TestConnectionAction(this)));
        setDefaultActions();
    }

    @Override
    protected HelpTopic createAuxiliaryPanel() {
        return ConfigHelpTopics.profileRemoteUi;
    }

    /**
     * A null message shows the OK icon with the no-problems text; any other string shows the error
     * icon with that string. Rows are cleared first, so each call replaces the previous message
     * instead of adding to it.
     */
    void showProblem(@Nullable String message) {
        if (messagePanel == null) {
            return;
        }

        messagePanel.clearRows();

        messagePanel.addIcon(message != null ? IconCache.loadIcon("/error.png") : IconCache.loadIcon("/ok-mark-16.png"));
        messagePanel.addSpacing(Spacing.small);
        messagePanel.addLabel(message != null ? message : NO_PROBLEMS);

        // The banner's content and height can change, so the layout is revalidated and the dialog
        // repainted.
        messagePanel.revalidate();
        validate();
        repaint();
    }

    /**
     * Returns the first page that is an instance of the class and, as a side effect, selects its
     * tab. Callers use it both to fetch a page and to bring it forward. Throws
     * IllegalStateException if no page matches.
     */
    public <T extends TunnelTab> @NotNull T getPage(@NotNull Class<T> aClass) {
        for (int i = 0; i < pages.size(); i++) {
            TunnelTab tab = pages.get(i);
            if (aClass.isInstance(tab)) {
                tabs.setSelectedIndex(i);
                return aClass.cast(tab);
            }
        }
        throw new IllegalStateException("Unexpected class: " + aClass);
    }

    // Selects the tab where the setting that caused the initial error can be corrected
    private void highlightError(@NotNull Throwable expected, @NotNull HostSettings object) {
        // A ConnectionException brings the Options tab forward.
        if (expected instanceof ConnectionException) {
            getPage(OptionsPage.class);
        }

        // For an SshException, the tunnel nodes are searched for the first one whose host:port
        // equals the failing params. That node is then selected on the tunnel tab. Nothing changes
        // when no tunnel is in use or no node matches.
        if (expected instanceof SshException) {
            ConnectionParams params = ((SshException)expected).params;
            ConnectionChain tunnel = object.getTunnel();
            if (!object.getUseTunnel() || tunnel == null) {
                return;
            }

            ArrayList<ConnectionParams> nodes = tunnel.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                ConnectionParams node = nodes.get(i);
                if (node.getHostPort().equals(params.getHostPort())) {
                    SshTunnelPanel panel = getPage(SshTunnelPanel.class);
                    panel.selectHostAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Builds a new HostSettings rather than editing initialConfig, so a failed validation leaves
     * the original untouched. Pages validate in list order, and the first error stops the loop.
     * The user then chooses Fix or Cancel: Fix (index 0) selects that page and focuses the
     * offending component. Either choice returns null. OptionsPage and TestConnectionAction also
     * call this to get the current form state.
     */
    @Nullable
    public HostSettings updateDefaultButton() {
        HostSettings settings = new HostSettings();
        settings.setInstanceId(initialConfig.getInstanceId());

        for (TunnelTab page : pages) {
            ValidationError error = page.validate(settings);
            if (error != null) {
                if (Dialogs.showChoiceDialog(error.message, "Error - Acme Analyzer 2019.1-b117", new String[]{"Fix", "Cancel"}, 0, Dialogs.errorIcon()) == 0) {
                    getPage(page.getClass());
                    SwingUtils.focusComponent((Component) error.component);
                }
                return null;
            }
        }
        return settings;
    }

    /**
     * A null result leaves the dialog open for correction. On success the host is stored and the
     * workspace saved before savedConfig is set and super.ok() closes the dialog.
     */
    @Override
    public void ok() {
        HostSettings settings = updateDefaultButton();
        if (settings == null) {
            return;
        }
        RemoteHostStore.instance().addHost(settings);
        Workspace.saveAllSafely();

        savedConfig = settings;

        super.ok();
    }

    /**
     * Calls Asserts.fail when ok() never completed, for example after Cancel.
     */
    @NotNull
    public HostSettings getSavedConfig() {
        if (savedConfig == null) {
            Asserts.fail();
        }
        return savedConfig;
    }

    /**
     * Both focus helpers first select the Main tab through getPage, so the focused field is
     * visible.
     */
    public void focusConnectionName() {
        MainPage mainPage = getPage(MainPage.class);
        setFocusComponent((JComponent) mainPage.nameField);
    }

    public void focusHost() {
        MainPage mainPage = getPage(MainPage.class);
        setFocusComponent((JComponent) mainPage.hostField);
    }
}
