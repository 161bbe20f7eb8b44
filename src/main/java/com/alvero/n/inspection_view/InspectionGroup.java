/*
 * Holds one named group of inspection panels with an icon, shown as a parent node in the
 * inspection tree. The constructor rejects null arguments and passes the inspection list through
 * ArrayUtil.removeNulls.
 */
package com.alvero.n.inspection_view;

import com.alvero.util.ArrayUtil;

import javax.swing.Icon;

final class InspectionGroup implements Inspectable {
    final String name;
    final InspectionPanel[] inspections;
    final Icon icon;

    public InspectionGroup(String name, Icon icon, InspectionPanel... inspections) {
        super();

        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (icon == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (inspections == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        this.name = name;
        this.icon = icon;
        // InspectionsPanel passes a null placeholder in one group's list, and later code iterates
        // this array and dereferences each entry.
        this.inspections = ArrayUtil.removeNulls(inspections);
    }
}
