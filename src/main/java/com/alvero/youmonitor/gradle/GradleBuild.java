/*
 * Models one Gradle build event. It stores the build file, root directory and root project name
 * read from its attributes. These values feed the report rows, the rich detail line, the plain
 * label and the two build trends, all keyed by the root project. The fields start as empty strings
 * and are replaced only when applyAttributes runs.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.ReportBuilder;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.metrics.build.GradleBuildCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationMetric;
import com.alvero.youmonitor.metrics2.Trend;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class GradleBuild extends GradleEvent {
    /**
     * Derived from the shared Gradle icon and cached under the "Gradle build" key.
     */
    private static final Icon buildIcon = Icons.cachedEntry(icon, "Gradle build");
    private String buildFile = "";
    private String rootDir = "";
    private String rootProject = "";

    public GradleBuild(long timestamp) {
        super(timestamp);
    }

    @Override
    public void applyAttributes(Attributes attrs) {
        if (attrs == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        super.applyAttributes(attrs);
        buildFile = attrs.getValue("buildFile");
        rootDir = attrs.getValue("rootDir");
        rootProject = attrs.getValue("rootProject");
    }

    /**
     * Throws IllegalStateException instead of returning null when rootProject holds null.
     */
    public final String getRootProject() {
        String result = rootProject;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public String describe() {
        String result = "Gradle build";
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public void fillReport(ReportBuilder r) {
        if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        r.add("Build file", buildFile);
        r.add("Root directory", rootDir);
        r.add("Root project", rootProject);
    }

    @Override
    public void writeDetails(RichLabel r, Object locator) {
        if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        r.addIcon(buildIcon);
        r.addSpacing(Spacing.small);
        r.addText("[Build]", StyledColor.HEADING);
        r.addSpacing(Spacing.small);
        r.appendText(rootProject);
    }

    @Override
    public String getLabel() {
        // An empty root project gives "[Build]". A project "app" gives "[Build] app".
        String result = rootProject.isEmpty() ? "[Build]" : "[Build] " + rootProject;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Builds one duration trend and one count trend, both keyed by the root project name. A fresh
     * list is created on each call.
     */
    @Override public final List<? extends Trend> getTrends() {
        ArrayList<Trend> result = new ArrayList<>(2);
        result.add(new GradleBuildDurationMetric(new GradleBuildDurationData(rootProject)));
        result.add(new GradleBuildCountMetric(new GradleBuildData(rootProject)));

        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
