/*
 * Background thread that builds the database statistics report and delivers it to the listener on
 * the event dispatch thread.
 */
package com.alvero.actions;

import com.alvero.NamedThread;

import java.awt.EventQueue;

final class StatisticsThread extends NamedThread {
  final StatisticsListener listener;

  StatisticsThread(String name, StatisticsListener listener) {
    super(name);
    this.listener = listener;
  }

  @Override
  public void run() {
    String statistics = DatabaseStatisticsAction.buildStatistics();
    // The listener runs later on the event dispatch thread, so it may update Swing components
    // directly.
    EventQueue.invokeLater(() -> listener.processStatistics(statistics));
  }
}
