/*
 * Supplies a "Merged Callees" tab for the method selected in the upper table.
 * MergedCalleesAction.createMergedCallees builds it from a snapshot source, an optional class
 * loader object and a cost type, all fixed at construction. The tab is available only while the
 * context holds a method, and the UiContext overrides cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.actions.MergedCalleesAction;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import javax.swing.JComponent;

public final class MergedCalleesView extends AbstractView {
  public static final String NO_METHOD_MESSAGE = "No method is selected in the upper table";

  /**
   * The source, class loader and cost type are passed unchanged to every createComponent call.
   */
  private final SnapshotSource cache;
  /**
   * May be null: unlike the other two arguments, it is not checked.
   */
  private final SnapshotObject classLoader;
  private final CostType options;

  public MergedCalleesView(SnapshotDatabase snapshot, SnapshotObject classLoader, CostType options) {
    // Wraps a bare database in a SnapshotSource with a null second argument, so both constructors
    // end in the same checks.
    this(new SnapshotSource(snapshot, null), classLoader, options);
  }

  public MergedCalleesView(SnapshotSource cache, SnapshotObject classLoader, CostType options) {
    super("Merged Callees");
    if (cache == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (options == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.cache = cache;
    this.classLoader = classLoader;
    this.options = options;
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
    // getMethod is called without a null check; the presence of a method is what isApplicable
    // tests.
    JComponent component = MergedCalleesAction.createMergedCallees(cache, context.getMethod(), classLoader, options);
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
