/*
 * Wraps one bind-variable token. On entry and exit it calls enterPlaceholder and exitPlaceholder
 * of a SqlBaseListener; other listener types receive only the generic callbacks from SqlParser.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Placeholder rule of SqlParser.
 */
public class PlaceholderContext extends ParserRuleContext {
    public PlaceholderContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).enterPlaceholder(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).exitPlaceholder(this);
    }
}
