/*
 * Checks that CallbackProxy drops ids of collected objects. A kept object's id stays the same
 * while 200,000 throwaway objects get ids, with a GC after every 10,000. The private myObjectIds
 * map, read by reflection, must end below 50,000 entries.
 */
package com.alvero.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Object ids that probes ask for (ObjectColumn, ResourceCounter). */
class CallbackProxyTest {
  @Test
  void idsOfCollectedObjectsLeaveTheTable() throws Exception {
    CallbackProxy proxy = CallbackProxy.getInstance();
    Object kept = new Object();
    long id = proxy.objectGetID(kept);
    for (int round = 0; round < 20; round++) {
      for (int i = 0; i < 10000; i++) {
        proxy.objectGetID(new Object());
      }
      System.gc();
    }
    assertEquals(id, proxy.objectGetID(kept));
    Field table = CallbackProxy.class.getDeclaredField("myObjectIds");
    table.setAccessible(true);
    int size = ((Map<?, ?>) table.get(proxy)).size();
    assertTrue(size < 50000, "table size " + size);
  }
}
