/*
 * Central color table of the look and feel plus the theme objects built from it. Base colors and
 * grays come first, then aliases and SwitchableColor bright and dark pairs derived from them, then
 * one instance of each component theme and two style objects registered in a key map. Everything
 * is static and initialized top to bottom during class initialization, so a constant must be
 * declared before anything that reads it, including the theme constructors. applyAll resets every
 * live WeakInstanceRegistry and lets each install its UIDefaults, while scale, scaleChannels and
 * withAlpha derive new colors.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.SelectionTheme;
import com.alvero.ui.theme.TextColors;
import com.alvero.ui.theme.ThemeBinding;
import com.alvero.ui.theme.ThemeColors;
import com.alvero.ui.theme.WeakInstanceRegistry;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.Lazy;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public class LafTheme
{
   /**
    * ColorUIResource marks the value as supplied by the look and feel, so Swing may replace it
    * when the look and feel changes, unlike a color set by the application.
    */
   public static final ColorUIResource WHITE = new ColorUIResource(255, 255, 255);
   static final ColorUIResource BLACK = new ColorUIResource(0, 0, 0);
   /**
    * One shared instance behind SUCCESS, SUCCESS_LIGHT, SUCCESS_BRIGHT, SUCCESS_DIM and
    * attachedColor; those names are the same object.
    */
   private static final Color GREEN = new Color(70, 197, 15);
   /**
    * Shared by ERROR, ERROR_BRIGHT, ERROR_DIM, accentBase, accentAlt, FAILURE_COLOR, NEGATIVE and
    * CRITICAL; MAXIMUM has the same channels but is a separate object, equal but not identical.
    */
   private static final Color RED = new Color(207, 54, 109);
   public static final ColorUIResource BLUE = new ColorUIResource(80, 128, 216);
   /**
    * Must stay below BLUE, since scale reads BLUE's channels at this point, giving (72, 115, 194).
    */
   private static final ColorUIResource BLUE_DARK = scale(BLUE, 0.9);
   static final SwitchableColor BLUE_GRADIENT = new SwitchableColor(BLUE, BLUE_DARK);
   /**
    * Also reachable as PINK_ALIAS, which is the same object.
    */
   static final ColorUIResource PINK = new ColorUIResource(255, 20, 147);
   /**
    * Bright variant of ACCENT, whose dark variant is BLUE.
    */
   public static final ColorUIResource ACCENT_BLUE = new ColorUIResource(0, 120, 202);

   /**
    * GrayColor takes the single level the name repeats; the grays below follow the same pattern.
    */
   public static final ColorUIResource GRAY_40 = new GrayColor(40);
   static final ColorUIResource GRAY_42 = new GrayColor(42);
   private static final ColorUIResource GRAY_51 = new GrayColor(51);
   static final ColorUIResource GRAY_62 = new GrayColor(62);
   static final ColorUIResource GRAY_68 = new GrayColor(68);
   public static final ColorUIResource GRAY_72 = new GrayColor(72);
   private static final ColorUIResource GRAY_76 = new GrayColor(76);
   private static final ColorUIResource GRAY_80 = new GrayColor(80);
   static final ColorUIResource GRAY_90 = new GrayColor(90);
   static final ColorUIResource GRAY_92 = new GrayColor(92);
   private static final ColorUIResource GRAY_100 = new GrayColor(100);

   public static final ColorUIResource GRAY_110 = new GrayColor(110);
   private static final ColorUIResource GRAY_120 = new GrayColor(120);
   static final ColorUIResource GRAY_125 = new GrayColor(125);

   static final ColorUIResource GRAY_128 = new GrayColor(128);
   public static final ColorUIResource GRAY_132 = new GrayColor(132);

   static final ColorUIResource GRAY_140 = new GrayColor(140);
   public static final ColorUIResource GRAY_150 = new GrayColor(150);

   static final ColorUIResource GRAY_160 = new GrayColor(160);

   static final ColorUIResource GRAY_180 = new GrayColor(180);

   static final ColorUIResource GRAY_192 = new GrayColor(192);
   /**
    * Hex levels match the names: 0xd4 is 212, 0xdf 223, 0xe9 233, 0xf2 242, and GRAY_246 below
    * uses 0xf6.
    */
   static final ColorUIResource GRAY_212 = new GrayColor(0xd4);
   static final ColorUIResource GRAY_223 = new GrayColor(0xdf);
   static final ColorUIResource GRAY_233 = new GrayColor(0xe9);
   static final ColorUIResource GRAY_242 = new GrayColor(0xf2);
   private static final ColorUIResource GRAY_200 = new GrayColor(200);
   static final ColorUIResource GRAY_204 = new GrayColor(204);
   public static final ColorUIResource GRAY_210 = new GrayColor(210);

   static final ColorUIResource GRAY_230 = new GrayColor(230);
   static final ColorUIResource GRAY_246 = new GrayColor(0xf6);

   /**
    * (255, 152, 0); shared by WARNING, WARNING_LIGHT, WARNING_DIM, openEventColor and MAJOR.
    */
   private static final ColorUIResource ORANGE = new ColorUIResource(0xff, 0x98, 0x00);

   public static final Color SUCCESS = GREEN;
   public static final Color WARNING = ORANGE;
   public static final Color ERROR = RED;

   public static final Color SUCCESS_LIGHT = GREEN;
   public static final Color WARNING_LIGHT = ORANGE;

   /**
    * Same channels as CLOSED, declared as a separate object.
    */
   public static final Color ORANGE_DARK = new Color(239, 126, 12);
   public static final Color SUCCESS_BRIGHT = GREEN;
   public static final Color CYAN = new Color(0, 187, 230);
   // Telemetry charts: curve colors of the probe and basic telemetry charts, chart borders and
   // the thread state colors.
   public static final Color AVERAGE = new Color(25, 153, 207);
   /**
    * Each of these is its own object; OPENED and CPU_USAGE_COLOR share (76, 175, 80), REMAINING
    * equals INDIGO and OBJECTS_CREATED_COLOR equals LIME in value.
    */
   public static final Color MAXIMUM = new Color(207, 54, 109);
   public static final Color OPENED = new Color(76, 175, 80);
   public static final Color CLOSED = new Color(239, 126, 12);
   public static final Color REMAINING = new Color(59, 76, 213);
   public static final Color READ_COLOR = new Color(0, 150, 136);
   public static final Color OBJECTS_CREATED_COLOR = new Color(168, 186, 9);
   public static final Color CPU_USAGE_COLOR = new Color(76, 175, 80);
   /**
    * Bright 200 and dark 70 gray; BORDER, COMBO_POPUP and OPEN_BORDER all refer to this one
    * object.
    */
   public static final SwitchableColor BORDER_COLOR = new SwitchableColor(new Color(200, 200, 200), new Color(70, 70, 70));
   public static final SwitchableColor BORDER = BORDER_COLOR;
   /**
    * A single ThreadStateColors instance created during class initialization.
    */
   public static final ThreadStateColors THREAD_STATE_COLORS = new ThreadStateColors();
   public static final Color ERROR_BRIGHT = RED;
   public static final Color INDIGO = new Color(59, 76, 213);

   public static final Color LIME = new Color(168, 186, 9);
   public static final Color GREEN_DARK = new Color(49, 137, 10);
   public static final Color YELLOW_DARK = new Color(178, 178, 0);
   public static final Color SKY_BLUE = new Color(25, 153, 207);
   public static final Color LIGHT_CYAN = new Color(93, 211, 232);
   public static final Color ERROR_DIM = RED;
   public static final Color PINK_ALIAS = PINK;

   public static final Color SUCCESS_DIM = GREEN;
   public static final Color WARNING_DIM = ORANGE;
   /**
    * Alpha 0 makes it fully transparent whatever its RGB values.
    */
   public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
   /**
    * Both variants are Color.RED, so the pair looks the same in either theme.
    */
   public static final SwitchableColor RED_GRADIENT = new SwitchableColor(Color.RED, Color.RED);
   public static final SwitchableColor CYAN_GRADIENT =
      new SwitchableColor(new Color(77, 208, 225), new Color(0, 172, 193));
   public static final SwitchableColor ERROR_GRADIENT =
      new SwitchableColor(new Color(231, 76, 60), new Color(192, 57, 43));
   /**
    * LIGHT_BACKGROUND is WHITE itself, so BASE_COLOR, INPUT_BG, LIST_BG and CONTRAST_BASE, which
    * alias one or the other, are all that same object.
    */
   static final ColorUIResource LIGHT_BACKGROUND = WHITE;

   /**
    * DARK_GRAY is GRAY_51; TEXT and DARK_TEXT alias it as well.
    */
   static final ColorUIResource DARK_GRAY = GRAY_51;
   /**
    * A new ColorUIResource with GRAY_120's channels: equal to it but a different object.
    */
   static final ColorUIResource GRAY_120_COPY = new ColorUIResource(GRAY_120);
   /**
    * Hex for (60, 63, 65); the dark variant of LIGHT_PANEL_GRADIENT and PALETTE_BASE.
    */
   public static final ColorUIResource PANEL_BACKGROUND = new ColorUIResource(0x3c, 0x3f, 0x41);
   /**
    * GRAY_200 is private, so this alias is how ButtonTheme and other classes reach it.
    */
   public static final ColorUIResource TEXT_FOREGROUND = GRAY_200;
   /**
    * Wraps java.awt.Color.GRAY, which is (128, 128, 128), as a UI resource.
    */
   static final ColorUIResource MID_GRAY = new ColorUIResource(Color.GRAY);
   /**
    * Hex for (69, 73, 74), the dark variant of PANEL_GRADIENT.
    */
   static final ColorUIResource DARK_PANEL = new ColorUIResource(0x45, 0x49, 0x4a);
   static final SwitchableColor PANEL_GRADIENT = new SwitchableColor(LIGHT_BACKGROUND, DARK_PANEL);
   static final SwitchableColor BLACK_WHITE_GRADIENT = new SwitchableColor(BLACK, WHITE);
   static final SwitchableColor BLUE_LIGHT_GRADIENT =
      new SwitchableColor(new ColorUIResource(0xc1, 0xd2, 0xee), BLUE_DARK);
   /**
    * Must be declared before the static blocks below that fill it, or they would find it null.
    */
   private static final HashMap<Object, ThemeBinding> STYLE_REGISTRY = new HashMap<>();

   /**
    * Bright variant WHITE, dark variant PANEL_BACKGROUND; ButtonTheme installs it as
    * Button.background.
    */
   static final SwitchableColor LIGHT_PANEL_GRADIENT =
      new SwitchableColor(LIGHT_BACKGROUND, PANEL_BACKGROUND);
   static final SwitchableColor DARK_TEXT_GRADIENT =
      new SwitchableColor(DARK_GRAY, TEXT_FOREGROUND);
   static final ColorUIResource BUTTON_BORDER = GRAY_110;

   /**
    * TOP_GRADIENT and BOTTOM_GRADIENT run from light grays (223, 192) in the bright variant to
    * darker ones (80, 110) in the dark; PROGRESS_BG reuses TOP_GRADIENT.
    */
   public static final SwitchableColor TOP_GRADIENT = new SwitchableColor(GRAY_223, GRAY_80);
   public static final SwitchableColor BOTTOM_GRADIENT = new SwitchableColor(GRAY_192, GRAY_110);
   /**
    * Both variants are GRAY_150, so this pair looks the same in either theme.
    */
   static final SwitchableColor FLAT_GRADIENT = new SwitchableColor(GRAY_150, GRAY_150);
   /*
    * The colours below are what the theme objects and the screens read by name. Each is a bright
    * and a dark variant, built from the constants above.
    */
   public static final SwitchableColor BACKGROUND = PANEL_GRADIENT;
   public static final SwitchableColor FOREGROUND = new SwitchableColor(BLACK, TEXT_FOREGROUND);
   public static final ColorUIResource TEXT = DARK_GRAY;
   public static final SwitchableColor TEXT_COLOR = DARK_TEXT_GRADIENT;
   public static final ColorUIResource DARK_TEXT = DARK_GRAY;
   public static final ColorUIResource BASE_COLOR = LIGHT_BACKGROUND;
   public static final SwitchableColor PALETTE_BASE = new SwitchableColor(GRAY_246, PANEL_BACKGROUND);
   public static final SwitchableColor COMBO_POPUP = BORDER;
   public static final SwitchableColor OPEN_BORDER = BORDER;
   public static final ColorUIResource BORDER_LIGHT = GRAY_212;
   public static final ColorUIResource ALT_COLOR = GRAY_92;
   public static final SwitchableColor ACCENT = new SwitchableColor(ACCENT_BLUE, BLUE);
   public static final ColorUIResource ACCENT_LIGHT = BLUE;
   public static final ColorUIResource ACCENT_DARK = GRAY_192;
   public static final ColorUIResource ACTIVE = GRAY_233;
   public static final ColorUIResource ACTIVE_DARK = GRAY_80;
   public static final ColorUIResource SECONDARY = GRAY_150;
   public static final ColorUIResource DARK = GRAY_62;
   public static final ColorUIResource LIGHT = GRAY_204;
   public static final ColorUIResource MID = GRAY_160;
   public static final ColorUIResource MUTED = GRAY_120;
   public static final ColorUIResource MUTED_DARK = GRAY_90;
   public static final ColorUIResource BRIGHT = GRAY_100;
   public static final ColorUIResource ICON_LIGHT = GRAY_128;
   public static final SwitchableColor ARROW = new SwitchableColor(GRAY_100, GRAY_180);
   public static final ColorUIResource INPUT_BG = WHITE;
   public static final ColorUIResource INPUT_FG = BLACK;
   public static final ColorUIResource INPUT_ALT = GRAY_100;
   public static final ColorUIResource PANEL_ALT = GRAY_233;
   public static final ColorUIResource LIST_BG = WHITE;
   public static final SwitchableColor FIELD_BACKGROUND = new SwitchableColor(WHITE, GRAY_68);
   public static final ColorUIResource CONTRAST_BASE = WHITE;
   public static final ColorUIResource SHADOW_LIGHT = GRAY_40;
   public static final ColorUIResource TOOLTIP_LIGHT = GRAY_246;
   public static final ColorUIResource DISABLED_BG = GRAY_242;
   public static final SwitchableColor DISABLED_TEXT = new SwitchableColor(GRAY_150, GRAY_110);
   public static final ColorUIResource DISABLED_LIGHT = GRAY_230;
   public static final ColorUIResource DISABLED_DARK = GRAY_80;
   public static final SwitchableColor GRID_LINE = new SwitchableColor(GRAY_230, GRAY_80);
   public static final ColorUIResource HASH_BASE = GRAY_180;
   public static final SwitchableColor HEADER_BORDER = new SwitchableColor(GRAY_204, GRAY_90);
   public static final ColorUIResource HIGHLIGHT = GRAY_110;
   public static final SwitchableColor TREE_LINE = new SwitchableColor(GRAY_212, GRAY_90);
   public static final ColorUIResource SUBTLE_TEXT = GRAY_110;
   /**
    * SELECTION is the same object; its bright variant is (193, 210, 238) and its dark variant
    * BLUE_DARK.
    */
   public static final SwitchableColor SELECTION_BACKGROUND = BLUE_LIGHT_GRADIENT;
   public static final SwitchableColor SELECTION = SELECTION_BACKGROUND;
   public static final SwitchableColor SELECTION_FOREGROUND = new SwitchableColor(BLACK, WHITE);
   public static final ColorUIResource SELECTION_LIGHT = BLACK;
   public static final SwitchableColor MENU_BORDER = new SwitchableColor(GRAY_192, GRAY_90);
   public static final ColorUIResource MENU_FOREGROUND = BLACK;
   /**
    * BLUE_GRADIENT: BLUE for bright, BLUE_DARK (72, 115, 194) for dark.
    */
   public static final SwitchableColor PROGRESS = BLUE_GRADIENT;
   public static final SwitchableColor PROGRESS_BG = TOP_GRADIENT;
   public static final SwitchableColor SEPARATOR = new SwitchableColor(GRAY_212, GRAY_80);
   public static final SwitchableColor SEPARATOR_COLOR = SEPARATOR;
   public static final SwitchableColor WELCOME_SEPARATOR_COLOR = SEPARATOR;
   public static final ColorUIResource SEPARATOR_LIGHT = GRAY_212;
   public static final ColorUIResource SEPARATOR_DARK = GRAY_160;
   public static final ColorUIResource SEPARATOR_DARK_ALT = GRAY_62;
   /**
    * Shares SEPARATOR's bright GRAY_212 but uses GRAY_62 instead of GRAY_80 for dark.
    */
   public static final SwitchableColor DIVIDER = new SwitchableColor(GRAY_212, GRAY_62);
   public static final ColorUIResource TITLE_LIGHT = GRAY_72;
   public static final ColorUIResource TITLE_DARK = GRAY_180;
   /**
    * Black at alpha 60 of 255, roughly 24% opaque.
    */
   public static final Color SHADOW = new Color(0, 0, 0, 60);
   public static final SwitchableColor SEARCH_HIGHLIGHT =
      new SwitchableColor(new Color(255, 235, 130), new Color(110, 100, 40));
   public static final SwitchableColor highlightStyle = SEARCH_HIGHLIGHT;
   /**
    * Same red in both variants, as with RED_GRADIENT.
    */
   public static final SwitchableColor ERROR_TEXT = new SwitchableColor(RED, RED);
   /**
    * Hyperlink colour and its hover variant in the dark theme.
    */
   public static final Color selectionColor = new Color(45, 109, 204);
   public static final Color selectionActiveAlt = new Color(120, 170, 250);
   /**
    * Base colours of ThemeColors sets such as the cross button's: primary, secondary, tertiary
    * and accent each pair two of them.
    */
   public static final Color baseColor = GRAY_150;
   public static final Color primaryAlt = GRAY_110;
   public static final Color secondaryBase = GRAY_80;
   public static final Color tertiaryAlt = GRAY_180;
   public static final Color accentBase = RED;
   public static final Color accentAlt = RED;
   /**
    * TEXT_COLOR fills the first two slots; the third is a gray pair of 120 and 150.
    */
   public static final TextColors themeColors =
      new TextColors(TEXT_COLOR, TEXT_COLOR, new SwitchableColor(GRAY_120, GRAY_150), SELECTION_FOREGROUND);
   /**
    * Title colours of the selected tab (primary) and the other tabs (secondary).
    */
   public static final ThemeColors TAB_TITLE = new ThemeColors();
   /*
    * Colours the screens read by name: process states, timeline events, build charts and
    * severities.
    */
   public static final SwitchableColor borderColor = new SwitchableColor(GRAY_204, GRAY_90);
   /**
    * An alias of SEPARATOR, as are SEPARATOR_COLOR and WELCOME_SEPARATOR_COLOR.
    */
   public static final SwitchableColor separatorColor = SEPARATOR;
   public static final Color attachedColor = GREEN;
   public static final Color detachedColor = GRAY_150;
   public static final Color disabledColor = GRAY_150;
   /**
    * closedEventColor, DEFAULT, SERIES_COLOR and SKY_BLUE repeat AVERAGE's (25, 153, 207) as
    * separate objects.
    */
   public static final Color closedEventColor = new Color(25, 153, 207);
   public static final Color openEventColor = ORANGE;
   public static final SwitchableColor D = new SwitchableColor(BLUE, BLUE_DARK);
   public static final SwitchableColor E = new SwitchableColor(new Color(140, 190, 240), new Color(70, 110, 160));
   public static final Color DEFAULT = new Color(25, 153, 207);
   public static final Color SERIES_COLOR = new Color(25, 153, 207);
   public static final Color BUILD_COLOR = new Color(140, 190, 240);
   public static final Color FAILURE_COLOR = RED;
   public static final SwitchableColor OUTLINE = new SwitchableColor(WHITE, GRAY_62);
   public static final Color NEGATIVE = RED;
   public static final Color MINOR = new Color(178, 178, 0);
   public static final Color MAJOR = ORANGE;
   public static final Color CRITICAL = RED;


   /**
    * Theme objects are created only from here on, after every constant above, because a theme
    * built during this class's initialization would read any constant declared later as null.
    */
   public static final InputTheme INPUT = new InputTheme();
   public static final TooltipTheme TOOLTIP = new TooltipTheme();
   public static final TextFieldTheme TEXT_FIELD = new TextFieldTheme();
   public static final ButtonTheme BUTTON = new ButtonTheme();
   public static final CheckBoxTheme CHECK_BOX = new CheckBoxTheme();
   public static final ComboBoxTheme COMBO_BOX = new ComboBoxTheme();
   public static final TileTheme TILE = new TileTheme();
   /**
    * Five names, one TileTheme instance.
    */
   public static final TileTheme tileStyle = TILE, tileStyles = TILE, TILE_STYLE = TILE, IDE_BUTTON = TILE;

   /**
    * Registers the cross-button style under the key that getCrossButtonStyle reads and casts to
    * ThemeColors.
    */
   static
   {
      STYLE_REGISTRY.put("CrossButton.style", new ThemeColors());
   }

   public static final LabelTheme LABEL = new LabelTheme();
   public static final MenuBarTheme MENU_BAR = new MenuBarTheme();
   private static final PanelDefaultsTheme PANEL_DEFAULTS = new PanelDefaultsTheme(null);
   public static final CaretTheme CARET = new CaretTheme();
   public static final ProgressBarTheme PROGRESS_BAR = new ProgressBarTheme();
   public static final RadioButtonTheme RADIO_BUTTON = new RadioButtonTheme();
   public static final ScrollBarTheme SCROLL_BAR = new ScrollBarTheme();
   private static final ScrollPaneTheme SCROLL_PANE = new ScrollPaneTheme(null);
   public static final TitleTheme TITLE = new TitleTheme();
   public static final SliderTheme SLIDER = new SliderTheme();
   public static final SpinnerTheme SPINNER = new SpinnerTheme();
   public static final SplitPaneTheme SPLIT_PANE = new SplitPaneTheme();
   public static final TabbedPaneDefaults TABBED_PANE = new TabbedPaneDefaults();
   public static final TableDefaults TABLE = new TableDefaults();
   public static final TextFieldDefaults TEXT_FIELD_DEFAULTS = new TextFieldDefaults();
   public static final ColorPalette PALETTE = new ColorPalette();
   public static final PaletteDefaults PALETTE_DEFAULTS = new PaletteDefaults();
   private static final ToolTipDefaults TOOL_TIP_DEFAULTS = new ToolTipDefaults();
   public static final TreeDefaults TREE = new TreeDefaults();
   private static final ViewportDefaults VIEWPORT = new ViewportDefaults();
   public static final ListTheme LIST = new ListTheme();
   public static final SeparatorDefaults SEPARATOR_DEFAULTS = new SeparatorDefaults();
   public static final ButtonDefaults BUTTON_DEFAULTS = new ButtonDefaults();
   public static final MenuDefaults MENU_DEFAULTS = new MenuDefaults();
   public static final MenuDefaults popupHeader = MENU_DEFAULTS;

   /**
    * Registers the hyperlink style; getHyperlinkStyle casts this entry to SelectionTheme, so the
    * two types must agree.
    */
   static
   {
      STYLE_REGISTRY.put("Hyperlink.style", new SelectionTheme());
   }

   public static final SeparatorTheme separator = new SeparatorTheme();
   public static final DangerTheme DANGER = new DangerTheme();
   public static final PanelBackgroundTheme PANEL_BACKGROUND_THEME = new PanelBackgroundTheme();
   /**
    * Lazy holder whose compute, in ThemeStateFactory, builds the HeaderTheme returned by
    * getStateHolder.
    */
   private static final Lazy<HeaderTheme> HEADER_STATE = new ThemeStateFactory();

   /**
    * Plain map lookup that returns null for any other key; the only keys registered are
    * "CrossButton.style" and "Hyperlink.style".
    */
   @Nullable
   public static ThemeBinding getStyle(@Nonnull Object key)
   {
      return STYLE_REGISTRY.get(key);
   }

   /**
    * Same lookup, but a missing key is reported through Asserts.fail before the result is
    * returned.
    */
   @Nonnull
   public static ThemeBinding requireStyle(@Nonnull Object key)
   {
      ThemeBinding binding = getStyle(key);
      if (binding == null) Asserts.fail();
      return binding;
   }

   /**
    * Runs two passes over one snapshot of the live registries, resetting all of them before any
    * installs its defaults into the given UIDefaults.
    */
   public static void applyAll(@Nonnull UIDefaults defaults)
   {
      ArrayList<WeakInstanceRegistry> currentInstances = WeakInstanceRegistry.liveInstances();
      for (WeakInstanceRegistry r : currentInstances) r.reset();
      for (WeakInstanceRegistry r : currentInstances) r.installDefaults(defaults);
   }

   /**
    * Multiplies red, green and blue by one factor and keeps alpha; e.g. scale(BLUE, 0.9) gives
    * (72, 115, 194), and factors above 1 are capped at 255 per channel.
    */
   @Nonnull
   public static ColorUIResource scale(@Nonnull Color color, double factor)
   {
      ColorUIResource result = scaleChannels(color, factor, factor, factor);
      return result;
   }

   /**
    * Per-channel form of scale; a SwitchableColor comes back as a new SwitchableColor, any other
    * color as a plain ColorUIResource.
    */
   @Nonnull
   public static ColorUIResource scaleChannels(@Nonnull Color color, double rk, double gk, double bk)
   {
      ColorUIResource result;
      if (color instanceof SwitchableColor)
      {
         // Both variants of a switchable color are scaled alike
         SwitchableColor s = (SwitchableColor) color;
         result = new SwitchableColor(scaleColor(s.brightColor, rk, gk, bk), scaleColor(s.darkColor, rk, gk, bk));
      }
      else
      {
         result = scaleColor(color, rk, gk, bk);
      }
      return result;
   }

   @Nonnull
   private static ColorUIResource scaleColor(@Nonnull Color color, double rk, double gk, double bk)
   {
      ColorUIResource result;
      // Factors must be zero or more: channels are rounded and capped at 255 but not floored, and
      // the Color constructor rejects negative channels.
      result =
         new ColorUIResource(
            new Color(
               Math.min(0xff, Assertions.roundToInt(color.getRed() * rk)),
               Math.min(0xff, Assertions.roundToInt(color.getGreen() * gk)),
               Math.min(0xff, Assertions.roundToInt(color.getBlue() * bk)),
               color.getAlpha()));
      return result;
   }

   @Nonnull
   public static ColorUIResource withAlpha(@Nonnull Color color, int alpha)
   {
      // Keeps the RGB channels and replaces alpha, which must lie in 0..255 or the Color
      // constructor throws; e.g. withAlpha(WHITE, 128) is half-transparent white.
      ColorUIResource result =
         new ColorUIResource(
            new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
      return result;
   }

   @Nonnull
   public static ThemeColors getCrossButtonStyle()
   {
      // The cast holds because the static block stores a ThemeColors under this key.
      ThemeColors result = (ThemeColors) STYLE_REGISTRY.get("CrossButton.style");
      return result;
   }

   @Nonnull
   public static SelectionTheme getHyperlinkStyle()
   {
      SelectionTheme result = (SelectionTheme) STYLE_REGISTRY.get("Hyperlink.style");
      return result;
   }

   @Nonnull
   public static HeaderTheme getStateHolder()
   {
      // Delegates to HEADER_STATE, whose ThemeStateFactory.compute creates the HeaderTheme.
      HeaderTheme result = HEADER_STATE.getNonNull();
      return result;
   }
}
