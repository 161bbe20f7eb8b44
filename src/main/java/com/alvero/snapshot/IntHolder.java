/*
 * Wraps one public mutable int so that everyone holding the same instance sees updates to it.
 */
package com.alvero.snapshot;

public class IntHolder {
   public int value;
}
