/*
 * Checks the collection helpers. Counting maps must start each key from zero. The raw backing
 * array of an int list must be sortable in place. An int set must give its smallest element.
 * Multimaps are checked, along with a get-or-create helper, an intrusive node list and a hash map
 * with a pluggable hashing strategy.
 */
package com.alvero.util.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alvero.util.ArrayUtil;
import com.alvero.util.CollectionUtils;
import com.alvero.util.IntMultiMap;
import com.alvero.util.LongIntMultiMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class CollectionsTest {
  @Test
  void countersAddFromZero() {
    CountingMap<String> hosts = new CountingMap<>();
    hosts.add("h", 3);
    // A missing key counts as 0, so adding 3 and then 4 gives 7.
    hosts.add("h", 4);
    assertEquals(7, hosts.get("h"));
    IntLongMap sizes = new IntLongMap();
    sizes.add(1, 10L);
    // Negative deltas subtract: 10 - 4 = 6.
    sizes.add(1, -4L);
    assertEquals(6L, sizes.get(1));
  }

  @Test
  void listsAndSets() {
    IntArrayValue order = new IntArrayValue();
    order.add(new int[] {3, 1, 2});
    // The in-place sort must show through toArray, so rawArray is the list's live storage and not
    // a copy.
    ArrayUtil.sort(order.rawArray(), 0, order.size(), Integer::compare);
    assertArrayEquals(new int[] {1, 2, 3}, order.toArray());
    IntSet set = new IntSet();
    // first() gives null on an empty set, so it returns a boxed Integer.
    assertNull(set.first());
    set.add(9);
    set.add(-2);
    // first() gives the smallest value, not the first one added: -2 comes before 9.
    assertEquals(-2, set.first());
  }

  @Test
  void multiMapsKeepValuesPerKey() {
    IntMultiMap map = new IntMultiMap();
    map.add(1, 5);
    map.add(1, 5);
    map.add(1, 2);
    // a value held once per key, as in LongIntMultiMap's sets
    assertArrayEquals(new int[] {5, 2}, map.get(1));
    // A key with no values counts 0 rather than failing.
    assertEquals(0, map.getCount(7));
    LongIntMultiMap longs = new LongIntMultiMap();
    // 1L << 40 lies beyond the int range, so the key must be kept as a full long.
    longs.addValue(1L << 40, 3);
    assertEquals(1, longs.getCount(1L << 40));
    HashMap<String, IntArrayValue> groups = new HashMap<>();
    CollectionUtils.getOrCreate(groups, "g", 2).add(4);
    // The second call must return the value that the first call stored, so both adds land in one
    // list.
    CollectionUtils.getOrCreate(groups, "g", 2).add(5);
    assertArrayEquals(new int[] {4, 5}, groups.get("g").toArray());
  }

  @Test
  void nodeListInsertsBeforeAndDropsLast() {
    NodeList<Item> list = new NodeList<>();
    Item a = new Item("a");
    Item c = new Item("c");
    list.addLast(a);
    list.addLast(c);
    // Inserting before the head a makes "0" the new first element.
    list.insertBefore(a, new Item("0"));
    list.insertBefore(c, new Item("b"));
    // removeLast returns c, the last node added, even after another node was inserted just before
    // it.
    assertEquals("c", list.removeLast().name);
    List<String> names = new ArrayList<>();
    for (Item item : list) names.add(item.name);
    assertEquals(List.of("0", "a", "b"), names);
    assertEquals("b", list.last().name);
  }

  @Test
  void chainedMapUsesItsStrategy() {
    // The strategy hashes and compares only key[0], so a lookup with {1, 99} finds the entry
    // stored under {1, 2}.
    ChainedHashMap<long[], String> map = new ChainedHashMap<>(new gnu.trove.strategy.HashingStrategy<long[]>() {
      public int computeHashCode(long[] key) { return Long.hashCode(key[0]); }
      public boolean equals(long[] a, long[] b) { return a[0] == b[0]; }
    });
    map.put(new long[] {1, 2}, "row");
    assertEquals("row", map.get(new long[] {1, 99}));
    ChainedHashMap<String, Boolean> plain = new ChainedHashMap<>();
    // new String gives an object distinct from the literal, so the plain map must match keys by
    // equals and hashCode, not by identity.
    plain.put(new String("k"), true);
    assertEquals(true, plain.get("k"));
  }

  /**
   * Item extends LinkedNode so that NodeList can link the items themselves.
   */
  static final class Item extends LinkedNode {
    final String name;

    Item(String name) {
      this.name = name;
    }
  }
}
