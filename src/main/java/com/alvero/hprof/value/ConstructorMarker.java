/*
 * Empty type used only as the last parameter of DateComponentType's public constructor, which
 * ignores it.
 */
package com.alvero.hprof.value;

class ConstructorMarker {
}
