/*
 * Wraps one VALUES clause, from the VALUES word to the last token consumed for its rows. It
 * forwards entry and exit to enterValues and exitValues of a SqlBaseListener and ignores other
 * listeners.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Values rule of SqlParser.
 */
public class ValuesContext extends ParserRuleContext {
    public ValuesContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).enterValues(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof SqlBaseListener) ((SqlBaseListener) listener).exitValues(this);
    }
}
