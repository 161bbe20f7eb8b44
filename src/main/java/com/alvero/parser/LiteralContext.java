/*
 * Wraps one number or string token. On entry and exit it calls enterLiteral and exitLiteral of a
 * SqlBaseListener; any other listener gets only the generic callbacks.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Literal rule of SqlParser.
 */
public class LiteralContext extends ParserRuleContext {
    public LiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).enterLiteral(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).exitLiteral(this);
    }
}
