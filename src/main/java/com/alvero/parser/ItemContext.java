/*
 * Parse-tree node for rule 31, the element repeated in BlockContext's item list. It offers six
 * token accessors and one ItemValueContext child, and it reports walker events only to the
 * package's Listener.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ItemContext extends ParserRuleContext {
    /**
     * Each token accessor returns null when its token type is absent, so callers can test which
     * tokens matched by checking for null.
     */
    public TerminalNode firstToken() { return getToken(204, 0); }
    public TerminalNode secondToken() { return getToken(409, 0); }
    /**
     * Returns the first ItemValueContext child, or null if none was matched.
     */
    public ItemValueContext child() {
        return getRuleContext(ItemValueContext.class,0);
    }
    public TerminalNode thirdToken() { return getToken(217, 0); }
    public TerminalNode fourthToken() { return getToken(236, 0); }
    public TerminalNode fifthToken() { return getToken(273, 0); }
    public TerminalNode sixthToken() { return getToken(299, 0); }
    public ItemContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 31; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterItem(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitItem(this);
    }
}
