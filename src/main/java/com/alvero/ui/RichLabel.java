/*
 * Builds a one-line label by appending text, char slices, icons and spacings. Each append is
 * recorded in parallel lists of item, style, x offset and width, and the preferred size grows with
 * it. paintComponent walks those lists inside the clip: it draws text with per-style fonts, places
 * icons by height, and paints the search highlight that TextSearchView computes. getValueText
 * rebuilds the items as flat text, with breaks and textLength kept in step with it. Hover, click
 * actions and tooltips are looked up by item index through indexAt. clearTotal starts a new row,
 * and setPadding must come before the first append.
 */
package com.alvero.ui;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.treetable.SearchComponentUi;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.UIResource;

/**
 * Single-line renderer that lays out text, icons and spacings left to right. Only in COMPONENT
 * mode does it behave as a live Swing component; in any other mode, layout, repaint and most
 * listener calls are dropped by the overrides below.
 */
public class RichLabel extends JComponent implements SearchComponentUi, ComponentBuilder {
    /**
     * Changed only through setPadding. paintComponent never reads it; the left value reaches
     * painting only through the item offsets.
     */
    final Insets padding = new Insets(0, 0, 0, 0);
    /**
     * Holds the per-style fonts and metrics derived from the base font; setFont keeps it current.
     */
    final ComponentFonts fontCache;

    /**
     * Fixed at construction; the overrides below test it to decide whether a Swing call is passed
     * on.
     */
    private final CellKind mode;
    /**
     * Each item is a String, TextSlice, Icon or Spacing. paintComponent and getValueText throw
     * UnexpectedValueException on anything else.
     */
    protected final ArrayList<Object> items = new ArrayList<Object>(4);
    /**
     * Parallel to items: the style of a text item, or null for an icon or spacing.
     */
    protected final ArrayList<StyledColor> itemStyles = new ArrayList<StyledColor>(4);
    /**
     * The x where the next item starts. It begins at the left padding and moves right by each
     * item's width.
     */
    private int cursorX;
    /**
     * Left x of each item, kept parallel to items, itemStyles and itemWidths. paintComponent
     * relies on these growing left to right.
     */
    protected final IntArrayValue itemOffsets = new IntArrayValue(4);
    /**
     * Pixel width of each item, used for hit testing, hover repaints and clipping.
     */
    protected final IntArrayValue itemWidths = new IntArrayValue(4);
    /**
     * A single instance, returned by getPreferredSize and grown in place by appendSegment.
     */
    private final Dimension preferredSize = new Dimension();
    /**
     * Null turns the search highlight off. It is set through setSearchMatcher and cleared by
     * clearTotal.
     */
    protected Matcher searchMatcher;
    // true when the last text item does not end with a space, so a following icon or spacing counts as a separator
    private boolean needsSpace;
    /**
     * Total characters of the flattened text, kept as the running sum of breaks; getValueText
     * sizes its builder with it.
     */
    int textLength;
    /**
     * One entry per item: the number of characters that item adds to textLength. Text adds its
     * length; an icon or spacing adds 1 after text not ending in a space, otherwise 0. For "foo" +
     * icon + "bar", this gives 3, 1, 3 and textLength 7.
     */
    final IntArrayValue breaks = new IntArrayValue();
    /**
     * Computes and caches the search match; every change to the text or the matcher resets it.
     */
    protected final TextSearchView highlighter = new TextSearchView(this);
    /**
     * -1 means no item is hovered; any other value is an index into the item lists.
     */
    protected int hoverIndex = -1;
    /**
     * Maps an item index to the Runnable that a plain left click on that item runs.
     */
    private final IntMap<Runnable> clickActions;
    /**
     * Maps an item index to a tooltip set through setPrefix; such a tooltip takes precedence over
     * an icon's name.
     */
    private final IntMap<String> tooltips = new IntMap<String>();
    /**
     * Lets paintComponent underline links without hover under MAC_NATIVE and DARK.
     */
    protected boolean hoverEnabled;
    /**
     * Index 0 is never written by updateUI and stays 0; indexes 1 to 8 are filled there and read
     * by paintComponent for icons shorter than 9 pixels.
     */
    private final int[] ascentOffsets = new int[2 + 7];
    /**
     * Set when the last text append was empty and so added no item. addClickAction and setPrefix
     * then do nothing, instead of attaching to the item before it.
     */
    private boolean lastEmpty;

    /**
     * A null mode is refused because nearly every override branches on it.
     */
    public RichLabel(final CellKind mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Created before the setFont call below, which passes the font on to it.
        fontCache = new ComponentFonts(this);
        this.mode = mode;
        // Click actions are kept only in COMPONENT mode; every other mode leaves this null.
        this.clickActions = mode == CellKind.COMPONENT ? new IntMap<Runnable>(2) : null;
        GraphicsUtils.enableTextAntialiasing(this);
        setFont(Fonts.getLabelFont());
        // Only COMPONENT mode receives mouse input and tooltips.
        if (mode == CellKind.COMPONENT) {
            // Enables mouse events without a listener, so processMouseEvent and
            // processMouseMotionEvent are called.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            TooltipManager.getInstance().registerComponent(this);
        }
        // Also fills ascentOffsets, which paintComponent needs before any icon is drawn.
        updateUI();
    }

    /**
     * Both calls do nothing unless mode is COMPONENT.
     */
    public final void getPrefix() {
        revalidate();
        repaint();
    }

    public final boolean isValueSet() {
        return hoverEnabled;
    }

    public final void setHoverEnabled(final boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }

    /**
     * Returns -1 outside the component and over gaps. A zero-width item is never hit, because
     * offset <= x < offset + 0 cannot hold.
     */
    public final int indexAt(final int x, final int y) {
        // Uses the current size, not the preferred size, so an item lying beyond a narrower width
        // is never hit.
        if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
            return -1;
        }
        // Each item starts where the previous one ended. With non-negative widths, at most one
        // range contains x, so the scan order does not change the answer.
        for (int i = itemOffsets.size() - 1; i >= 0; i--) {
            final int offset = itemOffsets.get(i);
            if (offset <= x && x < offset + itemWidths.get(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getToolTipText(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final int index = indexAt(e.getX(), e.getY());
        // A null result from getTooltip means no tooltip is shown for that point.
        return index != -1 ? getTooltip(index) : null;
    }

    /**
     * Attaches the action to the most recently appended item, so call it right after that append.
     * It fails if no item exists yet.
     */
    public void addClickAction(final Runnable action) {
        // Click actions exist only in COMPONENT mode, the only mode in which clickActions is
        // created.
        if (mode != CellKind.COMPONENT) {
            Asserts.fail();
        }
        if (clickActions == null) {
            Asserts.fail();
        }
        if (lastEmpty) {
            return;
        }
        final int size = items.size();
        // Without any earlier append there is no item to attach to.
        if (size <= 0) {
            Asserts.fail();
        }
        // Keyed by index, so later appends leave the action on the same item; clearTotal removes
        // every action.
        clickActions.put(size - 1, action);
    }

    /**
     * Stores the index in every mode. Only COMPONENT mode changes the cursor and repaints, and
     * then only the strips of the old and new items.
     */
    public void setHoverIndex(final int value) {
        final int oldValue = hoverIndex;
        if (oldValue == value) {
            return;
        }
        hoverIndex = value;
        if (mode != CellKind.COMPONENT) {
            return;
        }
        // A null cursor falls back to the parent's cursor.
        setCursor(value != -1 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
        final int y = getHeight();
        if (oldValue != -1) {
            // Repainting the old item's strip removes its hover colour and underline.
            repaint(itemOffsets.get(oldValue), 0, itemWidths.get(oldValue), y);
        }
        if (value != -1) {
            repaint(itemOffsets.get(value), 0, itemWidths.get(value), y);
        }
    }

    @Override
    protected void processMouseEvent(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (mode != CellKind.COMPONENT) {
            Asserts.fail();
        }
        handleMouse(e);
        // Hover and click actions are handled before the superclass hands the event to registered
        // listeners.
        super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (mode != CellKind.COMPONENT) {
            Asserts.fail();
        }
        handleMouse(e);
        super.processMouseMotionEvent(e);
    }

    /**
     * Hover is shown only over items whose style is underlined; icons and spacings have a null style
     * and never hover. A plain left click runs the action stored at that index whether or not the
     * item is underlined.
     */
    private void handleMouse(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (mode != CellKind.COMPONENT) {
            Asserts.fail();
        }
        final int id = e.getID();
        // On exit the pointer is outside every item, so hover is cleared without a hit test.
        if (id == MouseEvent.MOUSE_EXITED) {
            setHoverIndex(-1);
            return;
        }
        // Outside the bounds, or over a gap, the hover is cleared as well.
        final int index = indexAt(e.getX(), e.getY());
        if (index == -1) {
            setHoverIndex(-1);
            return;
        }
        final StyledColor color = itemStyles.get(index);
        final boolean link = color != null && color.isUnderlined();
        // Moving from a link onto plain text or an icon clears the hover.
        setHoverIndex(link ? index : -1);
        // A popup trigger or any other button only updates hover, so a right click on a link runs
        // nothing.
        if (id == MouseEvent.MOUSE_CLICKED && !e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
            if (clickActions == null) {
                Asserts.fail();
            }
            // An item without a stored action gives null, and the click does nothing more.
            final Runnable action = clickActions.get(index);
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * The width and height arguments are ignored; the result is the ascent of the base-style font.
     */
    @Override
    public int getBaseline(final int width, final int height) {
        // Uses the same base-style metrics as paintComponent, but without its centring term
        // (height - font height) / 2.
        final int style = fontCache.getBaseFont().getStyle();
        final FontMetrics fm = fontCache.getFontMetrics(style);
        return fm.getAscent();
    }

    public TextSearchView getValue() {
        final TextSearchView result = highlighter;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * The number of items; it is also the loop bound in getValueText.
     */
    public final int getSuffix() {
        return items.size();
    }

    /**
     * Indexes follow append order, from 0 to getSuffix() - 1.
     */
    public final Object getItem(int index) {
        final Object result = items.get(index);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final StyledColor getItemStyle(int index) {
        // Null for an icon or a spacing.
        return itemStyles.get(index);
    }

    @Override
    public final void setFont(final Font font) {
        if (font == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.setFont(font);
        // The cache must follow the new font, since every item's width and every painted font come
        // from it.
        fontCache.setBaseFont(font);
    }

    /**
     * A tooltip set through setPrefix takes precedence. After that, a NamedIcon gives its name;
     * otherwise the result is null.
     */
    public String getTooltip(final int index) {
        // indexAt only returns valid indexes, so tooltip lookups from the mouse pass this check.
        if (index >= items.size()) {
            Asserts.fail();
        }
        final String customTooltip = tooltips.get(index);
        if (customTooltip != null) {
            return customTooltip;
        }
        final Object item = items.get(index);
        if (item instanceof NamedIcon) {
            final NamedIcon icon = (NamedIcon)item;
            return icon.getName();
        }
        return null;
    }

    /**
     * Sets the tooltip of the most recently appended item, under the same empty-append rule as
     * addClickAction.
     */
    public void setPrefix(final String tooltipText) {
        // The empty check comes before the size check, so an empty first append followed by this
        // call does not fail.
        if (lastEmpty) {
            return;
        }
        final int size = items.size();
        if (size <= 0) {
            Asserts.fail();
        }
        tooltips.put(size - 1, tooltipText);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        final Font f = getFont();
        // Only a font that came from a UIResource is replaced, so a font set explicitly survives a
        // look-and-feel change.
        if (f instanceof UIResource) {
            // Goes through the setFont override, so fontCache also sees the new font.
            setFont(Fonts.getLabelFont());
        }
        // Runs on every look-and-feel change as well as from the constructor.
        for (int i = 1; i < ascentOffsets.length; i++) {
            // v falls linearly from 0.25 at i = 1 to 0.0 at i = 8, in steps of 0.25 / 7, about
            // 0.036.
            double v = -0.25 / (ascentOffsets.length - 2) * (i - 1) + 0.25;
            ascentOffsets[i] = Spacing.toPixels(v);
        }
    }

    public final Insets isTotalSet() {
        // The live Insets is returned, not a copy.
        final Insets result = padding;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Must be called before any item is added. Offsets already recorded were computed from the old
     * left padding and would not move.
     */
    public final void setPadding(final int top, final int left, final int bottom, final int right) {
        if (top < 0) {
            Asserts.fail();
        }
        if (left < 0) {
            Asserts.fail();
        }
        if (bottom < 0) {
            Asserts.fail();
        }
        if (right < 0) {
            Asserts.fail();
        }
        if (items.size() != 0) {
            Asserts.fail();
        }
        padding.set(top, left, bottom, right);
        // The first item starts after the left padding. The preferred size starts at the padding
        // alone, e.g. (left + right) by (top + bottom).
        cursorX = left;
        preferredSize.setSize(left + right, top + bottom);
    }

    /**
     * Resets every parallel list, the text bookkeeping and the search state. The padding is kept.
     */
    public final void clearTotal() {
        // All parallel lists are emptied together so their indexes stay aligned.
        items.clear();
        itemStyles.clear();
        tooltips.clear();
        if (clickActions != null) {
            clickActions.clear();
        }
        // The next append starts again right after the left padding.
        cursorX = padding.left;
        itemOffsets.clear();
        itemWidths.clear();
        preferredSize.setSize(padding.left + padding.right, padding.top + padding.bottom);
        // The matcher is dropped together with the text, so a search must be set again after each
        // rebuild.
        searchMatcher = null;
        highlighter.reset();
        needsSpace = false;
        textLength = 0;
        breaks.clear();
        lastEmpty = false;
        // Only relayout is requested here; a repaint comes from finish or from the caller.
        revalidate();
    }

    /**
     * The height only grows. With top and bottom padding of 2, a 15-pixel font gives 19; a
     * 16-pixel icon after it makes it 20.
     */
    private void appendSegment(final int width, final int metricHeight) {
        // Offsets are contiguous: with left padding 2 and widths 10 and 20, the items start at 2
        // and 12 and the cursor ends at 32.
        itemOffsets.add(cursorX);
        itemWidths.add(width);
        cursorX += width;
        preferredSize.width += width;
        preferredSize.height = Math.max(preferredSize.height, padding.top + metricHeight + padding.bottom);
    }

    public void addText(final String value, final StyledColor color, final boolean toolTip) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (color == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The flag picks a variant of the style; the text is then appended exactly as setAction
        // appends it.
        setAction(value, color.variant(toolTip));
    }

    @Override
    public ComponentBuilder setAction(final String value, final StyledColor color) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (color == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // An empty string adds no item but still sets lastEmpty and returns this.
        final int length = value.length();
        lastEmpty = length == 0;
        if (!lastEmpty) {
            items.add(value);
            itemStyles.add(color);
            // Width and height come from the item's own style, so the same text can measure
            // differently in another style.
            final FontMetrics metrics = fontCache.getFontMetrics(color.style);
            appendSegment(metrics.stringWidth(value), metrics.getHeight());
            // The text changed, so any cached match must be recomputed.
            highlighter.reset();
            // Every character of the string counts, spaces included.
            textLength += length;
            // One breaks entry per item keeps breaks aligned with items.
            breaks.add(length);
            // Only a trailing space suppresses the separator counted for a following icon or
            // spacing.
            needsSpace = value.charAt(length - 1) != ' ';
            revalidate();
        }
        ComponentBuilder result = this;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public ComponentBuilder setTitle(final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Plain text uses StyledColor.DEFAULT.
        final ComponentBuilder result = setAction(value, StyledColor.DEFAULT);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public void addChars(final TextSlice value, final StyledColor color) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (color == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Same rules as setAction: an empty slice adds nothing and sets lastEmpty.
        final char[] chars = value.getChars();
        final int length = chars.length;
        lastEmpty = length == 0;
        if (lastEmpty) {
            return;
        }
        // The slice is stored as given; getValueText and paintComponent read it again later.
        items.add(value);
        itemStyles.add(color);
        final FontMetrics metrics = fontCache.getFontMetrics(color.style);
        // The whole char array is measured, just as it is later drawn.
        appendSegment(metrics.charsWidth(chars, 0, length), metrics.getHeight());
        highlighter.reset();
        textLength += length;
        breaks.add(length);
        // As for strings, only a trailing space clears needsSpace.
        needsSpace = chars[length - 1] != ' ';
        revalidate();
    }

    @Override
    public final ComponentBuilder setIcon(final Icon icon) {
        if (icon == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // An icon is never empty, so it becomes the target of the next addClickAction or
        // setPrefix.
        lastEmpty = false;
        items.add(icon);
        // The null style keeps icons out of hover, underline and getMetrics.
        itemStyles.add(null);
        // The icon's height can raise the preferred height, and its width always widens it.
        appendSegment(icon.getIconWidth(), icon.getIconHeight());
        // Counts the single space that getValueText inserts for this icon, keeping textLength and
        // breaks in step with that text.
        if (needsSpace) {
            highlighter.reset();
            // The inserted separator counts as one character of the flattened text.
            textLength++;
            breaks.add(1);
            needsSpace = false;
        } else {
            breaks.add(0);
        }
        revalidate();
        ComponentBuilder result = this;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public final ComponentBuilder setPosition(final Spacing spacing) {
        if (spacing == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        lastEmpty = false;
        items.add(spacing);
        itemStyles.add(null);
        // A spacing has height 0, so it never raises the preferred height above the padding.
        appendSegment(spacing.pixels, 0);
        // Same separator bookkeeping as for an icon: a spacing right after text that does not end
        // in a space counts one character.
        if (needsSpace) {
            highlighter.reset();
            textLength++;
            breaks.add(1);
            needsSpace = false;
        } else {
            breaks.add(0);
        }
        revalidate();
        ComponentBuilder result = this;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    // Callers name the appends above in several ways; each alias below is one of them.

    public final RichLabel appendText(final String text) {
        setTitle(text);
        return this;
    }

    public final RichLabel append(final String text) {
        return appendText(text);
    }

    public final void addPlain(final String text) {
        setTitle(text);
    }

    public final void addTitle(final String text) {
        setTitle(text);
    }

    public final void addLabel(final String text) {
        setTitle(text);
    }

    public final void setText(final String text) {
        setTitle(text);
    }

    public final void setLabel(final String text) {
        setTitle(text);
    }

    public final void setDescription(final String text) {
        setTitle(text);
    }

    public final void setCellText(final String text) {
        setTitle(text);
    }

    public final void setDisplayText(final String text) {
        setTitle(text);
    }

    public final RichLabel append(final String text, final StyledColor color) {
        return appendStyled(text, color);
    }

    public final RichLabel appendStyled(final String text, final StyledColor color) {
        setAction(text, color);
        return this;
    }

    public final void appendColored(final String text, final StyledColor color) {
        setAction(text, color);
    }

    public final void addLabel(final String text, final StyledColor color) {
        setAction(text, color);
    }

    @Override
    public ComponentBuilder addText(final String text, final StyledColor color) {
        return setAction(text, color);
    }

    public final RichLabel addSpacing(final Spacing spacing) {
        setPosition(spacing);
        return this;
    }

    public final void appendGap(final Spacing spacing) {
        setPosition(spacing);
    }

    public final void addSpace(final Spacing spacing) {
        setPosition(spacing);
    }

    public final void appendSpacing(final Spacing spacing) {
        setPosition(spacing);
    }

    public final void setSpacing(final Spacing spacing) {
        setPosition(spacing);
    }

    public final void addGap(final Spacing spacing) {
        setPosition(spacing);
    }

    /**
     * Takes a Spacing, so it appends a spacing rather than an icon.
     */
    public final void addIcon(final Spacing spacing) {
        setPosition(spacing);
    }

    public final RichLabel addIcon(final Icon icon) {
        setIcon(icon);
        return this;
    }

    public final void appendIcon(final Icon icon) {
        setIcon(icon);
    }

    public final void setTooltip(final String tooltipText) {
        setPrefix(tooltipText);
    }

    public final void setToolTip(final String tooltipText) {
        setPrefix(tooltipText);
    }

    /**
     * Requests relayout and repaint once appending is done; outside COMPONENT mode both are
     * dropped.
     */
    public final void finish() {
        getPrefix();
    }

    public final void clear() {
        clearTotal();
    }

    public final String asText() {
        return getValueText();
    }

    public final void highlight(final Matcher matcher) {
        setSearchMatcher(matcher);
    }

    /**
     * Resetting the highlighter forces the match to be recomputed against the new matcher. A null
     * matcher turns highlighting off in paintComponent.
     */
    public final void setSearchMatcher(final Matcher searchMatcher) {
        this.searchMatcher = searchMatcher;
        // The highlighter is reset even when the same matcher is set again.
        highlighter.reset();
        if (mode == CellKind.COMPONENT) {
            repaint();
        }
    }

    public final boolean hideBar() {
        // Reports whether the highlighter finds a match for the current text and matcher.
        return highlighter.find();
    }

    /**
     * The font metrics of an item's style, for TextSearchView.
     */
    final FontMetrics itemMetrics(final int index) {
        return getMetrics(index);
    }

    private FontMetrics getMetrics(final int index) {
        final StyledColor color = itemStyles.get(index);
        // Only text items have a style, so calling this for an icon or spacing fails.
        if (color == null) {
            Asserts.fail();
        }
        final int style = color.style;
        final FontMetrics metrics = fontCache.getFontMetrics(style);
        if (metrics == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return metrics;
    }

    /**
     * Paints only inside the clip, in this order: background, search highlight, then the items.
     * Text is therefore drawn over the highlight.
     */
    @Override
    protected final void paintComponent(final Graphics g) {
        final Rectangle clipBounds = g.getClipBounds();
        if (clipBounds == null) {
            Asserts.fail();
        }
        // Only the clip area is filled. Drawing outside it would have no effect.
        if (isOpaque()) {
            // Filling only when opaque lets a parent's background show through a non-opaque label.
            g.setColor(getBackground());
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        }

        final int count = items.size();
        if (count == 0) {
            // An empty label still gets its background.
            return;
        }

        // All vertical placement uses the actual height; the top and bottom padding affect only
        // the preferred size.
        final int y = getHeight();

        // The highlight is inset by one pixel at the top and bottom.
        if (searchMatcher != null && highlighter.find()) {
            // measure is called before startOffset and spanLength are read.
            highlighter.measure();
            g.setColor(LafTheme.SEARCH_HIGHLIGHT);
            g.fillRect(highlighter.startOffset, 1, highlighter.spanLength, y - 2);
        }

        // All text shares this base-style baseline, so items in mixed styles sit on one line.
        final int fontStyle = fontCache.getBaseFont().getStyle();
        final FontMetrics metrics = fontCache.getFontMetrics(fontStyle);
        final int ascent = metrics.getAscent();
        final int descent = metrics.getDescent();
        // The base font line is centered vertically. For a height of 20, a font height of 15 and
        // an ascent of 12: (20 - 15) / 2 = 2 by integer division, plus 12, gives 14.
        final int baseline = (y - metrics.getHeight()) / 2 + ascent;
        final LookAndFeel2 laf = LookAndFeel2.getCurrent();
        // UNDERLINED strings are always underlined under SYSTEM_COLORS. Under MAC_NATIVE and
        // DARK they are shown only when hoverEnabled is set, and otherwise only on the hovered
        // item.
        final boolean clickable = laf == LookAndFeel2.MAC_NATIVE && hoverEnabled || laf == LookAndFeel2.DARK && hoverEnabled || laf == LookAndFeel2.SYSTEM_COLORS;
        // Items are visited in append order, which is left to right.
        for (int i = 0; i < count; i++) {
            final Object o = items.get(i);
            final int x1 = itemOffsets.get(i);
            final int w = itemWidths.get(i);
            // The clip's last pixel column, inclusive.
            final int clipRight = clipBounds.x + clipBounds.width - 1;
            // An item ending left of the clip is skipped; one ending exactly at clip.x is still
            // drawn.
            if (x1 + w < clipBounds.x) {
                continue;
            }
            // Items grow left to right, so once one starts past the clip, no later item can be
            // visible.
            if (clipRight < x1) {
                return;
            }
            // Strings and slices share the colour and font setup; only strings can get an
            // underline.
            if (o instanceof String || o instanceof TextSlice) {
                final boolean hover = hoverIndex == i;
                final StyledColor color = itemStyles.get(i);
                // A hovered item uses its paint colour, any other item its normal colour.
                g.setColor(hover ? color.getPaintColor() : color.getColor());
                g.setFont(fontCache.getFont(color.style));
                if (o instanceof String) {
                    final String s = (String)o;
                    GraphicsUtils.drawString(this, g, s, -1, x1, baseline);
                    // Hover alone underlines a link under every look and feel.
                    if (color.isUnderlined() && (clickable || hover)) {
                        // The underline sits one pixel above the descent line. TextSlice items are
                        // never underlined.
                        g.drawLine(x1, baseline + descent - 1, x1 + w - 1, baseline + descent - 1);
                    }
                } else {
                    final TextSlice slice = (TextSlice)o;
                    final char[] chars = slice.getChars();
                    GraphicsUtils.drawChars(this, g, chars, 0, chars.length, x1, baseline);
                }
            } else if (o instanceof Spacing) {
                // A spacing only takes up room; nothing is drawn for it.
                Assertions.doNothing();
            } else if (o instanceof Icon) {
                final Icon icon = (Icon)o;
                final int iconHeight = icon.getIconHeight();
                final int iconY;
                // An icon shorter than 9 pixels sits on the baseline, raised by its ascentOffsets
                // entry; a taller icon is centered in the full height.
                if (iconHeight < ascentOffsets.length) {
                    // A 6-pixel icon on baseline 14 with an entry of 1 gets iconY = 14 - 6 - 1 =
                    // 7. A zero-height icon reads entry 0, which is 0.
                    iconY = baseline - iconHeight - ascentOffsets[iconHeight];
                } else {
                    // A 16-pixel icon in a height of 20 gets iconY = round(2.0) = 2.
                    iconY = Assertions.round((y - iconHeight) / 2.0);
                }
                icon.paintIcon(null, g, x1, iconY);
            } else {
                throw new UnexpectedValueException(o);
            }
        }
    }

    @Override
    public final Dimension getMinimumSize() {
        // Minimum and preferred size are the same live Dimension that appendSegment updates, so
        // callers must not modify it.
        return getPreferredSize();
    }

    @Override
    public final Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * The result is trimmed, so separators from a final icon or spacing never appear at the end.
     */
    public final String getValueText() {
        // textLength is the expected length, so the builder seldom has to grow.
        final StringBuilder builder = new StringBuilder(textLength);
        // Remembers a spacing at index 0, whose space the trim would otherwise remove.
        boolean startsWithSpacing = false;
        // Rebuilds the flattened text using the same separator rules as breaks. Each icon or
        // spacing becomes at most one space, and a leading spacing becomes a single leading space
        // after trimming.
        for (int i = 0; i < getSuffix(); i++) {
            final Object item = getItem(i);
            if (item instanceof String) {
                builder.append((String)item);
            } else if (item instanceof TextSlice) {
                char[] chars = ((TextSlice)item).getChars();
                builder.append(chars, 0, chars.length);
            } else if (item instanceof Spacing) {
                // Spacing, "a", icon, "b" builds "a b", which the trim leaves as it is, and the
                // result is " a b".
                if (i == 0) {
                    startsWithSpacing = true;
                } else if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                    /* no-op */
                } else {
                    builder.append(' ');
                }
            } else if (item instanceof Icon) {
                // An icon at the start adds a space that the trim below removes.
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                    /* no-op */
                } else {
                    builder.append(' ');
                }
            } else {
                throw new UnexpectedValueException(item);
            }
        }
        // Trimming removes trailing spaces from the last text and leading spaces from the first
        // text. The leading space for an initial spacing is added back only after the trim.
        String result = builder.toString().trim();
        if (startsWithSpacing) {
            // Exactly one space is restored, however many spacings came first.
            result = " " + result;
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public void detach() {
    }

    /**
     * In modes other than COMPONENT, validation, invalidation, revalidation and repaint requests
     * never reach Swing.
     */
    @Override
    public final void validate() {
        if (mode == CellKind.COMPONENT) {
            super.validate();
        }
    }

    @Override
    public void paintBackground(final Graphics g) {
        // Always throws; RichLabel does not serve this builder entry point.
        throw new UnsupportedOperationException();
    }

    /**
     * No border is painted, even if one is set.
     */
    @Override
    protected void paintBorder(Graphics g) {
    }

    @Override
    public void paintForeground(final Graphics g) {
        throw new UnsupportedOperationException();
    }

    /**
     * Children are never painted; only the items are drawn.
     */
    @Override
    protected final void paintChildren(Graphics g) {
    }

    @Override
    public void layoutChildren() {
    }

    @Override
    public final void invalidate() {
        if (mode == CellKind.COMPONENT) {
            super.invalidate();
        }
    }

    @Override
    public void revalidate2() {
    }

    /**
     * Every append calls this, so outside COMPONENT mode building a row queues no layout work.
     */
    @Override
    public final void revalidate() {
        if (mode == CellKind.COMPONENT) {
            super.revalidate();
        }
    }

    @Override
    public void setBounds2(final Rectangle r) {
    }

    @Override
    public final void repaint(final Rectangle r) {
        if (mode == CellKind.COMPONENT) {
            super.repaint(r);
        }
    }

    @Override
    public void handleEvent(final long tm, final int x, final int y, final int width, final int height) {
    }

    @Override
    public final void repaint(final long tm, final int x, final int y, final int width, final int height) {
        if (mode == CellKind.COMPONENT) {
            super.repaint(tm, x, y, width, height);
        }
    }

    @Override
    public void updateBorder() {
    }

    @Override
    public final void repaint() {
        if (mode == CellKind.COMPONENT) {
            super.repaint();
        }
    }

    @Override
    public void setFlags(final String name, final boolean oldValue, final boolean newValue) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Property and vetoable change notifications are never fired in any mode.
     */
    @Override
    public final void firePropertyChange(final String name, final boolean oldValue, final boolean newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final byte oldValue, final byte newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final char oldValue, final char newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final double oldValue, final double newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final float oldValue, final float newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final int oldValue, final int newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final long oldValue, final long newValue) {
    }

    @Override
    public void firePropertyChange2(final String name, final Object oldValue, final Object newValue) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void firePropertyChange(final String name, final Object oldValue, final Object newValue) {
    }

    @Override
    public final void firePropertyChange(final String name, final short oldValue, final short newValue) {
    }

    @Override
    protected final void fireVetoableChange(final String name, final Object oldValue, final Object newValue) {
    }

    @Override
    public void addListener(final PropertyChangeListener listener) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void addPropertyChangeListener(final PropertyChangeListener listener) {
    }

    @Override
    public final void addPropertyChangeListener(final String s, final PropertyChangeListener listener) {
    }

    @Override
    public final void addVetoableChangeListener(final VetoableChangeListener listener) {
    }

    @Override
    public void removeListener(final PropertyChangeListener listener) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removePropertyChangeListener(final PropertyChangeListener listener) {
    }

    @Override
    public final void removePropertyChangeListener(final String s, final PropertyChangeListener listener) {
    }

    @Override
    public final void removeVetoableChangeListener(final VetoableChangeListener listener) {
    }

    @Override
    public final void addAncestorListener(final AncestorListener listener) {
    }

    /**
     * Component, hierarchy and mouse listeners are registered only in COMPONENT mode. Focus, key,
     * wheel, container, ancestor and input method listeners are always ignored.
     */
    @Override
    public final void addComponentListener(final ComponentListener l) {
        if (mode == CellKind.COMPONENT) {
            super.addComponentListener(l);
        }
    }

    @Override
    public final void removeComponentListener(final ComponentListener l) {
        if (mode == CellKind.COMPONENT) {
            super.removeComponentListener(l);
        }
    }

    @Override
    public final void addContainerListener(final ContainerListener listener) {
    }

    @Override
    public final void addFocusListener(final FocusListener listener) {
    }

    @Override
    public final void addHierarchyBoundsListener(final HierarchyBoundsListener l) {
        if (mode == CellKind.COMPONENT) {
            super.addHierarchyBoundsListener(l);
        }
    }

    @Override
    public final void removeHierarchyBoundsListener(final HierarchyBoundsListener l) {
        if (mode == CellKind.COMPONENT) {
            super.removeHierarchyBoundsListener(l);
        }
    }

    @Override
    public final void addHierarchyListener(final HierarchyListener l) {
        if (mode == CellKind.COMPONENT) {
            super.addHierarchyListener(l);
        }
    }

    @Override
    public final void removeHierarchyListener(final HierarchyListener l) {
        if (mode == CellKind.COMPONENT) {
            super.removeHierarchyListener(l);
        }
    }

    @Override
    public final void addInputMethodListener(final InputMethodListener listener) {
    }

    @Override
    public final void addMouseListener(final MouseListener l) {
        if (mode == CellKind.COMPONENT) {
            super.addMouseListener(l);
        }
    }

    @Override
    public final void removeMouseListener(final MouseListener l) {
        // Unlike the other removals, this one reaches the superclass in every mode.
        super.removeMouseListener(l);
    }

    @Override
    public final void addMouseMotionListener(final MouseMotionListener l) {
        if (mode == CellKind.COMPONENT) {
            super.addMouseMotionListener(l);
        }
    }

    @Override
    public final void removeMouseMotionListener(final MouseMotionListener l) {
        if (mode == CellKind.COMPONENT) {
            super.removeMouseMotionListener(l);
        }
    }

    @Override
    public final void addMouseWheelListener(final MouseWheelListener listener) {
    }

    @Override
    public final void addKeyListener(final KeyListener listener) {
    }

    @Override
    public final void removeAncestorListener(final AncestorListener listener) {
    }

    @Override
    public final void removeContainerListener(final ContainerListener listener) {
    }

    @Override
    public final void removeFocusListener(final FocusListener listener) {
    }

    @Override
    public final void removeInputMethodListener(final InputMethodListener listener) {
    }

    @Override
    public final void removeKeyListener(final KeyListener listener) {
    }

    @Override
    public final void removeMouseWheelListener(final MouseWheelListener listener) {
    }

    @Override
    public void isActive() {
    }

    /**
     * Only a COMPONENT-mode instance connects to a native peer.
     */
    @Override
    public final void addNotify() {
        if (mode == CellKind.COMPONENT) {
            super.addNotify();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public final void removeNotify() {
        if (mode == CellKind.COMPONENT) {
            // Mirrors addNotify, so only a COMPONENT-mode instance is disconnected.
            super.removeNotify();
        }
    }

    @Override
    public DropTarget getDropTarget2() {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Drag and drop is never supported: no drop target or transfer handler is ever set.
     */
    @Override
    public final DropTarget getDropTarget() {
        return null;
    }

    @Override
    public final void setDropTarget(DropTarget dt) {
    }

    @Override
    public final TransferHandler getTransferHandler() {
        return null;
    }

    @Override
    public final void setTransferHandler(TransferHandler newHandler) {
    }

}
