/*
 * Maps class names to factories that build adapters, which report the size of a collection object
 * in a heap snapshot and walk its elements with an ObjectCursor. A static table, filled once when
 * the class loads, ties each name to a factory and to its registration order. create asks every
 * factory whose name the NameSet holds and keeps the adapter whose name was registered first.
 * Subclasses implement getSize and iterator against a HeapSnapshot and an instance id, and share
 * the empty cursors defined here. findReference is a separate helper that reads a static reference
 * field through a class and its superclasses.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.NameSet;
import com.alvero.util.Asserts;

import java.util.HashMap;

public abstract class CollectionAdapter {
  static final int NO_INDEX = -1;

  /**
   * Keyed by class name. It must be declared before the static block because static initializers
   * run in textual order, and register would otherwise see a null map.
   */
  private static final HashMap<String, AdapterRegistration> registry = new HashMap<>();

  static {
    // Fills the registry during class initialization, which completes before any static create
    // call can run.
    registerAll();
  }

  /**
   * Shared cursors that yield nothing. Adapters return them when a field, reference or array is
   * missing or empty, instead of allocating a new cursor.
   */
  static final ObjectCursor EMPTY_CURSOR = new EmptyObjectCursor();
  public static final RangeCursor EMPTY_NODE_CURSOR = new EmptyNodeCursor();

  /**
   * Yields the element ids of the collection instance instanceId. The implementations shown return
   * an empty cursor rather than null when nothing can be read.
   */
  public abstract ObjectCursor iterator(HeapSnapshot heap, int instanceId);

  /**
   * The implementations shown either count elements through the heap statistics or delegate to a
   * wrapped collection, returning NO_INDEX when the size is unknown.
   */
  public abstract int getSize(HeapSnapshot heap, int instanceId);

  public static CollectionAdapter create(NameSet nameSet, ClassDescriptor clazz) {
    if (nameSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (clazz == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // among matching names, the adapter registered earliest wins
    AdapterRegistration r1 = null;
    CollectionAdapter m1 = null;
    // Example: Properties is registered first (index 0) and Hashtable later. A set holding both
    // names gets the Properties adapter, unless that factory returns null because its SlotStep has
    // a negative slotIndex(); in that case the Hashtable adapter is used.
    for (String name: nameSet.getNames()) {
      AdapterRegistration r2 = registry.get(name);
      if (r2 == null) continue;
      CollectionAdapter m2 = r2.factory.create(clazz);
      // A factory may decline by returning null; the name then counts as unmatched.
      if (m2 == null) continue;
      if (r1 == null) {
        r1 = r2;
        m1 = m2;
      } else if (r2.hashIndex < r1.hashIndex) {
        r1 = r2;
        m1 = m2;
      }
    }
    // Null when no name in the set is registered or when every matching factory declined.
    return m1;
  }

  /**
   * Registration order matters: the position of each name here becomes its index, and the index
   * decides which adapter wins when one NameSet matches several names.
   */
  private static void registerAll() {
    register(clazz -> {
      SlotStep adapter = new SlotStep(clazz, "map");
      if (adapter.slotIndex() >= 0) return adapter;
      return null;
    }, "java.util.Properties");

    register(IndexedAdapter::new, "java.util.ArrayList");
    register(SubListAdapter::new,
             "java.util.AbstractList$SubAbstractListRandomAccess",
             "java.util.ArrayList$SubList",
             "java.util.RandomAccessSubList");
    register(ArrayEntries::new, "java.util.Arrays$ArrayList", "java.util.concurrent.CopyOnWriteArrayList");
    register(LinkedStep::new, "java.util.LinkedList");
    register(MapStep::new, "java.util.Collections$SetFromMap", "java.util.HashSet", "java.util.TreeSet");
    register(ArraySizeStep::new, "java.util.HashMap", "java.util.Hashtable", "java.util.WeakHashMap");
    register(ConcurrentHashMapAdapter::new, "java.util.concurrent.ConcurrentHashMap");
    register(SkipListMapAdapter::new, "java.util.concurrent.ConcurrentSkipListMap");
    register(TreeMapAdapter::new, "java.util.TreeMap");
    register(TableStep::new, "java.util.IdentityHashMap");

    register(ListStep::new,
             "java.util.concurrent.ConcurrentHashMap$HashEntry",
             "java.util.concurrent.ConcurrentHashMap$Node",
             "java.util.HashMap$Entry",
             "java.util.HashMap$HashMapEntry",
             "java.util.HashMap$Node",
             "java.util.Hashtable$Entry",
             "java.util.Hashtable$HashtableEntry");

    register(clazz -> new WeakEntryAdapter(clazz, clazz), "java.util.WeakHashMap$Entry");
    register(PairStep::new,
             "java.util.TreeMap$Entry",
             "java.util.TreeMap$Node",
             "java.util.concurrent.ConcurrentSkipListMap$Node");
    register(clazz -> new VectorAdapter(clazz, clazz), "java.util.Vector");
    register(clazz -> new PriorityQueueAdapter(clazz, clazz), "java.util.PriorityQueue");
    register(clazz -> new ArrayBlockingQueueAdapter(clazz, clazz), "java.util.concurrent.ArrayBlockingQueue");
    register(LinkedListAdapter::new,
             "java.util.concurrent.ConcurrentLinkedDeque",
             "java.util.concurrent.ConcurrentLinkedQueue",
             "java.util.concurrent.LinkedBlockingQueue",
             "java.util.concurrent.LinkedBlockingDeque");
    register(DequeAdapter::create, "java.util.ArrayDeque");

    register(clazz -> new ContainerAdapter(clazz, "c"),
             "java.util.Collections$SynchronizedCollection",
             "java.util.Collections$UnmodifiableCollection");
    register(clazz -> new CopyOnWriteSetAdapter(clazz, new String[]{"c"}, clazz), "java.util.concurrent.CopyOnWriteArraySet");
    register(clazz -> new SlotStep(clazz, "m"),
             "java.util.Collections$SynchronizedMap",
             "java.util.Collections$UnmodifiableMap");

    register(THashMapAdapter::new, "gnu.trove.THashMap", "gnu.trove.map.hash.THashMap");
    register(THashSetAdapter::new, "gnu.trove.THashSet", "gnu.trove.set.hash.THashSet");

    {
      AdapterFactory map = clazz -> new TroveHashMapAdapter(clazz);
      AdapterFactory list = SizeStep::new;
      AdapterFactory objectMap = TroveObjectMapAdapter::new;
      AdapterFactory syncMap = clazz -> new SlotStep(clazz, "m");
      AdapterFactory collection = clazz -> new ContainerAdapter(clazz, "c", "list", "_list");
      // The seven primitive names are combined into Trove class names. Each pass of the outer loop
      // registers 17 names, plus 14 from the inner loop, for 217 in all.
      String[] primitives = {"Byte", "Char", "Short", "Int", "Long", "Float", "Double"};
      for (String primitiveOne: primitives) {
        register(map, "gnu.trove.TObject" + primitiveOne + "HashMap");
        register(map, "gnu.trove.map.hash.TObject" + primitiveOne + "HashMap");
        register(objectMap, "gnu.trove.T" + primitiveOne + "ObjectHashMap");
        register(objectMap, "gnu.trove.map.hash.T" + primitiveOne + "ObjectHashMap");
        register(collection, "gnu.trove.impl.sync.TSynchronized" + primitiveOne + "Collection");
        register(collection, "gnu.trove.impl.sync.TSynchronized" + primitiveOne + "List");
        register(collection, "gnu.trove.impl.unmodifiable.TUnmodifiable" + primitiveOne + "Collection");
        register(collection, "gnu.trove.impl.unmodifiable.TUnmodifiable" + primitiveOne + "List");
        register(collection, "gnu.trove.stack.array.T" + primitiveOne + "ArrayStack");
        register(syncMap, "gnu.trove.impl.sync.TSynchronized" + primitiveOne + "ObjectMap");
        register(syncMap, "gnu.trove.impl.sync.TSynchronizedObject" + primitiveOne + "Map");
        register(syncMap, "gnu.trove.impl.unmodifiable.TUnmodifiable" + primitiveOne + "ObjectMap");
        register(syncMap, "gnu.trove.impl.unmodifiable.TUnmodifiableObject" + primitiveOne + "Map");
        register(list, "gnu.trove.T" + primitiveOne + "ArrayList");
        register(list, "gnu.trove.list.array.T" + primitiveOne + "ArrayList");
        register(list, "gnu.trove.T" + primitiveOne + "HashSet");
        register(list, "gnu.trove.set.hash.T" + primitiveOne + "HashSet");
        // The inner loop covers every ordered pair, including equal ones, so
        // gnu.trove.TIntIntHashMap and gnu.trove.TIntLongHashMap both map to the list factory.
        for (String primitiveTwo: primitives) {
          register(list, "gnu.trove.T" + primitiveOne + primitiveTwo + "HashMap");
          register(list, "gnu.trove.map.hash.T" + primitiveOne + primitiveTwo + "HashMap");
        }
      }
    }
  }

  public static void register(AdapterFactory factory, String... names) {
    if (factory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (names == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    for (String name: names) {
      // The index is the registry size before the put. The first name therefore gets 0, and later
      // names get increasing values as long as names stay unique.
      AdapterRegistration previous = registry.put(name, new AdapterRegistration(registry.size(), factory));
      // By this point a repeated name has already replaced the earlier entry; the clash is
      // reported through Asserts.fail.
      if (previous != null) Asserts.fail();
    }
  }

  /**
   * Returns the reference held in the named static field of class clazzId, or of the nearest
   * superclass that declares it, or 0 when none does.
   */
  public static int findReference(HeapSnapshot heap, String name, int clazzId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // searches the class and then its superclasses for the named field
    while (clazzId != 0) {
      ClassDescriptor clazz = heap.getClass(clazzId);
      int slotIndex = clazz.indexOfStaticField(name);
      if (slotIndex >= 0) {
        return heap.getReference(clazzId, 5 + slotIndex);
      }
      // A superclass id of 0 ends the walk. A field found nowhere therefore yields 0, as does a
      // clazzId of 0 on entry.
      clazzId = clazz.getSuperIndex();
    }
    return 0;
  }

  private static CollectionAdapter createEntryAdapter(ClassDescriptor clazz) {
    return new PairStep(clazz, "m_key", "m_value");
  }

  private static CollectionAdapter createArrayListAdapter(ClassDescriptor parent) {
    return new ArrayListAdapter(parent, parent);
  }

  private static CollectionAdapter createSynchronizedCollectionAdapter(ClassDescriptor clazz) {
    return new ContainerAdapter(clazz, "m_collection");
  }

  private static CollectionAdapter createSynchronizedMapAdapter(ClassDescriptor clazz) {
    return new SlotStep(clazz, "_table");
  }

  private static CollectionAdapter createListAdapter(ClassDescriptor clazz) {
    return new ContainerAdapter(clazz, "list");
  }

  private static CollectionAdapter createInternalListAdapter(ClassDescriptor clazz) {
    return new ContainerAdapter(clazz, "_list");
  }

  private static CollectionAdapter createSetAdapter(ClassDescriptor clazz) {
    return new ContainerAdapter(clazz, "_s");
  }

  private static CollectionAdapter createQueueAdapter(ClassDescriptor clazz) {
    return new ContainerAdapter(clazz, "_q");
  }
}
