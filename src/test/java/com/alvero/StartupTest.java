/*
 * Builds the full UI in this JVM. It creates a Workspace with true, shows the main frame on the
 * event thread and checks its menu titles, paints the welcome page into an image, checks the
 * Memory menu's enabled items, and checks that the shared popup groups are non-empty. The finally
 * block stops the control server, disposes the frame, and puts back a workspace made with false,
 * so later tests in the same JVM get that one whatever the assertions did.
 */
package com.alvero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.alvero.n.actions.ActionGroups;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.settings.Workspace;
import com.alvero.ui.MainFrame;
import com.alvero.ui.UiControlServer;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The start-up path of the UI as AppLauncher runs it (under Xvfb): the workspace with its
 * components, the main frame with the welcome tab, and the menu bar built from the actions XML.
 */
class StartupTest {
  @Test
  void workspaceBuildsMainFrameWithMenusAndWelcome() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    // An empty or unset property is pointed at the native library under target, resolved against
    // the working directory. A value given on the command line is kept.
    if (System.getProperty("yjp.agent.path", "").isEmpty()) {
      System.setProperty("yjp.agent.path", new File("target/native/libyjpagent.so").getAbsolutePath());
    }
    // Made with true, unlike the false workspace that finally restores.
    Workspace workspace = new Workspace(true);
    workspace.initAll();
    try {
      List<String> menus = new ArrayList<>();
      MainFrame[] frame = new MainFrame[1];
      // The frame is fetched, shown and read on the event thread. The array and list carry the
      // results out to the assertions on the test thread.
      SwingUtilities.invokeAndWait(() -> {
        AppFrame f = MainFrameManager.getInstance().getFrame();
        f.setVisible(true);
        frame[0] = (MainFrame) f;
        JMenuBar bar = f.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
          menus.add(bar.getMenu(i).getText());
        }
      });
      // Menu titles in bar order, so adding, removing or moving a menu changes this list and the
      // index used for Memory below.
      assertEquals(List.of("File", "View", "Memory", "Profile", "Settings", "Help"), menus);
      assertTrue(frame[0].isShowing());
      assertNotNull(frame[0].welcomePage);
      assertTrue(frame[0].getTitle().contains("Java Profiler"), frame[0].getTitle());
      SwingUtilities.invokeAndWait(() -> assertTrue(frame[0].isTabsEmpty(), "the welcome tab is selected"));
      // the welcome screen paints: its links and the Monitor Applications table with its rows
      SwingUtilities.invokeAndWait(() -> {
        // Painting into an off-screen image of the frame's size makes any exception from the
        // welcome page's painting fail the test through invokeAndWait. The image itself is
        // discarded.
        BufferedImage image = new BufferedImage(frame[0].getWidth(), frame[0].getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        frame[0].paint(g);
        g.dispose();
      });

      // with no snapshot open, only the memory menu's set editor is enabled (the other items read
      // the view context that the menu hands them)
      List<String> enabled = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        // Index 2 is Memory, by the order checked above.
        JMenu memory = frame[0].getJMenuBar().getMenu(2);
        // The menu is selected only while its items are read, then deselected so it is not left
        // open.
        memory.setSelected(true);
        for (Component c : memory.getPopupMenu().getComponents()) {
          if (c instanceof JMenuItem && c.isEnabled()) enabled.add(((JMenuItem) c).getText());
        }
        memory.setSelected(false);
      });
      assertEquals(List.of("Edit Sets of Objects..."), enabled);

      // the popup groups the views look up
      assertFalse(ActionGroups.cpuPopupGroup().getActions().isEmpty());
      assertFalse(ActionGroups.minimalisticPopupGroup().getActions().isEmpty());
      assertFalse(ActionGroups.memWithMethodsPopupGroup().getActions().isEmpty());
      assertFalse(ActionGroups.exportAndCopyGroup().getActions().isEmpty());
    } finally {
      // its control server's marker goes, so no other start on this machine hands this test its requests
      UiControlServer.getInstance().stop();
      // Disposed on the event thread, where the frame was shown.
      SwingUtilities.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().dispose());
      // the headless workspace that the other tests share takes its place (EdtCheck is off again)
      new Workspace(false).initAll();
    }
  }
}
