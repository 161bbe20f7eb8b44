/*
 * Holds what defines one notification: its kind, close-button placement, caption text, closeable
 * flag, timeout, free-form properties and the component shown as its body. Listeners registered
 * here connect it to the view: NotificationLayout's close button calls fireDismiss,
 * NotificationManager registers a dismiss listener in show, and setMessage builds an HTML pane
 * whose link events are passed to the link listeners.
 */
package com.alvero.n.notification;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;

public final class NotificationModel {
  private final NotificationKind kind;

  // Dismiss timeout in milliseconds. Negative value means no timeout.
  private int priority;

  /**
   * Arbitrary caller data not read by the layout; a null value is stored like any other.
   */
  private final HashMap<Object, Object> properties;
  private ButtonPlacement placement;
  private String text;
  /**
   * NotificationLayout reads this only to decide whether the empty-text layout gets the "i" icon
   * column; the close button depends on placement alone.
   */
  private boolean closeable;

  private final ArrayList<Runnable> dismissListeners;
  private final ArrayList<HyperlinkListener> linkListeners;

  private JComponent component;

  public NotificationModel(@NotNull NotificationKind kind) {
    priority = -1;
    properties = new HashMap<>();
    placement = ButtonPlacement.RIGHT;
    text = "";
    dismissListeners = new ArrayList<>(2);
    linkListeners = new ArrayList<>(2);
    // Default body: an empty transparent BorderLayout panel that setMessage fills.
    component = new JPanel(new BorderLayout());

    this.kind = kind;
    component.setOpaque(false);
  }

  @NotNull
  public final NotificationKind getKind() {
    return kind;
  }

  public final int getPriority() {
    return priority;
  }

  public final void setPriority(int value) {
    priority = value;
  }

  @NotNull
  public final ButtonPlacement getPlacement() {
    return placement;
  }

  public final void setPlacement(@NotNull ButtonPlacement newPlacement) {
    placement = newPlacement;
  }

  @Nullable
  public final Object getProperty(@NotNull Object key) {
    return properties.get(key);
  }

  public final void putProperty(@NotNull Object key, @Nullable Object newValue) {
    properties.put(key, newValue);
  }

  @NotNull
  public final String getText() {
    return text;
  }

  public final void setText(@NotNull String newText) {
    this.text = newText;
  }

  public final boolean isCloseable() {
    return closeable;
  }

  public final void setCloseable(boolean value) {
    closeable = value;
  }

  public final void addDismissListener(@NotNull Runnable listener) {
    dismissListeners.add(listener);
  }

  public final void removeDismissListener(@NotNull Runnable listener) {
    dismissListeners.remove(listener);
  }

  public final void fireDismiss() {
    // Runs listeners in registration order on the calling thread.
    dismissListeners.forEach(Runnable::run);
  }

  public final void addLinkListener(@NotNull HyperlinkListener listener) {
    linkListeners.add(listener);
  }

  public final void removeLinkListener(@NotNull HyperlinkListener listener) {
    linkListeners.remove(listener);
  }

  @NotNull
  public final JComponent getComponent() {
    return component;
  }

  /**
   * The layout reads the component at build time; setMessage afterwards writes into whichever
   * component is current.
   */
  public void setComponent(@NotNull JComponent component) {
    this.component = component;
  }

  /**
   * Replaces the body's children with an HTML text pane colored from the kind; each link event
   * goes to the link listeners registered at the moment it happens.
   */
  public final void setMessage(@NotNull String message) {
    HtmlPaneBuilder builder = new HtmlPaneBuilder();
    builder.withHtml(toHtml(message)).withTextColor(getTextColor()).withLinkColor(getBackgroundColor());
    JTextPane messageComponent = builder.build();
    messageComponent.addHyperlinkListener(event -> linkListeners.forEach(listener -> listener.hyperlinkUpdate(event)));

    component.removeAll();
    component.add(messageComponent, BorderLayout.CENTER);
  }

  /**
   * Plain text has carriage returns dropped, the newline after closing list tags removed and other
   * newlines turned into <br>, then is wrapped: "a\nb" becomes "<html>a<br>b</html>". Text already
   * starting with <html> is returned unchanged and must end with </html>.
   */
  @NotNull
  private static String toHtml(@NotNull String s) {
    String suffix = StringUtils.replace(s, "\r", "", "</li>\n", "</li>", "</ul>\n", "</ul>", "\n", "<br>");
    if (s.startsWith("<html>")) {
      if (!s.endsWith("</html>")) {
        Asserts.fail();
      }
      return s;
    } else {
      return ("<html>" + suffix + "</html>");
    }
  }

  @NotNull
  public final Color getTextColor() {
    return kind.getForeground();
  }

  /**
   * Used as the message link color: the theme hyperlink color as the bright variant, the kind's
   * foreground as the dark one.
   */
  @NotNull
  public final Color getBackgroundColor() {
    Color background = LafTheme.getHyperlinkStyle().colorFor(false);
    return new SwitchableColor(background, kind.getForeground());
  }
}
