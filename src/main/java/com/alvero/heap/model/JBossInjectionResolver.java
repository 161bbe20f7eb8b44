/*
 * Files each JBoss web injection container in sink under the object its classloader field refers
 * to. Containers whose loader id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class JBossInjectionResolver extends ClassNameResolver {
    public JBossInjectionResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "org.jboss.as.web.deployment.WebInjectionContainer";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int contextCl = owner.getFieldTarget(instance, "classloader");
        if (contextCl != 0) {
            sink.add(contextCl, instance);
        }
    }
}
