/*
 * Empty type used as an extra constructor parameter, always passed as null here.
 */
package com.alvero.ui.timeline;

class ConstructorMarker {}
