/*
 * Opens a context for each deployment Application not already claimed by a web app. It links as
 * parents the class loader, the objects filed under that loader in sink, and the objects filed
 * under the application in nodeSink. populate names the context from appName, or moduleID when
 * that is absent, and takes the path from the context root that descriptorSink holds for the
 * application.
 */
package com.alvero.heap.model;

import com.alvero.util.Assertions;
import com.alvero.util.collections.IntMap;
import com.alvero.util.IntMultiMap;
import com.alvero.util.StringUtils;

class GlassFishApplicationResolver extends ContextResolver {
    public GlassFishApplicationResolver(WebAppClassifier owner, final IntMultiMap sink, final IntMultiMap nodeSink, final IntMap descriptorSink) {
        super(owner);
        this.sink = sink;
        this.nodeSink = nodeSink;
        this.descriptorSink = descriptorSink;
    }

    final IntMultiMap sink, nodeSink;
    final IntMap descriptorSink;

    public String className() {
        return "com.sun.enterprise.deployment.Application";
    }

    public void visit(final int instance) {
        Assertions.checkCanceled();
        // An application that already belongs to a web app gets no context of its own.
        if (!owner.findWebApp(instance).isNone()) {
            return;
        }

        final int classloader = owner.getFieldTarget(instance, "classLoader");
        if (classloader == 0) return;

        SnapshotObject ctx = newContext(instance);
        linkIds(ctx, classloader);
        linkIds(ctx, sink.get(classloader));
        
        linkIds(ctx, nodeSink.get(instance));
    }

    public void populate(int instance, SnapshotObject object) {
        String name = owner.findNamedFieldTarget(instance, "appName", null);
        if (null == name) {
            name = owner.findNamedFieldTarget(instance, "moduleID", "<Name undefined>");
        }

        // descriptorSink is keyed by application id. The stored value is normalized before it is
        // used as the path.
        final String context = (String) descriptorSink.get(instance);
        final String path = StringUtils.normalize(context);
        owner.addWebApp(object, name, path);
    }
}
