/*
 * Edits the profiler's run-configuration settings through a JVM-kind combo box and an
 * agent-options field. resetEditorFrom parses the stored text with RunSettings and fills both
 * controls, and applyEditorTo writes them back as the key=value lines that RunSettings reads.
 */
package com.alvero.idea13Plugin;

import com.intellij.openapi.options.SettingsEditor;
import com.alvero.d.RunSettings;
import com.alvero.setup.Bitness;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;

/** The IDE's editor of the profiler's settings of a run configuration: the JVM kind and the agent options. */
public final class MySettingsEditor extends SettingsEditor<MySettings> {
    /** The "bitness" values, as RunSettings reads them, of the JVM kinds listed in myBitness. */
    private static final String[] KINDS = {"", "32", "64"};
    private final JComboBox<String> myBitness = new JComboBox<>(new String[]{"Detect from the JDK", "32-bit", "64-bit"});
    private final JTextField myOptions = new JTextField(40);

    @Override
    protected void resetEditorFrom(@NotNull MySettings settings) {
        RunSettings options = new RunSettings(settings.myExternalizedOptions);
        // 32-bit selects item 1 and 64-bit selects item 2. Anything else, including UNKNOWN,
        // selects "Detect from the JDK".
        myBitness.setSelectedIndex(options.bitness == Bitness._32 ? 1 : options.bitness == Bitness._64 ? 2 : 0);
        myOptions.setText(options.agentOptions.toOptionString());
    }

    @Override
    protected void applyEditorTo(@NotNull MySettings settings) {
        // The combo index picks the matching KINDS entry: item 2 with options " x " gives
        // "bitness=64\noptions=x". Item 0 writes an empty bitness, which RunSettings leaves
        // UNKNOWN.
        settings.myExternalizedOptions = "bitness=" + KINDS[myBitness.getSelectedIndex()] + "\noptions=" + myOptions.getText().trim();
    }

    @Override
    @NotNull
    protected JComponent createEditor() {
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("JVM kind:"));
        panel.add(myBitness);
        panel.add(new JLabel("Agent options:"));
        panel.add(myOptions);
        return panel;
    }
}
