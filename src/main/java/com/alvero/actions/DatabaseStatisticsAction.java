/*
 * Collects a text report on every open snapshot database and shows it in a new tab. The report is
 * built on a background thread. It is handed back on the event dispatch thread, and the Swing tab
 * is added there. Each database section gives the file, its own stats, its properties, optional
 * strings, heap storage and controller statistics.
 */
package com.alvero.actions;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.MainFrame;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.scroll.ContentScrollPane;

import javax.swing.JTextArea;

public final class DatabaseStatisticsAction extends RecentSessionAction {
  /**
   * The frame is resolved on the calling thread before collection starts. The lambda then uses
   * that frame when the report arrives.
   */
  public void runAction(ViewContext context) {
    MainFrame frame = SettingsRegistry.createAndConfigureFrame().getSettings();
    collectStatistics(statistics -> showStatistics(frame, statistics));
  }

  public static void collectStatistics(StatisticsListener listener) {
    new StatisticsThread("AA-obtain-stats", listener).start();
  }

  /**
   * Runs on the statistics thread. Failures in the database's own stats or in the controller
   * statistics are caught per database and written as "failed", so one bad database does not stop
   * the report. The builder starts at 1024 characters.
   */
  static String buildStatistics() {
    StringBuilder sb = new StringBuilder(1 << 10);

    for (SnapshotDatabase db : SnapshotDatabase.getAll()) {
      ControllerImpl controller = db.getController();
      sb.append("=============================================================================").append('\n');
      sb.append("DB: file=" + db.getSnapshotFile() + " hasController=" + (controller != null)).append('\n');
      sb.append('\n');

      sb.append("Own:").append('\n');
      sb.append('\n');
      try {
        sb.append(db.describeStats());
      } catch (Throwable e) {
        sb.append("failed\n");
      }

      sb.append("Properties:").append('\n');
      db.appendProperties(sb);
      sb.append('\n');

      // The strings dump can be large, so it is included only in internal builds or when the
      // yk.stats.with.strings property is true.
      if (ConfigProperties.isInternal() || ConfigProperties.getBoolean("yk.stats.with.strings", false)) {
        sb.append("Strings:").append('\n');
        db.appendStrings(sb, null);
        sb.append('\n');
      }

      // The storage section appears only for databases that have a heap snapshot loaded.
      HeapSnapshot hs = db.getHeapSnapshot();
      if (hs != null) {
        sb.append('\n');
        sb.append(hs.describeStorage());
        sb.append('\n');
      }
      sb.append('\n');
      // The controller section is written only when the database has a controller, which matches
      // the hasController flag in the header.
      if (controller != null) {
        sb.append("Controller:").append('\n');
        sb.append('\n');
        try {
          sb.append(controller.getDatabaseStatistics());
        } catch (Throwable e) {
          sb.append("failed\n");
        }
      }
      sb.append('\n');
      sb.append('\n');
    }

    String s = sb.toString();
    return s;
  }

  public void showStatistics(MainFrame frame, String statistics) {
    JTextArea textArea = SwingUtils.createDefaultTextArea();
    textArea.setText(statistics);
    SwingUtils.setMonospaceFont(textArea);
    frame.getTabs().addTab("DB Statistics", null, new ContentScrollPane(textArea));
  }

  @Override
  public void performAction(UiContext context) {
    runAction((ViewContext) context);
  }
}
