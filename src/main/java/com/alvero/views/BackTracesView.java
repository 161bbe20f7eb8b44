/*
 * Supplies the back-traces view for a snapshot database with a fixed set of metrics. It applies
 * only when the context holds a selected method. createComponent passes the session, the metrics
 * and that method to BackTracesAction.createCpuDiffBackTraces and returns the call tree view it
 * builds.
 */
package com.alvero.views;

import com.alvero.actions.BackTracesAction;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.calltree.CallTreeView;

import javax.swing.JComponent;

public final class BackTracesView extends AbstractView<ViewContext> {
  /**
   * Same text that getEmptyMessage returns.
   */
  public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";
  private final SnapshotDatabase session;
  private final ProfileMetric[] metrics;

  public BackTracesView(final SnapshotDatabase session, final ProfileMetric[] metrics) {
    super("Back Traces");
    if(session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if(metrics == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.session = session;
    this.metrics = metrics;
  }

  public boolean isApplicable(final ViewContext ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Applicable exactly when the context holds a method, so createComponent can then call
    // getMethod on it.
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
    // Unlike the filtered variant, this builds a CPU-diff back-trace tree from the session and its
    // metrics.
    final CallTreeView result = BackTracesAction.createCpuDiffBackTraces(session, metrics, ctx.getMethod());
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }
}
