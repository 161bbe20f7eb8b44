/*
 * Tree node for a package in a memory snapshot, holding its subpackages and classes under a full
 * name and a display name. Packages count as roots, and an empty full name is shown as "<All>".
 * Comparison puts a package before any ClassName and orders packages by full name, ignoring case.
 */
package com.alvero.heap.model;

import com.alvero.util.Asserts;

public final class MemoryPackage extends CacheableKey {
    public static final MemoryPackage[] EMPTY = new MemoryPackage[0];
    
    private final ClassName[]     classes;
    private final MemoryPackage[] subPackages;
    private final String          displayName;
    private final String          fullName;

    public MemoryPackage(String fullName, String displayName, MemoryPackage[] subPackages, ClassName[] classes) {
        if (fullName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (displayName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (subPackages == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (classes == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        
        Asserts.arrayFilled(subPackages);
        Asserts.arrayFilled(classes);
        this.fullName = fullName;
        this.displayName = displayName;
        // The arrays are kept as given, not copied, and getSubPackages returns the same array.
        this.subPackages = subPackages;
        this.classes = classes;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    public String getDisplayName() {
        String tmp;
        // For an empty full name the stored displayName is ignored.
        if (getFullName().isEmpty()) {
            tmp = "<All>";
            if (tmp != null) return (String) tmp;
        }
        else {
            tmp = displayName;
            if (tmp != null) return (String) tmp;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public String getFullName() {
        String result = fullName;
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    public ClassName[] getClasses() {
        ClassName[] result = classes;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public MemoryPackage[] getSubPackages() {
        return subPackages;
    }
    
    public final int compareWith(CacheableKey o) {
        if (o == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (o instanceof ClassName) return -1;
        // Any key that is neither a ClassName nor a MemoryPackage fails this cast with
        // ClassCastException.
        MemoryPackage other = (MemoryPackage) o;
        // Example: "java.Util" and "java.util" compare as equal.
        return getFullName().compareToIgnoreCase(other.getFullName());
    }    
    
    @Override
    public final String toString() {
        // The identity hash tells apart packages that share a full name.
        return "MemPackage@" + Integer.toHexString(System.identityHashCode(this)) + "{" + fullName + "}";
    }
    
    @Override
    public int compareTo(CacheableKey o) {
        if (o == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return compareWith(o);
    }
}
