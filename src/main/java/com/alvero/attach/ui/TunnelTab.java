/*
 * A tab of the remote connection dialog, with a title and component, that loads settings and
 * writes them back through validate.
 */
package com.alvero.attach.ui;

import com.alvero.j.command.HostSettings;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A tab of the remote connection dialog: it fills its fields from the settings and writes them
 * back when they are valid.
 */
public interface TunnelTab {
  String getTitle();

  JComponent getComponent();

  void load(HostSettings config);

  /** Writes the tab's values into the settings; returns the first problem, or null. */
  ValidationError validate(HostSettings config);

  /** A line of explanation under a field, in smaller grey text. */
  default JComponent createHint(String text) {
    JLabel hint = new JLabel(text);
    hint.setForeground(Color.GRAY);
    // One point smaller than the label's default font, e.g. 12 pt becomes 11 pt.
    hint.setFont(hint.getFont().deriveFont(hint.getFont().getSize2D() - 1f));
    return hint;
  }
}
