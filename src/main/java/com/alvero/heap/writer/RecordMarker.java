/*
 * Declares an empty package-private class with no members.
 */
package com.alvero.heap.writer;

class RecordMarker {
}
