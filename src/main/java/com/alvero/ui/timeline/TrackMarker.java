/*
 * Empty marker type with no fields or methods.
 */
package com.alvero.ui.timeline;

class TrackMarker {}
