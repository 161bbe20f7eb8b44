/*
 * Static helpers for building Swing controls. Labels, radio buttons, check boxes and buttons take
 * their mnemonic from a marker located by Assertions.findMnemonicIndex, and that marker is
 * stripped from the shown text; on macOS the key and index are reported as -1. Other helpers wrap
 * components in one-cell GridBagLayout panels and measure where a toggle's text starts, so
 * description labels added through a FormBuilder line up under it. The rest walk the parent chain
 * for ancestors or an opaque background, or query keyboard focus.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.alvero.ProfilerConfig;
import com.alvero.util.Assertions;

/**
 * Swing related helper methods and conveniences, such as setting mnemonics on labels and buttons.
 */
public final class SwingUtil {
  /**
   * True when the permanent focus owner is parent itself or sits anywhere below it; with no focus
   * owner the result is false.
   */
  public static boolean hasFocusWithin(Component parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The permanent owner is used, so a temporary focus transfer does not count as leaving the
    // parent.
    Component focusOwner =
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    return focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, parent);
  }

  public static void requestDefaultFocus(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    component.requestDefaultFocus();
  }

  /** Creates a JLabel from the text, mnemonic, label component for mnemonic focus */
  public static JLabel label(String text, Component mnemonicTargetComponent) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Without a target component the text keeps its marker character as is; with one, the marker
    // is removed from the displayed text.
    String textWithoutMarkup =
        mnemonicTargetComponent == null ? text : SwingUtil.stripMnemonic(text);
    JLabel label;
    // text containing line breaks uses WrapLabel
    if (textWithoutMarkup.indexOf('\n') != -1) {
      // Multi-line text goes to WrapLabel, since a plain JLabel does not break lines at newline
      // characters.
      label = new WrapLabel(textWithoutMarkup);
    } else {
      label = new JLabel(textWithoutMarkup);
    }
    if (mnemonicTargetComponent != null) {
      // Key and index are both taken from the original marked text, not the stripped one; on macOS
      // both are -1.
      label.setDisplayedMnemonic(SwingUtil.mnemonicKey(text));
      label.setDisplayedMnemonicIndex(SwingUtil.mnemonicIndex(text));
      // Pressing the mnemonic moves focus to the target component rather than to the label.
      label.setLabelFor(mnemonicTargetComponent);
    }
    label.setOpaque(false);
    return label;
  }

  /** Creates a JLabel from the text */
  public static JLabel labelFor(String text, Component mnemonicTargetComponent) {
    return label(text, mnemonicTargetComponent);
  }

  /**
   * Plain label with no mnemonic handling, so any marker character stays in the text.
   */
  public static JLabel label(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JLabel result = label(text, null);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** Creates a JRadioButton from the text after setting the mnemonic */
  public static JRadioButton radioButton(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Example: for text whose marker sits at index 2, the button shows the text without that
    // character. The mnemonic key is the upper-cased character at index 3, and the displayed index
    // is 2, which is where that character lands after stripping.
    JRadioButton radioButton = new JRadioButton(SwingUtil.stripMnemonic(text));
    radioButton.setMnemonic(SwingUtil.mnemonicKey(text));
    radioButton.setDisplayedMnemonicIndex(SwingUtil.mnemonicIndex(text));
    // Radio buttons and check boxes made here never take keyboard focus, so tab traversal skips
    // them.
    radioButton.setFocusable(false);
    radioButton.setOpaque(false);
    return radioButton;
  }

  /** Creates a JCheckBox from the text after setting the mnemonic */
  public static JCheckBox checkBox(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String textWithoutMnemonic = SwingUtil.stripMnemonic(text);
    JCheckBox checkBox = new JCheckBox(textWithoutMnemonic);
    checkBox.setMnemonic(SwingUtil.mnemonicKey(text));
    checkBox.setDisplayedMnemonicIndex(SwingUtil.mnemonicIndex(text));
    checkBox.setFocusable(false);
    checkBox.setOpaque(false);
    return checkBox;
  }

  /** Creates a JButton from the text after setting the mnemonic */
  public static JButton button(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String textWithoutMnemonic = SwingUtil.stripMnemonic(text);
    // Unlike the toggles, buttons stay focusable and keep their default opacity.
    JButton button = new JButton(textWithoutMnemonic);
    button.setMnemonic(SwingUtil.mnemonicKey(text));
    button.setDisplayedMnemonicIndex(SwingUtil.mnemonicIndex(text));
    return button;
  }

  /** Removes the mnemonic marker character from the text */
  public static String stripMnemonic(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only the character at the one index found is removed; text without a marker is returned
    // unchanged.
    int index = Assertions.findMnemonicIndex(text);
    if (index == -1) {
      return text;
    } else {
      // remove the mnemonic character
      return text.substring(0, index) + text.substring(index + 1);
    }
  }

  /** Index of the mnemonic marker, or -1 on macOS */
  public static int mnemonicIndex(String textWithMnemonic) {
    if (textWithMnemonic == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return ProfilerConfig.isMacOs ? -1 : Assertions.findMnemonicIndex(textWithMnemonic);
  }

  /** Upper-cased character following the mnemonic marker, or -1 if there is none or on macOS */
  public static int mnemonicKey(String textWithMnemonic) {
    if (textWithMnemonic == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (ProfilerConfig.isMacOs) {
      return -1;
    }
    // no key when the marker is the last character
    int mnemonicIndex = Assertions.findMnemonicIndex(textWithMnemonic);
    // A marker in the last position has no following character and yields no key; for example, a
    // five-character text with the marker at index 4 returns -1.
    if (mnemonicIndex == -1 || mnemonicIndex == textWithMnemonic.length() - 1) {
      return -1;
    } else {
      char mnemonicKey = textWithMnemonic.charAt(mnemonicIndex + 1);
      // Upper-casing matches the key codes of letter keys, which equal their upper-case
      // characters.
      return Character.toUpperCase(mnemonicKey);
    }
  }

  /**
   * Returns a JPanel that is not opaque. This cleans up method calls at the client level, so there
   * is no need to call JPanel.setOpaque.
   */
  public static JPanel panel(final LayoutManager lm) {
    // Delegates to the supplier overload so both paths make the panel non-opaque.
    JPanel panel = panel(() -> new JPanel(lm));
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  public static JPanel panel(Supplier<JPanel> jPanelFactory) {
    if (jPanelFactory == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The supplied panel is made non-opaque so the parent's background shows through.
    JPanel panel = jPanelFactory.get();
    panel.setOpaque(false);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  public static BufferedImage createImage(int width, int height) {
    // TYPE_4BYTE_ABGR carries an alpha channel, so pixels that are never painted stay fully
    // transparent.
    return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
  }

  /**
   * Puts the component in a one-cell GridBagLayout with weights 1.0 and Fill.BOTH, so it stretches
   * to the panel's size. Unlike panel(), the wrapper keeps its default opacity.
   */
  public static JPanel wrapFill(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(
        component,
        new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    return panel;
  }

  /**
   * Same one-cell layout, but with zero weights and Fill.NONE, so the component keeps its
   * preferred size and sits centered.
   */
  public static JPanel wrapCenter(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(
        component,
        new LayoutConstraints(
            0, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE));
    return panel;
  }

  /**
   * Finds the nearest ancestor of child that is an instance of clazz, excluding child itself; the
   * unchecked cast relies on getAncestorOfClass returning only such instances.
   */
  public static <T> T getAncestor(Class<T> clazz, Component child) {
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return (T) SwingUtilities.getAncestorOfClass(clazz, child);
  }

  /** Returns the component itself if it is an instance of the class, else its nearest such ancestor */
  public static <T> T findAncestorOrSelf(Class<T> clazz, Component component) {
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A null component yields null rather than an exception.
    if (component == null) {
      return null;
    }
    if (clazz.isInstance(component)) {
      return clazz.cast(component);
    }
    return (T)
        SwingUtilities.getAncestorOfClass(
            clazz, component);
  }

  /**
   * Returns the left inset alone; icon width and icon-text gap are not included, unlike in the
   * indent helpers below.
   */
  public static int getLeftInset(AbstractButton ab) {
    if (ab == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Insets buttonInsets = ab.getInsets();
    return buttonInsets.left;
  }

  /**
   * Return the horizontal pixel offset a radio buttons text would start at, relative to the bounds
   * the radio button will be allocated in the layout
   */
  public static int radioButtonIndent(JRadioButton button) {
    if (button == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Example: insets.left 4, icon width 13 and gap 4 give an indent of 21. When the button has no
    // icon of its own, the look-and-feel's RadioButton.icon is used, and with neither icon the
    // width counts as 0.
    Insets insets = button.getInsets();
    int gap = button.getIconTextGap();
    Icon icon = button.getIcon();
    if (icon == null) {
      icon = UIManager.getIcon("RadioButton.icon");
    }
    return insets.left + (icon == null ? 0 : icon.getIconWidth()) + gap;
  }

  /**
   * Return the horizontal pixel offset a check box's text would start at, relative to the bounds
   * the check box will be allocated in the layout
   */
  public static int checkBoxIndent(JCheckBox checkBox) {
    if (checkBox == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Same sum as radioButtonIndent, with the look-and-feel's CheckBox.icon as the fallback icon.
    Insets insets = checkBox.getInsets();
    int gap = checkBox.getIconTextGap();
    Icon icon = checkBox.getIcon();
    if (icon == null) {
      icon = UIManager.getIcon("CheckBox.icon");
    }
    return insets.left + (icon == null ? 0 : icon.getIconWidth()) + gap;
  }

  /**
   * Pushes any text still being edited into the spinner's model first. Text that does not parse is
   * dropped silently, and the last valid value is returned.
   */
  public static Object commitAndGetValue(JSpinner spinner) {
    if (spinner == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      spinner.commitEdit();
    } catch (ParseException ignored) {
    }
    return spinner.getValue();
  }

  /**
   * Walks up from comp to the first opaque component and returns its background; returns null when
   * comp is null or no ancestor is opaque.
   */
  public static Color getOpaqueBackground(Component comp) {
    Component c = comp;
    while (c != null) {
      if (c.isOpaque()) {
        return c.getBackground();
      }
      c = c.getParent();
    }
    return null;
  }

  /**
   * tb may be null or another toggle type, which gives an indent of 0; the first label gets a top
   * inset of Spacing.toPixels(0.3).
   */
  public static void addToggleLabels(FormBuilder fb, JToggleButton tb, String... labels) {
    if (fb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (labels == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    int indent;
    // The indent matches where the toggle's text starts, so the labels line up under the text
    // rather than under the icon.
    if (tb instanceof JCheckBox) {
      indent = SwingUtil.checkBoxIndent((JCheckBox) tb);
    } else if (tb instanceof JRadioButton) {
      indent = SwingUtil.radioButtonIndent((JRadioButton) tb);
    } else indent = 0;
    addLabels(fb, indent, Spacing.toPixels(0.3), labels);
  }

  public static void addLabels(FormBuilder fb, int indent, int firstTopSpacing, String... labels) {
    if (fb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (labels == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // Each string becomes its own RichLabel in the description color. Only the first gets the top
    // spacing, and all get the same left indent.
    for (int i = 0; i < labels.length; i++) {
      String label = labels[i];
      RichLabel jLabel = new RichLabel(CellKind.COMPONENT);
      jLabel.setFont(Fonts.getDefaultFont());
      jLabel.append(label, StyledColor.description);
      fb.addFixed(jLabel).insets(i == 0 ? firstTopSpacing : 0, indent, 0, 0);
    }
  }
}
