/*
 * Follows a JSP servlet's three-step context chain. It files every object on that chain — the
 * container, its facade and the servlet itself — under the final context object.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class JspServletResolver extends ClassNameResolver {
    public JspServletResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "org.apache.jasper.servlet.JspServlet";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int container = owner.getFieldTarget(instance, "context");
        final int facade = owner.getFieldTarget(container, "context");
        final int context = owner.getFieldTarget(facade, "context");
        // Only the end of the chain is checked: nothing is filed when the last lookup yields 0.
        if (context != 0) {
            sink.add(context, container);
            sink.add(context, facade);
            sink.add(context, instance);
        }
    }
}
