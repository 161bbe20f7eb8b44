/*
 * Shows a set of sample notifications through the NotificationManager singleton, with each of the
 * SUCCESS, INFO, WARNING and DANGER kinds shown both with and without a title, then a link alert
 * and a progress alert. Each block builds its own NotificationModel, sets its HTML message and
 * calls show. Only the second block listens to its links, and the last block keeps updating its
 * embedded text pane from a background thread.
 */
package com.alvero.actions;

import com.alvero.ui.FormBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Assertions;

import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class AlertsDemoAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    // variant #1
    {
      NotificationModel alert = new NotificationModel(NotificationKind.SUCCESS);
      // The hrefs are only strings in the message; nothing in this block listens for them.
      alert.setMessage(
        "<b>Well done!</b> You successfully read this\n"
          + "<a href='action://success'>important alert message</a>.");
      NotificationManager.getInstance().show(alert);
    }

    // variant #2
    {
      NotificationManager notificationManager = NotificationManager.getInstance();

      NotificationModel alert = new NotificationModel(NotificationKind.SUCCESS);
      // Even-numbered variants set a title line with setText; odd-numbered ones leave it out.
      alert.setText("Success Alert");
      alert.setMessage(
        "<b>Well done!</b> You successfully read this.\n"
          + "<a href='action://close'>Close</a> this important alert message.");
      alert.addLinkListener(new AlertCloseListener(this, notificationManager, alert));

      notificationManager.show(alert);
    }

    // variant #3
    {
      NotificationModel alert = new NotificationModel(NotificationKind.INFO);
      alert.setMessage(
        "<b>Heads up!</b> This <a href='info'>alert needs your<br>attention</a>,"
          + " but it's not super important.");
      NotificationManager.getInstance().show(alert);
    }
    // variant #4
    {
      NotificationModel alert = new NotificationModel(NotificationKind.INFO);
      alert.setText("Information Alert");
      alert.setMessage(
        "<b>Heads up!</b> This <a href='info'>alert needs your<br>attention</a>,"
          + " but it's not super important.");
      NotificationManager.getInstance().show(alert);
    }
    // variant #5
    {
      NotificationModel alert = new NotificationModel(NotificationKind.WARNING);
      alert.setMessage(
        "<b>Something gets wrong</b> and needs your immediate<br>attention!"
          + " <a href='action://warning'>Please fix the problem!</a>");
      NotificationManager.getInstance().show(alert);
    }
    // variant #6
    {
      NotificationModel alert = new NotificationModel(NotificationKind.WARNING);
      alert.setText("Warning Alert");
      alert.setMessage(
        "<b>Something gets wrong</b> and needs your immediate<br>attention!"
          + " <a href='action://warning'>Please fix the problem!</a>");
      NotificationManager.getInstance().show(alert);
    }
    // variant #7
    {
      NotificationModel alert = new NotificationModel(NotificationKind.DANGER);
      alert.setMessage(
        "<b>Oh snap!</b> <a href='action://danger'>Change a few things up</a> and try \nsubmitting again.");
      NotificationManager.getInstance().show(alert);
    }
    // variant #8
    {
      NotificationModel alert = new NotificationModel(NotificationKind.DANGER);
      alert.setText("Danger Alert");
      alert.setMessage(
        "<b>Oh snap!</b> <a href='action://danger'>Change a few things up</a> and try \nsubmitting again.");
      NotificationManager.getInstance().show(alert);
    }
    {
      NotificationModel alert = new NotificationModel(NotificationKind.INFO);
      alert.setText("Alert with Hyperlink");
      alert.setMessage("Please open <a href=\"https://examplesoft.example\">examplesoft.example</a>");
      NotificationManager.getInstance().show(alert);
    }
    {
      NotificationModel alert = new NotificationModel(NotificationKind.INFO);
      alert.setText("Downloading Update");
      // The progress text lives in an HTML pane coloured from the alert itself: text in the
      // alert's text colour and links in its background colour.
      final HtmlPaneBuilder pb = new HtmlPaneBuilder();
      pb.withHtml("Downloaded 0%");
      pb.withTextColor(alert.getTextColor());
      pb.withLinkColor(alert.getBackgroundColor());
      final JTextPane percents = pb.build();
      final FormBuilder fb = new FormBuilder();
      // The pane spans one column in a panel made non-opaque, so the alert background shows
      // through.
      fb.addRowSpanning(percents).withSpan(1);
      final JPanel panel = fb.createPanel();
      panel.setOpaque(false);
      alert.setComponent(panel);
      NotificationManager.getInstance().show(alert);

      // Each step posts its setText through EventQueue.invokeLater, because the pane is a Swing
      // component and is updated on the event dispatch thread. The text is first held in a final
      // local so the lambda can capture it.
      final Thread thread =
        new Thread(
          () -> {
            for (int i = 0; i <= 100_000; i++) {
              final String text = "<nobr>Downloaded " + i + "%<nobr>";
              EventQueue.invokeLater(() -> percents.setText(text));
              Assertions.sleep(100L);
            }
          });
      // As a daemon thread it does not keep the JVM alive once the other threads end.
      thread.setDaemon(true);
      thread.start();
    }
  }

}
