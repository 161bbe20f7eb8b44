/*
 * Builds the options panel for memory snapshot capture: a description, a continue-recording box, a
 * choice between two snapshot formats, and a snapshot name field. MemorySnapshotAction reads the
 * box, the HPROF radio and the entered name when capturing. refresh keeps the box in step with the
 * connection and status.
 */
package com.alvero.ui;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class MemorySnapshotButton extends SnapshotCapturePanel {

   final MemorySnapshotAction owner;

   /**
    * Read by MemorySnapshotAction; when unchecked, allocation recording is stopped after the
    * capture.
    */
   final JCheckBox continueRecordingBox;
   private final JRadioButton alveroFormatRadio;
   /**
    * When selected, MemorySnapshotAction adds 0x10 to the capture flags.
    */
   final JRadioButton hprofFormatRadio;
   final SnapshotNamePanel extraPanel;

   public MemorySnapshotButton(MemorySnapshotAction owner) {
      this.owner = owner;
      FormPanel2 panel = new FormPanel2();
      LabeledPanel triggerPanel = new LabeledPanel("Capture Memory Snapshot", panel, ConfigHelpTopics.memorySnapshots);
      panel.addLabelRow("Memory snapshot represents the state of all objects in the Java heap.\n\nCapture the snapshot to find memory leaks or learn what objects\nretain the memory.");

      panel.addDefaultVerticalSpace();

      JPanel formatPanel = new JPanel(new GridBagLayout());
      panel.addRow(formatPanel);

      continueRecordingBox = SwingUtil.checkBox("Continue allocation recording after capturing the snapshot");
      formatPanel.add(continueRecordingBox, new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 0, 10)));

      alveroFormatRadio = SwingUtil.radioButton("Capture snapshot in AlveRo Java Profiler format");
      formatPanel.add(alveroFormatRadio, new LayoutConstraints(0, 1, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(20, 0, 0, 10)));

      JLabel suggestionLabel = new JLabel("This option is recommended in most cases");
      // The left inset comes from radioButtonIndent of the radio this hint belongs to; the HPROF
      // notice below is indented the same way.
      formatPanel.add(suggestionLabel, new LayoutConstraints(0, 2, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(10, SwingUtil.radioButtonIndent(alveroFormatRadio), 10, 10)));

      hprofFormatRadio = SwingUtil.radioButton("Capture snapshot in HPROF format via JVM built-in dumper (Sun/Oracle Java, OpenJDK, JRockit)");
      formatPanel.add(hprofFormatRadio, new LayoutConstraints(0, 4, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 0, 10)));

      WrapLabel hprofNoticeLabel = new WrapLabel("Works faster and requires less temporary resources.\nAlveRo-specific information will not be available: generations, allocations, telemetry etc.");
      formatPanel.add(hprofNoticeLabel, new LayoutConstraints(0, 5, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(10, SwingUtil.radioButtonIndent(hprofFormatRadio), 0, 10)));

      // The group makes the two radios mutually exclusive. Selecting the first here means a new
      // panel captures in the non-HPROF format unless the user changes it.
      ButtonGroup group = new ButtonGroup();
      group.add(alveroFormatRadio);
      group.add(hprofFormatRadio);
      alveroFormatRadio.setSelected(true);

      // A horizontal weight of 1.0 with BOTH fill lets the name panel take the row's spare width,
      // unlike the other rows.
      extraPanel = new SnapshotNamePanel(owner.owner);
      formatPanel.add(extraPanel, new LayoutConstraints(0, 6, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(15, 0, 0, 10)));

      add(triggerPanel);
   }

   void refresh() {
      // The box is enabled on any bit of 24578, which equals 0x6002, the mask MemorySnapshotAction
      // tests before stopping recording.
      continueRecordingBox.setEnabled(owner.owner.hasStatusFlag(24578L));
      // While disconnected, the box is also cleared. While connected but without those bits, it is
      // only disabled and keeps its check mark.
      if (!owner.owner.controller.isConnected()) continueRecordingBox.setSelected(false);
   }
}
