/*
 * Map wrapper that accepts a null key. The null key's value lives in its own field, and all other
 * keys go to a Trove THashMap. Every operation first deals with that field and then delegates to
 * the hash map, so a null value stored under the null key counts as absent.
 */
package com.alvero.util;

import com.alvero.util.collections.ObjectProcedure;
import gnu.trove.map.hash.THashMap;
import gnu.trove.procedure.TObjectObjectProcedure;

public class NullKeyMap<K, V> {
   private final THashMap<K, V> map;
   /**
    * Value for the null key; null here means there is no null-key entry, so size() does not count
    * it and the forEach methods skip it.
    */
   V nullKeyValue;

   public NullKeyMap(int aExpectedSize, float aLoadFactor) {
      this.map = new THashMap<>(aExpectedSize, aLoadFactor);
   }

   public V put(K key, V value) {
      V prevValue;
      if (key == null) {
         prevValue = this.nullKeyValue;
         this.nullKeyValue = value;
         return prevValue;
      } else {
         prevValue = this.map.put(key, value);
         return prevValue;
      }
   }

   public V get(K key) {
      return key == null ? this.nullKeyValue : this.map.get(key);
   }

   public int size() {
      return this.map.size() + (this.nullKeyValue == null ? 0 : 1);
   }

   public boolean forEachEntry(TObjectObjectProcedure<K, V> entryVisitor) {
      if (entryVisitor == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Visits the null-key entry first; if the visitor returns false there, iteration stops
         // and false is returned without touching the map.
         return this.nullKeyValue != null && !entryVisitor.execute(null, this.nullKeyValue) ? false : this.map.forEachEntry(entryVisitor);
      }
   }

   public boolean forEachValue(ObjectProcedure<V> valueVisitor) {
      if (valueVisitor == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         return this.nullKeyValue != null && !valueVisitor.execute(this.nullKeyValue) ? false : this.map.forEachValue(valueVisitor);
      }
   }

   public void clear() {
      this.nullKeyValue = null;
      this.map.clear();
   }
}
