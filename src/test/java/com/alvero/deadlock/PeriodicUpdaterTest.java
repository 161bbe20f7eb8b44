/*
 * Checks PeriodicUpdater with a subclass that records each refresh depth and has a settable
 * showing flag. The constructor registers the updater on the tab. A hidden tab skips a request,
 * and a shown tab refreshes to the last record index. A repeat request without new records skips,
 * and revalidate refreshes even a hidden tab.
 */
package com.alvero.deadlock;

import com.alvero.obfuscator.timeline.RecordCursorTest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The live session asks every tab's scheduler to refresh after each telemetry update; a tab
 * refreshes only when it is showing (or asked to revalidate) and only when new samples arrived.
 */
class PeriodicUpdaterTest {
  static final class Updater extends PeriodicUpdater<Long> {
    final List<Integer> refreshed = new ArrayList<>();
    boolean showing;

    Updater(RecordCursorTest.Records records, JPanel tab) {
      super(records, tab);
    }

    @Override
    protected void refresh(int depth) {
      refreshed.add(depth);
    }

    @Override
    protected boolean isComponentShowing() {
      return showing;
    }
  }

  @Test
  void hiddenTabKeepsTheRequestUntilShownAndRefreshesOnlyOnNewSamples() {
    RecordCursorTest.Records records = new RecordCursorTest.Records(0, 100);
    JPanel tab = new JPanel();
    Updater updater = new Updater(records, tab);
    assertEquals(List.of(updater), RepaintScheduler.listFor(tab));

    updater.request(false, false);
    assertEquals(List.of(), updater.refreshed);

    updater.showing = true;
    updater.request(false, false);
    // Two records, at times 0 and 100, give depth 1, the index of the last record.
    assertEquals(List.of(1), updater.refreshed);

    updater.request(true, false);
    assertEquals(List.of(1), updater.refreshed);

    records.times.add(200L);
    updater.request(false, false);
    // A third record moves the depth to 2, so the same request now refreshes again.
    assertEquals(List.of(1, 2), updater.refreshed);
  }

  @Test
  void revalidateRefreshesAHiddenTab() {
    RecordCursorTest.Records records = new RecordCursorTest.Records(0);
    Updater updater = new Updater(records, new JPanel());
    // The second argument alone triggers the refresh on a hidden tab; the single record gives
    // depth 0.
    updater.request(false, true);
    assertEquals(List.of(0), updater.refreshed);
  }
}
