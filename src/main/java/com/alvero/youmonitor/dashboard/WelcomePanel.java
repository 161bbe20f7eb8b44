/*
 * Builds the repository list once, in the constructor, as one button per descriptor from
 * RepositoryManager, so repositories added later appear only in a new panel. Both a list button
 * and the wizard's result go through open.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.n.menu.AppFrame;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.remote.ui.RepositoryWizard;
import com.alvero.youmonitor.repository.Repository;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The first content of a build-monitor frame: the known repositories, most recently used first,
 * and a button that adds one through the repository wizard. Opening a repository replaces this
 * panel by its dashboard.
 */
public final class WelcomePanel extends JPanel {
  private final AppFrame frame;

  public WelcomePanel(AppFrame frame) {
    super(new BorderLayout());
    this.frame = frame;
    // A 20-pixel empty margin on every side.
    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

    JPanel list = new JPanel();
    list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
    list.add(new JLabel("Build repositories"));
    list.add(Box.createVerticalStrut(10));
    for (Repository repository : RepositoryManager.getInstance().getRepositoryDescriptors()) {
      // Each button reads as the display name followed by the file in parentheses.
      JButton button = new JButton(repository.getDisplayName() + " (" + repository.getFile() + ")", repository.getIcon());
      button.addActionListener(e -> open(repository));
      list.add(button);
    }
    add(list, BorderLayout.CENTER);

    JButton openButton = new JButton("Open Repository...");
    // A new wizard is created for each click, with open as its callback.
    openButton.addActionListener(e -> new RepositoryWizard(this::open).prompt("Open Repository"));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(openButton);
    add(buttons, BorderLayout.SOUTH);
  }

  private void open(Repository repository) {
    RepositoryManager manager = RepositoryManager.getInstance();
    // Selects the repository before opening it, then puts the dashboard for the opened model in
    // the frame's center in place of this panel.
    manager.selectRepository(repository);
    LogSourceModel model = manager.openRepository(repository, true);
    frame.getContentPanel().setCenter(new DashboardPanel(frame, model));
  }
}
