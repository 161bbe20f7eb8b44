/*
 * Base for dashboard summary pages. Subclass constructors call the add methods, each of which
 * wraps content under a caption into one panel appended to sections. createComponent then stacks
 * those panels vertically in a scroll pane, reading the list when it is called, so sections added
 * afterwards do not appear in a component already created. The class also builds duration bar rows
 * for events, labelled with the event's name, its enclosing project, build or Ant file, and a link
 * to the build timeline.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.deadlock.Formats;
import com.alvero.heap.model.TypeNames;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntBuildNode;
import com.alvero.youmonitor.ant.AntTargetNode;
import com.alvero.youmonitor.ant.AntTaskNode;
import com.alvero.youmonitor.events.JUnitTest;
import com.alvero.youmonitor.events2.MavenProjectEvent;
import com.alvero.youmonitor.events2.MavenMojoEvent;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.testng.AbstractTestMethod;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class SummaryPanel {
    /**
     * Owning panel, used by the view link to open an event in the build timeline.
     */
    protected final DashboardPanel2 build;

    protected final ArrayList<JComponent> sections;

    public SummaryPanel(DashboardPanel2 build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The list is created in this constructor, before any subclass constructor body runs, so
        // subclasses can add sections immediately.
        sections = new ArrayList<>();

        this.build = build;
    }

    public final JComponent createComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        // The panel is tagged with the concrete subclass, not with SummaryPanel.
        UsageStatistics.tagComponentByClass(panel, getClass());

        FormBuilder form = new FormBuilder();

        for (int i = 0; i < sections.size(); i++) {
            // The first section gets a top inset of 1 spacing unit and every later section 2.5
            // units, which separates consecutive sections more than the top edge.
            form.addHorizontalRowSpanning(sections.get(i)).insets.top = Spacing.toPixels(i > 0 ? 2.5 : 1);
        }

        form.addRowSpacer().insets.bottom = Spacing.toPixels(1);

        ContentScrollPane scrollPane = new ContentScrollPane(form.createPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        panel.add(scrollPane, new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    /**
     * Lays out alternating label and value strings as rows, appending a colon to each label. rows
     * must have even length or rows[i + 1] reads past the end. An empty array still adds a titled
     * section with no rows.
     */
    protected void addRows(String title, String... rows) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (rows == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        PairedComponentPanel section = new PairedComponentPanel();

        for (int i = 0; i < rows.length; i += 2) {
            section.addPair(new JLabel(rows[i] + ":"), new JLabel(rows[i + 1]));
        }

        addSection(title, section);
    }

    /**
     * A null section, as createBarChart returns for an empty list, is replaced by emptyText in
     * muted style. That way the title still appears with a short explanation instead of being
     * dropped.
     */
    protected void addSectionWithFallback(String title, StatsPanelBuilder section, String emptyText) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (emptyText == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        JComponent fallback;

        if (section != null) {
            PairedComponentPanel rows = new PairedComponentPanel();
            rows.addAllPairs(section);
            fallback = rows;
        } else {
            RichLabel label = new RichLabel(CellKind.COMPONENT);
            label.setFont(Fonts.getLabelFont());
            label.addText(emptyText, StyledColor.MUTED);
            fallback = label;
        }

        addSection(title, fallback);
    }

    /**
     * Each call appends exactly one panel. The caption spans two columns, and the content sits in
     * column 1 with padding and horizontal fill.
     */
    protected void addSection(String title, JComponent content) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (content == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        FormBuilder builder = new FormBuilder();
        builder.addRowSpanning(SwingUtils.createCaptionLabel(title))
                .withSpan(2)
                .withColumn(0)
                .withAnchor(Anchor.CENTER);

        builder.addFixed(content)
                .withPadding(Spacing.toPixels(1), Spacing.toPixels(1), 0, Spacing.toPixels(1))
                .withColumn(1)
                .withFill(Fill.HORIZONTAL)
                .withAnchor(Anchor.CENTER);

        sections.add(builder.createPanel());
    }

    /**
     * Bars each item of eventClass in the build, in the order getItemsOf returns them. Each bar is
     * labelled by createEventLabel and sized by Event::getDuration. The result is null when the
     * build has no such items.
     */
    protected <K extends Event> StatsPanelBuilder buildBreakdown(Build build, Class<K> eventClass) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (eventClass == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        return createBarChart(build.getItemsOf(eventClass), this::createEventLabel, Event::getDuration);
    }

    /**
     * Returns null for an empty list so callers can show a fallback. Otherwise it adds one row per
     * item, in list order, with the duration as muted text, so callers must sort beforehand if
     * order matters.
     */
    protected static <K> StatsPanelBuilder createBarChart(List<K> events, LabelFactory<K> labelFactory, DurationFunction<K> durationFunction) {
        if (events == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (labelFactory == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (durationFunction == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        if (events.isEmpty()) {
            return null;
        }

        StatsPanelBuilder result = new StatsPanelBuilder(5);

        for (K event : events) {
            long duration = durationFunction.getAsLong(event);
            RichLabel durationLabel = new RichLabel(CellKind.COMPONENT);
            durationLabel.addText(Formats.formatLongDuration(duration), StyledColor.MUTED);

            // addRow returning false means the builder has no room for more rows. The loop stops
            // there, so only the leading items of the list are shown.
            boolean fits = result.addRow(labelFactory.create(event), LafTheme.ACCENT, duration, durationLabel);
            if (!fits) {
                break;
            }
        }

        return result;
    }

    /**
     * Builds a label of the form container → event, followed by the view link. Ant tasks and
     * targets use their nearest Maven project, Gradle build or Ant build ancestor as the
     * container, and Maven mojos use their project. Other events have no container. For example, a
     * task named javac inside a build file build.xml reads "build.xml → javac".
     */
    private JComponent createEventLabel(Event event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Event container;
        if (event instanceof AntTaskNode) {
            container = findTimelineAncestor(event);
        } else if (event instanceof AntTargetNode) {
            container = findTimelineAncestor(event);
        } else if (event instanceof MavenMojoEvent) {
            container = ((MavenMojoEvent) event).findProject();
        } else {
            container = null;
        }

        RichLabel component = new RichLabel(CellKind.COMPONENT);
        Font labelFont = Fonts.getLabelFont();
        component.setFont(labelFont);

        // With no container the prefix and arrow are left out, and the label starts with the
        // event's own name.
        String containerLabel = container != null ? describe(container) : "";

        if (!containerLabel.isEmpty()) {
            FontMetrics metrics = component.getFontMetrics(labelFont);

            // Long container names are shortened in the middle to a width of 35 spacing units,
            // measured with the label font.
            component.appendText(SwingUtils.truncateMiddle(containerLabel, Spacing.toPixels(35), metrics));

            component.appendText(" → ");
        }

        component.addText(describe(event), StyledColor.TITLE);

        addViewLink(event, component);

        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    /**
     * Appends the link text and a click action that opens this event in the owning panel's build
     * timeline. The method is protected, so subclasses can change or suppress the link.
     */
    protected void addViewLink(Event event, RichLabel component) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        component.appendText("View in Build Timeline");
        component.addClickAction(() -> build.showTimeline(event));
    }

    private static Event findTimelineAncestor(Event logEvent) {
        if (logEvent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The search starts at the parent, so the event itself is never returned. It ends with
        // null once the root's null parent is reached.
        Event candidate = logEvent.parent;

        while (candidate != null) {
            if (candidate instanceof MavenProjectEvent
                    || candidate instanceof GradleBuild
                    || candidate instanceof AntBuildNode) {
                return candidate;
            }
            candidate = candidate.parent;
        }

        return null;
    }

    /**
     * Picks a display name according to the event's type. An Ant build file, Ant target or task
     * name, Maven project name, or getLabel result that is null falls through to the final
     * exception.
     */
    private static String describe(Event logEvent) {
        if (logEvent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (logEvent instanceof AntBuildNode) {
            String file = ((AntBuildNode) logEvent).file;

            if (file != null) return file;

        } else if (logEvent instanceof AntTargetNode) {
            String name = ((AntTargetNode) logEvent).name;

            if (name != null) return name;

        } else if (logEvent instanceof AntTaskNode) {
            String name = ((AntTaskNode) logEvent).name;

            if (name != null) return name;

        } else if (logEvent instanceof MavenProjectEvent) {
            String name = ((MavenProjectEvent) logEvent).name;

            if (name != null) return name;

        } else if (logEvent instanceof JUnitTest) {
            JUnitTest test = (JUnitTest) logEvent;
            // String concatenation never yields null, so this branch and the TestNG and Gradle
            // branches always return.
            String testName = TypeNames.getSimpleName(test.className) + "." + test.methodName;

            if (testName != null) return testName;

        } else if (logEvent instanceof AbstractTestMethod) {
            AbstractTestMethod testMethod = (AbstractTestMethod) logEvent;
            String testName = TypeNames.getSimpleName(testMethod.className) + "." + testMethod.methodName;

            if (testName != null) return testName;

        } else if (logEvent instanceof GradleTask) {
            GradleTask task = (GradleTask) logEvent;
            // For example, a project string ":app" and task "compileJava" give ":app:compileJava".
            String taskName = task.getProject() + ":" + task.taskName;

            if (taskName != null) return taskName;

        } else if (logEvent instanceof MavenMojoEvent) {
            String phase = ((MavenMojoEvent) logEvent).phase;
            // An empty phase is shown as "<No phase>" rather than as blank text.
            String string = phase.isEmpty() ? "<No phase>" : phase;

            if (string != null) return string;

        } else {
            String text = logEvent.getLabel();

            if (text != null) return text;

        }

        // Reached only when the field or label chosen above was null.
        throw new IllegalStateException("Method must not return null");
    }
}
