package com.alvero.ui.laf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.ui.IconCache;
import com.alvero.ui.SwitchableColor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Theme switching: the chosen theme decides which variant every themed colour paints with, only
 * DARK is dark, and each theme names the look and feel that ThemeManager installs for it.
 */
class ThemeSwitchTest {
  @AfterEach
  void restoreDefault() {
    LookAndFeel2.setCurrent(LookAndFeel2.BRIGHT);
  }

  @Test
  void switchingThemeRepaintsThemedColorsWithTheOtherVariant() {
    SwitchableColor color = new SwitchableColor(new Color(10, 20, 30), new Color(200, 210, 220));
    assertEquals(LookAndFeel2.BRIGHT, LookAndFeel2.getCurrent());
    assertEquals(new Color(10, 20, 30).getRGB(), color.getRGB());

    LookAndFeel2.setCurrent(LookAndFeel2.DARK);
    // The same instance follows the switch; nothing has to be rebuilt.
    assertEquals(new Color(200, 210, 220).getRGB(), color.getRGB());
    assertEquals(200, color.getRed());

    LookAndFeel2.setCurrent(LookAndFeel2.SYSTEM_COLORS);
    assertEquals(10, color.getRed());
  }

  @Test
  void onlyTheDarkThemeIsDark() {
    for (LookAndFeel2 theme : LookAndFeel2.values()) {
      LookAndFeel2.setCurrent(theme);
      boolean dark = theme == LookAndFeel2.DARK;
      assertEquals(dark, LookAndFeel2.isDarkTheme(), theme.name());
      assertEquals(!dark, LookAndFeel2.isBright(), theme.name());
      assertEquals(!dark, LookAndFeel2.isBrightTheme(), theme.name());
      assertEquals(theme, LookAndFeel2.current());
      assertEquals(theme, LookAndFeel2.currentMode());
    }
  }

  @Test
  void eachThemeNamesItsLookAndFeelAndHasItsOwnStoredId() {
    String scaledMetal = "com.alvero.ui.laf.ScaledMetalLookAndFeel";
    assertEquals(scaledMetal, LookAndFeel2.BRIGHT.getLookAndFeelClassName());
    assertEquals(scaledMetal, LookAndFeel2.DARK.getLookAndFeelClassName());
    assertEquals(scaledMetal, LookAndFeel2.SYSTEM_COLORS.getLookAndFeelClassName());
    assertEquals(UIManager.getSystemLookAndFeelClassName(), LookAndFeel2.MAC_NATIVE.getLookAndFeelClassName());
    assertNotEquals(scaledMetal, UIManager.getSystemLookAndFeelClassName());

    // ThemeManager stores the id and looks the theme up by it, so ids must be distinct.
    Set<Integer> ids = new HashSet<>();
    for (LookAndFeel2 theme : LookAndFeel2.values()) {
      assertTrue(ids.add(theme.getId()), theme.name());
    }
    assertFalse(ids.contains(-1), "-1 is the preference default for no choice");
  }

  @Test
  void anIconWithADarkVariantPaintsTheVariantOfTheCurrentTheme() {
    // test resources: themed.png is light grey, themed@dark.png dark grey
    Icon icon = IconCache.loadIcon("/themed.png");
    assertEquals(0xF0F0F0, paintedRgb(icon));
    LookAndFeel2.setCurrent(LookAndFeel2.DARK);
    assertEquals(0x202020, paintedRgb(icon));
  }

  private static int paintedRgb(Icon icon) {
    BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    icon.paintIcon(null, image.getGraphics(), 0, 0);
    return image.getRGB(1, 1) & 0xFFFFFF;
  }
}
