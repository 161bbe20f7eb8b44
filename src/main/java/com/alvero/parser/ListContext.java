/*
 * Parse-tree node for rule 128 made only of SeparatorContext subrules, with walker events sent
 * only to the package's Listener.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class ListContext extends ParserRuleContext {
    /**
     * Returns the separators in parse order, or an empty list, not null, when there are none.
     */
    public List<SeparatorContext> separators() {
        return getRuleContexts(SeparatorContext.class);
    }
    /**
     * The index counts only SeparatorContext children, and an index past the last one yields null.
     */
    public SeparatorContext separator(int i) {
        return getRuleContext(SeparatorContext.class,i);
    }
    public ListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 128; }
    @Override public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).enterList(this);
    }
    @Override public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof Listener ) ((Listener)listener).exitList(this);
    }
}
