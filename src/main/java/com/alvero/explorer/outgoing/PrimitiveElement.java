/*
 * One primitive value of a heap object, either a field or an array element, held as a raw 64-bit
 * pattern plus a type signature character. The signature decides decoding: 'D' reads the bits as a
 * double, 'F' reads the low 32 bits as a float, and every other type is integral. The value can be
 * compared numerically, boxed for sorting, rendered into a RichLabel with hints, or formatted as
 * plain text by the static formatValue.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.JavaTypes;
import com.alvero.deobfuscator.FieldName;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.deadlock.Formats;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class PrimitiveElement implements Columns, Comparable {

    private final int ownerId;
    /**
     * Array index for array elements; field rows use 0.
     */
    public final long position;

    /**
     * Null for array elements, and the renderer then omits the name.
     */
    public final FieldName field;

    private final char typeSignature;
    private final long rawValue;
    private final double doubleValue;

    public PrimitiveElement(int ownerId, long position, FieldName field, char typeSig, long value) {
        this.ownerId = ownerId;
        this.position = position;
        this.field = field;
        this.typeSignature = typeSig;
        this.rawValue = value;
        // Decoded once here; non-floating types store 0.0 and are read through rawValue instead.
        this.doubleValue = typeSig == 'D' ? Double.longBitsToDouble(value) : typeSig == 'F' ? Float.intBitsToFloat((int) value) : 0.0;
    }

    public char getType() {
        return typeSignature;
    }

    public double asDouble() {
        return isFloating() ? doubleValue : rawValue;
    }

    @NotNull
    public Comparable<?> boxedValue() {
        if (isFloating()) {
            return doubleValue;
        }
        return rawValue;
    }

    private boolean isFloating() {
        return typeSignature == 'F' || typeSignature == 'D';
    }

    public int getOwnerId() {
        return ownerId;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Throws ClassCastException when given anything other than a PrimitiveElement.
        return compareValues((PrimitiveElement) o);
    }

    /**
     * Two integral values compare exactly as longs; if either side is floating, both are widened
     * to double. Example: an int 3 against a float 2.5 compares 3.0 with 2.5.
     */
    public int compareValues(@NotNull PrimitiveElement element) {
        return !isFloating() && !element.isFloating()
                ? Assertions.compare(rawValue, element.rawValue)
                : Assertions.compare(asDouble(), element.asDouble());
    }

    public void describe(RichLabel l) {
        char upper = Character.toUpperCase(typeSignature);
        switch (upper) {
            case 'B':
            case 'S':
            case 'P':
            case 'I':
            case 'J':
            case 'Q': {
                // Matching uses the upper-cased signature, so lowercase variants share the same
                // cases; lowercase 'j' and either case of 'Q' print as unsigned.
                boolean unsigned = typeSignature == 'j' || upper == 'Q';
                l.appendText(unsigned ? Long.toUnsignedString(rawValue) : Formats.formatInteger(rawValue));
                if (rawValue != 0) {
                    // Nonzero values also get a hex suffix padded to twice the type's byte size in
                    // digits.
                    l.setAction("  " + "0x" + StringUtils.toHex(rawValue, JavaTypes.getSizeOf(typeSignature) * 2), StyledColor.secondary);
                }
                if (upper == 'B') {
                    // Byte values from 32 up to 127 also show as a character.
                    if (rawValue >= 32 && rawValue < 128) {
                        l.appendText(" '" + ((char) rawValue) + "'");
                    }
                }
                break;
            }
            case 'Z': {
                l.appendText(rawValue == 0 ? "false" : "true");
                break;
            }
            case 'C': {
                l.appendText("'" + ((char) rawValue) + "'");
                l.setAction("  '\\u" + StringUtils.toHex((char) rawValue) + '\'', StyledColor.secondary);
                break;
            }
            case 'F': {
                l.appendText(Float.toString(Float.intBitsToFloat((int) rawValue)));
                break;
            }
            case 'D': {
                l.appendText(Double.toString(doubleValue));
                break;
            }
            default:
                // Unknown signatures throw, so callers may only pass the types listed above.
                throw new RuntimeException("Bad signature: " + typeSignature);
        }
    }

    /**
     * Plain-text counterpart of describe, without hints. For signed values, grouping picks
     * Formats.formatInteger over Long.toString, and a zero char prints as "0".
     */
    public static String formatValue(char typeSignature, long rawValue, boolean grouping) {
        char upper = Character.toUpperCase(typeSignature);
        switch (upper) {
            case 'B':
            case 'S':
            case 'P':
            case 'I':
            case 'J':
            case 'Q': {
                boolean unsigned = typeSignature == 'j' || upper == 'Q';
                if (unsigned) {
                    return StringUtils.toUnsignedString(rawValue);
                } else {
                    return grouping ? Formats.formatInteger(rawValue) : Long.toString(rawValue);
                }
            }
            case 'Z': {
                return rawValue == 0 ? "false" : "true";
            }
            case 'C': {
                return rawValue == 0 ? "0" : "'" + ((char) rawValue) + "'";
            }
            case 'F': {
                return Float.toString(Float.intBitsToFloat((int) rawValue));
            }
            case 'D': {
                return Double.toString(Double.longBitsToDouble(rawValue));
            }
            default:
                throw new RuntimeException("Bad signature: " + typeSignature);
        }
    }
}
