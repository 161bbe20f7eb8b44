/*
 * Empty class used only as a parameter type that selects the public constructors of the text
 * actions; PopupMenus passes null for it.
 */
package com.alvero.ui;

class UnusedMarker {
}
