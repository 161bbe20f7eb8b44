/*
 * Abstract value renderer on the shared toggle row panel. It clears the label, lets the subclass
 * render a non-null value, lays the row out again, and returns the panel; its value is the
 * checkbox state.
 */
package com.alvero.treetable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ToggleEditor<T> extends ToggleRowPanel implements ValueRenderer<T>
{
	protected abstract void renderValue(T value);

	@Override
	public final JComponent createComponent(T value)
	{
		if (value == null)
			throw new IllegalArgumentException("Parameter 1 must not be null");

		valueRenderer.clearTotal();
		renderValue(value);
		layoutRow();

		JPanel ret = panel;
		if (ret == null)
			throw new IllegalStateException("Method must not return null");

		return ret;
	}

	public final Boolean getCheckedValue()
	{
		// isSelected returns a primitive boolean that is boxed here, so the result is always
		// Boolean.TRUE or Boolean.FALSE.
		Boolean ret = checkBox.isSelected();
		if (ret == null)
			throw new IllegalStateException("Method must not return null");

		return ret;
	}

	@Override
	public Object getValue()
	{
		Object ret = getCheckedValue();
		if (ret == null)
			throw new IllegalStateException("Method must not return null");

		return ret;
	}

}
