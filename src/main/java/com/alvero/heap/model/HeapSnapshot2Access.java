/*
 * Package-private class with no fields, methods or constructors declared.
 */
package com.alvero.heap.model;

class HeapSnapshot2Access {
}
