/*
 * Empty class used as an extra parameter type on public constructors that delegate to private
 * ones.
 */
package com.alvero.inspections;

class ConstructorMarker2 {

}
