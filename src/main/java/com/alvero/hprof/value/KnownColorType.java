/*
 * Presents colour objects whose "state" field says where the colour comes from: an explicit ARGB
 * "value" or an index into a known-colour table. The output matches ColorIntType, with a dot icon,
 * the red, green and blue components, alpha when not opaque, hex text and comparison by the int.
 * The table is built lazily on the first indexed read. It starts from a default array, which is
 * then overwritten by a primitive array the snapshot holds in a static field of the class looked
 * up in loadKnownColors, when that array exists.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.DotIcon;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.awt.Color;

public class KnownColorType extends ValueAdapter {
    private final int valueField;
    private final int stateField;
    private final int knownColorField;
    /**
     * Null until the first indexed read; once set it is kept for the life of this adapter, even if
     * later calls pass a different snapshot.
     */
    private int[] knownColors;

    public KnownColorType(ClassDescriptor cls) {
        super(cls);
        this.valueField = cls.getFieldIndex("value");
        this.stateField = cls.getFieldIndex("state");
        this.knownColorField = cls.getFieldIndex("knownColor");
    }

    @Override
    public void write(RichLabel dest, HeapSnapshot source, int object) {
        if (dest == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (source == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        int i;
        // Only the "value" index is checked here; if "state" or "knownColor" is missing, readColor
        // returns 0 and the output reads [0,0,0 alpha=0].
        if (this.valueField == -1) return;
        i = readColor(source, object);
        Color c = new Color(i);
        dest.addSpacing(Spacing.small);
        dest.addIcon(new DotIcon(c));
        dest.appendText(" [");
        dest.appendText(Integer.toString(c.getRed()));
        dest.appendText(",");
        dest.appendText(Integer.toString(c.getGreen()));
        dest.appendText(",");
        dest.appendText(Integer.toString(c.getBlue()));
        int a = i >> 24 & 0xFF;
        if (a != 0xFF) {
            dest.appendText(" alpha=");
            dest.appendText(Integer.toString(a));
        }
        dest.appendText("]");
    }

    @Override
    public Comparable<Integer> getComparable(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Integer result = readColor(source, object);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public String toText(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        String result = Integer.toHexString(readColor(source, object));
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    private int readColor(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int c;
        int idx;
        // All three fields are needed for any result, even for an explicit value.
        if (this.valueField == -1 || this.stateField == -1 || this.knownColorField == -1) return 0;
        c = (int) source.readPrimitiveField(object, this.stateField);
        // state bit 2: explicit ARGB value, bit 1: known color index
        if ((c & 2) != 0) {
            c = (int) source.readPrimitiveField(object, this.valueField);
        } else {
            // Neither bit set gives 0; a state of 3 takes the explicit value, because bit 2 is
            // tested first.
            if ((c & 1) != 1) return 0;
            // The mask keeps the index in 0 to 255, so a stored -1 becomes 255.
            idx = (int) source.readPrimitiveField(object, this.knownColorField) & 0xFF;
            loadKnownColors(source);
            // loadKnownColors assigns the default table before any of its returns, so the table is
            // never null by this point.
            if (this.knownColors == null) Asserts.fail();
            // An index past the end of the table gives 0 rather than an exception.
            if (idx >= this.knownColors.length) return 0;
            c = this.knownColors[idx];
        }
        return c;
    }

    private void loadKnownColors(HeapSnapshot source) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // This early return makes the table a one-time cache.
        if (this.knownColors != null) return;
        // default table, replaced by the snapshot's own table when present
        this.knownColors =
                new int[] {
                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                    16777215,
                    -984833,
                    -332841,
                    -16711681,
                    -8388652,
                    -983041,
                    -657956,
                    -6972,
                    -16777216,
                    -5171,
                    -16776961,
                    -7722014,
                    -5952982,
                    -2180985,
                    -10510688,
                    -8388864,
                    -2987746,
                    -32944,
                    -10185235,
                    -1828,
                    -2354116,
                    -16711681,
                    -16777077,
                    -16741493,
                    -4684277,
                    -5658199,
                    -16751616,
                    -4343957,
                    -7667573,
                    -11179217,
                    -29696,
                    -6737204,
                    -7667712,
                    -1468806,
                    -7357301,
                    -12042869,
                    -13676721,
                    -16724271,
                    -7077677,
                    -60269,
                    -16728065,
                    -9868951,
                    -14774017,
                    -5103070,
                    -1296,
                    -14513374,
                    -65281,
                    -2302756,
                    -460545,
                    -10496,
                    -2448096,
                    -8355712,
                    -16744448,
                    -5374161,
                    -983056,
                    -38476,
                    -3318692,
                    -11861886,
                    -16,
                    -989556,
                    -1644806,
                    -3851,
                    -8586240,
                    -1331,
                    -5383962,
                    -1015680,
                    -2031617,
                    -329006,
                    -2894893,
                    -7278960,
                    -18751,
                    -24454,
                    -14634326,
                    -7876870,
                    -8943463,
                    -5192482,
                    -32,
                    -16711936,
                    -13447886,
                    -331546,
                    -65281,
                    -8388608,
                    -10039894,
                    -16777011,
                    -4565549,
                    -7114533,
                    -12799119,
                    -8689426,
                    -16713062,
                    -12004916,
                    -3730043,
                    -15132304,
                    -655366,
                    -6943,
                    -6987,
                    -8531,
                    -16777088,
                    -133658,
                    -8355840,
                    -9728477,
                    -23296,
                    -47872,
                    -2461482,
                    -1120086,
                    -6751336,
                    -5247250,
                    -2396013,
                    -4139,
                    -9543,
                    -3308225,
                    -16181,
                    -2252579,
                    -5185306,
                    -8388480,
                    -65536,
                    -4419697,
                    -12490271,
                    -7650029,
                    -360334,
                    -744352,
                    -13726889,
                    -2578,
                    -6270419,
                    -4144960,
                    -7876885,
                    -9807155,
                    -9404272,
                    -1286,
                    -16711809,
                    -12156236,
                    -2968436,
                    -16744320,
                    -2572328,
                    -40121,
                    -12525360,
                    -1146130,
                    -663885,
                    -1,
                    -657931,
                    -256,
                    -6632142,
                    0, 0, 0, 0, 0, 0, 0
                };
        // findClassId gives 0 when the class is not in the snapshot, and the defaults are then
        // kept.
        int knownColorsType = source.findClassId("System.Drawing.KnownColorTable");
        if (knownColorsType == 0) return;
        int knownColorTableField =
                source.getClass(knownColorsType).lookupField("colorTable");
        if (knownColorTableField == -1) return;
        // The static field's reference slot is its field index plus 5, the same numbering from 5
        // that markRefs uses when it adds static reference fields.
        int tableId = source.getReference(knownColorsType, knownColorTableField + 5);
        // A null field (0) or a target that is not a primitive array leaves the defaults
        // untouched.
        if (tableId == 0 || !source.isPrimitiveArray(tableId)) return;
        // The copy length is capped at the default table's length so that writes stay in bounds; a
        // snapshot array of 50 values replaces only indexes 0 to 49, and the rest keep their
        // defaults.
        int length = Assertions.min(source.getArrayLengthTotal(tableId), this.knownColors.length);
        // forEachValue visits length entries starting at index 0; each long value is cast to int
        // and stored at its index.
        source.forEachValue(
                tableId,
                (value, index) -> knownColors[(int) index] = (int) value,
                0L,
                length);
    }
}
