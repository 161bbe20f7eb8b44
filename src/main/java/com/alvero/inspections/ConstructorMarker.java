package com.alvero.inspections;

/**
 * A marker class for disambiguating overloaded constructors.
 */
class ConstructorMarker {
}
