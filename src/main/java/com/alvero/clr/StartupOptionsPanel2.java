/*
 * Swing form that edits profiler agent startup options held in a shared AgentOptions object. The
 * constructor builds the controls and ends with loadOptions, which copies the options into the
 * controls. applyOptions copies the controls back by removing each option the panel owns and
 * adding it again when selected, so other options are left alone. The high level profiling box
 * differs: it edits the options as soon as it is clicked. Three places stop the startup mode from
 * being CPU tracing while tracing is off: the combo's item listener, TracingDisableListener on the
 * tracing box, and conflictMessage for callers.
 */
package com.alvero.clr;

import com.alvero.config.AgentOptions;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Dialogs;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public final class StartupOptionsPanel2 extends JPanel {
  /**
   * Top gap of one spacing unit, placed between the sections of the form.
   */
  private static final Insets sectionInsets = new Insets(Spacing.toPixels(1.0), 0, 0, 0);
  private static final String noneOption = "None (can be started later)";
  private static final String cpuSamplingOption = "CPU sampling";
  private static final String cpuTracingOption = "CPU tracing";

  /**
   * Shared with DefaultsAction and the advanced options dialog. This field, the tracing box and
   * the combo are package-visible so DefaultsAction and TracingDisableListener can reach them.
   */
  final AgentOptions agentOptions;
  final JCheckBox cpuTracingBox;
  final ItemComboBox<String> startupModeCombo;

  private final JCheckBox allocRecordingBox;
  private final JCheckBox startAllocBox;
  private final JLabel recordEachLabel;
  private final JSpinner recordEverySpinner;
  private final JLabel sizeLimitLabel;
  private final JTextField sizeLimitField;
  private final JLabel objectSuffixLabel;
  private final JLabel bytesLabel;
  private final JCheckBox childProcessBox;
  private final JCheckBox highLevelBox;

  /**
   * When canEnableChildProcesses is false, childProcessBox stays null and both loadOptions and
   * applyOptions skip it.
   */
  public StartupOptionsPanel2(AgentOptions agentOptions, boolean canEnableChildProcesses) {
    super(new GridBagLayout());
    if (agentOptions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.agentOptions = agentOptions;
      FormBuilder formBuilder = new FormBuilder(1);
      formBuilder.addFixed(SwingUtils.createCaptionLabel("Profiler startup options"));
      this.cpuTracingBox = SwingUtil.checkBox("Enable _CPU tracing");
      // If tracing is unchecked while the combo shows CPU tracing, this listener moves the combo
      // back to None.
      this.cpuTracingBox.addActionListener(new TracingDisableListener(this));
      formBuilder.addFixed(this.cpuTracingBox).setInsets(sectionInsets);
      SwingUtil.addToggleLabels(formBuilder, this.cpuTracingBox, new String[]{"Adds overhead. If disabled, only CPU sampling will be available."});
      this.startupModeCombo = SwingUtils.createComboBox(new String[]{"None (can be started later)", "CPU sampling", "CPU tracing"});
      // Picking CPU tracing while tracing is off is turned back to None. The warning appears only
      // while the panel is showing, so changes made before it is on screen produce no dialog.
      SwingUtils.onItemChanged(this.startupModeCombo, () -> {
        if (!this.cpuTracingBox.isSelected() && this.startupModeCombo.getSelectedItem() == "CPU tracing") {
          this.startupModeCombo.setSelectedItem("None (can be started later)");
          if (this.isShowing()) {
            Dialogs.showWarning("You cannot choose CPU tracing because it is disabled.\nEither enable CPU tracing or choose CPU sampling.");
          }

        }
      });
      FormBuilder fb2 = new FormBuilder(2);
      fb2.addFixed(SwingUtil.label("CPU profiling o_n startup: ", this.startupModeCombo));
      fb2.addFixed(this.startupModeCombo);
      formBuilder.addFixed(fb2.createPanel()).setInsets(sectionInsets);
      this.allocRecordingBox = SwingUtil.checkBox("Enable _allocation recording");
      // Both allocation checkboxes refresh which nested controls are enabled.
      this.allocRecordingBox.addActionListener((e) -> {
        this.updateAllocControls();
      });
      formBuilder.addFixed(this.allocRecordingBox).setInsets(sectionInsets);
      SwingUtil.addToggleLabels(formBuilder, this.allocRecordingBox, new String[]{"Adds overhead."});
      this.startAllocBox = SwingUtil.checkBox("_Start with allocation recording");
      this.startAllocBox.addActionListener((e) -> {
        this.updateAllocControls();
      });
      // Indents the start box under the allocation box it depends on.
      formBuilder.addFixed(this.startAllocBox).setInsets(Spacing.toPixels(1.0), SwingUtil.checkBoxIndent(this.allocRecordingBox), 0, 0);
      FormBuilder ffb = new FormBuilder(1);
      this.recordEachLabel = SwingUtil.label("Record each ");
      // Starts at 10 and steps by 10 within 0 to 1000000. loadOptions overwrites the start value.
      this.recordEverySpinner = new JSpinner(new SpinnerNumberModel(10, 0, 1000000, 10));
      // Only the width is fixed, at 100 pixels. The height stays the spinner's own preferred
      // height.
      this.recordEverySpinner.setPreferredSize(new Dimension(100, this.recordEverySpinner.getPreferredSize().height));
      this.objectSuffixLabel = SwingUtil.label(" -th object");
      FormBuilder fb3 = new FormBuilder(3);
      fb3.addFixed(this.recordEachLabel);
      fb3.addFixed(this.recordEverySpinner);
      fb3.addFixed(this.objectSuffixLabel);
      ffb.addFixed(fb3.createPanel());
      this.sizeLimitLabel = SwingUtil.label("Record each object of size not less than ");
      this.sizeLimitField = SwingUtils.createTextField(7);
      this.sizeLimitField.setHorizontalAlignment(4);
      this.bytesLabel = SwingUtil.label(" bytes");
      FormBuilder fb4 = new FormBuilder(3);
      fb4.addFixed(this.sizeLimitLabel);
      fb4.addFixed(this.sizeLimitField);
      fb4.addFixed(this.bytesLabel);
      ffb.addFixed(fb4.createPanel()).setInsets(sectionInsets);
      // Indented by both checkbox indents, so the interval and size rows sit one level below the
      // start box.
      formBuilder.addFixed(ffb.createPanel()).setInsets(Spacing.toPixels(1.0), SwingUtil.checkBoxIndent(this.startAllocBox) + SwingUtil.checkBoxIndent(this.allocRecordingBox), 0, 0);
      FormBuilder fhb = new FormBuilder(1);
      this.highLevelBox = SwingUtil.checkBox("_High level profiling ");
      // This box writes to agentOptions on every click instead of waiting for applyOptions.
      // Selecting it removes probe_disable=*, and unselecting it adds that option.
      this.highLevelBox.addActionListener((e) -> {
        if (this.highLevelBox.isSelected()) {
          this.agentOptions.remove("probe_disable=*");
        } else {
          this.agentOptions.add("probe_disable=*");
        }

      });
      fhb.addFixed(this.highLevelBox);
      SwingUtil.addToggleLabels(fhb, this.highLevelBox, new String[]{"Profile Web and SQL requests, I/O operations. Un-select to minimize profiling overhead."});
      formBuilder.addFixed(fhb.createPanel()).setInsets(sectionInsets);
      if (canEnableChildProcesses) {
        this.childProcessBox = SwingUtil.checkBox("Profile chil_d .NET processes");
        formBuilder.addFixed(this.childProcessBox).setInsets(sectionInsets);
      } else {
        this.childProcessBox = null;
      }

      // applyOptions runs first so the dialog opens on the panel's current edits. On confirm, the
      // dialog's option string replaces all options and the controls are reloaded. On cancel, the
      // options keep the values just applied.
      Hyperlink advancedOptionsLink = new Hyperlink("Advanced startup options...", null, "Specify advanced startup options", (e) -> {
        this.applyOptions();
        StartupOptionsDialog sop = new StartupOptionsDialog(this.agentOptions);
        if (sop.prompt("Startup Options").isConfirmed()) {
          this.agentOptions.reset(sop.updateDefaultButton().toOptionString());
          this.loadOptions();
        }
      });
      formBuilder.addFixed((new FormPanel2()).add4(advancedOptionsLink)).setInsets(sectionInsets);
      formBuilder.addSmallSpacer();
      this.add(formBuilder.createPanel(), new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.NONE));
      // Runs last, after every field is assigned, because loadOptions touches all of them.
      this.loadOptions();
    }
  }

  /**
   * Sampling wins over tracing. Tracing is shown only when it is also enabled, so a freshly loaded
   * state never conflicts. The tracing box is set first so the combo's item listener sees the new
   * tracing state.
   */
  final void loadOptions() {
    this.cpuTracingBox.setSelected(this.agentOptions.isTracingEnabled());
    if (this.agentOptions.contains("sampling")) {
      this.startupModeCombo.setSelectedItem("CPU sampling");
    } else if (this.agentOptions.contains("tracing") && this.agentOptions.isTracingEnabled()) {
      this.startupModeCombo.setSelectedItem("CPU tracing");
    } else {
      this.startupModeCombo.setSelectedItem("None (can be started later)");
    }

    this.allocRecordingBox.setSelected(this.agentOptions.isAllocEnabled());
    int allocInterval = this.agentOptions.getAllocEachInterval();
    // The start box ends up checked when an interval or a size limit is present. Example:
    // alloceach 5 with no size limit gives spinner 5, field 4096 and the box checked. With neither
    // present, the spinner shows 10, the field 4096, and the box is unchecked.
    boolean enableStartAlloc = false;
    if (allocInterval >= 0) {
      enableStartAlloc = true;
      this.recordEverySpinner.setValue(allocInterval);
    } else {
      this.recordEverySpinner.setValue(10);
    }

    if (this.agentOptions.getAllocSizeLimit() != 0) {
      enableStartAlloc = true;
      this.sizeLimitField.setText(Integer.toString(this.agentOptions.getAllocSizeLimit()));
    } else {
      this.sizeLimitField.setText(Integer.toString(4096));
    }

    this.startAllocBox.setSelected(enableStartAlloc);
    // setSelected fires no action events, so the enabled state is refreshed here by hand.
    this.updateAllocControls();
    // When a probe mode is already set, the box is disabled and keeps whatever selection it had.
    if (this.agentOptions.isProbeModeSet()) {
      this.highLevelBox.setEnabled(false);
    } else {
      this.highLevelBox.setEnabled(true);
      if (this.agentOptions.contains("probe_disable=*")) {
        this.highLevelBox.setSelected(false);
      } else {
        this.highLevelBox.setSelected(true);
      }
    }

    if (this.childProcessBox != null) {
      this.childProcessBox.setSelected(this.agentOptions.isRecursive());
    }

  }

  /**
   * Each option the panel owns is removed before it may be added again. The result therefore
   * depends on the controls alone for those options, and options the panel does not manage stay as
   * they were.
   */
  public final void applyOptions() {
    this.agentOptions.remove("disabletracing");
    if (!this.cpuTracingBox.isSelected()) {
      this.agentOptions.add("disabletracing");
    }

    this.agentOptions.remove("tracing");
    this.agentOptions.remove("sampling");
    // Choosing None adds neither sampling nor tracing.
    if (this.startupModeCombo.getSelectedItem() == "CPU sampling") {
      this.agentOptions.add("sampling");
    } else if (this.startupModeCombo.getSelectedItem() == "CPU tracing") {
      this.agentOptions.add("tracing");
    }

    this.agentOptions.removeByPrefix("alloceach=");
    this.agentOptions.removeByPrefix("allocsizelimit=");
    this.agentOptions.remove("disablealloc");
    // There are three outcomes. Allocation off adds disablealloc. Allocation on with the start box
    // checked adds alloceach and perhaps allocsizelimit. Allocation on without the start box adds
    // nothing.
    if (this.allocRecordingBox.isSelected()) {
      if (this.startAllocBox.isSelected()) {
        this.agentOptions.add("alloceach=" + SwingUtil.commitAndGetValue(this.recordEverySpinner));
        int allocLimit = 0;

        // Example: the text "4096" adds allocsizelimit=4096, while "abc", "0" or "-5" adds no
        // limit.
        try {
          allocLimit = Integer.parseInt(this.sizeLimitField.getText());
        } catch (Exception ignored) {
          // an invalid size limit is treated as no limit
        }

        if (allocLimit > 0) {
          this.agentOptions.add("allocsizelimit=" + allocLimit);
        }
      }
    } else {
      this.agentOptions.add("disablealloc");
    }

    // recursive is always removed first, so a panel without the child box clears it too.
    this.agentOptions.remove("recursive");
    if (this.childProcessBox != null && this.childProcessBox.isSelected()) {
      this.agentOptions.add("recursive");
    }

  }

  /**
   * Returns the same text the combo listener shows, or null when there is no conflict. Callers can
   * check it before accepting the form.
   */
  public final String conflictMessage() {
    return !this.cpuTracingBox.isSelected() && this.startupModeCombo.getSelectedItem() == "CPU tracing" ? "You cannot choose CPU tracing because it is disabled.\nEither enable CPU tracing or choose CPU sampling." : null;
  }

  /**
   * The start box is usable only while allocation recording is on, and the interval and size rows
   * only when both boxes are checked. A disabled start box keeps its checked state.
   */
  private void updateAllocControls() {
    boolean allocRecording = this.allocRecordingBox.isSelected();
    this.startAllocBox.setEnabled(allocRecording);
    boolean alloc = allocRecording && this.startAllocBox.isSelected();
    this.recordEachLabel.setEnabled(alloc);
    this.recordEverySpinner.setEnabled(alloc);
    this.objectSuffixLabel.setEnabled(alloc);
    this.sizeLimitLabel.setEnabled(alloc);
    this.sizeLimitField.setEnabled(alloc);
    this.bytesLabel.setEnabled(alloc);
  }

  /**
   * Gives a host UI an action that resets this panel to the default options.
   */
  public ActionItem<UiContext> createDefaultsAction() {
    return new DefaultsAction(this);
  }
}
