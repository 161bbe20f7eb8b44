/*
 * Keeps every task added, in order, while the inherited stats fold them by label (the task name)
 * into run counts, earliest start and total time.
 */
package com.alvero.youmonitor.ant;

import com.alvero.youmonitor.dashboard.AggregateStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Group row of the Ant task list: every run of the tasks of one name.
 */
public final class AntTaskRecorder extends AggregateStats<AntTaskNode> {
  public final String name;
  private final ArrayList<AntTaskNode> myTasks = new ArrayList<>();

  public AntTaskRecorder(String name) {
    this.name = name;
  }

  public void addTask(AntTaskNode task) {
    myTasks.add(task);
    recordSample(task, task.getStartTime(), task.getDuration());
  }

  public List<AntTaskNode> getTasks() {
    // The live list is returned, not a copy.
    return myTasks;
  }

  @Override
  public String getLabel() {
    return name;
  }
}
