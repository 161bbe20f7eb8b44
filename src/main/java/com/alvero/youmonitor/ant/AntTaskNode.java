/*
 * Event node for one Ant task, labelled by its name, whose text arrives later through
 * applyAttributes and is reported only when present.
 */
package com.alvero.youmonitor.ant;

import com.alvero.util.ReportBuilder;
import com.alvero.youmonitor.Attributes;

/**
 * An Ant task ("antTask"); its end carries the task's text.
 */
public final class AntTaskNode extends AntNode {
  public final String name;
  public String text;

  public AntTaskNode(long timestamp, String name) {
    super(timestamp);
    this.name = name;
  }

  @Override
  public void applyAttributes(Attributes a) {
    super.applyAttributes(a);
    // text is not final because it is set here, after construction; a missing "text" gives null.
    text = a.getText("text");
  }

  @Override
  public String describe() {
    return "Ant task";
  }

  @Override
  public void fillReport(ReportBuilder r) {
    r.add("Task", name);
    if (text != null) {
      r.add("Text", text);
    }
  }

  @Override
  public String getLabel() {
    return name;
  }
}
