/*
 * Supplies a back-traces view that reads traces from a SnapshotSource and narrows them by a class
 * set and a cost type. It applies only when the context has a selected method. createComponent
 * hands the source, that method, the classes and the filter to BackTracesAction.createBackTraces.
 * AbstractView.filterViews removes views of this type from the lists it returns.
 */
package com.alvero.views;

import com.alvero.actions.BackTracesAction;
import com.alvero.calltree.CallTreeView;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.ui.CostType;

import javax.swing.JComponent;

public final class BackTracesWithFilterView extends AbstractView<ViewContext> {
  public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";
  private final SnapshotSource traceSession;
  /**
   * May be null, since the constructor checks only the source and the filter.
   */
  private final SnapshotObject classes;
  private final CostType filter;

  public BackTracesWithFilterView(final SnapshotDatabase session, final SnapshotObject classes, final CostType filter) {
    // Wraps the database in a SnapshotSource whose second argument is null, then runs the checks
    // of the main constructor.
    this(new SnapshotSource(session, null), classes, filter);
  }

  public BackTracesWithFilterView(final SnapshotSource traceSession, final SnapshotObject classes, final CostType filter) {
    super("Back Traces");
    if(traceSession == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(filter == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    this.traceSession = traceSession;
    this.classes = classes;
    this.filter = filter;
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return ctx.getMethodOrNull() != null;
  }

  public String getEmptyMessage() {
    return "No method is selected in the upper table";
  }

  public String getDescription() {
    return "Back traces for method selected in the upper table";
  }

  public JComponent createComponent(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The class set and cost type narrow the back traces of the selected method.
    final CallTreeView result = BackTracesAction.createBackTraces(traceSession, ctx.getMethod(), classes, filter);
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }
}
