/*
 * Empty package-private class with no members or behaviour.
 */
package com.alvero.actions;

class EmptyHolder {
}
