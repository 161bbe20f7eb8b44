/*
 * Parse-tree node for grammar rule 152 whose children include cu nodes, read as a list or one by
 * one; enter and exit callbacks reach a listener only when it is a ParserListener.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class ArgumentListContext extends ParserRuleContext {
    /**
     * Scans direct children only and keeps those of class cu in source order; the list is empty
     * when there are none.
     */
    public List<cu> getArguments() {
        return this.getRuleContexts(cu.class);
    }

    /**
     * The index counts only cu children, so 0 is the first cu even if tokens come before it; an
     * index past the last one gives null.
     */
    public cu getArgument(int i) {
        return this.getRuleContext(cu.class, i);
    }

    public ArgumentListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // ANTLR uses this number to find the rule's name in the parser's rule table, for example
        // when printing the tree, so it must match that table.
        return 152;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener of any other type is skipped with no rule-specific callback.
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
