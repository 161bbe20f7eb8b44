/*
 * Declares an empty, package-private class with no members or behavior.
 */
package com.alvero.ui.laf;

class PlaceholderUI {

}
