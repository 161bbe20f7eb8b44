/*
 * Package-private class with no fields or methods.
 */
package com.alvero.youmonitor.dashboard;

class Marker {
}
