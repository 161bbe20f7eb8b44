/*
 * Parse-tree node for grammar rule 74 that exposes its first DefinitionContext child and its first
 * ff child. enter and exit callbacks reach only ParserListener listeners.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class ClauseContext extends ParserRuleContext {
    public DefinitionContext getDefinition() {
        // Index 0 means the first DefinitionContext child; the result is null when the clause has
        // none.
        return this.getRuleContext(DefinitionContext.class, 0);
    }

    public ff getExpression() {
        // Returns null when the clause has no ff child.
        return this.getRuleContext(ff.class, 0);
    }

    public ClauseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Rule number 74, one below DefinitionContext's 75 and one above ClauseListContext's 73.
        return 74;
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
