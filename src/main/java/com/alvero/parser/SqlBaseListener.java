/*
 * Gives every callback an empty body, so a subclass overrides only the events it needs. The rule
 * contexts call the rule-specific methods only on listeners of this type, while SqlParser calls
 * the four generic methods on every listener. recordSpan receives each expression once its start
 * and stop tokens are set.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse listener of SqlParser with empty callbacks; subclasses override what they need.
 */
public class SqlBaseListener implements ParseTreeListener {
    public void enterLiteral(LiteralContext ctx) {
    }

    public void exitLiteral(LiteralContext ctx) {
    }

    public void enterPlaceholder(PlaceholderContext ctx) {
    }

    public void exitPlaceholder(PlaceholderContext ctx) {
    }

    public void enterValues(ValuesContext ctx) {
    }

    public void exitValues(ValuesContext ctx) {
    }

    public void recordSpan(ExpressionContext span) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
