/*
 * Builds the telemetry chart and form for objects created during allocation recording, fed from
 * the basic telemetry's object counter. When that counter is absent the chart has no curves and
 * the total row reads 0.
 */
package com.alvero.deadlock;

import com.alvero.actions.HelpAction;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Fonts;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Hyperlink;
import com.alvero.counters.ui.BasicTelemetry;
import com.alvero.counters.ui.Counter;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;

import java.util.Collections;

public final class ObjectAllocationPanel {
   final TelemetryForm<SampleBlock> panel;
   final CurveChart<SampleBlock> chart;

   public ObjectAllocationPanel(SnapshotDatabase database, AxisLayout<SampleBlock> axisLayout) {
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (axisLayout == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         // May be null when the database has no object counter; it is captured by the lambda
         // below.
         Counter counter = BasicTelemetry.find(database).objectCounter;
         this.chart = GraphUtils.createGraph(database, axisLayout, BasicTelemetry.SCALE, 1000L, "Objects created");
         if (counter != null) {
            this.chart.setCurves(Collections.singletonList(BasicTelemetry.createObjectsCreatedSeries(database, counter)));
         }

         // The italic help link tells the user that counts grow only while allocation recording
         // runs.
         Hyperlink helpLink = HelpAction.createHelpActionWithText(HelpTopics.allocations, HelpAction.helpIndexIcon, " ", "Created objects are being counted only while object allocation recording is running");
         helpLink.setFont(Fonts.getItalicFont());
         this.panel = new TelemetryForm<>(axisLayout, "Object Allocation Recording", helpLink);
         // Evaluated per sample index; a null counter yields a formatted 0 instead of a value.
         this.panel.addValueRow("Total objects recorded:", database, index -> Formats.formatScaledCount(counter != null ? counter.rawValue(index) : 0L));
         this.panel.layoutRows();
      }
   }
}
