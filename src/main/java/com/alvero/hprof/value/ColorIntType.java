/*
 * Presents a snapshot object's int "value" field as a colour. write adds a dot icon and the red,
 * green and blue components, plus alpha only when the colour is not fully opaque. toText gives the
 * hex form and getComparable orders by the raw int. When the class lacks "value", write adds
 * nothing and the other two use 0.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.DotIcon;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;

import java.awt.Color;

public class ColorIntType extends ValueAdapter {
    /**
     * Index of the "value" field, -1 when the class has none.
     */
    private final int valueField;

    public ColorIntType(ClassDescriptor cls) {
        super(cls);
        this.valueField = cls.getFieldIndex("value");
    }

    @Override
    public void write(RichLabel dest, HeapSnapshot source, int object) {
        if (dest == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (source == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        int i;
        if (this.valueField == -1) return;
        i = readColor(source, object);
        // Color(int) keeps only the RGB bits and makes the colour opaque, so alpha is taken from i
        // separately below.
        Color c = new Color(i);
        dest.addSpacing(Spacing.small);
        dest.addIcon(new DotIcon(c));
        dest.appendText(" [");
        dest.appendText(Integer.toString(c.getRed()));
        dest.appendText(",");
        dest.appendText(Integer.toString(c.getGreen()));
        dest.appendText(",");
        dest.appendText(Integer.toString(c.getBlue()));
        // The shift binds tighter than the mask, and the mask drops the sign bits the arithmetic
        // shift brings in; 0x80FF0000 gives a = 128.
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
        // The hex text is unsigned and has no leading zeros: 0xFFFF0000 gives "ffff0000" and
        // 0x000000FF gives "ff".
        String result = Integer.toHexString(readColor(source, object));
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    private int readColor(HeapSnapshot source, int object) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (this.valueField == -1) return 0;
        int result = (int) source.readPrimitiveField(object, this.valueField);
        return result;
    }
}
