/*
 * Holds the selected theme in a static field and answers questions about it; getCurrent, current,
 * currentMode, getMode and getColorMode all return that same field. Each constant carries a
 * numeric id for the stored preference and names the look-and-feel class to install.
 */
package com.alvero.ui.laf;

import javax.annotation.Nonnull;
import javax.swing.UIManager;

/**
 * The four themes the user chooses from. The current one is set by ThemeManager; until then it is
 * BRIGHT. BRIGHT, DARK and SYSTEM_COLORS run on ScaledMetalLookAndFeel, MAC_NATIVE on the
 * platform look and feel. Only DARK is a dark theme.
 */
public enum LookAndFeel2
{
   BRIGHT(0),
   DARK(1),
   MAC_NATIVE(2),
   SYSTEM_COLORS(3);

   /**
    * ScaledMetalLookAndFeel, by name, so this enum loads without the look and feel's classes.
    */
   private static final String SCALED_METAL = "com.alvero.ui.laf.ScaledMetalLookAndFeel";

   /**
    * Volatile, so a theme set on one thread is seen by readers on other threads without locking.
    */
   private static volatile LookAndFeel2 current = BRIGHT;

   private final int id;

   LookAndFeel2(int id)
   {
      this.id = id;
   }

   /**
    * The id stored in the theme preference.
    */
   public int getId()
   {
      return id;
   }

   @Nonnull
   public String getLookAndFeelClassName()
   {
      // Only MAC_NATIVE asks UIManager for the platform class; every other constant returns the
      // same scaled Metal class name.
      return this == MAC_NATIVE ? UIManager.getSystemLookAndFeelClassName() : SCALED_METAL;
   }

   @Nonnull
   public static LookAndFeel2 getCurrent()
   {
      return current;
   }

   @Nonnull
   public static LookAndFeel2 current()
   {
      return current;
   }

   @Nonnull
   public static LookAndFeel2 currentMode()
   {
      return current;
   }

   @Nonnull
   public static LookAndFeel2 getMode()
   {
      return current;
   }

   @Nonnull
   public static LookAndFeel2 getColorMode()
   {
      return current;
   }

   public static void setCurrent(@Nonnull LookAndFeel2 lookAndFeel)
   {
      current = lookAndFeel;
   }

   public static boolean isDarkTheme()
   {
      return current == DARK;
   }

   public static boolean isBright()
   {
      // isBright and isBrightTheme both negate isDarkTheme, so MAC_NATIVE and SYSTEM_COLORS count
      // as bright.
      return current != DARK;
   }

   public static boolean isBrightTheme()
   {
      return current != DARK;
   }
}
