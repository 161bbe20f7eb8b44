/*
 * Wraps a FormPanel2 in a LabeledPanel that carries the help topic; the form holds the text row
 * and an optional choice row. The title starts empty and is set through setLabel.
 */
package com.alvero.ui;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

import javax.swing.JComponent;

/**
 * Popup panel of a session toolbar item: a title that follows the item's state, its help topic, a
 * line of text and, for items with a choice, the component that offers it.
 */
final class ToolbarItemPanel extends SnapshotCapturePanel {
   private final LabeledPanel labeled;

   ToolbarItemPanel(String text, HelpTopic helpTopic, JComponent choice) {
      FormPanel2 panel = new FormPanel2();
      labeled = new LabeledPanel("", panel, helpTopic);
      panel.addLabelRow(text);
      // A null choice leaves the form with only the text row.
      if (choice != null) panel.addRow(choice);
      add(labeled);
   }

   void setLabel(String label) {
      labeled.setLabel(label);
   }
}
