/*
 * Empty type; Animator passes null of it to SineCurve's public constructor.
 */
package com.alvero.ui.laf;

class ConstructorTag {
}
