/*
 * Base context for rule 6, whose labeled-alternative subclasses take over an existing node's state
 * through copyAlt.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;

public class AltContext extends ParserRuleContext {
    public AltContext() {}
    public void copyAlt(AltContext ctx) {
        super.copyFrom(ctx);
    }
    public AltContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
    @Override public int getRuleIndex() { return 6; }
}
