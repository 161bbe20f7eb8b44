/*
 * Keeps an ordered list of UiContexts on each JComponent as a client property, which
 * ComponentContext.findValue consults when resolving keys. Help hints are registered as bindings
 * under ContextKey.HINT.
 */
package com.alvero.n.binding;

import com.alvero.ui.ClientProperty;
import com.alvero.ui.HelpHint;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public final class ContextRegistry {

  //Lazy initialization. Never returns null
  private static final ClientProperty<List<UiContext>> hintsByComponent = new ClientProperty<List<UiContext>>(Collections::emptyList);

  public static void addContext(@NotNull JComponent c, @NotNull UiContext context) {
    List<UiContext> list = hintsByComponent.get(c);
    if (list == null) {
      list = new ArrayList<>();
      hintsByComponent.set(c, list);
    }
    // Inserting at the front makes the newest context shadow earlier ones for the same key.
    list.add(0, context);
  }

  public static void removeContext(@NotNull JComponent c,@NotNull UiContext hint) {
    List<UiContext> list = hintsByComponent.get(c);
    if (list != null)
      list.remove(hint);
  }

  /**
   * @return not null. It is not a copy list.
   */
  @NotNull
  public static List<? extends UiContext> getContexts(@NotNull JComponent c) {
    // The returned list is live, so callers reading it must stay on the event thread.
    Assertions.assertEventThread();
    return hintsByComponent.getNonNull(c);
  }

  public static void addHint(@NotNull JComponent c, HelpHint hint) {
    // A null hint is ignored rather than registered.
    if (hint != null)
      addContext(c, new SupplierBinding(ContextKey.HINT, hint));
  }

  public static void addHints(@NotNull JComponent c, HelpHint... hints) {
    if (hints != null) {
      Asserts.arrayFilled(hints);
      addContext(c, new SupplierBinding(ContextKey.HINT, hints));
    }
  }

}
