/*
 * Groups chart panels under one name and reports a sort rank taken from words in that name, plus
 * an enabled state derived from its panels.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.EventTypes;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class ChartGroup implements ChartPart {
  final String name;
  final ArrayList<ChartPanel> charts;

  public ChartGroup(@NotNull String name) {
    this.name = name;
    charts = new ArrayList<>();
  }

  @Override
  @NotNull
  public String getLabel() {
    return name;
  }

  @Override
  public int getIndex() {
    // Ranks are tested in order and the first match wins: exactly "Basic Telemetry" is 0, web or
    // servlet 1, the SQL word or a database name 2, socket or channel 3, anything else 10;
    // "Servlet Calls" lowercases to contain "servlet" and gets 1.
    if (name.equals("Basic Telemetry")) return 0;
    String s = name.toLowerCase();
    return s.contains("web")
        || s.contains("servlet")
        ? 1 :
        s.contains(EventTypes.SQL_LOWER_CASE)
            || s.contains("mongo")
            || s.contains("hbase")
            || s.contains("cassandra")
            || s.contains("jpa") ? 2 :
            s.contains("socket") || s.contains("channel")
                ? 3 : 10;
  }

  @Override
  public boolean isEnabled() {
    // A group has no events only if none of its charts has; a group without charts has none.
    for (ChartPanel panel : charts) {
      if (panel.isEnabled() == false) {
        return false;
      }
    }
    return true;
  }
}
