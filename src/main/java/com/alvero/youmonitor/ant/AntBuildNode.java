/*
 * Event node for one Ant build file, shown as "[Build] " followed by the file, e.g. "[Build]
 * build.xml", with the file as its only report row.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util.ReportBuilder;

/**
 * An Ant build of one build file ("antBuild").
 */
public final class AntBuildNode extends AntNode {
  public final String file;

  public AntBuildNode(long timestamp, String file) {
    super(timestamp);
    this.file = file;
  }

  @Override
  public String describe() {
    return "Ant build";
  }

  @Override
  public void fillReport(ReportBuilder r) {
    r.add("Build file", file);
  }

  @Override
  public String getLabel() {
    return "[Build] " + file;
  }
}
