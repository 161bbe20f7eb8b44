/*
 * Parse-tree node for grammar rule 75. Its getters fetch child rule nodes by class and tokens by
 * token type number, returning the first match unless an index is given, and null or an empty list
 * when nothing matches. The three public fields are plain slots that this class never assigns, so
 * they stay null unless whoever builds the node sets them.
 */
package com.alvero.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DefinitionContext extends ParserRuleContext {
    /**
     * keyToken and valueToken are independent of the token getters below: reading a getter does
     * not fill these fields, and setting them does not change the children.
     */
    public Token keyToken;
    public Token valueToken;
    /**
     * Distinct from getExpressions: this field holds whatever node was stored in it, while
     * getExpressions scans the children each time.
     */
    public cu expression;

    public List<cu> getExpressions() {
        // Every cu child in source order, found by a fresh scan on each call; empty when there are
        // none.
        return this.getRuleContexts(cu.class);
    }

    public cu getExpression(int i) {
        return this.getRuleContext(cu.class, i);
    }

    public ay getType() {
        return this.getRuleContext(ay.class, 0);
    }

    public TerminalNode getArrow() {
        // Each token getter passes a type number and index 0. ANTLR compares that number with each
        // terminal child's token type, so the getter returns the first match or null; the method
        // name plays no part in the lookup.
        return this.getToken(7, 0);
    }

    public cd getParams() {
        return this.getRuleContext(cd.class, 0);
    }

    public TerminalNode getComma() {
        // Token type 26. StatementContext has its own getComma, but that one looks up 71, the type
        // getHyphen uses here.
        return this.getToken(26, 0);
    }

    public de getBlock() {
        return this.getRuleContext(de.class, 0);
    }

    public TerminalNode getKeyword() {
        return this.getToken(48, 0);
    }

    public ak getModifiers() {
        return this.getRuleContext(ak.class, 0);
    }

    public TerminalNode getOpenParen() {
        return this.getToken(83, 0);
    }

    public TerminalNode getCloseParen() {
        return this.getToken(148, 0);
    }

    public List<StatementContext> getStatements() {
        return this.getRuleContexts(StatementContext.class);
    }

    public StatementContext getStatement(int i) {
        return this.getRuleContext(StatementContext.class, i);
    }

    public TerminalNode getSemicolon() {
        // Type 30 is the same number StatementContext.getSeparator looks up.
        return this.getToken(30, 0);
    }

    public TerminalNode getEquals() {
        return this.getToken(190, 0);
    }

    public TerminalNode getDot() {
        return this.getToken(183, 0);
    }

    public TerminalNode getColon() {
        // Type 107 is the same number StatementContext.getSemicolon looks up.
        return this.getToken(107, 0);
    }

    public TerminalNode getHyphen() {
        return this.getToken(71, 0);
    }

    public TerminalNode getIdentifier() {
        // Type 139 is the same number StatementContext.getEquals looks up.
        return this.getToken(139, 0);
    }

    public List<TerminalNode> getNames() {
        // Gathers every terminal child of type 403 in order, with an empty list when there are
        // none; getName(i) counts only these tokens, so getName(0) is the first of them.
        return this.getTokens(403);
    }

    public TerminalNode getName(int i) {
        return this.getToken(403, i);
    }

    public DefinitionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 75;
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
