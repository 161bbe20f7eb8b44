/*
 * Base for per-type savings stats. It holds the declared type char and a WidthStatsSet that
 * buckets values by the width they need; ArrayPackingAnalyzer.isUnsignedType picks the signed or
 * unsigned set. Subclasses define sumForWidth, and totalSum, widthCode and the type names build on
 * the declared type.
 */
package com.alvero.inspections;

import com.alvero.heap.model.JavaTypes;
import com.alvero.util.UnexpectedValueException;

abstract class TypeStatsBase {
    final WidthStatsSet strategy;
    final char type;

    public TypeStatsBase(char type) {
        strategy = ArrayPackingAnalyzer.isUnsignedType(type) ? new UnsignedWidthStats() : new SignedWidthStats();
        this.type = type;
    }

    public long totalSum() {
        return sumForWidth(4) + sumForWidth(2) + sumForWidth(1);
    }

    public abstract long sumForWidth(int width);

    public int widthCode() {
        return JavaTypes.getSizeOf(type);
    }

    public String typeName() {
        return typeNameFor(widthCode());
    }

    /**
     * Maps width 1, 2, 4 or 8 to a type char, lowercase when unsigned, and returns that type's
     * name; any other width throws.
     */
    public String typeNameFor(int width) {
        boolean unsigned = ArrayPackingAnalyzer.isUnsignedType(type);
        char symbol;
        switch (width) {
            case 1:
                symbol = unsigned ? 'b' : 'B';
                break;
            case 2:
                symbol = unsigned ? 's' : 'S';
                break;
            case 4:
                symbol = unsigned ? 'i' : 'I';
                break;
            case 8:
                symbol = unsigned ? 'j' : 'J';
                break;
            default:
                throw new UnexpectedValueException(width);
        }
        String name = JavaTypes.getType(symbol).name;
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }
}
