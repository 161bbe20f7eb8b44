/*
 * Empty action-tree marker; menu items resolve it to its parent node.
 */
package com.alvero.n.triggers;

final class PlaceholderMarker {}
