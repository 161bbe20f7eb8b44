/*
 * An empty class with no fields or methods.
 */
package com.alvero.collections.adapters;

class ReservedMarker {
}
