/*
 * Clickable label drawn in an animated link color. It has an underline that shows on hover, or
 * always under a theme that uses system colors. Mouse enter and exit set hovered and drive the
 * Animator, whose repaint callback redraws the link while its two color transitions move between
 * colors; a left click notifies the registered ActionListeners in order. applyStyle rebuilds the
 * transitions, font and cursor from the Hyperlink.style theme, and updateUI runs it again on each
 * look-and-feel change.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionUtils;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.Animator;
import com.alvero.ui.laf.ColorTransition;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.SelectionTheme;
import com.alvero.ui.theme.ThemeBinding;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicLabelUI;

public class Hyperlink extends RotatedLabel {

  /**
   * Click listeners in the order they were registered; addHyperlinkListener refuses duplicates.
   */
  private final ArrayList<ActionListener> listeners = new ArrayList<ActionListener>(2);
  /**
   * Set by HoverListener. paintUnderline draws the underline only while this is true, unless the
   * theme uses system colors.
   */
  boolean                                 hovered;
  /**
   * Animator that drives both color transitions between the normal and the hovered state.
   */
  final Animator                          styleState;
  /**
   * Foreground transition from the theme's colorFor(false) to its active color.
   */
  private ColorTransition                 normalStyle;
  /**
   * Underline transition from a fully transparent copy of the active color to the active color, so
   * the underline fades in on hover.
   */
  private ColorTransition                 hoverStyle;

  /**
   * Builds the action from its class through ActionUtils, then uses its short description as the
   * tooltip and the action itself as the click listener.
   */
  public static <T extends ActionItem> Hyperlink create(String text, Class<T> actionClass) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (actionClass == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
        ActionItem action = ActionUtils.createAction(actionClass);
        Hyperlink hyperlink = new Hyperlink(text, action.getShortDescription(), action);
        if (hyperlink == null) {
          throw new IllegalStateException("Method must not return null");
        } else {
          return hyperlink;
        }
      }
    }
  }

  public Hyperlink() {
    this("", null, null);
  }

  public Hyperlink(String text) {
    this(text, null, null);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public Hyperlink(String text, ActionListener listener) {
    this(text, null, listener);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public Hyperlink(String text, String tooltip, ActionListener listener) {
    this(text, null, tooltip, listener);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public Hyperlink(String text, Icon icon, String tooltip, ActionListener listener) {
    super(text, icon);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      if (listener != null) {
        this.addHyperlinkListener(listener);
      }

      // The tooltip is installed only when it is non-empty and differs from the link text.
      if (!text.equals(tooltip) && tooltip != null && !tooltip.isEmpty()) {
        TooltipManager.getInstance().setTooltipText(this, tooltip);
      }

      // The animator is created after the mouse listeners; the applyStyle call that follows is the
      // first one that finds it set.
      this.addMouseListener(new HoverListener(this));
      this.addMouseListener(new ClickListener(this));
      this.styleState = new StyleRepaintListener(this, this);
      this.applyStyle();
    }
  }

  /**
   * Runs once during the label constructor, where applyStyle returns early, and again on each
   * look-and-feel switch, which rebuilds the colors and the font.
   */
  public void updateUI() {
    super.updateUI();
    this.applyStyle();
  }

  final void fireHyperlinkClicked() {
    // Id 1001 is ActionEvent.ACTION_PERFORMED; every listener gets this same event object, in
    // registration order.
    ActionEvent event = new ActionEvent(this, 1001, "hyperlinkClicked");
    Iterator iterator = this.listeners.iterator();

    while(iterator.hasNext()) {
      ActionListener listener = (ActionListener)iterator.next();
      listener.actionPerformed(event);
    }

  }

  public final void addHyperlinkListener(ActionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Registering the same listener twice trips Asserts.fail.
      if (this.listeners.contains(listener)) {
        Asserts.fail();
      }

      this.listeners.add(listener);
    }
  }

  public final void removeHyperlinkListener(ActionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      EdtCheck.check();
      // Removing a listener that was never registered trips Asserts.fail.
      if (!this.listeners.contains(listener)) {
        Asserts.fail();
      }

      this.listeners.remove(listener);
    }
  }

  private void applyStyle() {
    // called from the super constructor before the animator exists
    if (this.styleState == null) {
      ;
    } else {
      SelectionTheme theme = (SelectionTheme)ThemeBinding.requireInHierarchy(this, "Hyperlink.style");
      Color activeColor = theme.getActiveColor();
      // The animator holds the previous transitions as listeners, so they are removed before the
      // new ones are built.
      if (this.normalStyle != null) {
        this.styleState.removeListener(this.normalStyle);
      }

      this.normalStyle = new ColorTransition(this.styleState, theme.colorFor(false), activeColor);
      if (this.hoverStyle != null) {
        this.styleState.removeListener(this.hoverStyle);
      }

      this.hoverStyle = new ColorTransition(this.styleState, LafTheme.withAlpha(activeColor, 0), activeColor);
      // Only a font that the look and feel supplied, marked by UIResource, is replaced; a font a
      // caller set explicitly is kept.
      if (this.getFont() instanceof UIResource) {
        Font font = Fonts.getLabelFont();
        // A subclass that returns flags from isVertical gets the label font derived with those
        // flags; the base class returns null and keeps the plain label font.
        FlagSet flags = this.isVertical();
        if (flags != null) {
          font = Fonts.deriveStyled(font, flags);
        }

        this.setFont(font);
      }

      this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      this.invalidate();
    }
  }

  protected FlagSet isVertical() {
    return null;
  }

  protected void paintComponent(Graphics graphics) {
    if (graphics == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // A disabled link paints as a plain label, with no link color and no underline, and keeps
      // whatever foreground was set last.
      if (!this.isEnabled()) {
        super.paintComponent(graphics);
      } else {
        // Under the SYSTEM_COLORS look and feel the plain label foreground is used; otherwise the
        // current animated color of normalStyle.
        this.setForeground(LookAndFeel2.getCurrent() == LookAndFeel2.SYSTEM_COLORS ? UIManager.getColor("Label.foreground") : this.normalStyle.getColor());
        super.paintComponent(graphics);
        this.paintUnderline(graphics);
      }
    }
  }

  private void paintUnderline(Graphics graphics) {
    if (graphics == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      String text = this.getText();
      // Empty text has no text rectangle to underline.
      if (text.isEmpty()) {
        ;
      } else {
        SelectionTheme theme = (SelectionTheme)ThemeBinding.requireInHierarchy(this, "Hyperlink.style");
        // Without system colors the underline appears only while hovered; with them it is always
        // drawn.
        if (!theme.isSystemColors() && !this.hovered) {
          ;
        } else {
          Rectangle textBounds;
          // BasicLabelUI keeps the bounds of the last painted text in a private field
          try {
            // The field is looked up on BasicLabelUI itself, so any UI that extends it works. A UI
            // of another type makes field.get throw, and that error is rethrown unchecked.
            Class labelUiClass = BasicLabelUI.class;
            Field field = labelUiClass.getDeclaredField("paintTextR");
            field.setAccessible(true);
            textBounds = (Rectangle)field.get(this.getUI());
          } catch (Exception exception) {
            throw new RuntimeException(exception);
          }

          if (textBounds == null) {
            Asserts.fail();
          }

          Color color;
          // Color order: the SYSTEM_COLORS look and feel uses the label foreground, a
          // system-colors theme uses its colorFor(false), and otherwise the hover transition's
          // current, fading color is used.
          if (LookAndFeel2.getCurrent() == LookAndFeel2.SYSTEM_COLORS) {
            color = UIManager.getColor("Label.foreground");
          } else if (theme.isSystemColors()) {
            color = theme.colorFor(false);
          } else {
            color = this.hoverStyle.getColor();
          }

          graphics.setColor(color);
          // The line runs along the bottom pixel row of the text rectangle; for example, x=4, y=2,
          // width=50, height=16 draws from (4,17) to (53,17).
          graphics.drawLine(textBounds.x, textBounds.y + textBounds.height - 1, textBounds.x + textBounds.width - 1, textBounds.y + textBounds.height - 1);
        }
      }
    }
  }

}
