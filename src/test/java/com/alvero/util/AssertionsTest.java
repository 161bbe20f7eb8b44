/*
 * Checks static helpers in Assertions one case at a time: comparison that puts null first and NaN
 * after numbers, mnemonic lookup, key-value line parsing, formatting and command-line joining,
 * rounding and clamping. It then checks Ticker's cancellation flag and the thread check in
 * EdtCheck.
 */
package com.alvero.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class AssertionsTest {
  @Test
  void comparisonsPutNullFirst() {
    assertTrue(Assertions.compare(null, "a") < 0);
    assertTrue(Assertions.compare("b", (String) null) > 0);
    assertEquals(0, Assertions.compare((String) null, null));
    assertTrue(Assertions.compare(2L, 10L) < 0);
    assertTrue(Assertions.compare(Double.NaN, 1.0) > 0);
  }

  @Test
  void textRules() {
    assertEquals(2, Assertions.findMnemonicIndex("Un_do"));
    assertEquals(-1, Assertions.findMnemonicIndex("Undo"));
    Map<String, String> map = new HashMap<>();
    // The key and the value are both trimmed while inner spaces stay, and a line without a
    // separator adds nothing to the map.
    Assertions.parseLine(map, " agent64 = /opt/a b ");
    Assertions.parseLine(map, "no separator");
    assertEquals(Map.of("agent64", "/opt/a b"), map);
    assertEquals("5", Assertions.formatFraction(2.54));
    // An argument that contains a space is quoted as a whole, option name included, while an
    // argument without one is left bare.
    assertEquals("java \"-Dx=a b\"", Assertions.joinCommandLine(new String[] {"java", "-Dx=a b"}));
    assertThrows(IllegalArgumentException.class, () -> Assertions.requireSingleLine("a\rb"));
    assertEquals("java.io.IOException: disk", Assertions.describe(new java.io.IOException("disk")));
  }

  @Test
  void roundingAndLimits() {
    // Halves round towards positive infinity, as Math.round does: 2.5 gives 3 and -2.5 gives -2.
    assertEquals(3, Assertions.round(2.5));
    assertEquals(-2, Assertions.round(-2.5));
    assertEquals(Integer.MAX_VALUE, Assertions.limit(1L << 40, Integer.MAX_VALUE));
    // Long.MAX_VALUE + 5 wraps to a negative value, and toDeadline still returns Long.MAX_VALUE
    // for it.
    assertEquals(Long.MAX_VALUE, Assertions.toDeadline(Long.MAX_VALUE + 5));
  }

  @Test
  void cancellationAndThreadChecks() {
    Ticker ticker = new Ticker();
    ticker.tick();
    ticker.setValue(true);
    // After setValue(true), tick throws CancelledException, and reset clears the flag so the next
    // tick passes.
    assertThrows(CancelledException.class, ticker::tick);
    ticker.reset();
    ticker.tick();

    // EdtCheck.headless is a static field shared with other tests, so its value is saved here and
    // restored in finally.
    boolean headless = EdtCheck.headless;
    try {
      EdtCheck.headless = false;
      // This runs on the test thread, not the event thread: with headless false, check throws
      // IllegalStateException, and with headless true the same call returns normally.
      assertThrows(IllegalStateException.class, EdtCheck::check);
      EdtCheck.headless = true;
      EdtCheck.check();
    } finally {
      EdtCheck.headless = headless;
    }
  }
}
