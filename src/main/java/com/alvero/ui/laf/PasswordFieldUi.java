/*
 * Text field UI for JPasswordField that applies the look and feel's echo character and renders the
 * document with a PasswordView, which draws echo characters in place of the text.
 */
package com.alvero.ui.laf;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

public final class PasswordFieldUi extends ThemedTextFieldUI {
  public static ComponentUI createUI(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      return new PasswordFieldUi((JPasswordField)component);
    }
  }

  public PasswordFieldUi(JPasswordField component) {
    super(component);
    
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  protected void installDefaults() {
    super.installDefaults();
    String prefix = this.getPropertyPrefix();

    // The key is the property prefix plus ".echoChar"; a missing entry leaves the field's echo
    // character unchanged.
    Character pc = (Character) UIManager.getDefaults().get(prefix + ".echoChar");
    if (pc != null) {
      // installProperty leaves alone an echo character that the application has set itself.
      LookAndFeel.installProperty(this.getComponent(), "echoChar", pc);
    }

  }

  public View create(Element element) {
    return new PasswordView(element);
  }
}
