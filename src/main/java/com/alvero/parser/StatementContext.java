/*
 * Parse-tree node for grammar rule 76. Each getter returns the first child of a given rule class
 * or token type, or null when there is none. Enter and exit reach ParserListener listeners only.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StatementContext extends ParserRuleContext {
    public TerminalNode getIdentifier() {
        // Looks up only token type 21; no other getter in this class uses that number.
        return this.getToken(21, 0);
    }

    public ei getValue() {
        return this.getRuleContext(ei.class, 0);
    }

    public TerminalNode getSeparator() {
        // Type 30 is the number DefinitionContext.getSemicolon uses, so both methods find the same
        // kind of token.
        return this.getToken(30, 0);
    }

    public cu getBody() {
        return this.getRuleContext(cu.class, 0);
    }

    public de getType() {
        // Returns a de node, the same class DefinitionContext.getBlock returns.
        return this.getRuleContext(de.class, 0);
    }

    public TerminalNode getKeyword() {
        return this.getToken(129, 0);
    }

    public TerminalNode getOpenBracket() {
        return this.getToken(95, 0);
    }

    public TerminalNode getCloseBracket() {
        return this.getToken(177, 0);
    }

    public x getHeader() {
        return this.getRuleContext(x.class, 0);
    }

    public cx getCondition() {
        return this.getRuleContext(cx.class, 0);
    }

    public TerminalNode getSemicolon() {
        // Type 107 is what DefinitionContext.getColon looks up, so this matches the same token
        // kind as that getter.
        return this.getToken(107, 0);
    }

    public TerminalNode getComma() {
        // Type 71 matches DefinitionContext.getHyphen rather than DefinitionContext.getComma,
        // which uses 26.
        return this.getToken(71, 0);
    }

    public TerminalNode getEquals() {
        // Type 139 matches DefinitionContext.getIdentifier.
        return this.getToken(139, 0);
    }

    public StatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 76;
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
