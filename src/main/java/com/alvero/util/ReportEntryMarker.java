/*
 * Empty type used for the third parameter of ReportEntry's public constructor, whose argument is
 * ignored.
 */
package com.alvero.util;

class ReportEntryMarker {
}
