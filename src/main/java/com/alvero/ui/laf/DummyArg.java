package com.alvero.ui.laf;

/**
 * Marker parameter type of the public ComboItemRenderer constructor.
 */
class DummyArg {
}
