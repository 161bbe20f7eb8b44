/*
 * Holds one color per thread state, each a SwitchableColor built from two RGB colors, for painting
 * state bars on the threads timeline. The fields are instance fields despite their constant-style
 * names, so readers need a ThreadStateColors object, and each object builds its own Color
 * instances.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;

import java.awt.Color;

/**
 * Default colors of the thread states on the threads timeline (light and dark theme).
 */
public final class ThreadStateColors {
    public final Color NEW = new SwitchableColor(new Color(200, 200, 200), new Color(110, 110, 110));
    public final Color TERMINATED = new SwitchableColor(new Color(150, 150, 150), new Color(80, 80, 80));
    public final Color RUNNABLE = new SwitchableColor(new Color(76, 175, 80), new Color(102, 187, 106));
    public final Color WAITING = new SwitchableColor(new Color(255, 202, 40), new Color(214, 170, 30));
    public final Color WAITING_IN_NATIVE = new SwitchableColor(new Color(141, 110, 99), new Color(161, 136, 127));
    public final Color BLOCKED = new SwitchableColor(new Color(239, 83, 80), new Color(229, 57, 53));
    public final Color SLEEPING = new SwitchableColor(new Color(66, 165, 245), new Color(30, 136, 229));
    public final Color UNKNOWN = new SwitchableColor(new Color(224, 224, 224), new Color(66, 66, 66));
}
