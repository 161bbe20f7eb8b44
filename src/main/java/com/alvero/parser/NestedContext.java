/*
 * Expression alternative that wraps exactly one inner expression and reports walker events only to
 * the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public class NestedContext extends ExpressionContext {
    public NestedContext(ExpressionContext ctx) { copyExpression(ctx); }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterNested(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitNested(this);
    }
    /**
     * Returns the first ExpressionContext child, or null when the node holds none.
     */
    public ExpressionContext child() {
        return getRuleContext(ExpressionContext.class,0);
    }
}
