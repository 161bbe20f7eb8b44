/*
 * An immutable record of one web application: the index it receives in classifier order, its name,
 * its context path and the set of objects that belong to it. As a RetainedNode, its node index is
 * that index, and it never reports itself as a root.
 */
package com.alvero.heap.model;

import com.alvero.n.r.retention.RetainedNode;

/**
 * A web application found in a memory snapshot by WebAppClassifier, with the objects that belong
 * to it. NONE stands for objects of no web application.
 */
public final class WebApp implements RetainedNode {
  public static final WebApp[] EMPTY = new WebApp[0];
  /**
   * Index 0 belongs only to NONE; WebAppClassifier numbers real applications from 1, so 0 can mean
   * no application.
   */
  public static final WebApp NONE = new WebApp(0, "<Objects not in web applications>", "", null);

  private final int index;
  public final String name;
  public final String contextPath;
  /**
   * This is null for NONE, so check isNone before using it.
   */
  public final SnapshotObject classes;

  WebApp(int index, String name, String contextPath, SnapshotObject classes) {
    this.index = index;
    this.name = name;
    this.contextPath = contextPath;
    this.classes = classes;
  }

  public boolean isNone() {
    return this == NONE;
  }

  @Override
  public int nodeIndex(HeapSnapshot graph) {
    return index;
  }

  @Override
  public boolean isRoot() {
    return false;
  }
}
