/*
 * Marks one expression in the parse tree. On exit it hands itself to the recordSpan of a
 * SqlBaseListener and ignores every other listener type; it does nothing on entry.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * An expression of SqlParser; its span from start to stop is handed to recordSpan when it ends.
 */
public class ExpressionContext extends ParserRuleContext {
    public ExpressionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).recordSpan(this);
    }
}
