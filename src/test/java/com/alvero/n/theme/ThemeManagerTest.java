/*
 * Checks that ThemeManager only records a theme when told not to apply it, installs the recorded
 * theme on activate, and that an immediate switch turns every SwitchableColor to its variant for
 * the new theme.
 */
package com.alvero.n.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.ScaledMetalLookAndFeel;

import java.awt.Color;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Theme switching: the saved choice is installed on activation, and a switch flips theme colours. */
class ThemeManagerTest {

  @Test
  void savedChoiceIsInstalledOnActivationAndSwitchingFlipsColours() {
    // White under the bright theme and black under the dark one, as the asserts below show.
    SwitchableColor color = new SwitchableColor(Color.WHITE, Color.BLACK);
    ThemeManager manager = new ThemeManager();

    // Saved only: the running theme stays until the next activation.
    manager.applyLookAndFeel(LookAndFeel2.DARK, false);
    // Assumes BRIGHT is current when the test starts.
    assertEquals(LookAndFeel2.BRIGHT, LookAndFeel2.getCurrent());

    manager.activate();
    assertEquals(LookAndFeel2.DARK, LookAndFeel2.getCurrent());
    assertTrue(UIManager.getLookAndFeel() instanceof ScaledMetalLookAndFeel);
    assertEquals(Color.BLACK.getRGB(), color.getRGB());

    manager.applyLookAndFeel(LookAndFeel2.BRIGHT, true);
    assertEquals(Color.WHITE.getRGB(), color.getRGB());
  }
}
