/*
 * Parse-tree node for grammar rule 73 that holds a sequence of ClauseContext children, reached as
 * a list or by position. Enter and exit are forwarded only to ParserListener listeners.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class ClauseListContext extends ParserRuleContext {
    /**
     * Only direct children are included, in source order; clauses nested deeper are not, and the
     * list is empty when there are none.
     */
    public List<ClauseContext> getClauses() {
        return this.getRuleContexts(ClauseContext.class);
    }

    public ClauseContext getClause(int i) {
        // Position counts ClauseContext children only, skipping any tokens between them; an index
        // past the end gives null.
        return this.getRuleContext(ClauseContext.class, i);
    }

    public ClauseListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 73;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParserListener listener1) {
            listener1.enter(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParserListener listener1) {
            listener1.exit(this);
        }
    }
}
