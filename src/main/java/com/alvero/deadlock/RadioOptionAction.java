/*
 * Radio-type action that picks one ClockMode for a record source. beforeAction marks the item
 * checked when the source's current mode is this one, and performAction switches the source to it.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.ClockMode;

import org.jetbrains.annotations.NotNull;

public final class RadioOptionAction extends ActionItem<UiContext> {
  private final RecordSource<?> source;
  private final ClockMode mode;

  public RadioOptionAction(@NotNull RecordSource<?> source,
                           @NotNull ClockMode mode,
                           String name) {
    super(ActionType.RADIO);
    this.source = source;
    this.mode   = mode;
    setNameAndMnemonic(name);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    // This is a reference comparison, so the item is checked only when the source holds this very
    // mode object.
    setChecked(mode == source.getSamples());
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    source.setSamples(mode);
  }
}
