/*
 * Walks the buffered token list once, left to right, without building a tree. Every token becomes
 * exactly one visitTerminal call, and literals, bind variables and VALUES lists are wrapped in
 * enter and exit rule events around their tokens. Each rule context takes start from the token at
 * its entry and stop from the last consumed token at its exit. Expression contexts are created
 * with their Literal, Placeholder or Values context as parent.
 */
package com.alvero.parser;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tokens of SqlLexer and tells its parse listeners, in text order, of every token, of
 * every literal (number or string), of every bind variable and of every VALUES row list. Inside
 * VALUES (...) each comma-separated item is one expression.
 */
public final class SqlParser {
    private final TokenStream input;
    private final ArrayList<ParseTreeListener> listeners = new ArrayList<>();
    /**
     * Set by parse; peek and terminal read it through pos.
     */
    private List<Token> tokens;
    private int pos;

    public SqlParser(TokenStream input) {
        this.input = input;
    }

    /** This parser reports no syntax errors: anything it does not know is read as plain tokens. */
    public void removeErrorListeners() {
    }

    public void addParseListener(ParseTreeListener listener) {
        listeners.add(listener);
    }

    /**
     * Input must be a BufferedTokenStream, otherwise the cast throws ClassCastException. The
     * stream is filled through EOF, and the whole token list is read before any callback.
     */
    public void parse() {
        ((BufferedTokenStream) input).fill();
        tokens = ((BufferedTokenStream) input).getTokens();
        pos = 0;
        while (peek().getType() != Token.EOF) {
            Token t = peek();
            // VALUES opens a list only when '(' follows directly, compared case-insensitively. A
            // column named values stays a plain token.
            if (t.getType() == SqlLexer.WORD && "values".equalsIgnoreCase(t.getText()) && peek(1).getType() == SqlLexer.LPAREN) {
                values();
            } else if (t.getType() == SqlLexer.NUMBER || t.getType() == SqlLexer.STRING) {
                single(new LiteralContext(null, 0));
            } else if (t.getType() == SqlLexer.BIND_VARIABLE) {
                single(new PlaceholderContext(null, 0));
            } else {
                terminal();
            }
        }
    }

    private Token peek() {
        return peek(0);
    }

    private Token peek(int ahead) {
        // Clamped to the last token, which is EOF after fill, so looking past the end keeps
        // returning EOF.
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private void terminal() {
        // Consumes one token; every token is reported exactly once, through this method.
        Token t = tokens.get(pos++);
        TerminalNodeImpl node = new TerminalNodeImpl(t);
        for (ParseTreeListener listener : listeners) {
            listener.visitTerminal(node);
        }
    }

    private void enter(ParserRuleContext ctx) {
        ctx.start = peek();
        for (ParseTreeListener listener : listeners) {
            // Generic callback first, then the rule-specific one. exit runs them in reverse order,
            // so the calls nest like brackets.
            listener.enterEveryRule(ctx);
            ctx.enterRule(listener);
        }
    }

    private void exit(ParserRuleContext ctx) {
        // stop is the last token consumed before the exit.
        ctx.stop = tokens.get(pos - 1);
        for (ParseTreeListener listener : listeners) {
            ctx.exitRule(listener);
            listener.exitEveryRule(ctx);
        }
    }

    /** A literal or bind variable: one token that is one expression. */
    private void single(ParserRuleContext ctx) {
        enter(ctx);
        ExpressionContext expression = new ExpressionContext(ctx, 0);
        enter(expression);
        terminal();
        exit(expression);
        exit(ctx);
    }

    /** VALUES (a, b), (c, d): every item of every row is an expression. */
    private void values() {
        // The values context has no parent; its expressions take it as theirs.
        ValuesContext ctx = new ValuesContext(null, 0);
        enter(ctx);
        terminal();
        while (peek().getType() == SqlLexer.LPAREN) {
            terminal();
            // Reads the items of one row up to its ')' or EOF. Commas between items are passed on
            // as terminals.
            while (peek().getType() != SqlLexer.RPAREN && peek().getType() != Token.EOF) {
                if (peek().getType() == SqlLexer.COMMA) {
                    terminal();
                    continue;
                }
                ExpressionContext expression = new ExpressionContext(ctx, 0);
                enter(expression);
                // depth counts nested parentheses. In (f(a, b), c) the first item is f(a, b),
                // because its inner comma comes at depth 1 and does not end it.
                int depth = 0;
                while (peek().getType() != Token.EOF
                    && !(depth == 0 && (peek().getType() == SqlLexer.COMMA || peek().getType() == SqlLexer.RPAREN))) {
                    if (peek().getType() == SqlLexer.LPAREN) depth++;
                    if (peek().getType() == SqlLexer.RPAREN) depth--;
                    terminal();
                }
                exit(expression);
            }
            // A row left open at EOF ends the list; the context is still exited.
            if (peek().getType() == Token.EOF) {
                break;
            }
            // Consumes the row's ')'.
            terminal();
            // Only ", (" continues the list. For VALUES (1), (2) the comma and second row are
            // read, while a comma followed by anything else ends the list and is left for parse.
            if (peek().getType() != SqlLexer.COMMA || peek(1).getType() != SqlLexer.LPAREN) {
                break;
            }
            terminal();
        }
        exit(ctx);
    }
}
