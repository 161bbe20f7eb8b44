/*
 * Edits the profiling agent's startup option string through check boxes and a free text field,
 * keeping the two in step. A check box change rewrites optionsBuilder and copies its string into
 * the field. A text change runs refreshState, which reparses the field into optionsBuilder, shows
 * any validation error and sets the boxes from the parsed options. A JVM bitness radio group
 * appears only when ServerSupport reports support, and its title follows the server type given by
 * setServerType.
 */
package com.alvero.jeewizard;

import com.alvero.Natives;
import com.alvero.actions.HelpAction;
import com.alvero.config.AgentOptions;
import com.alvero.config.ServerSupport;
import com.alvero.config.ServerType;
import com.alvero.ui.Anchor;
import com.alvero.ui.BlankIcon;
import com.alvero.ui.Fill;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StartupOptionsPanel extends JPanel {
  private final JTextField optionsField;
  private final FormPanel2 messageLabel;
  private final CheckBoxGroupPanel<TelemetryOption> telemetryChecks;
  /**
   * Null when ServerSupport.isSupported() was false at construction; refreshState checks for that.
   */
  final RadioGroupPanel<Boolean> bitnessChoice;
  /**
   * Working copy of the options; refreshState replaces its content with the text field's contents
   * every time it runs.
   */
  AgentOptions optionsBuilder;
  static final String DEFAULT_OPTIONS;

  static {
    // With these defaults, stack trace and exception telemetry start unchecked because their
    // disabling options are present, and high level profiling starts checked because no
    // probe_disable=* is set.
    AgentOptions agentOptions = new AgentOptions();
    agentOptions.add("disablestacktelemetry");
    agentOptions.add("exceptions=disable");
    agentOptions.add("delay=10000");
    DEFAULT_OPTIONS = agentOptions.toOptionString();
  }

  private ServerType serverType = ServerType.GENERIC;

  public StartupOptionsPanel() {
    super(new GridBagLayout());
    optionsBuilder = new AgentOptions(DEFAULT_OPTIONS);
    int y = 0;
    {
      if (ServerSupport.isSupported()) {
        bitnessChoice = new RadioGroupPanel<Boolean>("JVM bitness");
        bitnessChoice.addOption("_64-Bit", true);
        bitnessChoice.addOption("_32-Bit", false);
        add(bitnessChoice, new LayoutConstraints(0, y++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, Spacing.toPixels(1.5), 0)));
      } else {
        bitnessChoice = null;
      }
      add(SwingUtils.createCaptionLabel("Profiler startup options"), new LayoutConstraints(0, y++, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
      telemetryChecks = new CheckBoxGroupPanel<TelemetryOption>();
      String hint = "Un-select this option to minimize profiling overhead.";
      telemetryChecks.addOption(
          "_High level profiling", TelemetryOption.PROBES,
          "Profile JSP/Servlet, SQL and non-SQL database requests, JPA calls, I/O operations and more.",
          "Un-select this option for production Java EE servers to minimize profiling overhead."
      );
      telemetryChecks.addOption(
          "_Stack trace telemetry", TelemetryOption.STACK_TRACE_TELEMETRY,
          "Collect thread stack and status information.",
          hint
      );
      telemetryChecks.addOption(
          "_Exception telemetry", TelemetryOption.EXCEPTIONS_TELEMETRY,
          "Enable exception events in the JVM and immediately start recording the exception telemetry.",
          hint
      );
      telemetryChecks.addOption(
          "_Delay", TelemetryOption.DELAY,
          "Postpone start of telemetry collection to ensure the server successfully starts with the profiler."
      );
      // Rebuilds the option set from all four boxes on every change and then writes the resulting
      // string into the text field.
      telemetryChecks.addListener(e -> {
        if (telemetryChecks.isOptionSelected(TelemetryOption.DELAY)) {
          optionsBuilder.addIfAbsent("delay=10000");
        } else {
          optionsBuilder.removeByPrefix("delay=");
        }
        if (telemetryChecks.isOptionSelected(TelemetryOption.EXCEPTIONS_TELEMETRY)) {
          // Both disabling forms are removed so exception telemetry is on whichever form the text
          // contained; the else branch leaves only exceptions=disable.
          optionsBuilder.remove("disableexceptiontelemetry");
          optionsBuilder.remove("exceptions=disable");
        } else {
          optionsBuilder.remove("disableexceptiontelemetry");
          optionsBuilder.add("exceptions=disable");
        }
        if (telemetryChecks.isOptionSelected(TelemetryOption.STACK_TRACE_TELEMETRY)) {
          optionsBuilder.remove("disablestacktelemetry");
        } else {
          optionsBuilder.add("disablestacktelemetry");
        }
        if (telemetryChecks.isOptionSelected(TelemetryOption.PROBES)) {
          optionsBuilder.remove("probe_disable=*");
        } else {
          optionsBuilder.add("probe_disable=*");
        }
        writeOptionsToField();
      });
      add(telemetryChecks, new LayoutConstraints(0, y++, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 0)));
    }
    {
      FormPanel2 fp = new FormPanel2();
      fp.addLabel("Comma-separated list of startup options. Add any additional ");
      fp.addComponent(HelpAction.createHelpAction(HelpTopics.startupOptions, null, "startup options"));
      fp.addLabel(" here:");
      add(fp, new LayoutConstraints(0, y++, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(Spacing.toPixels(1.5), 0, 0, 0)));
      optionsField = SwingUtils.createTextField(5);
      add(optionsField, new LayoutConstraints(0, y++, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(0.5), 0, 0, 0)));
      // Each edit of the text reparses the options and resyncs the check boxes.
      SwingUtils.onTextChanged(optionsField, this::refreshState);
      messageLabel = new FormPanel2();
      // Last row, so y is not advanced.
      add(messageLabel, new LayoutConstraints(0, y, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(Spacing.toPixels(0.5), 0, 0, 0)));
    }
    // Runs last because both calls need optionsField, messageLabel and telemetryChecks to exist;
    // the field is filled from DEFAULT_OPTIONS first, so refreshState parses that text.
    writeOptionsToField();
    refreshState();
  }

  /**
   * Treats the trimmed field text as the source: it resets optionsBuilder from that text, then
   * rebuilds the message row and the check box states from the parsed options.
   */
  public void refreshState() {
    String optionsText = getOptionsText();
    optionsBuilder.reset(optionsText);
    if (bitnessChoice != null) {
      String text = serverType == ServerType.GENERIC ? "Application's JVM bitness" : serverType.displayName + " JVM bitness";
      bitnessChoice.titleLabel.setText(text);
    }
    messageLabel.clearRows();
    String error = Natives.validateStartupOptions(optionsText);
    // An empty string from the native check means the options are valid; otherwise the returned
    // text is shown after "Invalid option: ".
    if (!error.isEmpty()) {
      messageLabel.addIcon(Icons.errorIcon16);
      messageLabel.addHorizontalSpace(5);
      messageLabel.addLabelRow("Invalid option: " + error);
    } else {
      // A blank icon takes the error icon's place when the options are valid.
      messageLabel.addIcon(BlankIcon.DEFAULT);
    }
    telemetryChecks.setOptionSelected(TelemetryOption.DELAY, optionsBuilder.contains("delay="));
    telemetryChecks.setOptionSelected(TelemetryOption.EXCEPTIONS_TELEMETRY, !optionsBuilder.contains("exceptions=disable") && !optionsBuilder.contains("disableexceptiontelemetry"));
    telemetryChecks.setOptionSelected(TelemetryOption.STACK_TRACE_TELEMETRY, !optionsBuilder.contains("disablestacktelemetry"));
    // High level profiling can't be toggled while optionsBuilder.isProbeModeSet() reports true.
    telemetryChecks.setOptionEnabled(TelemetryOption.PROBES, !optionsBuilder.isProbeModeSet());
    telemetryChecks.setOptionSelected(TelemetryOption.PROBES, !optionsBuilder.contains("probe_disable=*"));
    // messageLabel was added to this panel, so its parent is this panel; the layout is redone and
    // repainted because the message rows were replaced.
    JComponent parent = (JComponent) messageLabel.getParent();
    messageLabel.revalidate();
    parent.validate();
    parent.repaint();
  }

  public final String getOptionsText() {
    // Trimmed, so surrounding whitespace never reaches validation or parsing.
    return optionsField.getText().trim();
  }

  public void writeOptionsToField() {
    optionsField.setText(optionsBuilder.toOptionString());
  }

  public void setServerType(ServerType type) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only stored here; the bitness title picks up the new type at the next refreshState call.
    serverType = type;
  }
}
