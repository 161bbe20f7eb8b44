/*
 * Final wizard page, with one card per integrator that IntegrationWizard.createIntegrators returns
 * for the current platform, each card keyed by its script class name. isSkipped calls prepare,
 * which shows the card for data.server, fills the visible CopyablePathPanel with the agent option
 * line, and records usage counts. describe calls validateAndGenerate, which for file-based servers
 * checks the chosen file and shows the output of IntegrationWizard.generateScript. validate itself
 * accepts everything.
 */
package com.alvero.jeewizard;

import com.alvero.ProfilerConfig;
import com.alvero.config.GenericJvmConfigurator;
import com.alvero.config.GenericScript;
import com.alvero.config.IntegrationWizard;
import com.alvero.config.ServerSupport;
import com.alvero.config.StartupScript;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.DataMatcher;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WrapLabel;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class JeeConfigStep extends DataMatcher {
    private final CardPanel root = new CardPanel();
    /**
     * Holds text fields for file-chooser cards only, keyed by script class. GenericScript and
     * GenericJvmConfigurator have no entry, and validateAndGenerate returns for them before the
     * lookup.
     */
    private final HashMap<Class<? extends StartupScript>, ShortcutTextField> fileFields = new HashMap<>();

    public JeeConfigStep() {
        StartupScript[] scripts = IntegrationWizard.createIntegrators(ProfilerConfig.isWindows);
        Asserts.arrayFilled(scripts);
        for (StartupScript j : scripts) {
            // Each card has its own grid, so row numbering starts over for each script.
            int rowid = 0;
            JPanel panel;
            // GenericScript gets the tomcatPanel card, GenericJvmConfigurator gets the
            // instructions card, and every other script gets a file chooser card.
            if (j instanceof GenericScript) {
                panel = tomcatPanel();
            } else if (j instanceof GenericJvmConfigurator) {
                panel = instructionsPanel();
            } else {
                panel = new JPanel(new GridBagLayout());
                panel.add(SwingUtils.createCaptionLabel("Server path"), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, Spacing.toPixels(1.0), 0)));

                final ShortcutTextField tf = new ShortcutTextField();
                tf.button.addActionListener(e -> {
                    FileChooserDialog dlg = new FileChooserDialog(RememberedDirectory.OTHER_DIR);
                    dlg.setDialogTitle("Locate File");
                    dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // The dialog offers the script's own filter first, then an accept-all filter.
                    dlg.setFileFilters(j.getFileFilter(), dlg.updateDefaultButton().getAcceptAllFileFilter());
                    // Only an approved choice updates the field, with the absolute path. A
                    // cancelled dialog leaves the old text.
                    if (dlg.showOpenDialog("Choose")) {
                        tf.setText(dlg.getSelectedFile().getAbsolutePath());
                    }
                });
                // Keyed by class so that validateAndGenerate can find the field from
                // data.server.getClass().
                fileFields.put(j.getClass(), tf);

                if (j.title == null) Asserts.fail();
                panel.add(SwingUtil.label(j.title + ":", tf.textField), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
                panel.add(tf, new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0)));
                // Each newline-separated line of the location hint becomes its own toggle label.
                // With no location, the hint row is omitted.
                if (j.location != null) {
                    String[] arr = j.location.split("\n");
                    FormBuilder fb = new FormBuilder(1);
                    SwingUtil.addToggleLabels(fb, null, arr);
                    panel.add(fb.createPanel(), new LayoutConstraints(0, rowid++, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));
                }
                panel.add(new WrapLabel("The chosen file will not be modified. A new file will be generated in the same directory."), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(1.5), 0, 3, 0)));
                // Filler with weighty 1.0 takes the spare height so the rows above stay at the
                // top.
                panel.add(new JLabel(""), new LayoutConstraints(0, rowid, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
            }

            // The card name is the class name, which is the same key prepare passes to
            // showInstantly.
            root.addCard2(j.getClass().getName(), panel);
        }
    }

    /**
     * Rows 1 and 4 to 7 are left empty, and GridBagLayout gives empty rows no height, so only the
     * row order matters. The CopyablePathPanel text is filled in later by prepare.
     */
    private static JPanel tomcatPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(SwingUtils.createCaptionLabel("Steps to enable profiling in Tomcat"), new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, Spacing.toPixels(1.5), 0)));
        panel.add(new WrapLabel(
                "1. Run Tomcat's \"Configure Tomcat\" utility.\n" +
                        "2. On tab \"Java\", add the following to \"Java Options:\"\n" +
                        "\n"), new LayoutConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
        panel.add(new CopyablePathPanel(), new LayoutConstraints(0, 3, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
        panel.add(new JLabel(""), new LayoutConstraints(0, 8, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));
        return panel;
    }

    /**
     * Card for GenericJvmConfigurator. Its CopyablePathPanel is filled in by prepare, like the one
     * in tomcatPanel.
     */
    private static JPanel instructionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        int rowid = 0;
        panel.add(SwingUtils.createCaptionLabel("Instructions"), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE));
        panel.add(new JLabel("To enable profiling in your Java application, add the following JVM option:"), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(10, 0, 0, 0)));
        panel.add(new CopyablePathPanel(), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(0.5), 0, 0, 0)));
        panel.add(new WrapLabel(
                "The way of adding the option depends on the application. This can be done:\n" +
                        "\n" +
                        "- by editing the application's startup script\n" +
                        "- by editing the application's configuration file\n" +
                        "- via an administrative control panel, etc.\n" +
                        "\n" +
                        "If you have difficulties in finding how to specify the JVM options for your application,\n" +
                        "please consult its documentation.\n"), new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(1.0), 0, 0, 0)));

        panel.add(new JLabel(""), new LayoutConstraints(0, rowid, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 3, 0)));
        return panel;
    }

    @Override
    public JComponent getComponent() { return root; }

    /**
     * Accepts any input. The file checks happen in validateAndGenerate, which is reached through
     * describe.
     */
    public String validate(ServerSelection data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return null;
    }

    public String validateAndGenerate(ServerSelection data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();

        // Counted before the early return, so runs ending on the two instruction-only cards are
        // counted as finished too.
        UsageStatistics.incrementCount("jeeWizard", "finished");
        // These two cards only show instructions, so there is no file to check and no script to
        // generate.
        if (j instanceof GenericScript || j instanceof GenericJvmConfigurator) return null;

        final ShortcutTextField tf = fileFields.get(j.getClass());
        if (tf == null) Asserts.fail();
        String text = tf.getText();
        // Checks run in order: empty field, then not an existing regular file, then no write
        // access to the parent directory. The first failure is returned as the message. For
        // /opt/app/bin/run.sh, the directory checked is /opt/app/bin.
        if (text.isEmpty()) return "Please specify " + j.getTitleLine();
        File f = new File(text);
        if (!f.isFile()) return "The specified file does not exist";
        File d = f.getParentFile();
        if (!FileUtils2.canWriteDirectory(d))
            return "You have no permissions to create file in " + d.getAbsolutePath();

        // The result of generateScript is shown in an info dialog, and the null return signals
        // success.
        Dialogs.showInfo(IntegrationWizard.generateScript(j, new File(tf.getText())));
        return null;
    }

    public boolean prepare(ServerSelection data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();
        // The card switch comes before the scan below so that the isVisible test is made against
        // the card for this server.
        root.showInstantly(j.getClass().getName());
        // The options were stored on the server by the JVM options and connectivity pages that
        // come earlier in JeeWizard's list.
        final String optionString = j.options.toOptionString();

        SwingUtils.forEachOfType(root, CopyablePathPanel.class, p -> {
            if (p.isVisible()) ((CopyablePathPanel) p).setPathText(optionString, j.quoted);
        });

        UsageStatistics.incrementCount("jeeWizard", j.getDisplayName());
        // The bitness count is kept only when ServerSupport.isSupported() is true. quoted true is
        // recorded as 64-bit, matching the 64-Bit answer in JvmOptionsPanel.
        if (ServerSupport.isSupported()) UsageStatistics.incrementCount("jeeWizard", j.quoted ? "64-bit" : "32-bit");
        // Counts runs whose option string differs from StartupOptionsPanel.DEFAULT_OPTIONS.
        if (!optionString.equals(StartupOptionsPanel.DEFAULT_OPTIONS))
            UsageStatistics.incrementCount("jeeWizard", "nonDefaultOptions");
        // Never asks to be skipped, so prepare runs only for its side effects.
        return false;
    }

    @Override public String describe(Object data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Describing this page triggers the final file checks and script generation, and a
        // non-null message reports the failure.
        return validateAndGenerate((ServerSelection) data);
    }

    @Override public String validate(Object data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return validate((ServerSelection) data, validationOnly);
    }

    @Override public boolean isSkipped(Object data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Skipping is never requested, and the call only prepares the page.
        return prepare((ServerSelection) data);
    }
}
