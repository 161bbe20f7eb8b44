/*
 * Labeled alternative of AltContext's rule that carries a single terminal and reports walker
 * events only to the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LabeledTerminalContext extends AltContext {
    public TerminalNode terminal() { return getToken(13, 0); }
    /**
     * Takes over the given node's state through copyAlt, so the new object replaces that node.
     */
    public LabeledTerminalContext(AltContext ctx) { copyAlt(ctx); }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterLabeledTerminal(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitLabeledTerminal(this);
    }
}
