/*
 * Builds a form row that pairs a text label with a subclass-supplied action shown as a
 * single-button Toolbar, wrapped in a CalloutPanel.
 */
package com.alvero.n.actions;

import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.n.binding.UiContext;
import com.alvero.n.callout.CalloutPanel;
import org.jetbrains.annotations.NotNull;

import java.awt.Insets;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class LabeledActionFactory<ContextType extends UiContext> {
  @NotNull
  public abstract ActionItem<? super ContextType> getAction();

  // a row with the label followed by the action shown as a toolbar button
  @NotNull
  public final JComponent createLabeledRow(@NotNull String label) {
    FormBuilder fb = new FormBuilder(Integer.MAX_VALUE);

    // Half a spacing unit of right inset separates the label from the button.
    fb.addFixed(new JLabel(label)).setInsets(new Insets(0, 0, 0, Spacing.toPixels(0.5)));
    // getAction is called each time a row is built, so every row wraps whatever action the
    // subclass returns at that moment.
    fb.addFixed(new Toolbar(new ActionGroup<>(Collections.singletonList(getAction())), 0)).setColumnSpan(1);

    CalloutPanel panel = new CalloutPanel<>();
    panel.setContent(fb.createTransparentPanel());
    return panel;
  }
}
