/*
 * Radio menu item for one time scale: before each action it sets its check mark by whether the
 * source's current timeline equals its option, and performing it sets that option as the timeline.
 */
package com.alvero.ui.timeline;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.snapshot.RecordSource;

public final class RadioOptionModel extends ActionItem<UiContext> {
  private final RecordSource<?> source;
  private final TimeScale option;

  public RadioOptionModel(RecordSource<?> source, TimeScale option) {
    super(ActionType.RADIO);
    this.source = source;
    this.option = option;
    setNameAndMnemonic(option.getName());
  }

  @Override public void beforeAction(UiContext context) {
    setChecked(option.equals(source.getTimeline()));
  }

  @Override public void performAction(UiContext context) {
    source.setTimeline(option);
  }
}
