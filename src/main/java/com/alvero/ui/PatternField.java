/*
 * Abstract search field that lays out an optional caption, an optional "?" help link and a history
 * combo in one row. Typed text is compiled into a Matcher, and subclasses receive it through
 * onMatcherChanged. Patterns are applied on two paths. Enter goes through
 * PatternComboModel.applyMatcher. The one-shot debounce timer goes through RefreshListener, which
 * acts only when applyWhileTyping is set. The field must be built on the event dispatch thread,
 * and the timer is stopped when the component is removed.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;
import com.alvero.util.EdtCheck;
import com.alvero.util.Patterns;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

public abstract class PatternField extends JComponent {
  public static final String HELP_TEXT = "?";
  final HistoryComboBox<Matcher> combo;
  /**
   * Shared with PatternComboModel, which restarts it on edits and stops it on Enter, and with
   * RefreshListener, which runs when it fires.
   */
  final Timer debounceTimer;

  public PatternField(String caption, StringArrayPreference history, boolean applyWhileTyping) {
    this(caption, history, applyWhileTyping, true);
  }

  public PatternField(String caption, StringArrayPreference history, boolean applyWhileTyping, boolean showHelp) {
    if (history == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    EdtCheck.check();
    this.setLayout(new GridBagLayout());
    // With applyWhileTyping, the pattern is applied 250 ms after the last edit. Without it, the
    // timer's listener does nothing, and only Enter applies the pattern.
    this.debounceTimer = new Timer(250, new RefreshListener(this, applyWhileTyping));
    // One-shot, so each restart leads to at most one refresh after the last keystroke.
    this.debounceTimer.setRepeats(false);
    this.combo = new PatternComboModel(this, history, "");
    this.combo.setCharWidth(15);
    // Components go left to right; only the combo has horizontal weight, so it takes the spare
    // width.
    int column = 0;
    if (caption != null) {
      // With help shown, a single space separates the caption from the "(" label; otherwise the
      // caption gets half a line height before the combo.
      int captionGap = showHelp ? Spacing.spaceWidth.pixels : Spacing.lineHeight.pixels / 2;
      this.add(SwingUtil.label(caption, this.combo), new LayoutConstraints(column++, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, captionGap)));
    }
    if (showHelp) {
      // Together with the "?" link and "):" this reads "(?):" when typing applies the pattern, or
      // " (Press "Enter" to apply / ?):" otherwise.
      this.add(new JLabel(applyWhileTyping ? "(" : " (Press \"Enter\" to apply / "), new LayoutConstraints(column++, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));
      this.add(PatternField.createHelpLink("Simple syntax:\n\n  Use \"*\" as a wildcard; all other characters are matched as is.\n  You can also use CamelHumps notation.\n\nFull regex syntax:\n\n  To use the full regex syntax, prepend the pattern with \"=\" sign\n  (the sign itself will not be included to the pattern)."), new LayoutConstraints(column++, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));
      this.add(new JLabel("):"), new LayoutConstraints(column++, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, Spacing.lineHeight.pixels / 2)));
    }
    this.add(this.combo, new LayoutConstraints(column, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0)));
  }

  @Override
  public final void removeNotify() {
    // Stopping here keeps a pending refresh from firing after removal; RefreshListener also skips
    // fields that are not showing.
    this.debounceTimer.stop();
    super.removeNotify();
  }

  public static Hyperlink createHelpLink(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Hyperlink hyperlink = new Hyperlink("?", "Learn about the pattern syntax", actionEvent -> {
      PatternHelpDialog patternHelpDialog = new PatternHelpDialog(string);
      patternHelpDialog.prompt("About Pattern Syntax");
    });
    if (hyperlink == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hyperlink;
  }

  final Matcher parseMatcher(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      // Empty text yields null rather than a matcher.
      return string.isEmpty() ? null : Patterns.compile(string);
    }
    catch (PatternSyntaxException patternSyntaxException) {
      // RefreshListener swallows this exception and currentMatcher turns it into null, so invalid
      // text only surfaces through other callers of parse.
      throw new NamedException("Incorrect syntax of regular expression");
    }
  }

  public final HistoryComboBox<Matcher> getCombo() {
    HistoryComboBox<Matcher> histroyComboBox = this.combo;
    if (histroyComboBox == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return histroyComboBox;
  }

  /**
   * Returns null both for empty and for invalid text, so callers cannot tell the two apart.
   */
  public final Matcher currentMatcher() {
    try {
      return this.parseMatcher(this.combo.getTypedText());
    }
    catch (NamedException ignored) {
      return null;
    }
  }

  protected abstract void onMatcherChanged(Matcher matcher);
}
