/*
 * Parse-tree node for rule 30. It exposes four fixed token children and a list of ItemContext
 * subrules, and it passes walker enter and exit events on only to the package's Listener type.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BlockContext extends ParserRuleContext {
    /**
     * Each token accessor returns the first child terminal of that token type, or null when the
     * match holds none.
     */
    public TerminalNode firstToken() { return getToken(218, 0); }
    public TerminalNode secondToken() { return getToken(409, 0); }
    public TerminalNode thirdToken() { return getToken(111, 0); }
    public TerminalNode fourthToken() { return getToken(113, 0); }
    public List<ItemContext> items() {
        return getRuleContexts(ItemContext.class);
    }
    public ItemContext item(int i) {
        return getRuleContext(ItemContext.class,i);
    }
    public BlockContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 30; }
    @Override public void enterRule(ParseTreeListener listener) {
        // Listeners of any other type get no callback, so a plain ParseTreeListener walks past
        // this node without notice.
        if ( listener instanceof Listener ) ((Listener)listener).enterBlock(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitBlock(this);
    }
}
