/*
 * Builds the tree row for one thread's CPU sample. The superclass draws the thread header, and
 * this class appends the sample's CPU time and reports a thread state decoded from the sample's
 * count field. The owner's thread matcher is read each time the row is rendered, so a matcher set
 * on the view takes effect on the next repaint.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.CallNode;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.ChartPainter;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.ThreadState;
import com.alvero.deadlock.TimeScale;
import com.alvero.treetable.CellRenderState;

class CpuSampleNode extends ThreadNode2 {
  private final CallNode sample;
  private final long cpuTime;
  private final long sampleTime;
  final StackTraceView owner;

  public CpuSampleNode(final StackTraceView owner, final String name, final int id, boolean highlighted, final CallNode samplePoint, long cpuTime, long sampleTime) {
    super(name, id, highlighted);
    if(name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(samplePoint == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this.owner = owner;
    this.sample = samplePoint;
    this.cpuTime = cpuTime;
    this.sampleTime = sampleTime;
  }

  @Override
  public void render(final CellRenderState<? extends StackNode> renderState, RichLabel label) {
    if(renderState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super.render(renderState, label);
    // The CPU line is drawn only when both times are non-negative; a negative value in either one
    // hides the whole line, label text included.
    if(cpuTime >= 0 && sampleTime >= 0) {
      label.addSpacing(Spacing.doubleLineHeight).appendText("CPU usage on sample: ");
      // isSignificant decides from both times whether the hot-spot icon goes before the formatted
      // duration; the duration itself is always shown in milliseconds.
      if(ChartPainter.isSignificant(cpuTime, sampleTime)) {
        label.addIcon(Icons.hotSpotMethod).addSpacing(Spacing.spaceWidth);
      }
      label.appendText(Formats.formatDuration(cpuTime, TimeScale.MILLIS));
    }
    if(owner.threadMatcher != null) {
      label.setSearchMatcher(owner.threadMatcher);
    }
  }

  @Override
  public ThreadState getDetails() {
    // The state is decoded from the sample's count field. A null decode result becomes an
    // IllegalStateException instead of being returned.
    ThreadState state = ThreadState.fromStateFlags(sample.count);
    if(state == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return state;
  }
}
