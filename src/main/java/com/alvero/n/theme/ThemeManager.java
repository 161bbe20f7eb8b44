/*
 * Keeps the chosen LookAndFeel2 in an integer preference and installs it at startup. activate
 * first sets the system look and feel on the event dispatch thread, then switches to the saved
 * choice if its class differs. refreshUi reapplies skin defaults and then updates every component
 * and its registered decorations in every window.
 */
package com.alvero.n.theme;

import com.alvero.ProfilerConfig;
import com.alvero.settings.IntPreference;
import com.alvero.settings.Lifecycle;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.ComponentDecoration;
import com.alvero.ui.laf.ScaledMetalLookAndFeel;
import com.alvero.util.Log;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class ThemeManager implements Lifecycle {
  /**
   * Holds a LookAndFeel2 id; -1 when nothing was saved. Any id with no match falls back in
   * loadSavedChoice.
   */
  private static final IntPreference themePreference = new IntPreference("theme", -1);

  public final void applyLookAndFeel(final LookAndFeel2 lookAndFeel, final boolean updateUi) {
    if (lookAndFeel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Stored even when updateUi is false; activate then picks it up through loadSavedChoice.
    themePreference.setValue(lookAndFeel.getId());
    if (updateUi) {
      LookAndFeel2.setCurrent(lookAndFeel);
      refreshUi();
    }
  }

  @Override
  public final void activate() {
    // Every failure is logged and rethrown wrapped in a RuntimeException.
    SwingUtils.runOnEdt(() -> {
      String laf = UIManager.getSystemLookAndFeelClassName();
      try {
        UIManager.setLookAndFeel(laf);
      } catch (Exception e) {
        Log.error(e);
        throw new RuntimeException(e);
      }
      LookAndFeel2 newLaf = loadSavedChoice();
      LookAndFeel2.setCurrent(newLaf);
      String newLafClassName = newLaf.getLookAndFeelClassName();
      // The second switch and the UI refresh happen only when the saved choice is not the system
      // class.
      if (!newLafClassName.equals(laf)) {
        try {
          UIManager.setLookAndFeel(newLafClassName);
          refreshUi();
        } catch (Exception e) {
          Log.error(e);
          throw new RuntimeException(e);
        }
      }
    });
  }

  private LookAndFeel2 loadSavedChoice() {
    final int id = themePreference.getValue();
    for (LookAndFeel2 lookAndFeel : LookAndFeel2.values()) {
      if (lookAndFeel.getId() == id) {
        final LookAndFeel2 returnValue = lookAndFeel;
        if (returnValue == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return returnValue;
      }
    }

    // Used when no LookAndFeel2 id matches the stored value.
    final LookAndFeel2 returnValue = ProfilerConfig.isMacOs ? LookAndFeel2.MAC_NATIVE : LookAndFeel2.BRIGHT;
    if (returnValue == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return returnValue;
  }

  private void refreshUi() {
    @SuppressWarnings("LocalVariableNamingConvention")
    LookAndFeel laf = UIManager.getLookAndFeel();
    // Only a ScaledMetalLookAndFeel triggers the refresh; with any other look and feel, open
    // windows are left as they are.
    if (!(laf instanceof ScaledMetalLookAndFeel)) {
      return;
    }
    ((ScaledMetalLookAndFeel) laf).installSkinDefaults(UIManager.getDefaults());
    Window[] windows = Window.getWindows();
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, len = windows.length; i < len; i++) {
      Window w = windows[i];
      // For each component, updateUI runs first, then each decoration registered for that
      // component.
      SwingUtils.forEachComponent(w, component -> {
        component.updateUI();
        ArrayList<ComponentDecoration> decorations = ComponentDecoration.registry.getDecorations(component);
        if (decorations != null) {
          int size = decorations.size();
          for (int j = 0; j < size; j++) {
            decorations.get(j).updateUi();
          }
        }
      });
    }
  }
}
