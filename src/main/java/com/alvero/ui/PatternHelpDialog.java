/*
 * OK-only dialog that shows the given help text as a label; PatternField's "?" link opens it.
 */
package com.alvero.ui;

final class PatternHelpDialog
extends OkOnlyDialog {
  final String text;

  PatternHelpDialog(String string) {
    this.text = string;
    this.add(SwingUtil.label(string));
  }
}
