/*
 * Abstract cell renderer that fills the shared toggle row panel from a render state. It resets the
 * label, applies the state's search matcher, lets the subclass render, records validity, then lays
 * the row out again and returns the panel.
 */
package com.alvero.treetable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ItemEditor<T> extends ToggleRowPanel implements CellRenderer2<T>
{
	protected abstract void renderItem(CellRenderState<? extends T> state);

	@Override
	public final JComponent createComponent(CellRenderState<? extends T> state)
	{
		if (state == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		valueRenderer.clearTotal();
		valueRenderer.setSearchMatcher(state.matcher);
		renderItem(state);
		// state.valid takes the result of hideBar, read only after the subclass has rendered.
		state.valid = valueRenderer.hideBar();
		layoutRow();

		JPanel ret = panel;
		if (ret == null)
			throw new IllegalStateException("Method must not return null");

		return ret;
	}

	@Override
	public final HorizontalAlignment getHorizontalAlignment()
	{
		HorizontalAlignment ret = HorizontalAlignment.LEFT;
		if (ret == null)
			throw new IllegalStateException("Method must not return null");

		return ret;
	}
}
