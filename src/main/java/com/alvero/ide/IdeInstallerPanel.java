/*
 * Hosts one installation page per known IDE installer in a card panel and runs the install for the
 * installer carried by an ActionRequest. The constructor picks the page kind for each installer
 * and registers it under the installer id. isSkipped then shows the card for the request's
 * installer. describe reads the directory from the visible page, installs, writes the shared IDE
 * configuration and reports the outcome. It returns null on success and a message string
 * otherwise.
 */
package com.alvero.ide;

import com.alvero.config.ServerSupport;
import com.alvero.report.UsageStatistics;
import com.alvero.settings.Workspace;
import com.alvero.setup.AgentLocator;
import com.alvero.ui.CardPanel;
import com.alvero.ui.DataMatcher;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;

final class IdeInstallerPanel extends DataMatcher<ActionRequest> {
  private final CardPanel panel = new CardPanel();

  public IdeInstallerPanel() {
    IdePluginInstaller[] installers = IdePluginInstaller.INSTALLERS;
    Asserts.arrayFilled(installers);
    for (IdePluginInstaller installer : installers) {
      InstallPanel page;
      // DirectoryIntegration installers get the default-or-custom page, StandaloneIde and
      // ServiceIde installers get a text-only page with no directory, and every other installer
      // gets a plain IdeDirectoryPage.
      if (installer instanceof DirectoryIntegration) {
        page = new DefaultDirPanel((DirectoryIntegration) installer);
      } else if (!(installer instanceof StandaloneIde) && !(installer instanceof ServiceIde)) {
        page = new IdeDirectoryPage(installer);
      } else {
        page = new InstructionsPanel(installer);
      }
      this.panel.addCard(this.getIdeName(installer), page);
    }
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    CardPanel cardPanel = this.panel;
    if (cardPanel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cardPanel;
  }

  @NotNull
  private String getIdeName(@NotNull IdePluginInstaller installer) {
    if (installer == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String name = installer.getId();
    if (name == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return name;
  }

  /**
   * Scans the card children in order and returns the first visible InstallPanel; if none is
   * visible, a plain RuntimeException is thrown.
   */
  @NotNull
  private InstallPanel getSelectedPanel() {
    for (int i = 0; i < this.panel.getComponentCount(); ++i) {
      Component component = this.panel.getComponent(i);
      if (component instanceof InstallPanel && component.isVisible()) {
        InstallPanel selected = (InstallPanel) component;
        if (selected == null) {
          throw new IllegalStateException("Method must not return null");
        }

        return selected;
      }
    }

    throw new RuntimeException();
  }

  @Override
  @Nullable
  public String validate(@NotNull ActionRequest request, boolean flag) {
    if (request == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return null;
  }

  @Override
  @Nullable
  public String describe(@NotNull ActionRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdePluginInstaller installer = request.installer;
    if (installer == null) {
      Asserts.fail();
    }
    UsageStatistics.incrementCount("ide", installer.productName());
    // Null here means either the default directory or a page with no directory. A CleanupException
    // raised by DefaultDirPanel is not caught and leaves describe.
    File file = this.getSelectedPanel().getSelectedDir();
    int installed;
    // prepareTarget decides whether the plugin files are written at all. When it returns false the
    // install is skipped, but the configuration below is still saved and the user is then told
    // about missing write access.
    if (installer.prepareTarget(file)) {
      installed = 1;
      // Only directory-based installers ask the user to close the running IDE. Any answer other
      // than index 0, Continue, ends describe with the CANCELLED_BY_USER marker before anything is
      // written.
      if (!(installer instanceof StandaloneIde) && !(installer instanceof ServiceIde) && Dialogs.showChoiceDialog("If " + installer.productName() + " is running now, please close it before you continue", "Acme Studio 2019.1-b117", new String[]{"Continue", "Cancel"
      }, 0, Dialogs.warningIcon()) != 0) {
        return "CANCELLED_BY_USER";
      }

      // Install failures are logged and returned as the message rather than thrown.
      try {
        installer.installTo(file);
      } catch (Exception error) {
        String message = "Cannot install plugin.\n" + error.getMessage();
        Log.error(message, error);
        return message;
      }
    } else {
      installed = 0;
    }

    try {
      // Saved whether or not the plugin was installed. It uses two agent copies from
      // copyAgentToSafePath with false and true, the installer's IDE product name and plugin
      // build, and the absolute install directory.
      new IdeConfig(AgentLocator.copyAgentToSafePath(false), AgentLocator.copyAgentToSafePath(true), installer.getIde().productName, installer.getIde().pluginBuild, AgentLocator.getInstallDir().getAbsolutePath(), ServerSupport.isSupported()).save();
    } catch (Exception error) {
      String message = "Cannot write configuration to " + IdeConfig.ide2019Config;
      Log.error(message, error);
      return message;
    }

    Workspace.saveAllSafely();
    // When writing was not possible, the message is returned as an error only if the installer has
    // no extra information; otherwise both are shown in one warning and describe still returns
    // null.
    if (installed != 0) {
      installer.showSuccess();
    } else {
      String message = "Current user has no write access to " + FileUtils2.canonicalPath(installer.resolveTarget(file));
      String extraInfo = installer.getExtraInfo();
      if (extraInfo == null) {
        return message;
      }

      Dialogs.showWarning(message + "\n\n" + extraInfo);
    }

    return null;
  }

  @Override
  public boolean isSkipped(@NotNull ActionRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdePluginInstaller installer = request.installer;
    if (installer == null) {
      Asserts.fail();
    }
    // Showing the installer's card here is what lets describe later find the matching page through
    // getSelectedPanel; the request itself is never skipped.
    this.panel.showInstantly(this.getIdeName(installer));
    return false;
  }
}
