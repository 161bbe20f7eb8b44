/*
 * Builds contexts from WebSphere web app configuration objects matched under two class names. Each
 * context is keyed by the configuration, not by the web app it points to. visit reaches the class
 * loader through webApp and links as parents the loader and the objects filed under it in sink and
 * nodeSink. populate adds the scopeSink entries for the web app, walks to its facade, and names
 * the app.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebSphereWebAppResolver extends ContextResolver {
    public WebSphereWebAppResolver(WebAppClassifier owner, IntMultiMap sink, IntMultiMap nodeSink, IntMultiMap scopeSink) {
        super(owner);
        this.sink = sink;
        this.nodeSink = nodeSink;
        this.scopeSink = scopeSink;
    }

    final IntMultiMap sink, nodeSink, scopeSink;

    /**
     * classNames is overridden below, so the base lookup does not go through this method.
     */
    public String className() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] classNames() {
        return new String[]{
                "com.ibm.ws.webcontainer.webapp.WebAppConfigurationImpl",
                "com.ibm.ws.webcontainer.webapp.WebAppConfiguration",
        };
    }

    public void visit(final int instance) {
        final int context = owner.getFieldTarget(instance, "webApp");
        if (context == 0) return;

        int classloader;
        // Both fallbacks in this class switch fields only when the first read throws, not when it
        // returns 0 or the default.
        try {
            classloader = owner.getFieldTarget(context, "moduleLoader");
        } catch (Exception e) {
            classloader = owner.getFieldTarget(context, "loader");
        }
        if (classloader == 0) return;

        // Contexts are keyed by the configuration instance. populate therefore walks webApp again
        // to reach the web app.
        SnapshotObject ctx = newContext(instance);
        linkIds(ctx, classloader);
        linkIds(ctx, sink.get(classloader));
        linkIds(ctx, nodeSink.get(classloader));
    }

    public void populate(int instance, SnapshotObject object) {
        int context = owner.findFieldTarget(object, instance, "webApp");
        object.addAll(scopeSink.get(context));
        final int servlets = owner.findFieldTarget(object, context, "facade");

        String name;
        try {
            name = owner.findNamedFieldTarget(instance, "displayName", "<Name undefined>");
        } catch (Exception e) {
            name = owner.findNamedFieldTarget(context, "applicationName", "<Name undefined>");
        }

        // The path is read from the configuration, while the fallback name comes from the web app.
        String path = owner.findNamedFieldTarget(instance, "contextRoot", "");
        owner.addWebApp(object, name, path);
    }
}
