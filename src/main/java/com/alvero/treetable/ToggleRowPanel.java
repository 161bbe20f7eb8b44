/*
 * Shared base for toggle editors and renderers: a grid-bag panel holding a checkbox in column 0
 * and a label in column 1. Clicking the checkbox stops editing on the enclosing table, if there is
 * one.
 */
package com.alvero.treetable;

import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

abstract class ToggleRowPanel
{
	protected final JPanel panel = SwingUtil.panel(new GridBagLayout());
	protected final JCheckBox checkBox = SwingUtil.checkBox("");
	protected final RichLabel valueRenderer;
	/**
	 * The same label; some editors name it so.
	 */
	protected final RichLabel label;

	{
		// The enclosing JTable is looked up at click time; outside a table the click triggers
		// nothing further.
		checkBox.addActionListener(e -> {
			final JTable table = SwingUtil.getAncestor(JTable.class, checkBox);
			if (table != null)
				table.editingStopped(null);
		});
		valueRenderer = new ToggleRenderer(this, CellKind.RENDERER);
		label = valueRenderer;
		// The initializer runs before any subclass constructor, so the panel holds both cells from
		// the start.
		layoutRow();
	}

	protected void layoutRow()
	{
		// removeAll comes first, so repeated calls rebuild the panel instead of adding duplicate
		// children.
		panel.removeAll();
		panel.add(checkBox, new LayoutConstraints(0, 0, 1, 1, 0.0, 1.0, Anchor.CENTER, Fill.NONE));

		// A 5-pixel left gap before the label appears only when the checkbox and the label are
		// both visible and getSuffix is positive; otherwise the label sits flush against the
		// checkbox.
		boolean markVisible = checkBox.isVisible() && valueRenderer.isVisible() && valueRenderer.getSuffix() > 0;
		int verticalMargins = markVisible ? 5 : 0;
		
		panel.add(valueRenderer, new LayoutConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, verticalMargins, 0, 0)));
	}

}
