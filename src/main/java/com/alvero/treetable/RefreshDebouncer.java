/*
 * Coalesces match updates. Each debounce call restarts a single-shot 250 ms Swing timer, so calls
 * at 0, 100 and 200 ms produce one updateMatches at about 450 ms. A forced call cancels any
 * pending run and updates immediately.
 */
package com.alvero.treetable;

import javax.swing.Timer;

final class RefreshDebouncer {
    final Timer timer;
    final SearchController owner;

    public RefreshDebouncer(SearchController owner) {
        this.owner = owner;
        timer = new Timer(250, e -> owner.updateMatches());
        timer.setRepeats(false);
    }

    public void debounce(boolean force) {
        timer.stop();
        if (force) {
            owner.updateMatches();
        }
        else {
            timer.start();
        }
    }
}
