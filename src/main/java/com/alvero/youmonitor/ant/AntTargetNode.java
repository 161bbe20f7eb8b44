/*
 * Event node for one Ant target, labelled by the bare target name; its report always lists the
 * target and adds the file only when the event carried one.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util.ReportBuilder;

/**
 * An Ant target ("antTarget"); file is the build file that defines it, or null.
 */
public final class AntTargetNode extends AntNode {
  public final String name;
  public final String file;

  public AntTargetNode(long timestamp, String name, String file) {
    super(timestamp);
    this.name = name;
    this.file = file;
  }

  @Override
  public String describe() {
    return "Ant target";
  }

  @Override
  public void fillReport(ReportBuilder r) {
    r.add("Target", name);
    if (file != null) {
      r.add("File", file);
    }
  }

  @Override
  public String getLabel() {
    return name;
  }
}
