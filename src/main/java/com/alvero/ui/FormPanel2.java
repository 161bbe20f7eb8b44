/*
 * Lays out child components in rows. Each add method appends a FormCell to the last row and
 * registers the component as a Swing child, and newRow starts the next row. The rows list always
 * holds at least one row, because the constructor and clearRows each add one, so the add methods
 * always have a target. doLayout and getPreferredSize walk the same rows, skip invisible
 * components, and leave rows with no visible component out of the gap count. getText flattens the
 * rows into one line of text per row and recurses into nested panels.
 */
package com.alvero.ui;

import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Form laid out in rows where each component gets its preferred size.
 * Components that are not visible are skipped.
 */
public final class FormPanel2 extends JComponent {
	/**
	 * A component whose value for this property is Boolean.TRUE is skipped by getText. Any other
	 * value, or none, keeps it in the text.
	 */
	public static final ClientProperty<Boolean> EXCLUDED_FROM_TEXT = new ClientProperty<>();

	/**
	 * Rows in display order, each holding cells from left to right. Only the last row receives new
	 * cells.
	 */
	private final ArrayList<ArrayList<FormCell>> rows = new ArrayList<>();

	/**
	 * getPreferredSize returns this one object on every call and overwrites it each time. A caller
	 * that keeps the result sees it change on the next call.
	 */
	private final Dimension sizeCache = new Dimension();

	/** row gap in pixels */
	private int gap;

	/**
	 * The first row must exist before any add call, because addComponent reads the last element of
	 * rows.
	 */
	public FormPanel2() {
		newRow();
		setGap(2);
	}

	/**
	 * Falls back to the label font when no font has been set on this panel. addLabel uses the
	 * result for new labels.
	 */
	@Override
	public Font getFont() {
		Font ownFont = super.getFont();
		Font font = ownFont != null ? ownFont : Fonts.getLabelFont();
		if (font == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return font;
	}

	/**
	 * Pushes the font down to every component already in the rows. Components added later get it
	 * only through addLabel, which calls getFont.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (int rowIndex = 0; rowIndex < this.rows.size(); rowIndex++) {
			ArrayList<FormCell> cells = this.rows.get(rowIndex);
			for (int index = 0; index < cells.size(); index++) {
				cells.get(index).component.setFont(font);
			}
		}
	}

	/**
	 * The label goes into the current row without ending it. addLabelRow is the variant that also
	 * starts a new row.
	 */
	public FormPanel2 addLabel(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		final JLabel label = SwingUtil.label(text, null);
		label.setFont(getFont());
		addComponent(label);
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Adds the component at its preferred width, with fillWidth false.
	 */
	public FormPanel2 addComponent(JComponent component) {
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		FormPanel2 result = addComponent(component, false);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Wraps the icon in a plain JLabel. It does not receive the panel font the way addLabel labels
	 * do.
	 */
	public FormPanel2 addIcon(Icon icon) {
		if (icon == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		FormPanel2 result = addComponent(new JLabel(icon), false);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Puts the label at the end of the current row, then starts a new row so the next add begins
	 * below it.
	 */
	public FormPanel2 addLabelRow(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		addLabel(text);
		newRow();
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Ends the current row after the component. Use addRow(component, true) to stretch it.
	 */
	public FormPanel2 addRow(JComponent component) {
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		addComponent(component);
		newRow();
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Converts the spacing to pixels through its pixels field and adds a horizontal spacer of that
	 * width.
	 */
	public final FormPanel2 addSpace(Spacing width) {
		if (width == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		FormPanel2 result = addHorizontalSpace(width.pixels);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	// Callers name the adds above in several ways; each alias below is one of them.

	public FormPanel2 add4(JComponent component) {
		return addComponent(component);
	}

	public FormPanel2 add2(JComponent component) {
		return addComponent(component);
	}

	public FormPanel2 addLink(JComponent component) {
		return addComponent(component);
	}

	public FormPanel2 addAction(JComponent component) {
		return addComponent(component);
	}

	public FormPanel2 add3(JComponent component, boolean fillWidth) {
		return addRow(component, fillWidth);
	}

	public final FormPanel2 add2(Spacing width) {
		return addSpace(width);
	}

	public final FormPanel2 addSpacing(Spacing width) {
		return addSpace(width);
	}

	/**
	 * The spacer reports a height of 5, so a row holding only spacers is 5 pixels tall and still
	 * counts as non-empty.
	 */
	public FormPanel2 addHorizontalSpace(int width) {
		JPanel spacer = new JPanel();
		spacer.setOpaque(false);
		// Setting the actual, preferred, minimum and maximum size to the same value keeps the
		// spacer at this width wherever a size is asked for. For example, width 8 always gives
		// 8×5.
		Dimension size = new Dimension(width, 5);
		spacer.setSize(size);
		spacer.setPreferredSize(size);
		spacer.setMinimumSize(size);
		spacer.setMaximumSize(size);
		addComponent(spacer);
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * The component becomes a Swing child of this panel and a cell in the last row. Both are
	 * needed: layout and sizing read only the rows, while painting and events need the Swing
	 * child. Adding the same component twice puts two cells into the rows.
	 */
	public FormPanel2 addComponent(JComponent component, boolean fillWidth) {
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		ArrayList<FormCell> row = this.rows.get(this.rows.size() - 1);
		add(component);
		row.add(new FormCell(component, fillWidth));
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * The only add method that can set fillWidth together with ending the row.
	 */
	public FormPanel2 addRow(JComponent component, boolean fillWidth) {
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		addComponent(component, fillWidth);
		newRow();
		FormPanel2 result = this;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Calling this twice in a row leaves an empty row. Empty rows take no height and add no gap,
	 * but getText still writes a newline for them.
	 */
	public void newRow() {
		this.rows.add(new ArrayList<>());
	}

	/**
	 * Adds a row holding a vertical spacer.
	 */
	public void addVerticalSpace(double quarterStep) {
		// Starting a row first keeps the spacer off any cells already in the current row. addRow
		// then ends the spacer's row as well.
		newRow();
		// With a multiplier of 1, quarterStep is passed to Spacing.toPixels as it is.
		double lineHeightPixels = 1;
		int pixels = Spacing.toPixels(lineHeightPixels * quarterStep);
		// SpacerComponent has zero preferred width, so the spacer only sets the row's height.
		addRow(new SpacerComponent(this, pixels));
	}

	/**
	 * One step of vertical space, as addVerticalSpace(1.0).
	 */
	public void addDefaultVerticalSpace() {
		addVerticalSpace(1.0);
	}

	/**
	 * Clears the rows and then adds a fresh row, so the add methods still find a last row.
	 */
	public final void clearRows() {
		this.rows.clear();
		newRow();
		// Detaches the Swing children so that they stop painting, matching the now-empty rows.
		removeAll();
	}

	/**
	 * Same result as isEmpty.
	 */
	public boolean isEmpty2() {
		return isEmpty();
	}

	/**
	 * Counts cells, not visible components. A panel whose only components are hidden still returns
	 * false.
	 */
	public boolean isEmpty() {
		for (int index = 0; index < this.rows.size(); index++) {
			if (!this.rows.get(index).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Positions components row by row from the top. Each visible component starts where the
	 * previous one ended and is centered vertically within its row.
	 */
	@Override
	public void doLayout() {
		int y = 0;
		for (int rowIndex = 0; rowIndex < this.rows.size(); rowIndex++) {
			ArrayList<FormCell> row = this.rows.get(rowIndex);
			// The row height is the tallest visible preferred height. For example, heights 16 and
			// 20 give a row height of 20.
			int rowHeight = 0;
			for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
				JComponent component = row.get(columnIndex).component;
				if (component.isVisible()) {
					// Invisible components do not count toward the row height.
					rowHeight = Math.max(rowHeight, component.getPreferredSize().height);
				}
			}
			int x = 0;
			boolean rowEmpty = true;
			for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
				FormCell cell = row.get(columnIndex);
				JComponent component = cell.component;
				// Invisible components get zero bounds, so they take up no space and do not move
				// the components after them.
				if (!component.isVisible()) {
					component.setBounds(0, 0, 0, 0);
					continue;
				}
				rowEmpty = false;
				Dimension ps = component.getPreferredSize();
				if (cell.fillWidth) {
					// A fill cell takes all remaining width. For example, at x = 120 in a
					// 300-pixel-wide panel it gets width 180.
					component.setBounds(x, y + (rowHeight - ps.height) / 2, getWidth() - x, ps.height);
				} else {
					component.setBounds(x, y + (rowHeight - ps.height) / 2, ps.width, ps.height);
				}
				// x always advances by the preferred width, even after a fill cell.
				x += ps.width;
			}
			// Only rows with at least one visible component move y down and add the gap.
			if (!rowEmpty) {
				y += rowHeight + this.gap;
			}
		}
	}

	public int getGap() {
		return gap;
	}

	/**
	 * @param gap
	 *            gap in pixels
	 */
	public void setGap(int gap) {
		// Negative gaps go to Asserts.fail(). The value is still stored afterwards.
		if (gap < 0) {
			Asserts.fail();
		}
		this.gap = gap;
	}

	/**
	 * Because the minimum equals the preferred size, a layout manager reads the same size for
	 * both.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * The width is the widest row, where a row's width is the sum of its visible preferred widths.
	 * The height is the sum of row heights plus a gap between each pair of non-empty rows.
	 */
	@Override
	public Dimension getPreferredSize() {
		int width = 0;
		int height = 0;
		int rowCount = 0;
		for (int rowIndex = 0, size = this.rows.size(); rowIndex < size; rowIndex++) {
			int rowWidth = 0;
			int rowHeight = 0;
			ArrayList<FormCell> row = this.rows.get(rowIndex);
			boolean rowEmpty = true;
			for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
				JComponent component = row.get(columnIndex).component;
				if (component.isVisible()) {
					rowEmpty = false;
					Dimension ps = component.getPreferredSize();
					rowWidth += ps.width;
					rowHeight = Math.max(rowHeight, ps.height);
				}
			}
			// Rows with no visible components contribute width 0 and height 0.
			width = Math.max(rowWidth, width);
			height += rowHeight;
			if (!rowEmpty) {
				rowCount++;
			}
		}
		this.sizeCache.width = width;
		// Gaps only fall between non-empty rows, so n rows give n - 1 gaps. For example, rows of
		// 20, 16 and 20 with gap 2 give 56 + 2 × 2 = 60. Zero rows give 0.
		this.sizeCache.height = height + Math.max(0, rowCount - 1) * this.gap;
		return this.sizeCache;
	}

	/**
	 * Cell texts within a row are joined with no separator, and every row, including an empty one,
	 * ends with a newline. Components of any type not listed below contribute nothing.
	 */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (int rowIndex = 0, size = this.rows.size(); rowIndex < size; rowIndex++) {
			ArrayList<FormCell> row = this.rows.get(rowIndex);
			for (int columnIndex = 0, columnSize = row.size(); columnIndex < columnSize; columnIndex++) {
				JComponent cellComponent = row.get(columnIndex).component;
				// Components flagged with EXCLUDED_FROM_TEXT are skipped before any type test.
				if (Boolean.TRUE.equals(EXCLUDED_FROM_TEXT.getOrDefault(cellComponent))) {
					continue;
				}
				// The first matching branch wins, so the order of these instanceof tests decides
				// which text a component gives.
				if (cellComponent instanceof RichLabel) {
					text.append(((RichLabel) cellComponent).getValueText());
				} else if (cellComponent instanceof FormPanel2) {
					String s = ((FormPanel2) cellComponent).getText();
					// A nested panel's text always ends with '\n', because it always has at least
					// one row. Dropping that last character keeps the nested text inside the
					// current line.
					text.append(s, 0, s.length() - 1);
				} else if (cellComponent instanceof Hyperlink) {
					text.append(((Hyperlink) cellComponent).getText());
				} else if (cellComponent instanceof JLabel) {
					text.append(((JLabel) cellComponent).getText());
				} else if (cellComponent instanceof JPanel || cellComponent instanceof JScrollPane) {
					appendText(cellComponent, text);
				}
			}
			// The newline ends the row even when the row produced no text.
			text.append('\n');
		}
		String result = text.toString();
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Wraps this panel using SwingUtil.wrapFill.
	 */
	public JPanel getLeftAlignedPanel() {
		JPanel result = SwingUtil.wrapFill(this);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Wraps this panel using SwingUtil.wrapCenter.
	 */
	public JPanel getCenteredPanel() {
		JPanel result = SwingUtil.wrapCenter(this);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Walks the children of a panel or scroll pane depth-first and appends text from the types it
	 * knows.
	 */
	private void appendText(JComponent cellComponent1, StringBuilder text) {
		if (cellComponent1 == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (text == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		// A TreeTable is turned into text by SwingUtils.tableToText. Any other JComponent is
		// walked again for its own children.
		for (int componentIndex = 0, componentCount = cellComponent1.getComponentCount(); componentIndex < componentCount; componentIndex++) {
			Component component = cellComponent1.getComponent(componentIndex);
			if (component instanceof RichLabel) {
				text.append(((RichLabel) component).getValueText());
			} else if (component instanceof TreeTable) {
				text.append(SwingUtils.tableToText((TreeTable) component, true));
			} else if (component instanceof FormPanel2) {
				String s = ((FormPanel2) component).getText();
				text.append(s, 0, s.length() - 1);
			} else if (component instanceof JComponent) {
				appendText((JComponent) component, text);
			}
		}
	}
}
