/*
 * Options panel for performance snapshot capture: a description, boxes to keep CPU and monitor
 * profiling running, and a snapshot name field, laid out by FormBuilder inside a titled
 * LabeledPanel.
 */
package com.alvero.ui;

import javax.swing.JCheckBox;

import com.alvero.n.triggers.LabeledPanel;
import com.alvero.n.triggers.SnapshotCapturePanel;

final class PerformanceSnapshotButton extends SnapshotCapturePanel {

   final PerformanceSnapshotAction owner;

   /**
    * Both boxes are read by PerformanceSnapshotAction once the table updates finish; an unchecked
    * box stops that kind of profiling.
    */
   final JCheckBox continueCpuBox;
   final JCheckBox continueMonitorBox;
   final SnapshotNamePanel extraPanel;

   public PerformanceSnapshotButton(PerformanceSnapshotAction owner) {
      this.owner = owner;
      FormBuilder builder = new FormBuilder();
      builder.addRowSpanning(SwingUtil.label("Save the profiling results to a file that can be opened in the future." +
              "\n\nThe capture is also needed to comprehensively analyze CPU profiling results,\nbecause live views provide only basic information.", null)).withInsets(10, 0, 0, 10);
      continueCpuBox = SwingUtil.checkBox("Continue CPU profiling after capturing the snapshot");
      builder.addRowSpanning(continueCpuBox).withInsets(15, 0, 3, 10);
      continueMonitorBox = SwingUtil.checkBox("Continue monitor profiling after capturing the snapshot");
      builder.addRowSpanning(continueMonitorBox).withInsets(0, 0, 0, 10);
      extraPanel = new SnapshotNamePanel(owner.owner);
      builder.addVerticalRowSpanning(extraPanel).withInsets(10, 0, 0, 10);

      LabeledPanel triggerPanel = new LabeledPanel("Capture Performance Snapshot", builder.createPanel(), HelpTopics.cpuIntro);
      add(triggerPanel);
   }

   void refresh() {
      // The CPU box is enabled on any bit of 4108 (0x100C) and the monitor box on bit 128 (0x80).
      // While disconnected, both are also cleared; while connected, they keep their check marks
      // even when disabled.
      continueCpuBox.setEnabled(owner.owner.hasStatusFlag(4108L));
      continueMonitorBox.setEnabled(owner.owner.hasStatusFlag(128L));
      if (!owner.owner.controller.isConnected()) {
         continueCpuBox.setSelected(false);
         continueMonitorBox.setSelected(false);
      }
   }
}
