/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alvero.n.actions;

class ActionPlaceholder {
}
