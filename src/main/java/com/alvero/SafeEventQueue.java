/*
 * Event queue, pushed over the system queue at UI start, that catches every Throwable from
 * dispatching an event, so no failure escapes dispatchEvent. Each failure is matched against known
 * UI-toolkit failure patterns in a fixed order. It is then ignored, logged a limited number of
 * times, reported as a monitor-reconfigure error, or shown to the user.
 */
package com.alvero;

import com.alvero.ui.SwingUtils;
import com.alvero.util.Assertions;
import com.alvero.util.Log;

import java.awt.AWTEvent;
import java.awt.EventQueue;

final class SafeEventQueue extends EventQueue {
    @Override
    protected void dispatchEvent(AWTEvent event) {
        try {
            super.dispatchEvent(event);
        } catch (Throwable t) {
            StackTraceElement[] trace = t.getStackTrace();

            // The checks are tried in order and the first match wins. -1 is dropped silently, 1 to
            // 6 are known kinds with capped logging, and 0 means unrecognised.
            int problemId;
            if (Main1.isLocationOnScreenFailure(trace)) {
                problemId = -1;
            }
            else {
                if (Main1.isWindowAncestorFailure(trace)) {
                    problemId = 1;
                }
                else {
                    if (Main1.isInitiateToolTipFailure(trace)) {
                        problemId = 2;
                    }
                    else {
                        if (Main1.isMouseExitedFailure(trace)) {
                            problemId = 3;
                        }
                        else {
                            if (Main1.isDisplayChangedFailure(t, trace)) {
                                problemId = 4;
                            }
                            else {
                                if (Main1.isNullSurfaceDataFailure(t)) {
                                    problemId = 5;
                                }
                                else {
                                    if (Main1.isBufImgSurfaceDataFailure(t)) {
                                        problemId = 6;
                                    }
                                    else {
                                        problemId = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (problemId < 0) {
                Assertions.ignore();
            }
            else {
                if (problemId > 0) {
                    // each known failure kind is logged at most three times
                    if (dispatchFailureCounts[problemId] < 3) {
                        Log.error(t);
                        ++dispatchFailureCounts[problemId];
                    }
                }
                else {
                    // Unrecognised failures from the default screen device or the back buffer are
                    // logged and shown as a generic monitor-reconfigure error; everything else is
                    // shown as thrown.
                    if (Main1.isDefaultScreenDeviceFailure(t, trace) || Main1.isBackBufferFailure(t, trace)) {
                        Log.error(t);
                        SwingUtils.showError(new RuntimeException("ui::monitor-reconfigure"));
                    }
                    else {
                        SwingUtils.showError(t);
                    }
                }
            }
        }
    }

    /**
     * Log counts per queue, indexed by problemId. Only slots 1 to 6 are used and the counts never
     * reset, so the fourth failure of a kind is not logged.
     */
    private final int[] dispatchFailureCounts = new int[16];
}
