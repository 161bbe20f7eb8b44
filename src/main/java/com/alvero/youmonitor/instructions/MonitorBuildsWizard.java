/*
 * Sets up a two-page wizard over a shared IdeSelection. The finish button is labelled "Open
 * Instructions" and the cancel action "Close", and help points at the IDE and command line topic.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ui.BuildToolHelpTopics;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardPage;
import org.jetbrains.annotations.NotNull;

public final class MonitorBuildsWizard extends Wizard<IdeSelection> {
  public static final String title = "Monitor Builds in IDE or Command Line";

  public MonitorBuildsWizard() {
    super(new IdeSelection());
    finishButton.setLabel("Open Instructions");
    finishButton.setHint("Open instructions in a web browser");
    getCancelAction().setLabel("Close");
  }

  @Override
  @NotNull
  protected HelpTopic getHelpTopic() {
    return BuildToolHelpTopics.ideAndCommandLine;
  }

  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  protected WizardPage<IdeSelection>[] updateDefaultButton() {
    // Array order is page order: IdeChooser, then RepositoryPage. The raw array needs the
    // unchecked suppression because Java cannot create generic arrays.
    return new WizardPage[] { new IdeChooser(), new RepositoryPage() };
  }
}
