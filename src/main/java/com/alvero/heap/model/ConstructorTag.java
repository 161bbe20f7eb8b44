/*
 * Empty type used only as a parameter to select the public bimap constructors.
 */
package com.alvero.heap.model;

class ConstructorTag {
}
