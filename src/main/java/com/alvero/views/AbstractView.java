/*
 * Defines the base for detail views that build a Swing component from a UI context of type
 * ContextType. A caller checks isApplicable. createPanel then calls the subclass's createComponent
 * and passes that component, with the runtime class, to UsageStatistics.tagComponentByClass.
 * Subclasses supply the empty message, the description and the component. The subtitle, provider
 * and icon have defaults a subclass may override.
 */
package com.alvero.views;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.report.UsageStatistics;

public abstract class AbstractView<ContextType extends UiContext> {
  private final String name;

  protected AbstractView(final String name) {
    if(name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.name = name;
  }

  public final String getName() {
    if(name == null) throw new IllegalStateException("Method must not return null");
    else return name;
  }

  public abstract String getEmptyMessage();

  /**
   * Defaults to the description, so a view that sets no subtitle shows its description text.
   */
  public String getSubtitle() {
    return getDescription();
  }

  public abstract String getDescription();

  public abstract boolean isApplicable(final ContextType ctx);

  public abstract JComponent createComponent(final ContextType ctx);

  public JComponent createPanel(final ContextType ctx) {
    if(ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final JComponent component = createComponent(ctx);
    final JComponent result = UsageStatistics.tagComponentByClass(component, getClass());
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }

  /**
   * Null means no content provider; CalleesListView returns one only for large tables.
   */
  public ViewContentProvider getProvider() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  /**
   * Keeps the input order and drops instances of BackTracesWithFilterView and MergedCalleesView.
   * The raw element type lets the remaining views go into a list typed for ViewContext without a
   * cast.
   */
  public static ArrayList<AbstractView<ViewContext>> filterViews(final List<? extends AbstractView> views) {
    final ArrayList<AbstractView<ViewContext>> result = new ArrayList<AbstractView<ViewContext>>();
    for (AbstractView view : views) if (!(view instanceof BackTracesWithFilterView) && !(view instanceof MergedCalleesView)) result.add(view);
    return result;
  }
}
