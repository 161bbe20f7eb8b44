/*
 * Expression alternative that gathers nested expressions, clauses and branches under one node,
 * with three token accessors and left and right slots. It is built from an existing
 * ExpressionContext and reports walker enter and exit events only to the package's Listener.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CompoundContext extends ExpressionContext {
    public TerminalNode firstToken() { return getToken(18, 0); }
    public TerminalNode secondToken() { return getToken(59, 0); }
    /**
     * This lists every ExpressionContext child in parse order. It is separate from the inherited
     * children field of raw parse-tree nodes, and it returns an empty list, not null, when there
     * are none.
     */
    public List<ExpressionContext> children() {
        return getRuleContexts(ExpressionContext.class);
    }
    public ExpressionContext child(int i) {
        return getRuleContext(ExpressionContext.class,i);
    }
    public List<ClauseContext> clauses() {
        return getRuleContexts(ClauseContext.class);
    }
    public ClauseContext clause(int i) {
        return getRuleContext(ClauseContext.class,i);
    }
    public TerminalNode thirdToken() { return getToken(58, 0); }
    public List<BranchContext> branches() {
        return getRuleContexts(BranchContext.class);
    }
    public BranchContext branch(int i) {
        return getRuleContext(BranchContext.class,i);
    }
    /**
     * No code in this class assigns left or right, so both stay null until something outside the
     * class sets them.
     */
    public ExpressionContext left;
    public ExpressionContext right;
    /**
     * Copies the given node's state through copyExpression instead of linking to a parent, so this
     * alternative stands in for that node.
     */
    public CompoundContext(ExpressionContext ctx) { copyExpression(ctx); }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterCompound(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitCompound(this);
    }
}
