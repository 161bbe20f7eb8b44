/*
 * Maps an integer severity to a color style through fixed bands checked from the highest down: 15
 * and up is critical, 10 to 14 major, 5 to 9 minor, -4 to 4 default, -9 to -5 mild negative, and
 * -10 or below strong negative.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.StyledColor;
import com.alvero.ui.laf.LafTheme;

public final class SeverityStyles {
  public static StyledColor styleFor(int severity) {
    if (severity >= 15) {
      return criticalStyle;
    }
    if (severity >= 10) {
      return majorStyle;
    }
    if (severity >= 5) {
      return minorStyle;
    }
    // Example: -5 fails this test and gets the mild negative style, while -10 also fails the next
    // one and gets the strong style.
    if (severity > -5) {
      return neutralStyle;
    }
    if (severity > -10) {
      return negativeMildStyle;
    } else {
      return negativeStrongStyle;
    }
  }

  private static final StyledColor negativeMildStyle = StyledColor.of(LafTheme.NEGATIVE, 0);
  private static final StyledColor negativeStrongStyle = StyledColor.of(LafTheme.NEGATIVE, 1);
  private static final StyledColor minorStyle = StyledColor.of(LafTheme.MINOR, 0);
  private static final StyledColor neutralStyle = StyledColor.DEFAULT;
  private static final StyledColor majorStyle = StyledColor.of(LafTheme.MAJOR, 0);
  private static final StyledColor criticalStyle = StyledColor.of(LafTheme.CRITICAL, 1);
}
