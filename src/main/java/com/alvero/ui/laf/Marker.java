/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alvero.ui.laf;

class Marker {
}
