/*
 * Group row keyed by label. recordSample keeps the first node seen for each label and adds every
 * run to that label's count, earliest start and total. The getters read those figures back by
 * label. The group's own start is its members' earliest start, and its duration is their summed
 * totals.
 */
package com.alvero.youmonitor.dashboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A group row: the nodes recorded into it, with repeated runs of one label (the same test, the
 * same task) folded into one member that counts its runs, their earliest start and their total
 * time.
 */
public abstract class AggregateStats<E extends ProfileNode> extends ProfileNode {
  private static final class Member<E> {
    final E node;
    int count;
    /**
     * Starts at Long.MAX_VALUE so the first sample's start always replaces it.
     */
    long minTime = Long.MAX_VALUE;
    long total;

    Member(E node) {
      this.node = node;
    }
  }

  private final LinkedHashMap<String, Member<E>> myMembers = new LinkedHashMap<>();

  public void recordSample(E node, long startTime, long duration) {
    // Example: "javac" at 100 for 30 ms, then at 40 for 20 ms, gives one member with count 2,
    // minTime 40 and total 50.
    Member<E> member = myMembers.computeIfAbsent(node.getLabel(), label -> new Member<>(node));
    member.count++;
    member.minTime = Math.min(member.minTime, startTime);
    member.total += duration;
  }

  /** One node for each label, in the order first recorded. */
  public List<E> getMembers() {
    List<E> result = new ArrayList<>(myMembers.size());
    for (Member<E> member : myMembers.values()) {
      result.add(member.node);
    }
    return result;
  }

  /** The number of samples recorded, repeated runs included. */
  public int getSize() {
    int result = 0;
    for (Member<E> member : myMembers.values()) {
      result += member.count;
    }
    return result;
  }

  /** The runs recorded under the node's label, 0 if none. */
  public int getCount(ProfileNode node) {
    // Matching is by label, so any node whose label was recorded finds that member.
    Member<E> member = myMembers.get(node.getLabel());
    return member == null ? 0 : member.count;
  }

  public long getMinTime(ProfileNode node) {
    Member<E> member = myMembers.get(node.getLabel());
    // A label that was never recorded falls back to the node's own start.
    return member == null ? node.getStartTime() : member.minTime;
  }

  public long getTotal(ProfileNode node) {
    Member<E> member = myMembers.get(node.getLabel());
    return member == null ? 0 : member.total;
  }

  @Override
  public long getStartTime() {
    long result = Long.MAX_VALUE;
    for (Member<E> member : myMembers.values()) {
      result = Math.min(result, member.minTime);
    }
    // An empty group reports 0 instead of Long.MAX_VALUE.
    return myMembers.isEmpty() ? 0 : result;
  }

  @Override
  public long getTotalDuration() {
    long result = 0;
    for (Member<E> member : myMembers.values()) {
      result += member.total;
    }
    return result;
  }
}
