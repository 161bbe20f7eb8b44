/*
 * Turns Gradle log element names into event objects. registerTypes maps the "gradleTask" and
 * "gradleBuild" element names to their classes. createEvent builds the matching instance,
 * splitting a task's path into task name and project. Any other name returns null.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

public class GradleEventFactory extends EventFactory {
    public GradleEventFactory() {
    }

    public static void registerTypes(HashMap<String, Class<? extends Event>> types) {
        if (types == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        types.put("gradleTask", GradleTask.class);
        types.put("gradleBuild", GradleBuild.class);
    }

    public GradleEvent createEvent(String name, Attributes attrs, long timestamp) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (attrs == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // If lastSegment returns "compileJava" for the path ":app:compileJava", the substring
        // leaves ":app:" and stripping ":" gives the project ":app". The path attribute must be
        // present, and it must be at least as long as the segment returned.
        if ("gradleTask".equals(name)) {
            String path = attrs.getValue("path");
            String taskName = StringUtils.lastSegment(path, ":");
            String project = StringUtils.stripSuffix(path.substring(0, path.length() - taskName.length()), ":");
            return new GradleTask(timestamp, taskName, project);
        }
        // No attributes are read for a build here; it is built from the timestamp alone.
        if ("gradleBuild".equals(name)) return new GradleBuild(timestamp);
        return null;
    }

    @Override
    public Event create(String name, Attributes attrs, long timestamp) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (attrs == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        return createEvent(name, attrs, timestamp);
    }
}
