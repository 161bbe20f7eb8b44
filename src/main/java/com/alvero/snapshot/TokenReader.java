/*
 * Sequential cursor over a token array. Each next call returns one token and advances.
 */
package com.alvero.snapshot;

final class TokenReader {

    private final String[] tokens;
    private int position;

    public TokenReader(String[] tokens) {
        this.tokens = tokens;
    }

    public String next() {
        return tokens[position++];
    }

    public int nextInt() {
        return Integer.parseInt(next());
    }
}
