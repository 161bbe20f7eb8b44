/*
 * Supplies a "Merged Callees" tab built by MergedCalleesAction.createDiffMergedCallees from the
 * snapshot database, the callee metrics given at construction and the method selected in the upper
 * table. The tab is available only while the context has a method, and the UiContext overrides
 * cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.actions.MergedCalleesAction;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import javax.swing.JComponent;

public final class MergedCalleesListView extends AbstractView {
  /**
   * Returned by getEmptyMessage; MergedCalleesView declares the same text in its own constant.
   */
  public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

  private final SnapshotDatabase snapshot;
  /**
   * Stored as the given array reference and handed unchanged to every createComponent call.
   */
  private final ProfileMetric[] callees;

  public MergedCalleesListView(SnapshotDatabase snapshot, ProfileMetric[] callees) {
    super("Merged Callees");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (callees == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.snapshot = snapshot;
    this.callees = callees;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return context.getMethodOrNull() != null;
  }

  @Override
  public String getEmptyMessage() {
    return NO_METHOD_MESSAGE;
  }

  @Override
  public String getDescription() {
    return "Merged callees for method selected in the upper table";
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Relies on a method being selected, which isApplicable tests through getMethodOrNull;
    // getMethod is called here without that check.
    JComponent component = MergedCalleesAction.createDiffMergedCallees(snapshot, callees, context.getMethod());
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = createComponent((ViewContext)context);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public boolean isApplicable(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isApplicable((ViewContext)context);
  }
}
