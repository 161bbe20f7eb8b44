/*
 * Holds a method as four strings: class name, method name, signature and source file. The first
 * three must be non-null, and the source file goes through StringUtils.normalize and may end up
 * null. equals and hashCode both cover all four fields, so equal instances can share hash-based
 * collections.
 */
package com.alvero.heap.writer;

import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

import java.util.Objects;

final class HprofMethod {
    public final String name;
    public final String signature;
    public final String className;
    public final String sourceFile;

    public HprofMethod(String cName, String name, String signature, String sourceFile) {
        if (cName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (signature == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.name = name;
        this.signature = signature;
        this.className = cName;
        // Only sourceFile is normalized, so two methods whose raw source names normalize to the
        // same value compare equal.
        this.sourceFile = StringUtils.normalize(sourceFile);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HprofMethod that = (HprofMethod) o;

        if (!className.equals(that.className)) return false;
        if (!name.equals(that.name)) return false;
        if (!signature.equals(that.signature)) return false;
        // sourceFile is the only field that can be null here, so it alone gets a null-aware
        // comparison.
        if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Assertions.hash(name.hashCode(), signature.hashCode(), className.hashCode(), Objects.hashCode(sourceFile));
    }

    @Override
    public String toString() {
        // The identity hash in the text means two equal instances still print differently.
        return
            "HprofMethod@" + Integer.toHexString(System.identityHashCode(this)) + "{" +
                "class=" + className +
                " name=" + name +
                " signature=" + signature +
                " source=" + sourceFile +
            "}";
    }

}
