/*
 * Declares an empty package-private type with no fields or methods.
 */
package com.alvero.attach.ui;

class SpacerNode {
}
