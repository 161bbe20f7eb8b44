/*
 * Empty package-private class with no fields or methods.
 */
package com.alvero.n.r.retention;

class Marker {
}
