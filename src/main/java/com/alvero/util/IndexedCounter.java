/*
 * Keeps, for each int key, an IntArrayValue holding the ints added for it, and creates that value
 * on the first add. count gives how many values a key has received, and keys lists the keys added
 * so far.
 */
package com.alvero.util;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;


public final class IndexedCounter
{
    /**
     * Returned by getCounter for every key that was never added, so the same object stands for all
     * missing keys.
     */
    private static final IntArrayValue FALLBACK = new IntArrayValue();
    private final IntMap<IntArrayValue> counters;

    public IndexedCounter()
    {
        counters = new IntMap<>();
    }

    public void add(int i, int j)
    {
        IntArrayValue intarrayvalue = counters.get(i);
        if(intarrayvalue == null)
        {
            intarrayvalue = new IntArrayValue();
            counters.put(i, intarrayvalue);
        }
        intarrayvalue.add(j);
    }

    public IntArrayValue getCounter(int i)
    {
        IntArrayValue intarrayvalue = counters.get(i);
        if(intarrayvalue == null)
        {
            intarrayvalue = FALLBACK;
            if(intarrayvalue != null)
                return intarrayvalue;
        } else
        if(intarrayvalue != null)
            return intarrayvalue;
        throw new IllegalStateException("Method must not return null");
    }

    public boolean isZero(int i)
    {
        // True when no value was ever added for the key, which includes keys never seen.
        return count(i) == 0;
    }

    public int count(int i)
    {
        IntArrayValue intarrayvalue = counters.get(i);
        if(intarrayvalue == null)
            return 0;
        else
            return intarrayvalue.size();
    }

    public int[] keys()
    {
        return counters.keys();
    }

}
