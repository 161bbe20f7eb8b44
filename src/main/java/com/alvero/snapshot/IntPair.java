/*
 * Two public mutable ints, each zero until assigned.
 */
package com.alvero.snapshot;

public class IntPair {
   public int first;
   public int second;
}
