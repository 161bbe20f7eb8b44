/*
 * Empty action-tree marker; while it is selected, AddActionItem stays disabled.
 */
package com.alvero.n.triggers;

final class DisabledMarker {}
