/*
 * Supplies a "Quick Info" tab for whatever is selected in the upper table. The panel comes from
 * QuickInfoPanels, gets an empty border and a help hint, and is returned. The tab is offered
 * whenever the context has a selection. The view holds no state, and the UiContext overrides cast
 * to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.allocations.QuickInfoPanels;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class QuickInfoView extends AbstractView {
  public QuickInfoView() {
    super("Quick Info");
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return context.hasSelection();
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JPanel panel = QuickInfoPanels.create(context);
    // Adds empty insets of 10 pixels at the top, 5 on the left, 5 at the bottom and 0 on the right
    // around the panel contents.
    panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 0));
    // Registers help for the panel under the quick info topic, with the title "Quick info".
    ContextRegistry.addHint(panel, new HelpHint(HelpTopics.quickInfo, "Quick info"));
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public String getDescription() {
    return "Quick info on object(s) selected in the upper table";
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
