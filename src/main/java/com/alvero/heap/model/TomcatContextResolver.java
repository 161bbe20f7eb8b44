/*
 * Builds a context per Tomcat StandardContext. visit finds the application class loader through
 * the context's loader and links it, plus the objects filed under it in sink, as parents. It then
 * adds the nodeSink and idSink entries for that loader as plain members. populate walks loader,
 * resources.cache, manager and mapper into the set, adds the nodes filed under the context, and
 * names the app.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;
import com.alvero.util.Log;

class TomcatContextResolver extends ContextResolver {
    public TomcatContextResolver(WebAppClassifier owner, boolean reloadable, IntMultiMap sink, IntMultiMap nodeSink, IntMultiMap idSink) {
        super(owner);
        this.reloadable = reloadable;
        this.sink = sink;
        this.nodeSink = nodeSink;
        this.idSink = idSink;
    }

    final IntMultiMap sink, nodeSink, idSink;
    final boolean reloadable;

    public String className() {
        return "org.apache.catalina.core.StandardContext";
    }

    public void visit(final int instance) {
        final int loader = owner.getFieldTarget(instance, "loader");

        int appClassLoader;
        // The loader field name depends on the reloadable flag. On the reloadable path, encLoader
        // is read only when reading classloader throws, not when it returns 0.
        if (reloadable) {
            try {
                appClassLoader = owner.getFieldTarget(loader, "classloader");
            } catch (Exception e) {
                appClassLoader = owner.getFieldTarget(loader, "encLoader");
            }
        } else {
            appClassLoader = owner.getFieldTarget(loader, "classLoader");
        }

        // The set is opened before the loader check. A context with no class loader is therefore
        // still populated later, just without any of its loader's objects.
        SnapshotObject ctx = newContext(instance);

        if (appClassLoader == 0) {
            Log.info("missing appClassLoader for context " + instance);
            return;
        }

        linkIds(ctx, appClassLoader);
        linkIds(ctx, sink.get(appClassLoader));
        // These ids are members only, not parents, so the dominator scan adds nothing under them.
        ctx.addAll(nodeSink.get(appClassLoader));
        final int[] ids = idSink.get(appClassLoader);
        for (int id : ids) {
            ctx.add(id);
        }
    }

    public void populate(int instance, SnapshotObject object) {
        owner.findFieldTarget(object, instance, "loader");
        object.addAll(nodeSink.get(instance));

        final int resources = owner.findFieldTarget(object, instance, "resources");
        owner.findFieldTarget(object, resources, "cache");

        owner.findFieldTarget(object, instance, "manager");
        owner.findFieldTarget(object, instance, "mapper");

        String name = owner.findNamedFieldTarget(instance, "displayName", null);
        if (null == name) {
            name = owner.findNamedFieldTarget(instance, "_id", "<Name undefined>");
        }
        final String path = owner.findNamedFieldTarget(instance, "name", "");

        // A reloadable context with the default name and an empty path is populated but never
        // registered as a web app.
        if (reloadable && "<Name undefined>".equals(name) && "".equals(path)) {
            return;
        }
        owner.addWebApp(object, name, path);
    }
}
