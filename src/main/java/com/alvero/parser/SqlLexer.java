package com.alvero.parser;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenFactory;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.misc.Pair;

import java.util.ArrayList;

/**
 * Splits SQL text into the tokens SqlParser reads: words, numbers, quoted strings, quoted names,
 * bind variables (?, :name, @name, $1), parentheses, commas and other symbols. White space and
 * comments are skipped.
 */
public final class SqlLexer implements TokenSource {
    public static final int WORD = 1;
    public static final int NUMBER = 2;
    public static final int STRING = 3;
    public static final int QUOTED_NAME = 4;
    public static final int LPAREN = 5;
    public static final int RPAREN = 6;
    public static final int COMMA = 7;
    public static final int SYMBOL = 8;
    /** Bind variables; ParameterCollector reads the '@' names among them. */
    public static final int BIND_VARIABLE = 402;

    private final CharStream input;
    private final String text;
    /**
     * Built once, so every token refers back to this lexer and the same input stream.
     */
    private final Pair<TokenSource, CharStream> source;
    private final ArrayList<ANTLRErrorListener> errorListeners = new ArrayList<>();
    private TokenFactory<?> factory = CommonTokenFactory.DEFAULT;
    /**
     * Index of the next unread character in text; it only ever grows.
     */
    private int pos;

    public SqlLexer(CharStream input) {
        this.input = input;
        // The lexer reads only this copy and never consumes the CharStream itself.
        this.text = input.getText(Interval.of(0, input.size() - 1));
        this.source = new Pair<>(this, input);
        // Errors go to the console by default until removeErrorListeners drops this listener.
        errorListeners.add(ConsoleErrorListener.INSTANCE);
    }

    public void removeErrorListeners() {
        errorListeners.clear();
    }

    @Override
    public Token nextToken() {
        skipSpaceAndComments();
        int start = pos;
        // At the end, EOF is an empty token whose stop is start - 1, e.g. 10..9 for a 10-character
        // text. Every later call returns another EOF.
        if (pos >= text.length()) {
            return token(Token.EOF, start, start - 1);
        }
        char c = text.charAt(pos);
        int type;
        // A word starts with a letter or underscore and may go on with letters, digits,
        // underscores and '$', so "t1$x" is one WORD.
        if (Character.isLetter(c) || c == '_') {
            pos = wordEnd(pos + 1);
            type = WORD;
        } else if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            pos = numberEnd(pos);
            type = NUMBER;
        } else if (c == '\'') {
            pos = quotedEnd(pos, '\'');
            type = STRING;
        } else if (c == '"' || c == '`') {
            // Double quotes and backticks each close with the same character they opened with.
            pos = quotedEnd(pos, c);
            type = QUOTED_NAME;
        } else if (c == '[') {
            // A bracketed name closes at the first ']', because quotedEnd never treats "]]" as
            // doubled. So "[a]]" gives "[a]" and then a ']' SYMBOL.
            pos = quotedEnd(pos, ']');
            type = QUOTED_NAME;
        } else if (c == '?') {
            // A lone '?' is a positional bind variable of one character.
            pos++;
            type = BIND_VARIABLE;
        } else if ((c == ':' || c == '@' || c == '$') && pos + 1 < text.length()
            && (Character.isLetterOrDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '_')) {
            // A prefix counts only before a letter, digit or underscore. So ":x", "@id" and "$1"
            // are bind variables, while a bare ':' or "::" become SYMBOL tokens.
            pos = wordEnd(pos + 1);
            type = BIND_VARIABLE;
        } else {
            pos++;
            // Any other character becomes a one-character token.
            type = c == '(' ? LPAREN : c == ')' ? RPAREN : c == ',' ? COMMA : SYMBOL;
        }
        // Tokens store inclusive stop indexes, hence pos - 1.
        return token(type, start, pos - 1);
    }

    private Token token(int type, int start, int stop) {
        CommonToken token = new CommonToken(source, type, Token.DEFAULT_CHANNEL, start, stop);
        if (type == Token.EOF) {
            token.setText("<EOF>");
        }
        return token;
    }

    private void skipSpaceAndComments() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (text.startsWith("--", pos)) {
                // A line comment runs up to and including its newline, or to the end of text.
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private int wordEnd(int i) {
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$')) {
            i++;
        }
        return i;
    }

    private int numberEnd(int i) {
        // Digits and dots are taken greedily, so "1.2.3" is a single NUMBER.
        while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
            i++;
        }
        // An exponent is taken only when a digit follows the optional sign. In "1e+" the number
        // ends before 'e', which then starts a WORD.
        if (i < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < text.length() && (text.charAt(j) == '+' || text.charAt(j) == '-')) j++;
            if (j < text.length() && Character.isDigit(text.charAt(j))) {
                i = j;
                while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
            }
        }
        return i;
    }

    /** A doubled closing quote stands for the quote itself. An unterminated quote runs to the end. */
    private int quotedEnd(int i, char close) {
        // Steps past the opening quote.
        i++;
        while (i < text.length()) {
            if (text.charAt(i) == close) {
                // For 'it''s' the doubled quote at indexes 3 and 4 is skipped, and the token ends
                // after index 6.
                if (i + 1 < text.length() && text.charAt(i + 1) == close && close != ']') {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        for (ANTLRErrorListener listener : errorListeners) {
            listener.syntaxError(null, null, 1, i, "unterminated quote " + close, null);
        }
        return i;
    }

    @Override
    public int getLine() {
        return 1;
    }

    @Override
    public int getCharPositionInLine() {
        return pos;
    }

    @Override
    public CharStream getInputStream() {
        return input;
    }

    @Override
    public String getSourceName() {
        return input.getSourceName();
    }

    @Override
    public void setTokenFactory(TokenFactory<?> factory) {
        this.factory = factory;
    }

    @Override
    public TokenFactory<?> getTokenFactory() {
        return factory;
    }
}
