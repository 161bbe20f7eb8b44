/*
 * Range header for the CPU estimation view: in the left slot it places a button that clears the
 * timeline selection, followed by a label with the thread count.
 */
package com.alvero.n.calltree2;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.CellKind;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.deadlock.ClearRangeAction;
import com.alvero.obfuscator.timeline.SelectionModel;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;

class CpuThreadsPanel extends RangeInfoPanel {
  public CpuThreadsPanel(@NotNull SelectionModel range) {
    if (range == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    UsageStatistics.tagByOwnClass(this);
    setContent(buildContent(range));
  }

  /**
   * Replaces the label text; for 4 it reads "CPU usage estimation for 4 threads".
   */
  public void showThreadCount(int threadCount) {
    threadsText.clearTotal();
    threadsText.append("CPU usage estimation for ").append(Integer.toString(threadCount))
      .append(" threads");
  }

  @NotNull private JComponent buildContent(@NotNull SelectionModel selectionModel) {
    if (selectionModel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FormBuilder formBuilder = new FormBuilder(Integer.MAX_VALUE);
    
    // Leaves half a line height between the button and the label.
    formBuilder.addFixed(new ToolbarButton(new ClearRangeAction(selectionModel))).insets.right = Spacing.lineHeight.pixels / 2;
    // The field is assigned here because buildContent runs from the constructor, and
    // showThreadCount relies on it being set.
    threadsText = new RichLabel(CellKind.COMPONENT);
    formBuilder.addFixed(threadsText);
    
    JPanel result = formBuilder.createTransparentPanel();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
  
  private RichLabel threadsText;
}
