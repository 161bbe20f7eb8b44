/*
 * Debounce timer listener for PatternField. When enabled and the field is showing, it parses the
 * combo's typed text and passes the result to onMatcherChanged. Disabled, it does nothing, which
 * leaves Enter as the only way to apply a pattern.
 */
package com.alvero.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

class RefreshListener implements ActionListener {
  final boolean enabled;
  final PatternField field;

  RefreshListener(PatternField field, boolean enabled) {
    this.field = field;
    this.enabled = enabled;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    if (!this.enabled) return;
    // Skipping hidden fields avoids refreshing after removal or while off screen.
    if (!this.field.isShowing()) return;
    try {
      String string = this.field.combo.getTypedText();
      Matcher matcher = this.field.combo.parse(string);
      this.field.onMatcherChanged(matcher);
    }
    catch (NamedException ignored) {
      // an invalid pattern is ignored until it is corrected
    }
  }
}
