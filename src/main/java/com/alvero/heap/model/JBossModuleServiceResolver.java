/*
 * Turns JBoss module load services into contexts keyed by the module object rather than by the
 * service. visit follows service to module to moduleClassLoader. populate names the context from
 * the name of the module's identifier, with an empty path.
 */
package com.alvero.heap.model;

import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.IntMultiMap;

class JBossModuleServiceResolver extends ContextResolver {
    public JBossModuleServiceResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    final IntMultiMap sink;

    public String className() {
        return "org.jboss.as.server.moduleservice.ModuleLoadService";
    }

    public void visit(final int instance) {
        final int module = owner.getFieldTarget(instance, "module");
        if (module == 0) return;

        final int classloader = owner.getFieldTarget(module, "moduleClassLoader");
        if (classloader == 0) return;

        Assertions.checkCanceled();
        // When the loader already belongs to a web app, the module joins that app's classes set
        // and no new context is opened. The loader therefore does not produce a second app here.
        final WebApp fromFilter = owner.findWebApp(classloader);
        if (!fromFilter.isNone()) {
            final SnapshotObject classes = fromFilter.classes;
            if (classes == null) {
                Asserts.fail();
            }
            classes.add(module);
            return;
        }

        SnapshotObject ctx = newContext(module);
        linkIds(ctx, classloader);
        linkIds(ctx, sink.get(classloader));
    }

    public void populate(int instance, SnapshotObject object) {
        final int identifier = owner.getFieldTarget(instance, "identifier");
        final String name = owner.findNamedFieldTarget(identifier, "name", "<Name undefined>");
        // Module services carry no context path here, so every such app gets an empty one.
        final String path = "";
        owner.addWebApp(object, name, path);
    }
}
