/*
 * IntHolder subclass that adds no fields of its own.
 */
package com.alvero.snapshot;

public class EmptyRecord extends IntHolder {
}
