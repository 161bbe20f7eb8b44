/*
 * Builds, for two snapshot sets, one queue of each of the four kinds (field, class, static,
 * method) in parallel and exposes the eight queues through getters. Each task runs a queue
 * constructor, which does the whole grouping pass over its snapshot, so the constructor blocks
 * until all eight passes end.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.FutureTracker;

public class RootSets {
  private FieldRoots fieldRoots;
  private FieldRoots otherFieldRoots;
  private ClassRoots classRoots;
  private ClassRoots otherClassRoots;
  private MethodRoots methodRoots;
  private MethodRoots otherMethodRoots;
  private StaticRoots staticRoots;
  private StaticRoots otherStaticRoots;

  public RootSets(SnapshotObject snapshot, SnapshotObject otherSnapshot) {
    // Both snapshots are checked before any task is submitted, so a null one starts no work.
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (otherSnapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Eight queues are built concurrently. Each task writes only its own field, and the constructor
    // returns only after awaitAll, so the getters below find these fields set.
    FutureTracker futureTracker = new FutureTracker();
    futureTracker.submit(() -> fieldRoots = new FieldRoots(snapshot));
    futureTracker.submit(() -> classRoots = new ClassRoots(snapshot));
    futureTracker.submit(() -> staticRoots = new StaticRoots(snapshot));
    futureTracker.submit(() -> initMethodRoots(snapshot));

    futureTracker.submit(() -> otherFieldRoots = new FieldRoots(otherSnapshot));
    futureTracker.submit(() -> otherClassRoots = new ClassRoots(otherSnapshot));
    futureTracker.submit(() -> otherStaticRoots = new StaticRoots(otherSnapshot));
    futureTracker.submit(() -> initOtherMethodRoots(otherSnapshot));

    futureTracker.awaitAll();
  }

  /**
   * Method roots are built by the constructor through these initializers. methodRoots() and
   * otherMethodRoots() throw until these fields are assigned.
   */
  private void initOtherMethodRoots(SnapshotObject otherSnapshot) {
    otherMethodRoots = new MethodRoots(otherSnapshot);
  }


  private void initMethodRoots(SnapshotObject snapshot) {
    methodRoots = new MethodRoots(snapshot);
  }

  /**
   * Queue keyed by class name and memory package for the first snapshot; throws
   * IllegalStateException while the field is null.
   */
  public FieldRoots fieldRoots() {
    FieldRoots obj = fieldRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Same kind of queue, built from otherSnapshot.
   */
  public FieldRoots otherFieldRoots() {
    FieldRoots obj = otherFieldRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Queue keyed by the root dominator's class loader node for the first snapshot.
   */
  public ClassRoots classRoots() {
    ClassRoots obj = classRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Same kind of queue, built from otherSnapshot.
   */
  public ClassRoots otherClassRoots() {
    ClassRoots obj = otherClassRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Queue keyed by FileKey and AppDomainKey for the first snapshot.
   */
  public MethodRoots methodRoots() {
    MethodRoots obj = methodRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Same kind of queue, built from otherSnapshot.
   */
  public MethodRoots otherMethodRoots() {
    MethodRoots obj = otherMethodRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Queue keyed by WebApp for the first snapshot.
   */
  public StaticRoots staticRoots() {
    StaticRoots obj = staticRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
  
  /**
   * Same kind of queue, built from otherSnapshot.
   */
  public StaticRoots otherStaticRoots() {
    StaticRoots obj = otherStaticRoots;
    if (obj == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return obj;
  }
}
