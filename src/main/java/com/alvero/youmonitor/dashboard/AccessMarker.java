package com.alvero.youmonitor.dashboard;

// Marker type for the package-level StatRow constructor
class AccessMarker {
}
