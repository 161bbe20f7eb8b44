/*
 * Wizard for adding a repository, in which all pages share one ServerConnector carrying the given
 * listener. The type page comes first. The other pages are listed so that the precedes checks of
 * RepositoryTypePage and JenkinsPage can route among them, ending at the remote repository list.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.BuildToolHelpTopics;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardPage;
import com.alvero.youmonitor.repository.Repository;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public final class RepositoryWizard extends Wizard<ServerConnector> {
  public RepositoryWizard(@NotNull Consumer<Repository> listener) {
    super(new ServerConnector(listener));
  }

  @Override
  @NotNull
  protected HelpTopic getHelpTopic() {
    return BuildToolHelpTopics.openRepository;
  }

  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  protected WizardPage<ServerConnector>[] updateDefaultButton() {
    // Every page is created fresh on each call, so field contents are not shared between arrays
    // returned by separate calls.
    return new WizardPage[] {
        new RepositoryTypePage(),
        new LocalRepositoryPage(),
        new JenkinsPage(),
        new TeamCityPage(),
        new RepositoryAddressPage(),
        new RemoteRepositoryListPage(),
    };
  }
}
