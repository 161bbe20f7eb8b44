package com.alvero.heap.writer;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.LongObjectMap;

/**
 * Holds maps shared through PassState and handed to vanillaTrace: nodes keyed by long id, two
 * int-keyed maps of long arrays and two int counter maps.
 */
final class WorkQueues {
    final LongObjectMap<ObjectNode> nodes = new LongObjectMap<>();
    final IntMap<long[]> longArrayQueue = new IntMap<>();
    final IntCounterMap intQueue = new IntCounterMap();
    final IntMap<long[]> longArrayQueue2 = new IntMap<>();
    final IntCounterMap intQueue2 = new IntCounterMap();
}
