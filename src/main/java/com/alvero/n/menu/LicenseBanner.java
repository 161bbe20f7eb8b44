/*
 * Turns a License2 into a severity and two messages: a short one for the strip beside the menu bar
 * and a longer HTML one for a notification. The constructor picks the texts from the license's
 * expiration date if it has one, otherwise from its support end date. It uses the same day
 * thresholds as severityOf, so text and color agree. createPanel builds the colored strip and
 * createAlert the notification model, each returning null when there is nothing to show.
 * DarkHyperlinkStyle reads severity for the strip's link.
 */
package com.alvero.n.menu;

import com.alvero.ProfilerConfig;
import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseServer;
import com.alvero.ui.Anchor;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.BackgroundUpdater;
import com.alvero.ui.laf.ButtonUI2;
import com.alvero.ui.laf.ForegroundColorUpdater;
import com.alvero.ui.theme.ThemeBinding;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Asserts;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class LicenseBanner {
  /**
   * Sets the strip's foreground and background colors, the notification kind, and the dark-theme
   * link colors.
   */
  final NotificationKind severity;
  private final BannerMessage shortMessage;
  private final BannerMessage longMessage;

  public LicenseBanner(@NotNull final License2 license) {
    if (license == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    severity = severityOf(license);

    DateFormat formatter = Formats.dateFormat;

    // A license with an expiration date gets temporary-key texts: unpaid or evaluation.
    Date expirationDate = license.expirationDate;
    if (expirationDate != null) {
      // daysUntil returns -1 once the date has passed and at least 1 otherwise, so "today" appears
      // only for an expired key; 1 gives "tomorrow" and 5 gives "in 5 days".
      int daysLeft = OverlayPane.daysUntil(expirationDate);
      String timeUntilExpiration;
      if (daysLeft <= 0) {
        timeUntilExpiration = "today";
      } else if (daysLeft == 1) {
        timeUntilExpiration = "tomorrow";
      } else {
        timeUntilExpiration = "in " + daysLeft + " days";
      }

      // Unpaid keys get no link; evaluation keys get a purchase link whose action opens the
      // purchase path through DesktopUtils.
      if (license.isUnpaid()) {
        String message = "License is unpaid. Your temporary license key expires " + timeUntilExpiration + ".";
        shortMessage = new BannerMessage(message, null, null);

        String expiration = formatter.format(expirationDate);
        @Language("HTML") String longMessage = "<b>License is not paid</b>. Your temporary license key expires on\n" +
          expiration + ". Please kindly submit your payment until\n" +
          "license expiration to not interrupt the service.";
        this.longMessage = new BannerMessage(longMessage, null, null);
      } else {
        String message = "Evaluation license expires " + timeUntilExpiration + ".";
        final String path = "/purchase/";
        shortMessage = new BannerMessage(message, "Purchase License Now.", event -> DesktopUtils.openPath(path));

        @Language("HTML") String longMessage = "<b>Your evaluation license expires " + timeUntilExpiration + "</b>.\n" +
          "Don't let time run out!";
        this.longMessage = new BannerMessage(longMessage, "Purchase License Now.", event -> DesktopUtils.openPath(path));
      }
    } else {
      // Without an expiration date, the support end date decides: a past date gives an expired
      // notice, up to 60 days ahead gives an expiry warning, and later dates give no messages.
      Date supportEndDate = license.getSupportEndDate();
      int daysLeft = OverlayPane.daysUntil(supportEndDate);

      if (daysLeft < 0) {
        String message = "Support period expired on " + formatter.format(supportEndDate) + ".";
        // Both renewal links pass the license to LicenseServer.requestUpgrade.
        shortMessage = new BannerMessage(message, "Purchase Renewal Now.", event -> LicenseServer.requestUpgrade((License) license));
        @Language("HTML") String longMessage = "<b>Support contract for your license expired on\n"
          + formatter.format(supportEndDate) + "</b>. To receive bug fixes and\nsecurity updates you need to have active\nsupport contract.";
        this.longMessage = new BannerMessage(longMessage, "Purchase Renewal Now", event -> LicenseServer.requestUpgrade((License) license));
      } else if (daysLeft <= 60) {
        String message = "Support period expires on " + formatter.format(supportEndDate) + ".";
        shortMessage = new BannerMessage(message, "Purchase Renewal Now.", event -> LicenseServer.requestUpgrade((License) license));
        @Language("HTML") String longMessage = "<b>Support contract for your license is about to expire</b>.\n"
          + "Expiration date is <b>" + formatter.format(supportEndDate) + "</b>." +
          " To receive bug fixes and \nsecurity updates you need to have active support contract.";
        this.longMessage = new BannerMessage(longMessage, "Purchase Renewal Now", event -> LicenseServer.requestUpgrade((License) license));
      } else {
        // With both messages null, createPanel and createAlert return null.
        shortMessage = null;
        longMessage = null;
      }
    }
  }

  @Nullable public final JComponent createPanel() {
    // No strip is built on macOS or when there is no short message.
    if (ProfilerConfig.isMacOs || shortMessage == null)
      return null;

    FormBuilder builder = new FormBuilder(Integer.MAX_VALUE);
    JLabel labelComponent = new JLabel(shortMessage.text);
    {
      // The label text takes the severity's foreground color through the updater.
      new ForegroundColorUpdater(severity.getForeground()).setComponent(labelComponent);

      int sp = Spacing.toPixels(1.0);
      builder.addFixed(labelComponent).withInsets(new Insets(0, sp, 0, sp));
    }
    if (shortMessage.linkText != null) {
      if (shortMessage.action == null)
        Asserts.fail();

      // The link reuses the short message's listener and is bound to DarkHyperlinkStyle, so its
      // selection colors follow the severity under the dark look-and-feel.
      Hyperlink headerLink = new Hyperlink(shortMessage.linkText, shortMessage.action);
      {
        builder.addFixed(headerLink).withInsets(new Insets(0, 0, 0, Spacing.toPixels(1.0)));

        ThemeBinding.bind(headerLink, "Hyperlink.style", new DarkHyperlinkStyle(this));
      }
    }
    JPanel result = builder.createPanel();
    // The panel background takes the severity's background color.
    new BackgroundUpdater(severity.getBackground()).setComponent(result);
    return result;
  }

  /**
   * Returns a notification of the banner's severity that carries the long message, or null when
   * there is none.
   */
  @Nullable public final NotificationModel createAlert() {
    if (longMessage == null)
      return null;

    NotificationModel alertModel = new NotificationModel(severity);
    if (longMessage.text != null) {
      alertModel.setMessage(longMessage.text);
    }
    @Nullable final ActionListener action = longMessage.action;
    // With an action, the notification's component is replaced by a transparent panel that stacks
    // the original component above a centered, non-opaque button running the action.
    if (action != null) {
      FormBuilder alertComponentBuilder = new FormBuilder(1);
      alertComponentBuilder.addVertical(alertModel.getComponent());

      String linkText = longMessage.linkText;
      if (linkText == null)
        Asserts.fail();
      JButton alertLink = new JButton(linkText);
      {
        ButtonUI2.ButtonStyle.apply(alertLink, true);
        alertLink.setOpaque(false);
        alertLink.addActionListener(action);
        alertComponentBuilder.addFixed(alertLink).withInsets(new Insets(Spacing.toPixels(1.0), 0, 0, 0)).withAnchor(Anchor.CENTER);
      }
      JComponent result = alertComponentBuilder.createTransparentPanel();
      alertModel.setComponent(result);
    }
    return alertModel;
  }

  /**
   * Uses the constructor's thresholds. An expiration date 7 or fewer days away, or already passed,
   * is DANGER, and a later one is WARNING. For support, a past date is DANGER, up to 60 days is
   * WARNING, and anything later is INFO; for example, 10 days to expiration gives WARNING.
   */
  private NotificationKind severityOf(@NotNull License2 license) {
    if (license == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    NotificationKind result;
    Date expirationDate = license.expirationDate;
    if (expirationDate != null) {
      int daysLeft = OverlayPane.daysUntil(expirationDate);
      if (daysLeft <= 7) {
        result = NotificationKind.DANGER;
      } else {
        result = NotificationKind.WARNING;
      }
    } else {
      Date supportEndDate = license.getSupportEndDate();
      int daysLeft = OverlayPane.daysUntil(supportEndDate);

      if (daysLeft < 0) {
        result = NotificationKind.DANGER;
      } else if (daysLeft <= 60) {
        result = NotificationKind.WARNING;
      } else {
        result = NotificationKind.INFO;
      }
    }
    //noinspection ConstantConditions
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }
}
