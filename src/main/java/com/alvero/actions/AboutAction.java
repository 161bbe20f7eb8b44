/*
 * Builds the About dialog: a form with product, build, Java and OS rows, then rows chosen by the
 * type of the current license, then a site link, all wrapped in a DescriptionPanel and shown with
 * prompt. Every date is rendered with the shared Formats.dateFormat.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.license.FreeLicense;
import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.SiteUrls;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.deadlock.Formats;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;

public final class AboutAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    showAboutDialog();
  }

  /**
   * Static, so callers need no action instance or context; the dialog is shown as a side effect
   * and nothing is returned.
   */
  public static void showAboutDialog() {
    final FormPanel2 form = new FormPanel2();

    final DateFormat df = Formats.dateFormat;

    form.addRow(new StyledLabel("Examplesoft Java Profiler 2019.1-b117"));

    String builtOn;
    // The build stamp is parsed with pattern yyyyMMddkkmm, where kk is an hour from 1 to 24, under
    // Locale.US. Any parse failure falls back to the "<running from source>" text, so the dialog
    // still opens.
    try {
      final Date d =
        new SimpleDateFormat("yyyyMMddkkmm", Locale.US).parse("201904191019");
      builtOn = df.format(d);
    } catch (Exception e) {
      builtOn = "<running from source>";
    }
    form.addLabelRow("Built on: " + builtOn);
    form.addLabelRow("Java version: " + ProfilerConfig.javaVersion);
    form.addLabelRow("OS: " + ProfilerConfig.osName);

    form.addDefaultVerticalSpace();

    final License license = LicenseManager.getCurrent();

    // A null license, a FreeLicense and a License2 each get their own rows; any other License type
    // adds nothing here.
    if (license == null) {
      form.addLabelRow("Copy not activated - license key not entered");
    } else if (license instanceof FreeLicense) {
      form.addLabelRow("");
    } else if (license instanceof License2) {
      final License2 license2 = (License2) license;
      form.addLabelRow("Licensed to: " + license2.licensee);

      // The issue date is shown only when the license started before the current time.
      if (license2.startDate.before(new Date())) {
        form.addLabelRow("License issued: " + df.format(license2.startDate));
      }
      final Date endDate = license2.expirationDate;
      // Rows are chosen in order: an expiry date if one is set, else a free-license note, else
      // "never" plus the support end date. The support date becomes a red warning once it is no
      // longer after the current time.
      if (endDate != null) {
        form.addLabelRow("License expires: " + df.format(endDate));
      } else if (license2.isFree()) {
        form.addLabelRow("Free (gratis) license");
      } else {
        form.addLabelRow("License expires: never");
        final Date supportEndDate = license2.getSupportEndDate();
        if (supportEndDate.getTime() > System.currentTimeMillis()) {
          form.addLabelRow("Support expires: " + df.format(supportEndDate));
        } else {
          final JLabel label = new StyledLabel("SUPPORT PERIOD EXPIRED");
          label.setForeground(Color.RED);
          form.addRow(label);
        }
      }
      form.addDefaultVerticalSpace();

      // The key is taken from license2.exportKey() when the link is clicked, not when the dialog
      // is built.
      form.addRow(
        new Hyperlink(
          "Copy license information to clipboard",
          e -> SwingUtils.copyText(license2.exportKey())));
    }

    form.addDefaultVerticalSpace();

    final String mainSiteUrl = SiteUrls.siteUrl("/java/profiler/");
    form.add4(new Hyperlink(mainSiteUrl, e -> DesktopUtils.openUrl(mainSiteUrl)));

    final DescriptionPanel panel = new DescriptionPanel(form);

    // Only the width is raised, to a floor of 400 pixels, and the height is kept: 320 x 250
    // becomes 400 x 250, while 520 x 250 is unchanged.
    final Dimension p = panel.getPreferredSize();
    panel.setPreferredSize(new Dimension(Math.max(p.width, 400), p.height));

    panel.prompt("About Examplesoft Java Profiler");
  }

}
