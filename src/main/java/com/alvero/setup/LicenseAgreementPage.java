/*
 * Shows the license agreement, loaded from a bundled HTML resource, in a scrollable dialog with
 * Accept and Decline buttons. Accepting creates an empty marker file in yjpDir and sets result
 * code 0. Declining ends the program through Main.exit(2) rather than closing the dialog with a
 * result.
 */
package com.alvero.setup;

import com.alvero.Main;
import com.alvero.ProfilerConfig;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WrapLabel;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JTextPane;

public final class LicenseAgreementPage extends ActionDialog {
  public LicenseAgreementPage() {
    final FormBuilder form = new FormBuilder(1);
    final WrapLabel label =
        new WrapLabel(
            "Please read the following License Agreement.\nUse the scroll bar to view the rest of the agreement.");
    form.addFixed(label).setInsets(0, 0, 10, 0);

    // If the resource cannot be read the text stays empty. Only a source build accepts this; any
    // other build rethrows as a RuntimeException.
    String text = "";
    try (final InputStream stream = ResourceLoader.openResource("/license.html")) {
      text = StringUtils.fromBytes(FileUtils2.readAllBytes(stream));
    } catch (Exception e) {
      //noinspection ConstantConditions
      if (!Version.isSourceBuild()) {
        throw new RuntimeException(e);
      }
    }

    final HtmlPaneBuilder builder = new HtmlPaneBuilder();
    final JTextPane pane = builder.build();
    SwingUtils.setTextAndReveal(pane, text);

    final ContentScrollPane scrollPane = new ContentScrollPane(pane);
    scrollPane.setPreferredSize(new Dimension(600, 500));
    form.addVertical(scrollPane);

    add(form.createPanel(), BorderLayout.CENTER);
    getOkAction().setText("Accept");
    getCancelAction().setText("Decline");
  }

  @Override
  public void ok() {
    try {
      // The marker file's existence is the record of acceptance. createNewFile does not throw if
      // the file already exists, and IO failures are ignored, so acceptance still goes ahead for
      // this run.
      new File(ProfilerConfig.yjpDir, ".agreement-accepted").createNewFile();
    } catch (IOException ignore) {}
    setResultCode(0);
  }

  @Override
  public void cancel() {
    Main.exit(2);
  }
}
