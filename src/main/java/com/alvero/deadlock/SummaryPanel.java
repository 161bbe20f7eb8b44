/*
 * Builds the Summary tab for one SnapshotDatabase as a grid of titled form panels for runtime,
 * memory, collector, classes, threads and operating system, plus sections with links to a settings
 * dialog and to snapshot annotation. The row classes compute their text from the session when
 * built, while the StatsUpdater created at the end writes telemetry into the package-private label
 * fields on each refresh.
 */
package com.alvero.deadlock;

import com.alvero.actions.HelpAction;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StartupMode;
import com.alvero.ui.Anchor;
import com.alvero.ui.AnnotateSnapshotDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PathMode;
import com.alvero.ui.WrapLabel;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SummaryPanel extends JPanel {
    public static final String TITLE = "Summary";
    public static final Icon ICON = IconCache.loadIcon("/summary.png");

    /**
     * Package-private label fields written by StatsUpdater; each is assigned in the constructor
     * from FormPanel.addLabel.
     */
    final JLabel heapAllocatedLabel;
    final JLabel heapUsedLabel;
    final JLabel heapLimitLabel;

    final JLabel nonHeapAllocatedLabel;
    final JLabel nonHeapUsedLabel;
    final JLabel nonHeapLimitLabel;
    final JLabel gcCollectionsLabel;
    final JLabel gcTimeLabel;
    final JLabel classesLoadedLabel;
    final JLabel classesUnloadedLabel;
    final JLabel threadsLiveLabel;
    final JLabel threadsDaemonLabel;
    final JLabel threadsPeakLabel;
    final JLabel threadsStartedLabel;
    final JLabel processorsLabel;
    final SnapshotDatabase session;

    public SummaryPanel(SnapshotDatabase session) {
        super(new GridBagLayout());
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        UsageStatistics.tagByOwnClass(this);
        JPanel content = new JPanel(new GridBagLayout());
        JComponent scrollPane;
        // Under the native Mac look and feel the content panel is added directly, with no
        // ContentScrollPane around it.
        if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
            scrollPane = content;
        } else {
            ContentScrollPane contentScrollPane = new ContentScrollPane(content);
            // The viewport's layout stretches the content to fill it.
            scrollPane = contentScrollPane;
        }
        // Weights of 1.0 with Fill.BOTH make the scroll pane or content take all of this panel's
        // space.
        add(scrollPane,
            new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        // Must precede the row constructors below, which read this field through summary.session
        // while they are being built.
        this.session = session;
        // B is the left and right inset and BIG_GAP the top inset used for every section panel
        // below.
        final int B = 10;
        final int BIG_GAP = 10;
        // One reader is shared by the start time, uptime and CPU time rows and by the
        // StatsUpdater.
        TelemetryReader reader = new TelemetryReader(this.session);

        // Runtime
        final FormPanel runtime = new FormPanel(session.isVanillaHprof() ? "Runtime" : "Runtime & Agent");
        runtime.addField("Java Virtual Machine:", new JvmVersionRow(this, this.session, "Version", PathMode.NONE));
        runtime.addField("Vendor:", new JvmVendorRow(this, this.session));
        runtime.addField("Start time:", new StartTimeRow(this, this.session, reader));
        runtime.addField("Uptime:", new UptimeRow(this, this.session, reader));
        runtime.addField("CPU time:", new CpuTimeRow(this, this.session, reader));
        runtime.addField("Command line:", new CommandLineRow(this, this.session, "Command Line", PathMode.NONE));
        runtime.addField("VM arguments:", new VmArgumentsRow(this, this.session, "VM Arguments", PathMode.NONE));
        runtime.addField("Class path:", new ClassPathRow(this, this.session, "Class Path", PathMode.PATH));
        runtime.addField("Boot class path:", new BootClassPathRow(this, this.session, "Boot Class Path", PathMode.PATH));
        runtime.addField("Library path:", new LibraryPathRow(this, this.session, "Library Path", PathMode.PATH));
        runtime.addField("System properties:",
            new SystemPropertiesRow(this, this.session, "System Properties", PathMode.NONE));

        String agentVersion = reader.getAgentVersion();
        String agentPath = reader.getAgentPath();
        // With no agent version but an agent path and loader info, the path is shown as the agent
        // version and the snapshot version row is dropped.
        if (agentVersion == null && agentPath != null && this.session.hasLoaderInfo()) {
            agentVersion = agentPath;
            agentPath = null;
        }

        if (agentVersion != null) {
            runtime.addField("Agent version:", new JLabel(agentVersion));
        }

        // A snapshot version row appears only for a non-null path that differs from the shown
        // agent version, so equal strings are not listed twice.
        if (agentPath != null && !agentPath.equals(agentVersion)) {
            runtime.addField("Snapshot version:", new JLabel(agentPath));
        }

        StartupMode startupMode = session.getSnapshotSource();
        // Only ATTACHED and LOADED_ON_START add an agent mode row; any other startup mode adds
        // none.
        switch (startupMode) {
            case ATTACHED: {
                FormPanel2 mode = new FormPanel2();
                mode.addComponent(HelpAction.createHelpAction(HelpTopics.attachAgent, HelpAction.helpIndexIcon, "Attach mode"));
                mode.addLabel(" - some profiling capabilities are not available");
                runtime.addField("Agent mode:", mode);
                break;
            }
            case LOADED_ON_START: {
                runtime.addField("Agent mode:", new JLabel("Loaded on start"));
                break;
            }
        }

        // Row 0 holds the runtime panel across three columns; rows 1 to 3 below hold the smaller
        // sections.
        content.add(runtime,
            new LayoutConstraints(0, 0, 3, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Advanced with column++, so heap lands at 0, non-heap at 1 and the collector at 2 in row
        // 1.
        int column = 0;

        // Heap
        FormPanel heap = new FormPanel("Heap Memory");
        heapUsedLabel = heap.addLabel("Used:");
        heapAllocatedLabel = heap.addLabel("Allocated:");
        heapLimitLabel = heap.addLabel("Limit:");

        content.add(heap,
            new LayoutConstraints(column++, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Non-heap
        FormPanel nonHeap = new FormPanel("Non-Heap Memory");
        nonHeapUsedLabel = nonHeap.addLabel("Used:");
        nonHeapAllocatedLabel = nonHeap.addLabel("Allocated:");
        nonHeapLimitLabel = nonHeap.addLabel("Limit:");

        content.add(nonHeap,
            new LayoutConstraints(column++, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Garbage collector
        FormPanel gc = new FormPanel("Garbage Collector");
        gcCollectionsLabel = gc.addLabel("Collections:");
        gcTimeLabel = gc.addLabel("Time:");

        content.add(gc,
            new LayoutConstraints(column, 1, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Classes
        FormPanel classes = new FormPanel("Classes");
        classesLoadedLabel = classes.addLabel("Currently loaded:");
        classesUnloadedLabel = classes.addLabel("Total unloaded:");

        // Row 2 puts classes at column 0, threads at 1 and the OS panel at 2 spanning two columns.
        content.add(classes,
            new LayoutConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Threads
        FormPanel threads = new FormPanel("Threads");
        threadsLiveLabel = threads.addLabel("Currently live:");
        threadsDaemonLabel = threads.addLabel("Currently live daemons:");
        threadsPeakLabel = threads.addLabel("Peak:");
        threadsStartedLabel = threads.addLabel("Total started:");

        content.add(threads,
            new LayoutConstraints(1, 2, 1, 1, 1.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // OS
        FormPanel os = new FormPanel("Operating System");
        os.addField("Name:", new OsNameRow(this, this.session));
        os.addField("Version:", new OsVersionRow(this, this.session));
        os.addField("Architecture:", new OsArchRow(this, this.session));
        processorsLabel = os.addLabel("Processors:");

        content.add(os,
            new LayoutConstraints(2, 2, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));

        // Row 3, column 0; zero weights keep this panel and the annotation panel from taking spare
        // space.
        final FormPanel deobfuscator = new FormPanel("Automatic Deobfuscator");
        content.add(deobfuscator,
            new LayoutConstraints(0, 3, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));
        deobfuscator.addFullRow(new WrapLabel(
            "If profiled application was obfuscated, the profiler\ncan automatically restore original names of classes,\nmethods and fields."));
        // Each click builds a new settings panel for this session and prompts with it.
        deobfuscator.addFullRow(
            createButtonPanel(new Hyperlink("Configure deobfuscator...", event -> new ObfuscatorSettingsPanel(session)
                .prompt("Deobfuscator"))));

        // The annotation section exists only when the session has a snapshot file; its link
        // fetches that file again through requireSnapshotFile on each click.
        if (session.getSnapshotFile() != null) {
            FormPanel annotation = new FormPanel("Snapshot Annotation");
            content.add(annotation,
                new LayoutConstraints(1, 3, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.BOTH, new Insets(BIG_GAP, B, 3, B)));
            annotation.addFullRow(new WrapLabel(
                "Snapshot can be annotated with free-form text\ndescription stored directly in the snapshot file"));
            annotation.addFullRow(
                createButtonPanel(new Hyperlink("View/edit snapshot annotation...", event -> {
                    File snapshotFile = session.requireSnapshotFile();
                    // An unsupported file gets an info dialog with the reason and no annotation
                    // dialog.
                    if (!SnapshotAnnotations.isAnnotatable(snapshotFile)) {
                        Dialogs.showInfo(SnapshotAnnotations.getUnsupportedMessage(snapshotFile));
                        return;
                    }
                    AnnotateSnapshotDialog dialog = new AnnotateSnapshotDialog(snapshotFile);
                    dialog.annotate();
                })));
        }

        // An empty label in row 10 with vertical weight 1.0 takes the leftover height, pushing the
        // sections to the top.
        content.add(new JLabel(),
            new LayoutConstraints(0, 10, 1, 1, 0.0, 1.0, Anchor.EAST, Fill.NONE, new Insets(BIG_GAP, 0, 0, 0)));

        // Groups follow the grid columns: runtime, heap and classes; non-heap and threads;
        // collector and OS.
        FormPanel.alignAll(runtime, heap, classes);
        FormPanel.alignAll(nonHeap, threads);
        FormPanel.alignAll(gc, os);

        updateUI();

        ContextRegistry.addHint(this, new HelpHint(HelpTopics.summary, "Summary tab"));

        // Created last, once every label field it writes is assigned; the instance is not kept in
        // a field.
        new StatsUpdater(this, this.session, this, reader);
    }

    /**
     * Puts the link in a fixed cell followed by a stretch cell, so the link keeps its natural
     * width and the spare width goes to the empty cell.
     */
    private static JPanel createButtonPanel(Hyperlink link) {
        if (link == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        FormBuilder builder = new FormBuilder(2);
        builder.addFixed(link);
        builder.addStretchCell();
        JPanel panel = builder.createPanel();
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    /**
     * Adds a "; " separator before every part but the first; null or empty parts are skipped, so
     * "VM", "", "17" give "VM; 17".
     */
    static void appendPart(StringBuilder sb, String part) {
        if (sb == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (StringUtils.isEmpty(part)) {
            return;
        }
        if (sb.length() != 0) {
            sb.append("; ");
        }
        sb.append(part);
    }
}
