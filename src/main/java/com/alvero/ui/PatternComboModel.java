/*
 * History combo box for a PatternField that turns typed text into a Matcher through the field's
 * parseMatcher. It passes matchers on to the field's onMatcherChanged. Each edit restarts the
 * field's debounce timer. A default-button click applies at once and stops the pending timer, so
 * the same text is not applied again when the timer fires.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;

import java.util.regex.Matcher;

import javax.swing.ComboBoxEditor;

class PatternComboModel
extends HistoryComboBox {
  final PatternField owner;

  public PatternComboModel(PatternField patternField, StringArrayPreference stringArrayPreference, String string) {
    super(stringArrayPreference, string);
    this.owner = patternField;
  }

  protected Matcher toMatcher(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return this.owner.parseMatcher(string);
  }

  protected void applyMatcher(Matcher matcher) {
    this.owner.debounceTimer.stop();
    this.owner.onMatcherChanged(matcher);
  }

  @Override
  public void setEditor(ComboBoxEditor comboBoxEditor) {
    super.setEditor(comboBoxEditor);
    // A null editor has no text field to listen to.
    if (comboBoxEditor != null) {
      // typing restarts the delay before the pattern is applied
      SwingUtils.onTextChanged(this.getEditorField(), () -> this.owner.debounceTimer.restart());
    }
  }

  @Override
  protected void clickDefaultButton(Object object) {
    this.applyMatcher((Matcher)object);
  }

  @Override
  protected Object parse(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return this.toMatcher(string);
  }
}
