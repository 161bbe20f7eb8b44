/*
 * Starts an agent JVM with session name Shop, sets a trigger on it through ControllerImpl whose
 * Alarm action fires once, and binds a SnapshotDatabase to that controller. A polling loop
 * refreshes the database from the agent and lets AlarmNotifier check the events until a
 * notification appears, then reads that notification's text. It runs under a UI workspace and a
 * display, and always restores the shared headless workspace.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ControllerImpl;
import com.alvero.api.StandInAgentJvm;
import com.alvero.deobfuscator.Target2;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TargetRef;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.UiControlServer;
import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * An Alarm action of a trigger set on the agent writes its message into the session's events, and
 * the session's check of them (as the Events tab runs it) raises the alarm's notification in the
 * UI (under Xvfb).
 */
class AlarmNotifierTest {
    @Test
    void alarmOfATriggerRaisesItsNotification() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The property is set only when it is missing or empty, so a path passed on the command
        // line takes precedence.
        if (System.getProperty("yjp.agent.path", "").isEmpty()) {
            System.setProperty("yjp.agent.path", new File("target/native/libyjpagent.so").getAbsolutePath());
        }
        new Workspace(true).initAll();
        try (StandInAgentJvm jvm = new StandInAgentJvm("sessionname=Shop")) {
            ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.port);
            // The timer fires once after 1 s; "\s" in the message stands for a space, as the
            // expected text "Disk almost full" shows.
            controller.setTriggers("TimerListener delay=1s maxTriggerCount=1\n  Alarm message=Disk\\salmost\\sfull\n", true);
            SnapshotDatabase database = new SnapshotDatabase(null, controller, new TargetRef(Target2.createEmpty()));
            AlarmNotifier notifier = new AlarmNotifier(database);
            List<NotificationModel> shown = new ArrayList<>();
            // The loop polls every 300 ms for up to 20 s and stops at the first notification seen.
            for (long end = System.currentTimeMillis() + 20000; shown.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(300)) {
                // The stamps are taken before the tables are refreshed from the agent, so
                // updateStampsAndLoad can load what changed since then; checkAlarms runs only
                // after that load.
                int[] stamps = database.getModificationStamps();
                controller.updateDatabaseTables(0xFFFFF, database);
                database.loadEventTables(controller);
                database.updateStampsAndLoad(stamps);
                notifier.checkAlarms();
                // The notification models are read on the EDT and copied into the test's list.
                SwingUtilities.invokeAndWait(() -> shown.addAll(NotificationManager.getInstance().getModels()));
            }
            // Exactly one notification, because maxTriggerCount=1 fires the alarm only once and
            // the loop stops at the first one.
            assertEquals(1, shown.size());
            List<String> texts = new ArrayList<>();
            // The notification's text sits in a JTextPane inside its component and is read from
            // the whole document.
            SwingUtils.forEachOfType(shown.get(0).getComponent(), JTextPane.class, pane -> {
                try {
                    texts.add(pane.getDocument().getText(0, pane.getDocument().getLength()));
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                }
            });
            // The alarm text is prefixed with the session name from sessionname=Shop.
            assertTrue(texts.get(0).contains("Alarm in Shop. Disk almost full"), texts.toString());
        } finally {
            // the UI's control server and frame go, and the headless workspace that the other tests share
            // takes their place
            UiControlServer.getInstance().stop();
            SwingUtilities.invokeAndWait(() -> MainFrameManager.getInstance().getFrame().dispose());
            new Workspace(false).initAll();
        }
    }
}
