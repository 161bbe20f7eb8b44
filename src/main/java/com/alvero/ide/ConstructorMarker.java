/*
 * Empty marker type that selects the public delegating constructors; callers pass null for it.
 */
package com.alvero.ide;

class ConstructorMarker {
  ConstructorMarker() {}
}
