/*
 * Renders a table cell as a value label followed by a percent bar, which appears only when it
 * holds a positive total. createComponent resets both children, lets the subclass fill them
 * through bindValue and then returns this same instance, so one component serves every cell it
 * renders. getPreferredSize and doLayout put the bar one gap to the right of the label. appendText
 * turns the two children into CSV, HTML or plain-text export. The long run of empty overrides
 * makes invalidation, repaint, event and listener calls on this component do nothing, and it
 * reports no drop target.
 */
package com.alvero.ui.cell.renderer;

import com.alvero.export.ExportFormat;
import com.alvero.export.Renderable;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.SearchComponentUi;
import com.alvero.ui.CellKind;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public abstract class CompositeCell<ValueType> extends JComponent
        implements CellRenderer2<ValueType>, SearchComponentUi, Renderable {

    /**
     * Horizontal space between the label and the bar, half a spacing unit in pixels.
     */
    private static final int gap = Spacing.toPixels(0.5);

    protected final RichLabel valueRenderer;
    protected final PercentBar percentBar;

    public CompositeCell() {
        this.valueRenderer = new ComponentRenderer(this, CellKind.RENDERER);
        add(valueRenderer);

        percentBar = new PercentBar();
        add(percentBar);

        updateUI();
    }

    public final RichLabel getValueRenderer() {
        final RichLabel result = valueRenderer;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final PercentBar getPercentBar() {
        final PercentBar result = percentBar;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Called by createComponent after both children have been reset. To show a percentage, an
     * implementation must give percentBar a positive total through setValues; otherwise the bar
     * stays empty and takes no space.
     */
    protected abstract void bindValue(final CellRenderState<? extends ValueType> state);

    @Override
    public final JComponent createComponent(final CellRenderState<? extends ValueType> state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // One instance is reused for every cell, so state left by the previous cell is cleared
        // first. setValues(-1, -1) makes the bar empty (total <= 0), and both children take the
        // selection as their hover or highlight state.
        final boolean selected = state.selected;
        valueRenderer.clearTotal();
        valueRenderer.setHoverEnabled(selected);
        percentBar.setValues(-1L, -1L);
        percentBar.setHighlighted(selected);

        bindValue(state);

        // The same instance is returned each time, so the caller must use it before requesting the
        // next cell.
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // The label's size is copied, so adding the bar's width cannot change the object the label
        // returned. For example, a label 80 wide, a gap g and a bar 40 wide give width 120 + g and
        // the taller of the two heights.
        final Dimension result = new Dimension(valueRenderer.getPreferredSize());
        if (!percentBar.isEmpty()) {
            final Dimension barSize = percentBar.getPreferredSize();
            result.width += gap + barSize.width;
            result.height = Math.max(result.height, barSize.height);
        }
        return result;
    }

    @Override
    public void doLayout() {
        // Both children span the full cell height. The label gets its preferred width, and the bar
        // is placed only when it is not empty, starting one gap to the right of the label.
        final int height = getHeight();

        final Dimension valueSize = valueRenderer.getPreferredSize();
        valueRenderer.setBounds(0, 0, valueSize.width, height);

        if (!percentBar.isEmpty()) {
            final Dimension barSize = percentBar.getPreferredSize();
            final int left = valueSize.width + gap;
            percentBar.setBounds(left, 0, barSize.width, height);
        }
    }

    @Override
    public void appendText(final ExportFormat format,
                           final StringBuilder list)
    {
        if (format == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (list == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Formats other than the three handled here throw.
        switch (format) {
            case CSV:
                exportCsv(list);
                break;
            case HTML:
                exportHtml(list);
                break;
            case TXT:
                exportTxt(list);
                break;
            default:
                throw new UnexpectedValueException(format);
        }
    }

    @Override
    public int getOffset() {
        return 2;
    }

    private void exportCsv(final StringBuilder list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // CSV carries only the value text, without the percentage.
        list.append(this.valueRenderer.getValueText());
    }

    private void exportHtml(final StringBuilder list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // HTML writes two table cells with classes va and pc. The pc cell is empty when the bar is
        // empty, because getLabel then returns an empty string.
        list.append("<td class='").append("va").append("'>");
        list.append(StringUtils.escapeHtml(this.valueRenderer.getValueText()));
        list.append("</td>");

        final StringBuilder profValue = new StringBuilder();
        // TXT is requested because PercentBar.appendText accepts no other format, CSV included.
        this.percentBar.appendText(ExportFormat.TXT, profValue);
        list.append("<td class='").append("pc").append("'>");
        list.append(StringUtils.escapeHtml(profValue.toString()));
        list.append("</td>");
    }

    private void exportTxt(final StringBuilder list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        list.append(this.valueRenderer.getValueText());

        final StringBuilder profValue = new StringBuilder();
        this.percentBar.appendText(ExportFormat.TXT, profValue);

        // The percentage is added only when the bar produced text. padLeft is given width 5 and
        // the result is joined to the value with a space.
        if (0 < profValue.length()) {
            StringUtils.appendWithSeparator(list, StringUtils.padLeft(profValue.toString(), 5), " ");
        }
    }

    // void overrides

    @Override
    public void addNotify() {}
    @Override
    public void removeNotify() {}
    @Override
    public void isActive() {}
    @Override
    public void detach() {}
    @Override
    public void paintBackground(Graphics g) {}
    @Override
    protected void paintBorder(Graphics g) {}
    @Override
    public void updateBorder() {}
    @Override
    public void paintForeground(final Graphics g) {}
    @Override
    public void layoutChildren() {}
    @Override
    public void validate() {}
    @Override
    public void invalidate() {}
    @Override
    public void revalidate() {}
    @Override
    public void revalidate2() {}
    @Override
    public void repaint() {}
    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {}
    @Override
    public void repaint(final Rectangle r) {}
    @Override
    public void handleEvent(long time, int flags, int x, int y, int eventId) {}
    @Override
    public void refresh() {}
    @Override
    public void addListener(PropertyChangeListener listener) {}
    @Override
    public void removeListener(PropertyChangeListener listener) {}
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {}
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {}
    @Override
    public void firePropertyChange2(final String propertyName,
                                   final Object oldValue, final Object newValue)
    {}
    @Override
    public void firePropertyChange(final String propertyName,
                                   final boolean oldValue, final boolean newValue)
    {}
    @Override
    protected void firePropertyChange(String propertyName,
                                      Object oldValue, Object newValue)
    {}
    @Override
    public void setBounds2(Rectangle r) {}
    /**
     * No drop target is offered through either accessor.
     */
    @Override
    public DropTarget getDropTarget2() {
        return null;
    }
    @Override
    public void setFlags(String keyDown, boolean oldValue, boolean newValue) {}
    @Override
    public synchronized DropTarget getDropTarget() {
        return null;
    }

}
