/*
 * Drives the Profile Local Application wizard through live Swing components. It finds showing
 * components by polling every window, clicks buttons by their text, and sets fields on the event
 * dispatch thread. The test writes a small shell startup script, picks the Tomcat tile, 64-bit,
 * stack trace telemetry and Easy access, enters the script path and finishes, then reads the
 * patched copy written beside the script. It needs a display, runs under a UI workspace and always
 * puts back the headless workspace the other tests share.
 */
package com.alvero.jeewizard;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.alvero.config.ServerType;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.settings.Workspace;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.UiControlServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Profile Local Application as the welcome screen's action opens it: the Tomcat tile, the JVM
 * bitness and a startup option chosen on the pages, a startup script made by hand, then Finish.
 */
class JeeWizardTest {
  @TempDir
  Path dir;

  /**
   * The component tree is walked on the EDT, where Swing state is read consistently. The returned
   * list is a snapshot that can be out of date by the time the caller uses it.
   */
  private static List<Component> showing() throws Exception {
    List<Component> out = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) if (w.isShowing()) collect(w, out);
    });
    return out;
  }

  private static void collect(Component c, List<Component> out) {
    // A hidden component is skipped together with all of its children, so nothing inside a hidden
    // page can match.
    if (!c.isShowing()) return;
    out.add(c);
    if (c instanceof Container) for (Component k : ((Container) c).getComponents()) collect(k, out);
  }

  /** The showing component that satisfies the test, waited for up to 30 s (a loaded machine). */
  private static Component await(java.util.function.Predicate<Component> test) throws Exception {
    // 300 polls of 100 ms each give the 30 s bound, and each poll takes a fresh snapshot.
    for (int i = 0; i < 300; i++) {
      for (Component c : showing()) if (test.test(c)) return c;
      Thread.sleep(100);
    }
    throw new AssertionError("not shown");
  }

  private static void click(String text) throws Exception {
    // Underscores are removed before comparing, so "_Next >" still matches "Next >".
    // String.valueOf turns a null text into "null" instead of throwing. A matching but disabled
    // button is waited on until it becomes enabled.
    AbstractButton button = (AbstractButton) await(c -> c instanceof AbstractButton
        && text.equals(String.valueOf(((AbstractButton) c).getText()).replace("_", "")) && c.isEnabled());
    // later, not and-wait: a click may open a modal dialog
    EventQueue.invokeLater(button::doClick);
    // This empty invokeAndWait returns after the queued click has been dispatched. A modal dialog
    // opened by the click keeps the queue running, so this call is not blocked by it.
    EventQueue.invokeAndWait(() -> { });
  }

  // a dialog left open must fail the run, not hang it
  @Test
  @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void tomcatStartupScriptIsPatchedWithTheChosenOptions() throws Exception {
    // Without a display the test is skipped, not failed.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    // the dialogs are stacked on the UI workspace's main frame, as in the program
    new Workspace(true).initAll();
    // The finally block runs even when an await fails with "not shown" or the timeout interrupts
    // the run.
    try {
      run();
    } finally {
      // its control server's marker goes, so no other start on this machine hands this test its requests
      UiControlServer.getInstance().stop();
      EventQueue.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().dispose());
      // the headless workspace that the other tests share takes its place (EdtCheck is off again)
      new Workspace(false).initAll();
    }
  }

  private void run() throws Exception {
    EventQueue.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().setVisible(true));
    Path script = dir.resolve("startup.sh");
    // The script exists only so the wizard has a file to patch; its patched copy is expected as
    // startup_with_yjp.sh in the same directory.
    Files.writeString(script, "#!/bin/sh\nPRGDIR=`dirname \"$0\"`\nexec \"$PRGDIR\"/\"$EXECUTABLE\" start \"$@\"\n");
    // invokeLater is used because prompt may show a modal dialog, which would block an
    // invokeAndWait until the dialog closes.
    EventQueue.invokeLater(() -> new JeeWizard().prompt("Profile Local Application"));

    // The Tomcat tile is found by its listener: a TileMouseHandler whose owner's tiles include one
    // with this component as its panel and TOMCAT as its server type.
    Component tile = await(c -> {
      for (java.awt.event.MouseListener l : c.getMouseListeners()) {
        if (l instanceof TileMouseHandler && ((TileMouseHandler) l).owner.tiles.stream()
            .anyMatch(t -> t.panel == c && t.serverType == ServerType.TOMCAT)) return true;
      }
      return false;
    });
    // Tiles respond to mouse events rather than being buttons, so a MOUSE_CLICKED event at (5,5)
    // with a click count of 1 is dispatched to the tile directly.
    EventQueue.invokeAndWait(() -> tile.dispatchEvent(new MouseEvent(tile, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    click("Next >");
    click("64-Bit");
    click("Stack trace telemetry");
    click("Next >");
    click("Easy access");
    click("Next >");
    // The script path field is the plain JTextField held inside a ShortcutTextField.
    JTextField path = (JTextField) await(c -> c instanceof JTextField && c.getParent() instanceof ShortcutTextField);
    EventQueue.invokeAndWait(() -> path.setText(script.toString()));
    click("Finish");

    // The success message names the patched script's path and is read before OK closes it.
    JLabel message = (JLabel) await(c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains("successfully created"));
    assertTrue(message.getText().contains(dir.resolve("startup_with_yjp.sh").toString()), message.getText());
    click("OK");
    String patched = Files.readString(dir.resolve("startup_with_yjp.sh"));
    // stack telemetry was switched on, so its default "disablestacktelemetry" is gone
    assertTrue(patched.contains("JAVA_OPTS=\"-agentpath:") && patched.contains("sessionname=Tomcat $JAVA_OPTS\""), patched);
    assertTrue(patched.contains("=exceptions=disable,delay=10000,listen=all,"), patched);
  }
}
