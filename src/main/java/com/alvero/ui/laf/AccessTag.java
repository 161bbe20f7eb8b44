package com.alvero.ui.laf;

/**
 * Marker parameter type for the accessible constructor of {@link UiChangeListener}.
 */
class AccessTag
{
}
