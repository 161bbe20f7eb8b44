/*
 * Caches, per heap object index, a stored number and its display string, so repeated reads of the
 * same object reuse earlier work.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import java.math.BigDecimal;
import java.math.BigInteger;
import org.jetbrains.annotations.NotNull;

public class NumberCache {
    private final IntMap<Number> numbers = new IntMap<Number>();
    private final IntMap<String> strings = new IntMap<String>();

    public BigInteger getBigInteger(int hnode) {
        Number num = this.numbers.get(hnode);
        // Returns null when nothing is stored for hnode or when the stored number has another
        // type.
        return num instanceof BigInteger ? (BigInteger) num : null;
    }
    public BigDecimal getBigDecimal(int hnode) {
        Number num = numbers.get(hnode);
        return num instanceof BigDecimal ? (BigDecimal) num : null;
    }

    @NotNull
    public <T extends Number> T putNumber(int hnode, @NotNull T num) {
        numbers.put(hnode, num);
        return num;
    }

    @NotNull
    public String formatNumber(int hnode, @NotNull Number num) {
        // The first string cached for hnode is returned on every later call, even if a different
        // num is passed.
        String s = strings.get(hnode);

        if (s != null)
            return s;

        try {
            // toPlainString avoids exponent notation, so 1E+3 formats as "1000". If formatting
            // throws, the exception's text is cached and returned instead.
            s = num instanceof BigDecimal ? ((BigDecimal) num).toPlainString() : num.toString();
        } catch (Exception e) {
            s = e.toString();
        }
        
        strings.put(hnode, s);
        return s;
    }
}
