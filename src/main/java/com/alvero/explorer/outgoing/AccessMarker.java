package com.alvero.explorer.outgoing;

/**
 * Parameter type of the access constructors of DominatorsTree and BiggestObjectsProvider.
 */
class AccessMarker {
}
