/*
 * Base for result handlers that write cell text into a data renderer. setSource must run first to
 * keep the renderer as the delegate. The getValue and remove helpers then forward to its
 * setAction, setTitle and setTooltip methods. Subclasses implement accept to choose what each cell
 * shows.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.ComponentBuilder;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.util.Asserts;

/** Abstract {@link ResultHandler} that forwards its calls to the {@link AbstractDataRenderer} set as its source. */
public abstract class AbstractDelegatingHandler<T> implements ResultHandler<T> {

  public ComponentBuilder getValue(
    final String actionCode,
    final StyledColor range
  ) {
    if (actionCode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (range == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Without an earlier setSource the delegate is null, so Asserts.fail is called before the
    // forwarding call.
    if (delegate == null) Asserts.fail();
    return delegate.setAction(actionCode, range);
  }

  public ComponentBuilder getValue(final String actionCode) {
    if (actionCode == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (delegate == null) Asserts.fail();
    return delegate.setTitle(actionCode);
  }
  public void remove(final String actionCode) {
    if (delegate == null) Asserts.fail();
    delegate.setTooltip(actionCode);
  }

  /** Accepts given state and value. */
  @Override
  public abstract void accept(final CellRenderState<? extends T> state, final T value);

  private AbstractDataRenderer<? extends T> delegate;

  @Override
  public final void setSource(final CellRenderer2<? extends T> source) {
    // Any source other than an AbstractDataRenderer goes to Asserts.fail, and the unchecked cast
    // below relies on this check.
    if (!(source instanceof AbstractDataRenderer)) Asserts.fail();

    @SuppressWarnings("unchecked")
    final AbstractDataRenderer<? extends T> casted = (AbstractDataRenderer<? extends T>) source;
    delegate = casted;
  }
}
