/*
 * Holds no fields or methods beyond a package-private no-argument constructor.
 */
package com.alvero.inspections;

class EmptyMarker {
    EmptyMarker() {
    }
}
