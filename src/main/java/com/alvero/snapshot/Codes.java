/*
 * Seven int constants under letter names; the values skip 4 and 7.
 */
package com.alvero.snapshot;

public interface Codes {
   int codeA = 1;
   int codeB = 2;
   int codeC = 3;
   int codeD = 5;
   int codeE = 6;
   int codeF = 8;
   int codeG = 9;
}
