/*
 * Builds a Metal-based look and feel whose fonts follow the platform, config properties and a
 * screen scale factor. The constructor computes the scale, picks mainFont and menuFont, and
 * applies theme defaults to the UIManager table current at that time. When Swing later asks for
 * this look and feel's defaults, initClassDefaults maps component UI IDs to custom delegates, and
 * initComponentDefaults installs the two fonts and the theme into the new table. The font fields
 * are final and set only in the constructor, so both are ready before either init method runs.
 */
package com.alvero.ui.laf;

import com.alvero.ProfilerConfig;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.Fonts;
import com.alvero.ui.FlagSet;
import com.alvero.util.Asserts;
import com.alvero.util.Log;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class ScaledMetalLookAndFeel extends MetalLookAndFeel
{
	private final FontUIResource mainFont;
	private final FontUIResource menuFont;

	public ScaledMetalLookAndFeel() {
		// Setting yk.dump.fonts logs every installed font before any font choice is made.
		if (ConfigProperties.getBoolean("yk.dump.fonts", false)) {
			dumpFonts();
		}

		UIDefaults defaults = UIManager.getDefaults();

		float scaledRatio = getScreenScale();
		Log.info("screenScale=" + scaledRatio);

		// Label.font from the current defaults serves as the platform's native font for the
		// fallbacks below.
		Font nativeFont = defaults.getFont("Label.font");
		if (nativeFont == null) {
			Asserts.fail();
		}
		Log.info("nativeFont=" + nativeFont);

		FontUIResource metalFont = MetalLookAndFeel.getControlTextFont();
		Log.info("metalFont=" + metalFont);

		// On Windows the scaled message box font becomes the main font; without it, the native
		// font is used unscaled.
		if (ProfilerConfig.isWindows) {
			Object winFont = Toolkit.getDefaultToolkit().getDesktopProperty("win.messagebox.font");
			if (winFont instanceof Font) {
				Log.info("win.messagebox.font=" + winFont);
				Font font = (Font)winFont;
				mainFont = new FontUIResource(font.deriveFont(font.getStyle(),
																													font.getSize() * scaledRatio));
			} else {
				Log.info("Fall back to nativeFont");
				mainFont = new FontUIResource(nativeFont);
			}
		} else {
			String defaultFontKind;
			String nativeName = nativeFont.getName();
			// Native fonts named Ubuntu or Cantarell default to the Metal font; any other name
			// defaults to the native one.
			if ("Ubuntu".equals(nativeName) || "Cantarell".equals(nativeName)) {
				defaultFontKind = "metal";
			} else {
				defaultFontKind = "native";
			}
			Log.info("defaultFontKind=" + defaultFontKind);

			String customFontName = ConfigProperties.getString("yk.font.name", "");
			Log.info("customFontName=" + customFontName);

			int customFontSize = ConfigProperties.getInt("yk.font.size", 0);
			Log.info("customFontSize=" + customFontSize);

			Font font;
			// A custom name together with a positive size wins outright and is not scaled;
			// yk.font.name set with yk.font.size=13 gives a plain 13-point font.
			if (customFontSize > 0 && !customFontName.isEmpty()) {
				font = new Font(customFontName, Font.PLAIN, customFontSize);
			} else {
				String fontKind = ConfigProperties.getString("yk.font", defaultFontKind);
				Log.info("fontKind=" + fontKind);

				if (fontKind.equals("native")) {
					font = nativeFont.deriveFont(Font.PLAIN, nativeFont.getSize() * scaledRatio);
				} else if (fontKind.equals("metal")) {
					font = metalFont.deriveFont(Font.PLAIN, metalFont.getSize() * scaledRatio);
				} else {
					Log.warn("Invalid fontKind=" + fontKind + "; using metal instead");
					font = metalFont.deriveFont(Font.PLAIN, metalFont.getSize() * scaledRatio);
				}

				// A size on its own overrides the scaled size: native 12 with scale 1.5 first
				// gives 18, then yk.font.size=14 makes it 14.
				if (customFontSize > 0) {
					font = font.deriveFont((float)customFontSize);
				}
			}

			mainFont = new FontUIResource(font);
		}

		// Windows menus get their own scaled Menu.font; elsewhere menus share the main font
		// object.
		if (ProfilerConfig.isWindows) {
			Font font = defaults.getFont("Menu.font");
			Log.info("Menu.font=" + font);
			if (font == null) {
				Asserts.fail();
			}
			menuFont = new FontUIResource(font.deriveFont(font.getStyle(),
																										font.getSize() * scaledRatio));
		} else {
			menuFont = mainFont;
		}

		Log.info("Main font: " + mainFont);
		Log.info("Menu font: " + menuFont);

		// Writes the theme into the defaults table current at construction time;
		// initComponentDefaults repeats this for the look and feel's own table.
		installSkinDefaults(UIManager.getDefaults());
	}

	/**
	 * Fonts that cannot show all of 0, 9, a, z, A and Z are prefixed with <bad>; a font that
	 * throws during the check is marked and still listed.
	 */
	private static void dumpFonts() {
		Log.info("Dumping fonts...");
		StringBuilder buffer = new StringBuilder();
		final Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		Log.info("font count: " + fonts.length);
		for (Font font : fonts) {
			try {
				if (!(font.canDisplay('0') &&
							font.canDisplay('9') &&
							font.canDisplay('a') && font.canDisplay('z') &&
							font.canDisplay('A') && font.canDisplay('Z'))
						)
				{
					buffer.append("<bad> ");
				}
			} catch (Throwable thr) {
				buffer.append("<exception thrown> ");
			}
			buffer.append(font.toString());
			buffer.append("\n");
		}
		Log.info(buffer.toString());
	}

	@Override
	protected void initClassDefaults(UIDefaults defaults) {
		super.initClassDefaults(defaults);

		// Replaces Metal's delegates by UI class ID. ButtonUI2 serves both buttons and toggle
		// buttons, and ThemedTextFieldUI serves both plain and formatted text fields.
		defaults.put("ButtonUI", ButtonUI2.class.getName());
		defaults.put("CheckBoxMenuItemUI", CheckBoxMenuItemUI.class.getName());
		defaults.put("CheckBoxUI", CheckBoxUI.class.getName());
		defaults.put("ComboBoxUI", StyledComboBoxUI.class.getName());
		defaults.put("FileChooserUI", FileChooserUI2.class.getName());
		defaults.put("FormattedTextFieldUI", ThemedTextFieldUI.class.getName());
		defaults.put("MenuItemUI", ScaledMenuItemUI.class.getName());
		defaults.put("MenuUI", MenuUi.class.getName());
		if (ProfilerConfig.isMacOs) {
			// The menu bar delegate is named by a string, so the Aqua class is loaded only on
			// macOS.
			defaults.put("MenuBarUI", "com.apple.laf.AquaMenuBarUI");
		}
		defaults.put("PasswordFieldUI", PasswordFieldUi.class.getName());
		defaults.put("PopupMenuSeparatorUI", LabelSeparatorUI.class.getName());
		defaults.put("ProgressBarUI", TextProgressBarUI.class.getName());
		defaults.put("RadioButtonMenuItemUI", RadioButtonMenuItemUI.class.getName());
		defaults.put("RadioButtonUI", RadioButtonUI.class.getName());
		defaults.put("ScrollBarUI", GradientScrollBarUI.class.getName());
		defaults.put("ScrollPaneUI", ScrollPaneUI.class.getName());
		defaults.put("SeparatorUI", PlainSeparatorUI.class.getName());
		defaults.put("SliderUI", CustomSliderUI.class.getName());
		defaults.put("SpinnerUI", SpinnerArrowUI.class.getName());
		defaults.put("TabbedPaneUI", ThemedTabbedPaneUI.class.getName());
		defaults.put("TableUI", ThemedTableUI.class.getName());
		defaults.put("TableHeaderUI", ThemedTableHeaderUI.class.getName());
		defaults.put("ToggleButtonUI", ButtonUI2.class.getName());
		defaults.put("TextFieldUI", ThemedTextFieldUI.class.getName());
		defaults.put("TreeUI", ThemedTreeUI.class.getName());
	}

	private void installFontDefaults(UIDefaults defaults) {
		if (defaults == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// mainFont and menuFont are FontUIResource instances, so LookAndFeel.installColorsAndFont
		// may replace them on each install while fonts set by application code stay.
		defaults.put("TableHeader.font", mainFont);
		defaults.put("List.font", mainFont);
		defaults.put("Label.font", mainFont);
		defaults.put("Button.font", mainFont);
		defaults.put("ToggleButton.font", mainFont);
		defaults.put("RadioButton.font", mainFont);
		defaults.put("CheckBox.font", mainFont);
		defaults.put("TitledBorder.font", mainFont);
		defaults.put("TabbedPane.font", mainFont);
		defaults.put("ComboBox.font", mainFont);
		defaults.put("ToolTip.font", mainFont);
		defaults.put("Tree.font", mainFont);
		defaults.put("TextArea.font", mainFont);
		defaults.put("TextField.font", mainFont);
		defaults.put("TextPane.font", mainFont);
		defaults.put("Table.font", mainFont);
		defaults.put("ProgressBar.font", mainFont);
		defaults.put("ScrollPane.font", mainFont);
		defaults.put("Viewport.font", mainFont);
		defaults.put("Panel.font", mainFont);

		defaults.put("Menu.font", menuFont);
		defaults.put("MenuItem.font", menuFont);
		// Only the MenuItem accelerator font is derived from the menu font; the check-box and
		// radio items use the menu font as is.
		defaults.put("MenuItem.acceleratorFont", Fonts.deriveStyled(menuFont, FlagSet.MINUS_TWO));
		defaults.put("CheckBoxMenuItem.font", menuFont);
		defaults.put("CheckBoxMenuItem.acceleratorFont", menuFont);
		defaults.put("RadioButtonMenuItem.font", menuFont);
		defaults.put("RadioButtonMenuItem.acceleratorFont", menuFont);
	}

	@Override
	protected void initComponentDefaults(UIDefaults defaults) {
		// Calling super first lets these font and theme entries overwrite Metal's.
		super.initComponentDefaults(defaults);
		installFontDefaults(defaults);
		installSkinDefaults(defaults);
	}

	public void installSkinDefaults(UIDefaults defaults) {
		if (defaults == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		LafTheme.applyAll(defaults);
	}

	/**
	 * Scaling applies only on a JetBrains VM outside macOS; every other case returns 1.
	 */
	private float getScreenScale() {
		if (ProfilerConfig.isMacOs) {
			return 1.0f;
		}

		String vmVendor = ConfigProperties.getString("java.vm.vendor", "");
		if (!vmVendor.contains("JetBrains")) {
			Log.info("vmVendor=" + vmVendor);
			return 1.0f;
		}

		if (ProfilerConfig.isLinux) {
			Object desktopPropScreenRes = Toolkit.getDefaultToolkit().getDesktopProperty("gnome.Xft/DPI");
			if (desktopPropScreenRes instanceof Integer) {
				int dpi = (Integer)desktopPropScreenRes;
				Log.info("gnome.Xft/DPI=" + dpi);

				// gnome.Xft/DPI is in 1024ths of a dot per inch, so 147456 / 1024 = 144 and the
				// scale is 144 / 96 = 1.5. yk.screenResolution overrides the result, and values
				// below 50 fall through to 1.
				dpi /= 1024;
				dpi = ConfigProperties.getInt("yk.screenResolution", dpi);
				Log.info("dpi=" + dpi);

				if (dpi >= 50) { // sanity check
					return dpi / 96.0f;
				}
			}
		} else if (ProfilerConfig.isWindows) {
			// Windows uses the toolkit's screen resolution, which yk.screenResolution can
			// override; 120 gives a scale of 1.25.
			int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			dpi = ConfigProperties.getInt("yk.screenResolution", dpi);
			return dpi / 96.0f;
		}

		return 1.0f;
	}
}
