/*
 * Builds display strings for arrays in a heap snapshot: element positions, the declared type with
 * its dimensions, and a preview of primitive values. A position turns a flat element index into
 * subscripts that honour each dimension's lower bound. The dimension text merges the bracket
 * suffix of the class name with the object's actual lengths. Each string is built in the
 * per-thread StringBuilder from ThreadLocalBuffers and returned as a new String.
 */
package com.alvero.n.allocations;

import com.alvero.ThreadLocalBuffers;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.PrimitiveElement;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

public final class ArrayFormatter {
    /**
     * Minimum length at which a uniform array is shown as a single value. It comes from the
     * yjp.min.same.elements property and defaults to 6.
     */
    public static final int MIN_SAME_ELEMENTS = ConfigProperties.getInt("yjp.min.same.elements", 6);

    public static void appendPosition(StringBuilder sb, HeapSnapshot loader, int arrayObj, int range) {
        if (!loader.isArrayObject(arrayObj)) {
            Asserts.fail();
        }
        // range is one-based, so it is shifted to the zero-based index that the conversion
        // expects.
        int rangeIndex = range - 1;
        appendRangeParts(sb, loader, arrayObj, rangeIndex, loader.getDimensionCount(arrayObj));
    }

    public static void appendRange(StringBuilder sb, HeapSnapshot loader, int arrayObj, long rangeIndex) {
        if (!loader.isArrayObject(arrayObj)) {
            Asserts.fail();
        }
        appendRangeParts(sb, loader, arrayObj, rangeIndex, loader.getDimensionCount(arrayObj));
    }

    /**
     * Converts a flat row-major index into one subscript per dimension, dividing at each step by
     * the product of the later dimension lengths. For lengths 2 and 3, zero lower bounds and index
     * 4: the first step divides by 3, giving 1 with remainder 1, and the second divides by 1,
     * giving 1. The result is "[1,1]".
     */
    private static void appendRangeParts(StringBuilder sb, HeapSnapshot loader, int arrayObj, long rangeIndex, int rangeCount) {
        long index;
        index = rangeIndex;
        sb.append("[");
        for (int j = 0; j < rangeCount; j++) {
            int jump = 1;
            for (int k = j + 1; k < rangeCount; k++) {
                jump *= loader.getArrayLength(arrayObj, k);
            }

            if (j > 0) {
                sb.append(',');
            }
            // Adding the lower bound lets arrays that do not start at zero show their real
            // indices.
            sb.append(index / jump + loader.getArrayLowerBound(arrayObj, j));
            index %= jump;
        }
        sb.append("]");
    }

    public static String formatDimensions(HeapSnapshot loader, int arrayObj) {
        if (loader == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (!loader.isArrayObject(arrayObj)) {
            Asserts.fail();
        }
        StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
        ClassDescriptor arrayClassDesc = loader.getClassOfObject(arrayObj);
        int typeDepth = 0;
        String className = arrayClassDesc.getName();
        int index = className.length() - 1;
        // Strip the trailing bracket part of the type name, counting its dimensions
        scan_brackets:
        while (index >= 0) {
            char ch = className.charAt(index);
            switch (ch) {
                case '[':
                    typeDepth++;
                    index--;
                    break;
                case ']':
                case ',':
                    index--;
                    break;
                default:
                    break scan_brackets;
            }
        }
        // For "int[][]" the scan counts two '[' and keeps "int". Commas inside brackets, as in
        // "int[,]", are skipped without adding depth.
        sb.append(className, 0, index + 1);
        int rangeCount = loader.getDimensionCount(arrayObj);
        sb.append("[");
        for (int j = 0; j < rangeCount; j++) {
            if (j > 0) {
                sb.append(',');
            }
            int arrayLen = loader.getArrayLength(arrayObj, j);
            int extra = loader.getArrayLowerBound(arrayObj, j);
            // A non-zero lower bound prints the inclusive index range, so bound 1 and length 3
            // give "1…3". With a zero bound only the length appears.
            if (extra != 0) {
                sb.append(extra);
                sb.append("…");
                sb.append(extra + arrayLen - 1);
            } else {
                sb.append(arrayLen);
            }
        }
        sb.append("]");
        // Type depth beyond this object's own dimensions is shown as trailing empty bracket pairs:
        // an "int[][]" object with one dimension of length 5 prints "int[5][]".
        if (typeDepth > rangeCount) {
            for (int j = 0; j < typeDepth - rangeCount; j++) {
                sb.append("[]");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for arrays that are not primitive. Otherwise it lists up to limit elements
     * after " = {". When the array is uniform and at least MIN_SAME_ELEMENTS long, it lists only
     * the first value, prefixed with "all elements = ". An ellipsis closes the list when elements
     * were cut off.
     */
    public static String formatValues(HeapSnapshot loader, int arrayObj) {
        if (loader == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (!loader.isPrimitiveArray(arrayObj)) {
            return null;
        }
        long length = loader.getArrayLengthTotal(arrayObj);
        final int limit = Assertions.min(50, length);
        StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
        sb.append(" = {");
        // base marks where the values begin, so the separator is added only before the second and
        // later elements.
        final int base = sb.length();
        final char arrayKind = loader.getClassOfObject(arrayObj).getSourceChar();
        final boolean filled = (length >= MIN_SAME_ELEMENTS && loader.isUniformArray(arrayObj));
        loader.forEachValue(arrayObj, (value, index) -> {
            if (sb.length() > base) {
                sb.append(", ");
            }
            if (filled) {
                sb.append("all elements = ");
            }
            sb.append(PrimitiveElement.formatValue(arrayKind, value, false));
        }, 0L, (filled ? 1L : limit));
        if (limit < length && !filled) {
            sb.append(", ...}");
        } else {
            sb.append('}');
        }
        return sb.toString();
    }
}
