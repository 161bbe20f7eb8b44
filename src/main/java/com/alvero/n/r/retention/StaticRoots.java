/*
 * Groups heap objects by the WebApp the graph assigns them and queues the WebApps reached by more
 * than one object. It reports no successors, so each object adds its retained size only to its own
 * WebApp.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.WebApp;

public final class StaticRoots extends RetainedQueue {
  public StaticRoots(SnapshotObject snapshot) {
    super(snapshot);
  }
  
  /**
   * Maps an object id to its WebApp; throws IllegalStateException if the graph gives none.
   */
  public WebApp staticAt(int nodeId) {
    WebApp webApp = graph.getApplicationInfoOf(nodeId);
    if (webApp == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return webApp;
  }

  /**
   * Always returns the shared empty WebApp array.
   */
  protected WebApp[] successors(WebApp node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    WebApp[] arr = WebApp.EMPTY;
    if (arr == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return arr;
  }


  /**
   * Bridges the raw superclass signature; a node that is not a WebApp fails the cast with
   * ClassCastException.
   */
  @Override
  protected RetainedNode[] successors(RetainedNode node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    WebApp[] webApps = successors((WebApp) node, snapshot);
    if (webApps == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return webApps;
  }

  @Override
  public RetainedNode nodeAt(int nodeId) {
    WebApp webApp = staticAt(nodeId);
    if (webApp == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return webApp;
  }
  
}
