/*
 * Marker interface without members; RowNode extends it and RowComparator compares it.
 */
package com.alvero.calltree;

public interface Row
{
}
