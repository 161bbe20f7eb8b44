/*
 * Swing component that draws each TrackLayout entry as a colored bar with a caption strip above
 * it, stacking rows so that row 0 sits at the bottom. Painting fills the background and finds the
 * first entry reaching into the clip. It then passes the clip's x range to the layout and draws
 * bars, separators and the enlarged selected bar, with captions last. Hover goes through
 * findCellAt into setSelection, which notifies listeners and repaints, and layout changes clear
 * the selection through ModelWatcher.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.Fonts;
import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.SwingUtil;
import com.alvero.n.calltree2.ColorPair;
import com.alvero.n.calltree2.EventColors;
import com.alvero.ui.laf.HeaderTheme;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;

final class TimelineView extends JComponent {
    @NotNull
    private final ArrayList<SelectionListener2> selectionListeners = new ArrayList<>(2);
    @NotNull
    final RowsSizer rowsSizer = new RowsSizer(this);
    @NotNull
    final HeaderSizer headerSizer = new HeaderSizer(this);
    /**
     * Entries are read by index. Several loops stop at the first entry that starts right of the
     * clip, so entries are taken to be ordered by start.
     */
    @NotNull
    final TrackLayout cells;
    @NotNull
    private final TimeModel geometry;
    @NotNull
    private final EventColors colorScheme;
    @Nullable
    private TimelineSelection selection;

    /**
     * Registers the layout watcher and one handler for both click and motion events, then runs
     * updateUI, which resets both cached sizes.
     */
    public TimelineView(@NotNull ThreadStatesModel model, @NotNull TrackLayout cells) {
        super();
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (cells == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.cells = cells;
            this.geometry = model.timeModel;
            this.colorScheme = model.colors;
            this.cells.addListener(new ModelWatcher(this));
            GraphicsUtils.enableTextAntialiasing(this);
            MouseHandler2 handler = new MouseHandler2(this);
            this.addMouseListener(handler);
            this.addMouseMotionListener(handler);
            this.enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
            this.updateUI();
        }
    }

    /**
     * A theme or font change can alter row and header heights, so both cached sizes are recomputed
     * on their next use.
     */
    public void updateUI() {
        super.updateUI();
        this.rowsSizer.reset();
        this.headerSizer.reset();
    }

    public final void clearSelection() {
        this.setSelection((TimelineSelection) null);
    }

    public final void addSelectionListener(@NotNull SelectionListener2 listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.selectionListeners.add(listener);
        }
    }

    @Nullable
    public TimelineSelection getSelection() {
        return this.selection;
    }

    void setSelection(@Nullable TimelineSelection newSelection) {
        // Objects.equals treats two nulls as equal, so clearing an already empty selection neither
        // notifies nor repaints.
        if (!Objects.equals(this.selection, newSelection)) {
            this.selection = newSelection;

            for (SelectionListener2 listener : this.selectionListeners) {
                listener.selectionChanged(newSelection);
            }

            this.repaint();
        }
    }

    /**
     * Returns the entry whose start is closest to coord, looking only at entries whose table has a
     * frame column, or -1 if none has one. The <= comparison lets a later entry win a tie: with
     * coord 50 and starts at 40 and 60, the entry starting at 60 is returned.
     */
    public final int findNearestCell(int coord) {
        if (coord < 0) {
            Asserts.fail();
        }

        int count = this.cells.getEntryCount();
        long bestDistance = Long.MAX_VALUE;
        int bestIndex = -1;

        for (int i = 0; i < count; ++i) {
            Cell cell = this.cells.getEntry(i);
            if (cell.node.frameColumn != null) {
                long distance = Math.abs(coord - cell.start);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    bestIndex = i;
                }
            }
        }

        return bestIndex;
    }

    /**
     * Maps y to a row counted from the bottom, then returns the first entry on that row whose span
     * contains x, or else the closest entry whose nearer edge is under 3 pixels away. Example: 3
     * rows, row height 30 and gap 10 give a 40 px stride, and y = 85 yields row 3 - 2 - 1 = 0.
     */
    int findCellAt(int x, int y) {
        if (x < 0) {
            Asserts.fail();
        }

        if (y < 0) {
            Asserts.fail();
        }

        int row = this.cells.getRowCount() - y / (this.rowsSizer.get() + LafTheme.getStateHolder().rowGap) - 1;
        int count = this.cells.getEntryCount();
        int bestDistance = Integer.MAX_VALUE;
        int result = -1;

        for (int i = 0; i < count; ++i) {
            Cell cell = this.cells.getEntry(i);
            if (cell.row == row) {
                if (cell.start <= x && x <= cell.finish) {
                    return i;
                }

                // Near misses within a few pixels still hit the closest cell
                int distance = Math.min(Math.abs(x - cell.start), Math.abs(x - cell.finish));
                // The strict < keeps the earlier entry when two edges are equally close.
                if (distance < 3 && distance < bestDistance) {
                    bestDistance = distance;
                    result = i;
                }
            }
        }

        return result;
    }

    /**
     * Top y of a row's header strip. Row 0 is the lowest, so with 3 rows and a 40 px stride it
     * starts at 80.
     */
    private int rowY(int row) {
        return (this.cells.getRowCount() - row - 1) * (this.rowsSizer.get() + LafTheme.getStateHolder().rowGap);
    }

    @NotNull
    public Dimension getPreferredSize() {
        int rowCount = this.cells.getRowCount();
        // Width is the time model's tick count. Height puts a gap between rows but none after the
        // last, so 3 rows of 30 with gap 10 give 110.
        return rowCount > 0 ? new Dimension(this.geometry.getTicks(), rowCount * this.rowsSizer.get() + (rowCount - 1) * LafTheme.getStateHolder().rowGap) : new Dimension(0, 0);
    }

    @NotNull
    private Color getBarColor() {
        return SwingUtil.getOpaqueBackground((Component) this);
    }

    protected void paintComponent(@NotNull Graphics g) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            RestoringGraphics2D graphics = new RestoringGraphics2D(g);
            Rectangle bounds = graphics.getClipBounds();
            // The background is filled first so that bars and captions are drawn over it.
            this.paintBackground(graphics, bounds);
            this.paintContents(graphics, bounds);
        }
    }

    private void paintBackground(@NotNull Graphics2D graphics, @NotNull Rectangle bounds) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (bounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            if (this.isOpaque()) {
                graphics.setColor(this.getBarColor());
                graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }

        }
    }

    /**
     * Returns the first entry whose right edge, caption included, reaches the clip's left side. It
     * returns -1 as soon as an entry starts right of the clip, or when no entry reaches it. Using
     * getRight keeps in view a caption that spills past a short bar.
     */
    private int findFirstCell(@NotNull Rectangle bounds) {
        if (bounds == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            int count = this.cells.getEntryCount();
            int clipRight = bounds.x + bounds.width;

            for (int index = 0; index < count; ++index) {
                Cell cell = this.cells.getEntry(index);
                if (cell.start > clipRight) {
                    return -1;
                }

                if (cell.getRight() >= bounds.x) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * With an end color set, a top strip of gradientHeight pixels takes the end color and the rest
     * takes the start color, which must then be present. Without an end color, the whole rectangle
     * takes the start color.
     */
    private void fillBar(@NotNull RestoringGraphics2D graphics, @NotNull ColorPair colors, int x, int y, int width, int height) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (colors == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            if (colors.end != null) {
                int gradientHeight = LafTheme.getStateHolder().gradientHeight;
                graphics.setColor(colors.end);
                graphics.fillRect(x, y, width, gradientHeight);
                if (colors.start == null) {
                    Asserts.fail();
                }

                graphics.setColor(colors.start);
                graphics.fillRect(x, y + gradientHeight, width, height - gradientHeight);
            } else {
                graphics.setColor(colors.start);
                graphics.fillRect(x, y, width, height);
            }

        }
    }

    /**
     * Draws three layers from the first visible entry onward. First come the bars, with an arrow
     * under each captioned bar above row 0. Next come 2 px background stripes on either side of
     * captioned bars to part them from their neighbours. Last comes the selected bar, widened by
     * the selection insets. Returns the selected index, or -1, for paintLabels.
     */
    private int paintCells(@NotNull RestoringGraphics2D graphics, @NotNull Rectangle bounds, int rightmostCell) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (bounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            if (rightmostCell < 0) {
                Asserts.fail();
            }

            HeaderTheme theme = LafTheme.getStateHolder();
            int cellHeight = theme.barHeight;
            int headerHeight = this.headerSizer.get();
            int clipRight = bounds.x + bounds.width - 1;
            int selectedIndex = this.selection != null ? this.selection.index : -1;
            int count = this.cells.getEntryCount();

            int index;
            Cell cell;
            int start;
            int length;
            int y;
            for (index = rightmostCell; index < count; ++index) {
                cell = this.cells.getEntry(index);
                if (cell.start > clipRight) {
                    break;
                }

                start = cell.start;
                // finish is inclusive, so a bar from 10 to 19 is 10 pixels wide; bars sit just
                // below their row's header strip.
                length = cell.finish - start + 1;
                y = this.rowY(cell.row) + headerHeight;
                this.fillBar(graphics, this.colorScheme.getColors(cell.node), start, y, length, cellHeight);
                if (cell.row > 0 && cell.getValue() != null) {
                    // Antialiasing is switched on only for the arrow and is restored in finally
                    // even if drawing throws.
                    Object savedHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

                    try {
                        // Arrow from the bar up to the label of the row below
                        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        graphics.setColor(theme.markerColor);
                        int lineY = y + cellHeight;
                        int mark = lineY + theme.markerInsets.top;
                        graphics.drawLine(start, lineY + theme.rowGap + headerHeight - theme.markerInsets.bottom - 1, start, mark);
                        // The two short lines meet at mark, their highest point, forming a 3 px
                        // head that points up.
                        graphics.drawLine(start - 3, mark + 3, start, mark);
                        graphics.drawLine(start + 3, mark + 3, start, mark);
                    } finally {
                        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
                    }
                }
            }

            graphics.setColor(this.getBarColor());

            for (index = rightmostCell; index < count; ++index) {
                cell = this.cells.getEntry(index);
                if (cell.start > clipRight) {
                    break;
                }

                if (cell.getValue() != null) {
                    start = this.rowY(cell.row) + headerHeight;
                    graphics.fillRect(cell.start - 2, start, 2, theme.barHeight);
                    graphics.fillRect(cell.finish + 1, start, 2, theme.barHeight);
                }
            }

            // The selected bar is drawn after all other bars so that its enlarged outline covers
            // its neighbours.
            if (selectedIndex != -1) {
                Insets margin = theme.selectionInsets;
                cell = this.cells.getEntry(selectedIndex);
                int x = cell.start - margin.left;
                int right = cell.finish + margin.right;
                int top = this.rowY(cell.row) + headerHeight - margin.top;
                int barHeight = cellHeight + margin.top + margin.bottom;
                this.fillBar(graphics, this.colorScheme.getColors(cell.node), x, top, right - x + 1, barHeight);
                graphics.setColor(this.getBarColor());
                graphics.fillRect(x - 2, top, 2, barHeight);
                graphics.fillRect(right + 1, top, 2, barHeight);
            }

            return selectedIndex;
        }
    }

    /**
     * Draws each caption in its row's header strip: a translucent backing box, a small hook
     * marking the cell's start, then the duration label and, after labelWidth plus gap, the value.
     * This matches the spacing that layout used to compute extent.
     */
    private void paintLabels(@NotNull RestoringGraphics2D graphics, @NotNull Rectangle bounds, int rightmostCell, int selectedIndex) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (bounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            HeaderTheme theme = LafTheme.getStateHolder();
            Font font = Fonts.getLabelFont();
            graphics.setFont(font);
            FontMetrics metrics = this.getFontMetrics(font);
            int fontHeight = metrics.getHeight();
            // Half the line height; it sets how tall the marker hook is.
            int ascent = fontHeight / 2;
            int baseline = metrics.getAscent();
            Color frameColor = this.getBarColor();
            if (frameColor == null) {
                Asserts.fail();
            }

            // The background color at alpha 150 of 255, so the caption box is partly see-through.
            Color translucentFrame = new Color(frameColor.getRed(), frameColor.getGreen(), frameColor.getBlue(), 150);
            int count = this.cells.getEntryCount();
            int clipRight = bounds.x + bounds.width - 1;

            for (int index = rightmostCell; index < count; ++index) {
                Cell cell = this.cells.getEntry(index);
                int cellLeft = cell.start;
                if (cellLeft > clipRight) {
                    break;
                }

                String value = cell.getValue();
                if (value != null) {
                    int top = this.rowY(cell.row);
                    int labelY = top + theme.padding.top;
                    int curveLeft = cellLeft + theme.padding.left - 1;
                    graphics.setColor(translucentFrame);
                    // The box spans from one pixel left of the text to extent minus the right
                    // padding. For the earlier example (extent start + 154, padding 4), it begins
                    // at start + 3 and is 148 px wide.
                    int width = cell.extent - curveLeft - theme.padding.right + 1;
                    if (index != selectedIndex) {
                        graphics.fillRect(curveLeft, labelY, width, fontHeight);
                    } else {
                        graphics.fillRect(curveLeft, labelY, width, fontHeight - theme.selectionInsets.bottom);
                    }

                    graphics.setColor(theme.markerColor);
                    int bottom = top + this.headerSizer.get() - theme.markerInsets.bottom - 1;
                    // The hook rises from bottom to half a line minus 3 px above it, then turns 2
                    // px to the right at its top.
                    int curveTop = bottom - ascent + 3;
                    graphics.drawLine(cellLeft, curveTop, cellLeft, bottom);
                    graphics.drawLine(cellLeft, curveTop, cellLeft + 2, curveTop);
                    graphics.setColor(theme.getForeground());
                    int textX = cellLeft + theme.padding.left;
                    GraphicsUtils.drawString(this, graphics, cell.getLabel(), -1, textX, labelY + baseline);
                    GraphicsUtils.drawString(this, graphics, value, -1, textX + cell.labelWidth + theme.gap, labelY + baseline);
                }
            }

        }
    }

    /**
     * Nothing is drawn when no entry reaches the clip. Otherwise the clip's x range goes to
     * layoutRows before any drawing, because the painting steps read getValue, which is null for
     * any cell that has not been laid out.
     */
    private void paintContents(@NotNull RestoringGraphics2D graphics, @NotNull Rectangle bounds) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (bounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            int rightmostCell = this.findFirstCell(bounds);
            if (rightmostCell == -1) {
                return;
            }

            this.cells.layoutRows(this, bounds.x, bounds.x + bounds.width - 1);
            int selectedIndex = this.paintCells(graphics, bounds, rightmostCell);
            this.paintLabels(graphics, bounds, rightmostCell, selectedIndex);
        }
    }
}
