/*
 * Dialog that asks for a locked license key pasted into a text area. ok checks that the text is
 * not empty and that a key which parses is both floating and locked. cancel closes only after the
 * user confirms in a warning dialog. getKey then returns the trimmed text.
 */
package com.alvero.setup;

import com.alvero.license.License2;
import com.alvero.license.LicenseException2;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public final class LicenseKeyPage extends ActionDialog {
  private final JTextArea keyArea = SwingUtils.createTextArea(5, 30);

  public LicenseKeyPage() {
    final FormBuilder form = new FormBuilder(2);

    final JLabel label =
        new JLabel(
            "Please paste your license key to the text area below, then press 'OK'");
    form.addRowSpanning(label).setInsets(0, 0, 5, 0);

    final ContentScrollPane scrollPane = new ContentScrollPane(keyArea);
    scrollPane.setPreferredSize(new Dimension(500, 180));
    form.addVerticalRowSpanning(scrollPane);

    add(form.createPanel(), BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  @NotNull
  public String getKey() {
    // Trimming is the same as in ok. An empty key reaches Asserts.fail, so getKey is meant to be
    // called only after ok has set result code 0.
    final String key = StringUtils.nullToEmpty(keyArea.getText()).trim();
    if (key.isEmpty()) {
      Asserts.fail();
    }
    return key;
  }

  @Override
  public void cancel() {
    // Option 0, "Let Me Enter the Key", is the default. Only index 1, "Exit Anyway", closes the
    // page; any other return, including dismissing the warning, keeps it open.
    int i = Dialogs.showChoiceDialog(
      "If you exit now, your locked license will not be applied,\n" +
      "and you will be asked to obtain it again on next start.",
      "Warning - Acme Java Profiler 2019.1-b117",
      new String[]{"Let Me Enter the Key", "Exit Anyway"},
      0,
      Dialogs.warningIcon()
    );
    if (i == 1) {
      super.cancel();
    }
  }

  @Override
  public void ok() {
    final String key = StringUtils.nullToEmpty(keyArea.getText()).trim();
    if (key.isEmpty()) {
      // The CleanupException is thrown before setResultCode, so the dialog stays open.
      throw new CleanupException("Paste your license key to the text area");
    }
    try {
      // A parsed key that is not both floating and locked is rejected. That CleanupException, like
      // any exception other than LicenseException2, is rethrown through CleanupException.wrap, so
      // it never reaches setResultCode.
      License2 license = new License2(key, false, false, false, false);
      if (!license.isFloating() || !license.isLocked()) {
        throw new CleanupException("It's not a locked key");
      }
    } catch (LicenseException2 ignored) {
    } catch (Exception e) { throw CleanupException.wrap(e); }
    setResultCode(0);
  }
}
