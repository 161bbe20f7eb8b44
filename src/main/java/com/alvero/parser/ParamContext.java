/*
 * Parse-tree node for rule 113. It has five token accessors and one ParamValueContext child, and
 * it passes walker enter and exit events only to the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParamContext extends ParserRuleContext {
    /**
     * A null result means that token type was not matched here, which lets callers tell the forms
     * of this rule apart.
     */
    public TerminalNode firstToken() { return getToken(19, 0); }
    public TerminalNode secondToken() { return getToken(20, 0); }
    /**
     * Returns the first ParamValueContext child, or null when the rule matched none.
     */
    public ParamValueContext child() {
        return getRuleContext(ParamValueContext.class,0);
    }
    public TerminalNode thirdToken() { return getToken(108, 0); }
    public TerminalNode fourthToken() { return getToken(403, 0); }
    public TerminalNode fifthToken() { return getToken(402, 0); }
    public ParamContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 113; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterParam(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitParam(this);
    }
}
