/*
 * Parse-tree node for rule 129, the repeated entry of ListContext. It pairs a ValueContext child
 * with one token and reports walker events only to the package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SeparatorContext extends ParserRuleContext {
    /**
     * Returns the first ValueContext child, or null if none was matched.
     */
    public ValueContext child() {
        return getRuleContext(ValueContext.class,0);
    }
    public TerminalNode firstToken() { return getToken(405, 0); }
    public SeparatorContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 129; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterSeparator(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitSeparator(this);
    }
}
