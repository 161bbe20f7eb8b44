/*
 * Optionally wraps a Graphics in a RestoringGraphics2D, which painting code later hands back to
 * unwrap so that it can restore it. Wrapping is on only when the platform is not macOS and the
 * Java version string starts with "1.8". Otherwise wrap returns its argument and unwrap does
 * nothing. Calls must be paired under the same setting.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.ui.laf.RestoringGraphics2D;

import java.awt.Graphics;

public class GraphicsWrappers {
    private static final boolean WRAP_ENABLED = !ProfilerConfig.isMacOs && ProfilerConfig.javaVersion.startsWith("1.8");

    public static Graphics wrap(Graphics g) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (!WRAP_ENABLED) {
            if (g != null) {
                return g;
            }

            throw new IllegalStateException("Method must not return null");
        }

        RestoringGraphics2D rv = new RestoringGraphics2D(g);
        rv.getAntialiasHint();
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public static void unwrap(Graphics g) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // When wrapping is on, g must be the object that wrap returned, or the cast throws
        // ClassCastException.
        if (!WRAP_ENABLED) {
            return;
        }
        ((RestoringGraphics2D) g).restore();
    }
}
