/*
 * The wizard page that collects a repository name and location, then sets everything up. isSkipped
 * runs before the page is shown and generates a fresh GUID, resetting the location to that GUID
 * under the repositories directory. describe validates the input and confirms reuse of an existing
 * repository. It then creates the directory and the repository record and selects it in
 * RepositoryManager. Finally it writes the instructions of the Ide chosen on the previous page.
 * describe returns null on success or a message string otherwise.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ProfilerConfig;
import com.alvero.ui.DataMatcher;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository2.RepositoryStorage;
import com.alvero.youmonitor.repository.model.Repository;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTextField;

final class RepositoryPage extends DataMatcher<IdeSelection> {
  private final JComponent panel;
  private final JTextField nameField;
  private final ShortcutTextField locationField;
  /**
   * Set in isSkipped and required by describe, so isSkipped must run first.
   */
  private String defaultName;

  protected RepositoryPage() {
    FormBuilder b = new FormBuilder(1);
    b.addFixed(SwingUtils.createCaptionLabel("Repository setup")).setSpan(1);
    SwingUtil.addToggleLabels(b, null, new String[] {
        "Repository designates the directory that will contain build monitoring results."
    });
    b.addFixedText("Name:").insets.top = Spacing.toPixels(1);
    nameField = new JTextField();
    b.addHorizontal(nameField).insets.top = Spacing.toPixels(0.2);
    b.addFixedText("Location:").insets.top = Spacing.toPixels(1);
    locationField = new ShortcutTextField();
    // This initial location is overwritten by isSkipped before the page is used.
    locationField.setText(ProfilerConfig.repositoriesDir.getAbsolutePath());
    // The browse button replaces the field text with the chosen directory; cancelling the chooser
    // leaves it unchanged.
    locationField.button.addActionListener(e -> {
      FileChooserDialog dialog = new FileChooserDialog(RememberedDirectory.YM_REPOSITORY_DIR);
      dialog.setDialogTitle("Choose Location of Repository Directory");
      dialog.resetFilters();
      if (dialog.showOpenDialog("Choose")) {
        locationField.setText(dialog.getSelectedFile().getAbsolutePath());
      }
    });
    b.addHorizontal(locationField).insets.top = Spacing.toPixels(0.2);
    b.addRowSpacer().insets.top = Spacing.toPixels(1);
    panel = b.createPanel();
  }

  @Override
  public JComponent getComponent() {
    if (panel == null) throw new IllegalStateException("Method must not return null");
    return panel;
  }

  @Override
  public boolean isSkipped(IdeSelection data) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A new GUID is created on every call, so any location typed earlier is replaced.
    defaultName = RepositoryStorage.newGuid();
    locationField.setText(new File(ProfilerConfig.repositoriesDir, defaultName).getAbsolutePath());
    return false;
  }

  @Override
  public String validate(IdeSelection data, boolean changingStep) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // No checks are made here; all input validation and side effects happen in describe.
    return null;
  }

  @Override
  public String describe(IdeSelection data) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (defaultName == null) {
      Asserts.fail();
    }
    String name = nameField.getText().trim();
    String location = locationField.getText().trim();
    File locationDir = new File(location);
    // Checks run in order: name, then location, then whether the path resolves canonically; the
    // first failure is returned.
    if (name.isEmpty()) {
      return "Please specify repository name";
    } else if (location.isEmpty()) {
      return "Please specify repository location";
    } else if (!FileUtils2.canonicalPathResolvable(locationDir)) {
      return "Path to repository contains illegal symbols";
    }
    String path = locationDir.getAbsolutePath();
    // Example: "/home/u/my repo" is rejected because of the space, even though the directory could
    // be created.
    if (path.indexOf(' ') != -1) {
      return "Space characters are not allowed in the repository path";
    }

    if (RepositoryStorage.readRepositoryInfo(locationDir) != null) {
      // The default button is index 1, Cancel, so pressing Enter does not reuse the repository.
      int option = Dialogs.showChoiceDialogDefaultIcon(
          "<html>The repository <code>" + FileUtils2.canonicalPath(locationDir) + "</code> already exists.<br><br>" +
              "It's not recommended to mix monitoring results of different projects in one repository.<br>" +
              "Please consider having one project per repository.</html>",
          "Acme Java Profiler 2019.1-b117",
          new String[] {"Use Anyway", "Cancel"},
          1
      );
      // Any choice other than "Use Anyway", including dismissing the dialog, returns this marker
      // and creates nothing.
      if (option != 0) {
        return "CANCELLED_BY_USER";
      }
    }

    // The directory is checked afterwards instead of trusting the call, so a failed creation is
    // reported with its path.
    FileUtils2.makeDirectories(locationDir);
    if (!locationDir.isDirectory()) {
      return "Cannot create directory " + path;
    }

    Ide ide = data.ide;
    if (ide == null) {
      Asserts.fail();
    }
    // The record is keyed by the GUID generated in isSkipped and carries the trimmed name typed by
    // the user.
    Repository repositoryInfo = RepositoryStorage.getOrCreateRepositoryWithGuid(locationDir, defaultName, name);
    LocalPackage pkg = new LocalPackage(locationDir, repositoryInfo);
    RepositoryManager.getInstance().selectRepository(pkg);
    InstructionsTemplate instructions = ide.instructions;
    // Writing the instructions may show agent dialogs or throw, after the repository has already
    // been selected.
    instructions.writeInstructions(path);
    return null;
  }
}
