/*
 * Splits a parenthesized, comma-separated signature into its top-level parameters and hands each
 * one, trimmed, to the subclass's onParam. Angle and square brackets are counted so that commas
 * nested inside them stay part of the parameter.
 */
package com.alvero.snapshot;

import com.alvero.util.Asserts;

public abstract class SignatureParser {
    // splits "(a, b<c, d>, e[f, g])" into top-level parameters
    public final void parseParams(String signature) {
        if(!signature.startsWith("(")) {
            Asserts.fail();
        }

        if(!signature.endsWith(")")) {
            Asserts.fail();
        }

        int angleDepth = 0;
        int bracketDepth = 0;
        StringBuilder current = new StringBuilder();
        int end = signature.length() - 1;

        // Codes 60, 62, 91, 93 and 44 are '<', '>', '[', ']' and ','. For example, "(a, b<c, d>)"
        // yields "a" and then "b<c, d>", while "()" yields nothing.
        for(int index = 1; index < end; ++index) {
            char ch = signature.charAt(index);
            if(ch == 60) {
                ++angleDepth;
            } else if(ch == 62) {
                --angleDepth;
            } else if(ch == 91) {
                ++bracketDepth;
            } else if(ch == 93) {
                --bracketDepth;
            } else if(ch == 44 && angleDepth == 0 && bracketDepth == 0) {
                this.onParam(current.toString().trim());
                current.setLength(0);
                continue;
            }

            current.append(ch);
        }

        if(current.length() != 0) {
            this.onParam(current.toString().trim());
        }

    }

    protected abstract void onParam(String param);
}
