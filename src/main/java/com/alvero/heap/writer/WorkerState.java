/*
 * States that a worker thread and the parallel loader hand back and forth.
 */
package com.alvero.heap.writer;

enum WorkerState {
  READY_FOR_JOB,
  JOB_IS_PENDING,
  STOPPED_WITH_ERROR,
  FINISHED,
}
