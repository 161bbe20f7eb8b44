/*
 * Builds the profiler's welcome screen: a left column with get-started links and the application
 * monitor, a right column with help links and the recent snapshot list, and a separator between
 * them, all placed by WelcomeLayout. Each link row comes from createItem, given a listener, an
 * icon path, a title and description lines. Only the snapshot section changes after construction:
 * refresh swaps in a newly built list, and is called by the delete and annotate actions and,
 * through a snapshot manager listener registered only while the panel is displayable, whenever
 * snapshots change.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.actions.ClrStandaloneAction;
import com.alvero.actions.HelpAction;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.actions.ProfileLocalAppAction;
import com.alvero.actions.ToggleOptionAction2;
import com.alvero.api.ControllerImpl;
import com.alvero.ide.IdeIntegrationAction;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.Version;
import com.alvero.snapshot.RecentSnapshot;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.Toolbar;
import com.alvero.attach.ui.AppsPanel;
import com.alvero.deadlock.Formats;
import com.alvero.n.heading.HeadingLevel;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.AgentConnector;
import com.alvero.util.ArrayUtil;
import com.alvero.util.FileUtils2;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class WelcomePanel extends JPanel {
    /**
     * Public heading text of the monitor section.
     */
    public static final String monitorTitle = "Monitor Applications";

    /**
     * Screens 900 pixels tall or less count as small and get a tighter top gap; the screen height
     * is read once, when the panel is built.
     */
    private final boolean smallScreen = MainFrameManager.getInstance().getScreenBounds().height <= 900;
    /**
     * Padding on each side of the separator line, and the side gap WelcomeLayout falls back to
     * when the columns are too wide for the window.
     */
    final int gap             = Spacing.toPixels(3);
    /**
     * Space above each section: one spacing unit on small screens, three otherwise.
     */
    final int topGap          = smallScreen ? Spacing.toPixels(1) : Spacing.toPixels(3);
    /**
     * Both branches give one spacing unit, so the gap under each section heading is the same on
     * every screen.
     */
    final int separatorGap    = smallScreen ? Spacing.toPixels(1) : Spacing.toPixels(1);

    /**
     * Built during field initialisation with this panel as its target; it is added to and removed
     * from the snapshot manager in addNotify and removeNotify.
     */
    private final RefreshListener2 refreshListener = new RefreshListener2(this);
    /**
     * The columns and separator are package-visible because WelcomeLayout reads them directly;
     * they are assigned only at the end of the constructor, after all sections are built.
     */
    final JPanel leftPanel;
    final JPanel rightPanel;
    final JComponent separator;
    /**
     * Kept so refresh can replace the snapshot list inside it.
     */
    private final SectionPanel2 snapshotsSection;
    public final AppsPanel monitorPanel;

    public WelcomePanel() {
        // Created with no layout, then WelcomeLayout is installed right away; it receives this
        // panel so it can reach the column fields.
        super(null);
        setLayout(new WelcomeLayout(this));

        monitorPanel = new AppsPanel();

        // One-column builders for the left and right columns; each section is added as a
        // full-width row.
        FormBuilder lb = new FormBuilder(1);
        FormBuilder rb = new FormBuilder(1);

        FormPanel2 getStarted = new FormPanel2();
        getStarted.addRow(createItem(ActionUtils.createAction(IdeIntegrationAction.class),
                        "/welcome-integrate-ide.png",
                        "Profile from within IDE...",
                        "Integrate with your IDE to enable one-click profiling of Java servers and applications,",
                        "as well as source code navigation from the profiling results."));
        // One spacing unit of vertical space separates each link row from the next, here and in
        // the help section.
        getStarted.addVerticalSpace(1D);
        getStarted.addRow(createItem(ActionUtils.createAction(ProfileLocalAppAction.class),
                        "/welcome-integrate-j2ee.png",
                        "Profile local Java EE server or application...",
                        "Integrate with a local Java EE server to let it start with Acme Profiler agent",
                        "or get instructions how to enable profiling in your Java application."));
        getStarted.addVerticalSpace(1D);
        getStarted.addRow(createItem(ActionUtils.createAction(ToggleOptionAction2.class),
                        "/profile-remote.png",
                        "Profile remote Java EE server or application...",
                        "Profile remote Java EE server or a Java application started with Acme Profiler agent",
                        "or attach the agent to a remote Java process."));
        getStarted.addVerticalSpace(1D);
        // The Docker row opens a help topic directly through a lambda instead of an action class.
        getStarted.addRow(createItem(event -> HelpAction.openHelp(ConfigHelpTopics.docker),
                        "/welcome-docker.png",
                        "Profile inside Docker container",
                        "Open instructions on how to profile inside Docker."));
        SectionPanel2 getStartedSection = new SectionPanel2(this, "Get Started with Profiler", getStarted, HeadingLevel.H2);
        // Every section gets topGap above it, so sections within a column are also separated by
        // topGap.
        lb.addHorizontal(getStartedSection).insets(new Insets(topGap, 0, 0, 0));

        SectionPanel2 monitorApps = new SectionPanel2(this, monitorTitle, monitorPanel, HeadingLevel.H2);
        // Only this section gets fill BOTH and a vertical weight of 1 in the left column, so any
        // spare height goes to the application monitor.
        lb.addHorizontal(monitorApps).fill(Fill.BOTH).weightY(1).insets(new Insets(topGap, 0, 0, 0));

        FormPanel2 helpAndDemo = new FormPanel2();
        helpAndDemo.addRow(createItem(event -> HelpAction.openHelp(ConfigHelpTopics.scenarios),
                        "/help-32.png",
                        "How to profile in my scenario?",
                        "FAQ how to profile from command line, in Amazon EC2, etc."));
        helpAndDemo.addVerticalSpace(1D);
        // A null icon path makes createItem use a blank 32-pixel icon, so the Help text lines up
        // with the rows that have icons.
        helpAndDemo.addRow(createItem(event -> DesktopUtils.openPath("/docs/"),
                        null,
                        "Help",
                        "Documentation, demos, knowledge base and forum."));
        helpAndDemo.addVerticalSpace(1D);
        helpAndDemo.addRow(createItem(event -> startDemo(),
                        "/welcome-run-sample.png",
                        "Profile demo",
                        "Profile a demo application to get familiar with Acme Java Profiler features."));
        SectionPanel2 helpAndDemoSection = new SectionPanel2(this, "Help and Demo", helpAndDemo, HeadingLevel.H2);
        rb.addHorizontal(helpAndDemoSection).insets(new Insets(topGap, 0, 0, 0));

        // The snapshot list is built now from the recent snapshots; refresh later replaces it
        // through snapshotsSection.
        SectionPanel2 snapshots = new SectionPanel2(this, "Snapshots", createSnapshotsPanel(), HeadingLevel.H2);
        snapshotsSection = snapshots;
        // As on the left, only the snapshot section takes spare height in the right column.
        rb.addHorizontal(snapshots).fill(Fill.BOTH).weightY(1).insets(new Insets(topGap, 0, 0, 0));

        leftPanel = lb.createTransparentPanel();
        rightPanel = rb.createTransparentPanel();

        // Children are added left, separator, right; WelcomeLayout positions them through the
        // fields, not by index.
        add(leftPanel);

        VerticalSeparator v = new VerticalSeparator();
        v.setColor(LafTheme.WELCOME_SEPARATOR_COLOR);
        // The empty border puts gap pixels on each side of the one-pixel line, giving the
        // separator a preferred width of 2*gap+1.
        v.setBorder(BorderFactory.createEmptyBorder(0, gap, 0, gap));
        add(v);
        this.separator = v;
        // The separator is hidden, yet WelcomeLayout still reserves its preferred width between
        // the columns.
        separator.setVisible(false);

        add(rightPanel);
    }

    /**
     * Registering only while displayable, paired with removal in removeNotify, drops the manager's
     * reference to this panel through the listener once it leaves the component tree.
     */
    public void addNotify() {
        super.addNotify();

        SnapshotManager.getInstance().addListener(refreshListener);
    }

    public void removeNotify() {
        // Removed before the superclass tears down the peer, so change events stop reaching this
        // panel first.
        SnapshotManager.getInstance().removeListener(refreshListener);

        super.removeNotify();
    }

    /**
     * Builds one link row: the icon in grid column 0 and, in column 1, a form holding the link
     * that runs l when clicked, followed by the description strings passed to
     * SwingUtil.addToggleLabels.
     */
    private static @NotNull JPanel createItem(@NotNull ActionListener l, String iconPath, @NotNull String name, @NotNull String... toggleLabels) {
        JPanel panel = SwingUtil.panel(new GridBagLayout());
        // Only right padding, one spacing unit, to separate the icon from the text.
        Insets smallerPadding = new Insets(0, 0, 0, Spacing.toPixels(1));
        // A null path gives a blank 32-pixel icon so text columns align across rows.
        JLabel icon = new JLabel(iconPath == null ? new BlankIcon(32) : IconCache.loadIcon(iconPath));
        panel.add(icon, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.NORTHWEST, Fill.NONE, smallerPadding));

        FormBuilder fb = new FormBuilder(1);
        {
            FormPanel2 nameAndValues = new FormPanel2();
            ActionLink link = new ActionLink(name, l);
            // Tooltips for these links open to the right, while the snapshot links use the left.
            TooltipManager.getInstance().setTooltipAnchor(link, TooltipAnchor.RIGHT);
            nameAndValues.add4(link);
            fb.addFixed(nameAndValues).padding(Spacing.toPixels(0.2), 0, Spacing.toPixels(0.5), 0);
        }
        SwingUtil.addToggleLabels(fb, null, toggleLabels);
        panel.add(fb.createPanel(), new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));

        return panel;
    }

    /**
     * Builds the snapshot section content from scratch on every call: the open-snapshot row at
     * grid row 0, the recent files at row 2 only when there are any, and a filler at row 4.
     */
    private @NotNull JPanel createSnapshotsPanel() {
        RecentSnapshot[] snapshots = SnapshotManager.getInstance().getRecent(false);
        // At most 12 recent files are listed.
        int maxFiles = 12;

        JPanel panel = SwingUtil.panel(new GridBagLayout());

        panel.add(createItem(ActionUtils.createAction(OpenSnapshotAction.class), "/open-32.png",
                        "Open snapshot...",
                        "Open and manage Acme performance and memory snapshots,",
                        "as well as snapshots in HPROF format."),
                new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE));

        if (snapshots.length > 0) {
            int gap = Spacing.toPixels(1);
            // Left inset of 32 plus one spacing unit, the blank icon size and padding used in
            // createItem rows, so the recent files line up with the row text rather than its icon.
            int padding = 32 + gap;

            JPanel snapshotsPanel = SwingUtil.panel(new GridBagLayout());
            panel.add(snapshotsPanel, new LayoutConstraints(0, 2, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE, new Insets(Spacing.toPixels(2), padding, 0, 0)));

            int y = 0;
            int c = 0;
            // Walks the array from its last element back, so the last recent entry is listed
            // first; c stops the loop after 12. Example: with 20 snapshots, indexes 19 down to 8
            // are shown.
            for (int i = snapshots.length - 1; i >= 0; i--) {
                RecentSnapshot rns = snapshots[i];
                c++;
                if (c > maxFiles) break;
                File file = rns.file;

                // Label is the file name with the snapshot suffix stripped, truncated to 48
                // characters; clicking opens that snapshot, with the loop's file captured by the
                // lambda.
                Hyperlink link = new Hyperlink(StringUtils.truncate(FileUtils2.stripSnapshotSuffix(file.getName()), 48), Icons.iconForFile(file), null,
                        event -> OpenSnapshotAction.openSnapshot(file));
                TooltipManager tm = TooltipManager.getInstance();
                // Size and modification time are read from disk when the list is built, so the
                // tooltip is only as current as the last refresh.
                tm.setTooltipText(link, FileUtils2.canonicalPath(file) +
                        "\nSize: " + Formats.formatBytes(file.length()) +
                        "\nModified: " + Formats.formatDateAuto(file.lastModified()));
                tm.setTooltipAnchor(link, TooltipAnchor.LEFT);

                // Per-file toolbar with delete, annotate and more-actions buttons; each receives
                // this panel, and delete and annotate call refresh after acting.
                Toolbar toolbar = new Toolbar(new ActionGroup(Arrays.asList(
                        new DeleteFileAction(this, file),
                        new EditAnnotationAction(this, file),
                        new MoreActionsAction(this, file))), 0);
                JPanel linkToolbar = SwingUtil.panel(new BorderLayout(3, 0));
                linkToolbar.add(link, BorderLayout.CENTER);
                linkToolbar.add(toolbar, BorderLayout.EAST);

                FormBuilder sb = new FormBuilder(1);
                sb.addFixed(linkToolbar);
                // The annotation line is indented by the link's icon width plus its icon-text gap,
                // so it starts under the link text; this needs the link to have an icon.
                int leftInset = link.getIconTextGap() + link.getIcon().getIconWidth();
                String annotation = SnapshotAnnotations.readAnnotation(file);
                if (annotation != null) {
                    // A multi-line annotation is cut to 50 characters and its newlines become
                    // spaces, so it shows as a single line.
                    String line = StringUtils.truncate(annotation, 50).replace('\n', ' ');
                    SwingUtil.addLabels(sb, leftInset, 0, line);
                }
                snapshotsPanel.add(sb.createPanel(),
                        new LayoutConstraints(0, y, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, Spacing.toPixels(0.4), 0)));
                y++;
            }
        }

        // Empty label at row 4 with vertical weight 1 takes the spare height, keeping the rows
        // above pushed to the top.
        panel.add(new JLabel(),
                new LayoutConstraints(0, 4, 1, 1, 0, 1, Anchor.CENTER, Fill.NONE));

        return panel;
    }

    /**
     * Starts the bundled demo application with the profiling agent attached, connects to it and
     * opens a session window. The launch and connection run as the progress dialog's task, and the
     * controller is handed out through an ObjectRef; requireValue is read right after the dialog
     * is created, so it relies on the task having set the value by then.
     */
    private static void startDemo() {
        ObjectRef<ControllerImpl> result = new ObjectRef<ControllerImpl>();
        new ProgressDialog("Starting Application...", 0, 1,
                (progress) -> {
                    progress.setIndeterminate(true);
                    // A free port is picked first, given to the agent as its port option, and then
                    // used to connect to it.
                    int port = AgentConnector.findFreePort();

                    // Null entries are removed, so the -d64 flag is present only when its
                    // condition holds and the command never holds an empty argument.
                    String[] cmd = ArrayUtil.removeNulls(new String[]{
                            FileUtils2.javaExecutablePath(true),
                            ProfilerConfig.isNonLinuxUnix && !ProfilerConfig.isVersionNumeric ? "-d64" : null,
                            AgentLocator.buildAgentOption(
                                    AgentLocator.getAgentPath(true),
                                    "port=" + port +
                                            ",tracing" +
                                            ",alloceach=10"),
                            "-cp", ".",
                            "DemoApp"
                    });

                    // The working directory is the compiled samples folder, which sits in a
                    // different place in a source build than in an installed layout; "-cp ." loads
                    // DemoApp from there. The process is started asynchronously and the connection
                    // is made right after.
                    new ProcessCommand(cmd).setDirectory(AgentLocator.resolveInstallFile(Version.isSourceBuild() ? "classes/samples" : "samples/demo/classes")).executeAsync();
                    result.setValue(AgentConnector.connect(port));
                });
        SnapshotWindowOpener.openSessionWindow(result.requireValue());
    }

    /**
     * Rebuilds the snapshot list from the manager and swaps it into its section; revalidate makes
     * the layout take in the new content and repaint redraws it. Change events reach it through
     * RefreshListener2 on the event dispatch thread.
     */
    final void refresh() {
        snapshotsSection.setContent(createSnapshotsPanel());
        snapshotsSection.revalidate();
        repaint();
    }

    private static void onSupportClick(ActionEvent event) {
        ClrStandaloneAction.profileSample();
    }

    private static void openDocs(ActionEvent event) {
        DesktopUtils.openPath("/docs/");
    }
}
