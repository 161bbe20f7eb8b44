/*
 * Empty marker type; a null of it picks OffsetValue's public constructor.
 */
package com.alvero.hprof.value;

class ConstructorMarker2 {
}
