/*
 * On startup, logs the IDE's full version, derives the SVG icon flag from it, and starts the IDE
 * request server with a SourceOpener.
 */
package com.alvero.idea13Plugin;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ApplicationComponent;
import com.alvero.util.Log;
import org.jetbrains.annotations.NotNull;

public final class Plugin implements ApplicationComponent {
    public static boolean SVG_ICONS_SUPPORTED;

    @Override
    @NotNull
    public String getComponentName() {
        return "AlveRo Java Profiler 2019.1-b117 Integration";
    }

    @Override
    public void initComponent() {
        String idea = ApplicationInfo.getInstance().getFullVersion();
        Log.info("IDEA version: " + idea);
        // Plain string comparison: "2019.1" sorts at or after "2018" and enables SVG icons, while
        // "2017.3" sorts before it and keeps the PNG icons.
        SVG_ICONS_SUPPORTED = idea.compareTo("2018") >= 0;

        com.alvero.d.IdeRequestServer.start(new SourceOpener());
    }

    @Override
    public void disposeComponent() {}
}
