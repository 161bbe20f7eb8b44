package com.alvero.heap.writer;

/**
 * Queues handed to encodeRef2 through PassState.
 */
final class WorkQueues {
    final a.a.bp<ObjectNode> nodes = new a.a.bp<>();
    final a.a.ap<long[]> longArrayQueue = new a.a.ap<>();
    final a.a.ac intQueue = new a.a.ac();
    final a.a.ap<long[]> longArrayQueue2 = new a.a.ap<>();
    final a.a.ac intQueue2 = new a.a.ac();
}
