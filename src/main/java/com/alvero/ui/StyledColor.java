/*
 * Pairs a color with a bit mask of text styles. It defines shared constants for common roles, some
 * of them DerivedStyledColor instances with an active variant, plus alias names for those
 * constants. of() returns one instance per color and style mask from a cache, with up to 16 masks
 * per color. Callers that need state-dependent painting use variant and getPaintColor, which
 * DerivedStyledColor overrides.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.SelectionTheme;

import java.awt.Color;
import java.util.HashMap;

public class StyledColor {
	/**
	 * Style bits combine with |. For example, BOLD | UNDERLINED is 2 | 4 = 6, and the four flags
	 * give masks 0 to 15.
	 */
	public static final int PLAIN = 0;
	public static final int ITALIC = 1;
	public static final int BOLD = 1 << 1;
	public static final int UNDERLINED = 1 << 2;
	public static final int STRIKETHROUGH = 1 << 3;

	final Color color;

	public final int style;

	/**
	 * Maps each color to an array of 16 slots, indexed by style mask and filled lazily by of().
	 */
	private static final HashMap<Color, StyledColor[]> CACHE = new HashMap<>();

	/**
	 * ALL_STYLES is 1 | 2 | 8 = 11. It does not include UNDERLINED.
	 */
	public static final int ALL_STYLES = ITALIC | BOLD | STRIKETHROUGH;

	/**
	 * The base color and the active variant come from the theme's colorFor(false) and
	 * colorFor(true). With no selected color, getPaintColor uses the base color.
	 */
	public static final StyledColor DEFAULT = new DerivedStyledColor(LafTheme.themeColors.colorFor(false),
			LafTheme.themeColors.colorFor(true), null, PLAIN);

	public static final StyledColor DEFAULT_STRIKETHROUGH = new DerivedStyledColor(
			LafTheme.themeColors.colorFor(false), LafTheme.themeColors.colorFor(true), null, STRIKETHROUGH);

	/**
	 * Unlike DEFAULT, this one takes its colors from selectedColorFor.
	 */
	public static final StyledColor DEFAULT_ITALIC = new DerivedStyledColor(
			LafTheme.themeColors.selectedColorFor(false), LafTheme.themeColors.selectedColorFor(true), null, ITALIC);

	public static final StyledColor TEXT_PLAIN = new StyledColor(LafTheme.TEXT_COLOR, PLAIN);

	public static final StyledColor TEXT_ITALIC = new StyledColor(LafTheme.TEXT_COLOR, ITALIC);

	/**
	 * The SECONDARY family uses the theme's activeColorFor colors for both states and differs only
	 * in its style bits.
	 */
	public static final StyledColor SECONDARY = new DerivedStyledColor(LafTheme.themeColors.activeColorFor(false),
			LafTheme.themeColors.activeColorFor(true), null, PLAIN);

	public static final StyledColor SECONDARY_BOLD = new DerivedStyledColor(LafTheme.themeColors.activeColorFor(false),
			LafTheme.themeColors.activeColorFor(true), null, BOLD);

	public static final StyledColor SECONDARY_ITALIC = new DerivedStyledColor(LafTheme.themeColors.activeColorFor(false),
			LafTheme.themeColors.activeColorFor(true), null, ITALIC);

	public static final StyledColor LINK_UNDERLINED;
	static {
		// The hyperlink style always supplies the selected color, so when getActiveColor() is not
		// null, getPaintColor paints links in that color.
		SelectionTheme style = LafTheme.getHyperlinkStyle();
		// In system-colors mode, the base and active colors come from the general theme. Otherwise
		// they come from the hyperlink style.
		LINK_UNDERLINED = LookAndFeel2.getColorMode() == LookAndFeel2.SYSTEM_COLORS
				? new DerivedStyledColor(LafTheme.themeColors.colorFor(false), LafTheme.themeColors.colorFor(true),
						style.getActiveColor(), UNDERLINED)
				: new DerivedStyledColor(style.colorFor(false), style.colorFor(true), style.getActiveColor(),
						UNDERLINED);
	}

	public static final StyledColor LINK_ITALIC_UNDERLINED;

	static {
		SelectionTheme style = LafTheme.getHyperlinkStyle();
		LINK_ITALIC_UNDERLINED = LookAndFeel2.getColorMode() == LookAndFeel2.SYSTEM_COLORS
				? new DerivedStyledColor(LafTheme.themeColors.colorFor(false), LafTheme.themeColors.colorFor(true),
						style.getActiveColor(), UNDERLINED | ITALIC)
				: new DerivedStyledColor(style.colorFor(false), style.colorFor(true), style.getActiveColor(),
						UNDERLINED | ITALIC);
	}

	public static final StyledColor LINK_STRIKETHROUGH_UNDERLINED;

	static {
		SelectionTheme style = LafTheme.getHyperlinkStyle();
		LINK_STRIKETHROUGH_UNDERLINED = LookAndFeel2.getColorMode() == LookAndFeel2.SYSTEM_COLORS
				? new DerivedStyledColor(LafTheme.themeColors.colorFor(false), LafTheme.themeColors.colorFor(true),
						style.getActiveColor(), UNDERLINED | STRIKETHROUGH)
				: new DerivedStyledColor(style.colorFor(false), style.colorFor(true), style.getActiveColor(),
						UNDERLINED | STRIKETHROUGH);
	}

	public static final StyledColor BOLD_TEXT = new DerivedStyledColor(LafTheme.themeColors.colorFor(false),
			LafTheme.themeColors.colorFor(true), null, BOLD);

	/**
	 * The error, warning and success colors are fixed base colors, but their active variant uses
	 * the same theme active color as DEFAULT.
	 */
	public static final StyledColor ERROR_TEXT = new DerivedStyledColor(LafTheme.ERROR, LafTheme.themeColors.colorFor(true),
			null, PLAIN);

	public static final StyledColor WARNING_TEXT = new DerivedStyledColor(LafTheme.WARNING,
			LafTheme.themeColors.colorFor(true), null, PLAIN);

	public static final StyledColor SUCCESS_TEXT = new DerivedStyledColor(LafTheme.GREEN_DARK,
			LafTheme.themeColors.colorFor(true), null, PLAIN);

	// Callers name the styles above by their role in the text; each name below is one of them.
	public static final StyledColor NORMAL = DEFAULT, REGULAR = DEFAULT, TEXT = DEFAULT, PLAIN_TEXT = DEFAULT,
			plain = DEFAULT, primary = DEFAULT, PRIMARY = DEFAULT, VALUE = DEFAULT, valueText = DEFAULT,
			NAME = DEFAULT, LOCATION = DEFAULT, CODE = DEFAULT, STRING_VALUE = DEFAULT,
			LABEL = DEFAULT, NUMBER = DEFAULT;

	/**
	 * SPECIAL_ROOT is the one name here that maps to SECONDARY_BOLD rather than BOLD_TEXT.
	 */
	public static final StyledColor HEADER = BOLD_TEXT, HEADING = BOLD_TEXT, TITLE = BOLD_TEXT, EMPHASIS = BOLD_TEXT,
			STRONG = BOLD_TEXT, HIGHLIGHT = BOLD_TEXT, HIGHLIGHTED = BOLD_TEXT, groupName = BOLD_TEXT,
			CLASS_NAME = BOLD_TEXT, keyword = BOLD_TEXT, SPECIAL_ROOT = SECONDARY_BOLD;

	/**
	 * ANNOTATION is the one name here that maps to SECONDARY_ITALIC rather than SECONDARY.
	 */
	public static final StyledColor MUTED = SECONDARY, GRAY = SECONDARY, GRAYED = SECONDARY, grayed = SECONDARY,
			DIMMED = SECONDARY, DIM_TEXT = SECONDARY, HINT = SECONDARY, NOTE = SECONDARY, note = SECONDARY,
			secondary = SECONDARY, SUBDUED = SECONDARY, description = SECONDARY, labelText = SECONDARY,
			LIGHT = SECONDARY, MEDIUM = SECONDARY, DETAIL = SECONDARY, listPrefix = SECONDARY,
			groupPrefix = SECONDARY, ANNOTATION = SECONDARY_ITALIC, disabled = SECONDARY, ARGUMENT = SECONDARY,
			fieldName = SECONDARY;

	public static final StyledColor LINK = LINK_UNDERLINED, link = LINK_UNDERLINED, ADD = LINK_UNDERLINED,
			MEMBER_NAME = LINK_UNDERLINED;

	public static final StyledColor ERROR = ERROR_TEXT, error = ERROR_TEXT, NON_SERIALIZABLE = ERROR_TEXT,
			WARNING = WARNING_TEXT, positive = SUCCESS_TEXT, SERIALIZABLE = SUCCESS_TEXT;

	/**
	 * The style is stored unchecked here. Only of() rejects masks outside 0 to 15.
	 */
	public StyledColor(Color color, int style) {
		if (color == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.color = color;
		this.style = style;
	}

	/**
	 * Always the base color. It is final, so subclasses cannot redirect it, unlike getPaintColor.
	 */
	public final Color getColor() {
		Color result = this.color;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * The base class paints with its own color. DerivedStyledColor overrides this to prefer its
	 * selected color.
	 */
	public Color getPaintColor() {
		Color result = this.color;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * True when bit 4 is set, whether alone or combined with other flags.
	 */
	public final boolean isUnderlined() {
		return (this.style & UNDERLINED) != 0;
	}

	/**
	 * @param active
	 *            flag
	 * @return style variant
	 */
	public StyledColor variant(boolean active) {
		return this;
	}

	/**
	 * Returns a shared instance, so the same color and mask always give the same object. Constants
	 * built with the constructor are not in this cache.
	 */
	public static StyledColor of(Color color, int style) {
		if (color == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Rejects any bit above the low four. For example, 16 or -1 throws.
		if ((~0xF & style) != 0) {
			throw new IllegalArgumentException("wrong style: " + style);
		}
		// The first call for a color creates its 16-slot array. Later calls reuse it.
		StyledColor[] styles = CACHE.computeIfAbsent(color, (key) -> new StyledColor[16]);
		if (styles[style] == null) {
			styles[style] = new StyledColor(color, style);
		}
		StyledColor result = styles[style];
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}
