/*
 * Parse-tree node for rule 117. It holds one ValueContext child, two token accessors and a label
 * token field, and it sends walker enter and exit events only to the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ElementContext extends ParserRuleContext {
    /**
     * Nothing in this class sets label, so it stays null unless assigned from outside.
     */
    public Token label;
    /**
     * Returns the first ValueContext child, or null when the rule matched none.
     */
    public ValueContext child() {
        return getRuleContext(ValueContext.class,0);
    }
    public TerminalNode firstToken() { return getToken(403, 0); }
    public TerminalNode secondToken() { return getToken(405, 0); }
    public ElementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 117; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterElement(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitElement(this);
    }
}
