/*
 * Text field UI bound to one JTextField. TextFieldFocusListener moves the focusTracker animator on
 * focus changes, and each animation step repaints the field. Two ColorTransitions read from that
 * animator to produce the background and border colors. Painting follows BasicTextUI's order:
 * rounded background, highlights, text view, caret, then drop caret. Two private BasicTextUI
 * fields are reached through reflection to keep the base class's bookkeeping intact.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Highlighter;
import javax.swing.text.View;

import org.jetbrains.annotations.NotNull;

public class ThemedTextFieldUI extends MetalTextFieldUI {
  /**
   * Fixed at construction. Install, uninstall and painting all use this field rather than the
   * component passed in.
   */
  final @NotNull JTextField textField;
  /**
   * Shared by both ColorTransitions and driven by TextFieldFocusListener through animateTo.
   */
  final @NotNull Animator focusTracker;

  private final @NotNull ColorTransition backgroundColors;
  private final @NotNull ColorTransition borderColors;
  private final @NotNull FocusListener focusListener;

  public static ComponentUI createUI(JComponent c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A component that is not a JTextField causes a ClassCastException here.
    return new ThemedTextFieldUI((JTextField)c);
  }

  protected ThemedTextFieldUI(@NotNull JTextField textField) {
    if (textField == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.textField = textField;
    // The animator is created first because both color transitions below need it.
    focusTracker = new TextFieldRepainter(this, textField);

    TextFieldDefaults tf = LafTheme.TEXT_FIELD_DEFAULTS;
    backgroundColors = new ColorTransition(focusTracker, tf.accentColor, tf.baseBackground);
    borderColors = new ColorTransition(focusTracker, tf.accentBorder, tf.baseBorder);
    focusListener = new TextFieldFocusListener(this);
  }

  @Override
  public void installUI(JComponent c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    super.installUI(c);

    textField.addFocusListener(focusListener);
    // Made non-opaque so the parent shows through around the rounded corners. paintSafely here
    // paints the background itself either way.
    textField.setOpaque(false);
  }

  @Override
  public void uninstallUI(JComponent c) {
    if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    super.uninstallUI(c);

    textField.removeFocusListener(focusListener);
  }

  public final @NotNull Color getBackgroundColor() {
    Color c = backgroundColors.getColor();
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  public final @NotNull Color getBorderColor() {
    Color c = borderColors.getColor();
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  @Override
  protected void paintBackground(Graphics gr) {
    if (gr == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    RestoringGraphics2D g = new RestoringGraphics2D(gr);
    try {
      g.setColor(textField.getBackground());

      Insets editorInsets = textField.getInsets();
      Insets innerMargins = textField.getMargin();
      g.getAntialiasHint();

      // The fill extends one pixel beyond the margin on each side. For insets 5, margins 2 and a
      // width of 100, x is 5-2-1=2 and the width is 100-10+4+2=96, covering pixels 2..97. Corners
      // use a 4-pixel arc.
      g.fillRoundRect(editorInsets.left - innerMargins.left - 1,
                    editorInsets.top - innerMargins.top - 1,
                    textField.getWidth() - editorInsets.left - editorInsets.right + innerMargins.left +
                    innerMargins.right + 2,
                    textField.getHeight() - editorInsets.top - editorInsets.bottom + innerMargins.top +
                    innerMargins.bottom + 2,
                    4, 4);
    }
    finally {
      g.restore();
    }
  }

  private void markPainted() {
    try {
      // Any failure to find or write the private field is rethrown as a RuntimeException, so
      // painting fails loudly instead of skipping this step.
      Field painted = BasicTextUI.class.getDeclaredField("painted");
      painted.setAccessible(true);
      painted.setBoolean(this, true);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  private DefaultCaret getDropCaret() {
    try {
      // Reads BasicTextUI's private drop caret. The result may be null, and paintSafely checks for
      // that.
      Field dropCaret = BasicTextUI.class.getDeclaredField("dropCaret");
      dropCaret.setAccessible(true);
      DefaultCaret caret = (DefaultCaret)dropCaret.get(this);
      return caret;
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void paintSafely(Graphics gr) {
    if (gr == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    RestoringGraphics2D g = new RestoringGraphics2D(gr);
    try {
      // set BasicTextUI's private "painted" flag, as its own paintSafely() does
      markPainted();

      Highlighter highlighter = textField.getHighlighter();
      Caret caret = textField.getCaret();

      // Layers are painted in order, so highlights, text and carets end up on top of the
      // background.
      paintBackground(g);

      if (highlighter != null) {
        highlighter.paint(g);
      }

      // A null rectangle means there is no area to render text into, so the root view is not
      // painted.
      Rectangle visibleEditorRect = getVisibleEditorRect();
      if (visibleEditorRect != null) {
        View rootView = getRootView(textField);
        rootView.paint(g, visibleEditorRect);
      }

      if (caret != null) {
        caret.paint(g);
      }

      DefaultCaret dropCaret = getDropCaret();
      if (dropCaret != null) {
        dropCaret.paint(gr);
      }
    }
    finally {
      g.restore();
    }
  }
}
