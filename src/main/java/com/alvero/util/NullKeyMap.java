package com.alvero.util;

/**
 * A null key is held in nullKeyValue, outside the map. A null value under a null key counts as
 * absent for size and for both visits.
 */
public class NullKeyMap<K, V> {
   private final a.a.ci<K, V> map;
   V nullKeyValue;

   public NullKeyMap(int aExpectedSize, float aLoadFactor) {
      this.map = new a.a.ci<>(aExpectedSize, aLoadFactor);
   }

   public V put(K key, V value) {
      V prevValue;
      if (key == null) {
         prevValue = this.nullKeyValue;
         this.nullKeyValue = value;
         return prevValue;
      } else {
         prevValue = this.map.c(key, value);
         return prevValue;
      }
   }

   public V get(K key) {
      return key == null ? this.nullKeyValue : this.map.b(key);
   }

   public int size() {
      return this.map.b() + (this.nullKeyValue == null ? 0 : 1);
   }

   public boolean forEach(a.a.cl<K, V> entryVisitor) {
      if (entryVisitor == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // The null-key entry is visited first. If the visitor returns false for it, the map is
         // not visited and false is returned.
         return this.nullKeyValue != null && !entryVisitor.execute(null, this.nullKeyValue) ? false : this.map.a(entryVisitor);
      }
   }

   public boolean forEachValue(a.a.cm<V> valueVisitor) {
      if (valueVisitor == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         return this.nullKeyValue != null && !valueVisitor.execute(this.nullKeyValue) ? false : this.map.c(valueVisitor);
      }
   }

   public void clear() {
      this.nullKeyValue = null;
      this.map.f();
   }
}
