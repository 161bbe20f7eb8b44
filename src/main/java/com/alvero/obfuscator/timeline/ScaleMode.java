/*
 * Two constants, STATIC and DYNAMIC, naming a timeline scale mode.
 */
package com.alvero.obfuscator.timeline;

public enum ScaleMode {
   STATIC,
   DYNAMIC;
}
