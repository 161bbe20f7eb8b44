/*
 * ObjectRef fixed to String values, with no members of its own.
 */
package com.alvero.util;

public class TypedStringHolder extends ObjectRef<String> {
}
