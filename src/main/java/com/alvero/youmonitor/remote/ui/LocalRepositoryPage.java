/*
 * Wizard page that takes the path of an existing local repository directory. validate always
 * accepts, and the checks live in describe instead. describe rejects an empty path, a missing
 * path, a path that is not a directory, and a directory whose repository info RepositoryStorage
 * cannot read. On success it passes a LocalPackage to the ServerConnector's listener.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ProfilerConfig;
import com.alvero.ui.DataMatcher;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.youmonitor.dashboard.RepositoryDialogs;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository2.RepositoryStorage;
import com.alvero.youmonitor.repository.model.Repository;
import org.jetbrains.annotations.NotNull;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LocalRepositoryPage extends DataMatcher<ServerConnector> {
  private final JPanel panel;
  private final ShortcutTextField pathField;

  public LocalRepositoryPage() {
    FormBuilder form = new FormBuilder(1);
    form.addFixedText("Repository location:");

    pathField = RepositoryDialogs.createOpenButton();
    pathField.setColumns(10);
    form.addHorizontal(pathField).setInsets(Spacing.toPixels(.5), 0, 0, 0);

    // The hint shows an absolute example path, a directory named MyRepository under
    // ProfilerConfig.repositoriesDir.
    String hint = "For example: " + new File(ProfilerConfig.repositoriesDir, "MyRepository").getAbsolutePath();
    SwingUtil.addToggleLabels(form, null, hint);

    form.addRowSpacer();
    panel = form.createPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull ServerConnector data) {
    return false;
  }

  @Override
  public String validate(@NotNull ServerConnector data, boolean onlyLocal) {
    return null;
  }

  @Override
  public String describe(@NotNull ServerConnector data) {
    String enteredPath = pathField.getText().trim();
    // The path is trimmed first, so input made only of spaces counts as empty.
    if (enteredPath.isEmpty()) return "Please specify a directory";

    File directory = new File(enteredPath);
    // exists is tested before isDirectory, so a missing path and an existing plain file get
    // different messages.
    if (!directory.exists())
      return "The specified directory does not exist.\nOnly an existing repository can be added.";
    if (!directory.isDirectory())
      return "The specified path does not correspond to a directory";
    Repository repo = RepositoryStorage.readRepositoryInfo(directory);
    if (repo == null) return "Not a valid repository directory";

    // The listener is notified only after every check passes; each failure returns its message
    // before reaching this line.
    data.notifyListener(new LocalPackage(directory, repo));
    return null;
  }
}
