/*
 * Polls a session's message table for new alarm rows and shows at most one warning notification
 * per notifier, for the newest alarm found. checkAlarms looks the table up lazily and scans rows
 * whose start time passes lastCheckedTime. It then hands the chosen row to the Swing event thread.
 * There the previous warning is dismissed, and the new dismiss action is registered on the
 * notification's links and as a controller close hook.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.deadlock.MessageLookup;
import com.alvero.deadlock.MessageRecord;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;

import java.awt.EventQueue;

public class AlarmNotifier {
  private static final String ALARM_TYPE = "Alarm";

  public AlarmNotifier(@NotNull SnapshotDatabase model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.model = model;
    ControllerImpl mapped = model.getController();
    if (mapped == null) {
      Asserts.fail();
    }
    controller = mapped;
  }

  /**
   * The lookup result is cached, but while it returns null every call repeats the lookup.
   */
  private void ensureAlarmData() {
    if (alarmData == null) {
      alarmData = MessageLookup.lookupMessage(model);
    }
  }

  public void checkAlarms() {
    ensureAlarmData();
    if (alarmData == null) {
      return;
    }
    // Only rows that raise the running newest time count, and among those the last alarm wins.
    // Example with lastCheckedTime 100 and rows at 90, 150 (alarm), 120 (alarm) and 200 (other):
    // rows 90 and 120 are skipped, index ends on the 150 row, and lastCheckedTime becomes 200.
    int index = -1;
    long newTime = lastCheckedTime;
    EventTable table = alarmData.table;
    BitSetCursor iterator = model.cursorFor(table);
    while (iterator.hasNext()) {
      int i = iterator.next();
      long time = table.getStartTime(i);
      if (time <= newTime) {
        continue;
      }
      newTime = time;
      if (ALARM_TYPE.equals(alarmData.category.formatText(i, ""))) {
        index = i;
      }
    }
    lastCheckedTime = newTime;
    if (index == -1) {
      return;
    }
    String message = alarmData.message.formatText(index, "");
    ItemRef itemRef = new ItemRef(table, index);
    // Text and row reference are taken before posting, and currentWarning is read and written only
    // inside this event-thread task.
    EventQueue.invokeLater(() -> {
      NotificationManager manager = NotificationManager.getInstance();
      if (currentWarning != null) {
        manager.dismiss(currentWarning);
      }
      NotificationModel warning = new NotificationModel(NotificationKind.WARNING);
      warning.setMessage("<a>Alarm in " + controller.getSessionName() + "</b>.\n" +
              StringUtils.abbreviate(message, 200) + "\n\n" +
              "<a href='action://show-alarm-detail'>Show detail</a>");
      Runnable runnable = () -> manager.dismiss(warning);
      warning.addLinkListener(new CloseHookListener(this, runnable, itemRef));
      manager.show(warning);
      currentWarning = warning;
      controller.addOnCloseHook(runnable);
    });
  }

  final ControllerImpl controller;

  private final SnapshotDatabase model;
  private long lastCheckedTime;
  private MessageRecord alarmData;
  private NotificationModel currentWarning;
}
