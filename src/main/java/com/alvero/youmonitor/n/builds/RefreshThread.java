/*
 * Background loop that syncs the repository quietly while the view is active. It waits 30 seconds
 * after a success and 300 seconds after a failure. An interrupt only cuts the current wait short.
 */
package com.alvero.youmonitor.n.builds;

final class RefreshThread extends Thread {
  private static final int REFRESH_INTERVAL = 30000;
  final BuildsView view;

  RefreshThread(final BuildsView view) {
    super();
    this.view = view;
  }

  @Override
  public void run() {
    int delay = REFRESH_INTERVAL;
    while (view.active) {
      try {
        Thread.sleep(delay);
        final boolean success = view.syncRepository(false);
        // back off after a failed synchronization
        delay = success ? REFRESH_INTERVAL : 300000;
      } catch (InterruptedException e) {
        // Nothing to do here.
      }
    }
  }

}
