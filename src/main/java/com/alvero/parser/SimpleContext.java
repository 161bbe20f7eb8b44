/*
 * Parse-tree node for rule 155 that holds only two token accessors and passes walker events only
 * to the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SimpleContext extends ParserRuleContext {
    /**
     * Each accessor returns null when its token type is absent from this node.
     */
    public TerminalNode firstToken() { return getToken(24, 0); }
    public TerminalNode secondToken() { return getToken(105, 0); }
    public SimpleContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 155; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterSimple(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitSimple(this);
    }
}
