/*
 * Application-wide component that keeps one callout view per shown NotificationModel and stacks
 * those views in a NotificationStack over the main frame's layered pane. show builds the view,
 * adds it and may start a one-shot dismiss timer; dismiss, reached from that timer, the model's
 * dismiss event or other callers, removes it. After each change, and on every frame resize,
 * updateLayout pins the stack to the top-right corner with a margin.
 */
package com.alvero.n.notification;

import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

public final class NotificationManager implements Lifecycle {
  @NotNull
  private final HashMap<NotificationModel, JComponent> viewsByModel;
  @NotNull
  private final NotificationStack panel;

  public NotificationManager() {
    viewsByModel = new HashMap<>();
    panel = new NotificationStack();
  }

  @NotNull
  public static NotificationManager getInstance() {
    return Workspace.current().requireComponent(NotificationManager.class);
  }

  @Override
  public void activate() {
    // In headless mode there is no frame to attach the stack to.
    if (EdtCheck.headless) {
      return;
    }
    SwingUtils.runLaterOnEdt(() -> {
      AppFrame frame = MainFrameManager.getInstance().getFrame();
      frame.getLayeredPanel().add(panel);
      updateLayout();
      frame.getLayeredPane().addComponentListener(new ResizeHandler(this));
    });
  }

  @Override
  public List<Class<? extends Lifecycle>> getDependencies() {
    return Collections.singletonList(MainFrameManager.class);
  }

  @NotNull
  public final List<NotificationModel> getModels() {
    return new ArrayList<>(viewsByModel.keySet());
  }

  public final void show(@NotNull NotificationModel model) {
    // A second show of a showing model returns here, so neither the view nor the timer is
    // duplicated.
    if (isShowing(model)) {
      return;
    }

    model.addDismissListener(() -> dismiss(model));

    CalloutPanel<@NotNull JComponent> component = new NotificationLayout(model).build();
    viewsByModel.put(model, component);

    panel.addNotification(component);
    panel.revalidate();
    updateLayout();
    panel.repaint();

    int priority = model.getPriority();
    // Priority is a timeout in milliseconds; negative, the default, keeps the notification until
    // dismissed, while 5000 dismisses it after five seconds.
    if (priority >= 0) {
      Timer timer = new Timer(priority, event -> dismiss(model));
      timer.setRepeats(false);
      timer.start();
    }
  }

  public final void dismiss(@NotNull NotificationModel model) {
    // A second dismiss, such as the timer firing after the close button, returns here.
    if (!isShowing(model)) {
      return;
    }

    JComponent component = viewsByModel.remove(model);
    if (component == null) {
      Asserts.fail();
    }
    panel.removeNotification(component);
    panel.revalidate();
    updateLayout();
    panel.repaint();
  }

  public final boolean isShowing(@NotNull NotificationModel model) {
    EdtCheck.check();
    return viewsByModel.containsKey(model);
  }

  @NotNull
  private JLayeredPane getFrameLayeredPane() {
    return MainFrameManager.getInstance().getFrame().getLayeredPane();
  }

  final void updateLayout() {
    boolean visible = panel.getComponentCount() > 0;
    panel.setVisible(visible);

    JLayeredPane layeredPane = getFrameLayeredPane();
    Dimension d = panel.getPreferredSize();
    // Right-aligned 0.75 unit from the right and top edges; the height leaves 0.75 unit at the
    // bottom too, and NotificationStack fills that area from the bottom up.
    panel.setBounds(
        layeredPane.getWidth() - d.width - Spacing.toPixels(0.75),
        Spacing.toPixels(0.75),
        d.width,
        layeredPane.getHeight() - Spacing.toPixels(1.5)
    );
    panel.validate();
    panel.repaint();
  }
}
