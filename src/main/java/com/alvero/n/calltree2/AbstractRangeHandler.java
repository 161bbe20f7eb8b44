package com.alvero.n.calltree2;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.ui.ValueBar;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;

/** Abstract {@link ResultHandler} that passes values set by {@link #setTime(long)} and {@link #setRange(StyledColor)} to a {@link ValueBar} or {@link AbstractDataRenderer} source. */
public abstract class AbstractRangeHandler<T> implements ResultHandler<T> {
  /** Assumes value bar or data renderer as a target. */
  private CellRenderer2<? extends T> source;

  /** Passes the time value to the source. */
  protected final void setTime(final long millis) {
    // A ValueBar receives the number. A data renderer receives it as action text in the current
    // range. Any other source ignores it.
    if (source instanceof ValueBar) {
      ((ValueBar)source).setValue(millis);
    }
    else {
      if (source instanceof AbstractDataRenderer) {
        ((AbstractDataRenderer)source).setAction(Long.toString(millis), range);
      }
    }
  }

  private StyledColor range = StyledColor.DEFAULT;
  protected void setRange(final StyledColor range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // A ValueBar takes the palette at once. For a data renderer the range is only stored and takes
    // effect on the next setTime, so call setRange first.
    if (source instanceof ValueBar) {
      ((ValueBar)source).setPalette(range);
    }
    else {
      if (source instanceof AbstractDataRenderer) {
        this.range  = range;
      }
    }

  }

  public abstract void apply(T value);

  /** Resets the range and applies the value. */
  @Override
  public final void accept(final CellRenderState<? extends T> state, final T value) {
    if (state == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Reset for each cell so that a range set for the previous cell does not carry over.
    range = StyledColor.DEFAULT;
    apply(value);
  }

  @Override
  public final void setSource(final CellRenderer2<? extends T> source) {
    this.source = source;
  }
}
