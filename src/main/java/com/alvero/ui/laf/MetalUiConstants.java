/*
 * Declares a package-private class that has no members.
 */
package com.alvero.ui.laf;

class MetalUiConstants
{
}
