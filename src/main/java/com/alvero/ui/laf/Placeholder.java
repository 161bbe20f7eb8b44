/*
 * Empty package-private class with no members.
 */
package com.alvero.ui.laf;

class Placeholder {
}
