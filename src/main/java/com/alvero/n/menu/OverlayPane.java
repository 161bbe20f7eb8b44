/*
 * Layered pane for the host frame that stacks dialog and popup layers above the palette layer and
 * defers removals requested while another removal runs. It also shows the license strip beside the
 * menu bar. addLayer and addPopup give each new component a layer above every existing one in the
 * dialog range; DialogStack uses this for event panes and windows. updateLicenseBanner replaces
 * the strip and any license notification posted earlier, and doLayout re-places the strip after
 * each layout.
 */
package com.alvero.n.menu;

import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.settings.StringPreference;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.SwingUtil;
import com.alvero.deadlock.Formats;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class OverlayPane extends JLayeredPane {
  /**
   * Swing's PALETTE_LAYER is 100, so stacked layers start above 101 and are counted only below
   * MODAL_LAYER, which is 200.
   */
  public static final int BASE_LAYER = PALETTE_LAYER + 1;

  private boolean removing;
  /**
   * Components whose removal was requested while another removal ran; they are drained oldest
   * first.
   */
  private final Stack<Component> pendingRemovals = new Stack<>();

  /**
   * Marker stored as both key and value on the notifications posted here, so they can be found and
   * dismissed later.
   */
  private static final Object token = new Object();

  private JComponent licenseBanner;

  private final AppFrame host;

  public OverlayPane(@NotNull AppFrame host) {
    super();
    if (host == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    this.host = host;
  }

  @NotNull
  public static OverlayPane from(@NotNull JComponent component) {
    if (component == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    OverlayPane overlay = SwingUtil.findAncestorOrSelf(OverlayPane.class, component);
    if (overlay == null)
      Asserts.fail();
    //noinspection ConstantConditions
    if (overlay == null)
      throw new IllegalStateException("Method must not return null");

    return overlay;
  }

  /**
   * Returns one more than the highest layer used in [BASE_LAYER, MODAL_LAYER), or BASE_LAYER + 1
   * when none is used; layers 102 and 103 in use give 104. Popup layers lie above MODAL_LAYER and
   * are not counted.
   */
  private int nextLayer() {
    int result = BASE_LAYER;
    int componentCount = getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      Component component = getComponent(i);
      int layer = getLayer(component);
      if (layer >= BASE_LAYER && layer < MODAL_LAYER) {
        result = Math.max(result, layer);
      }
    }
    return result + 1;
  }

  public final void addLayer(@NotNull JComponent component) {
    if (component == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // Index 0 puts the component in front within its layer.
    add(component, nextLayer(), 0);
  }

  public final void addPopup(@NotNull JComponent component) {
    if (component == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // Adds POPUP_LAYER (300) to the next stacked layer, so 102 becomes 402, keeping popups above
    // every stacked layer.
    add(component, nextLayer() + JLayeredPane.POPUP_LAYER, 0);
  }

  /**
   * Container.remove(Component) also ends up here through the index, so a removal requested during
   * another removal is queued and carried out after the outer one finishes.
   */
  @Override
  public final void remove(int index) {
    // Removals requested while a removal is in progress are deferred until it finishes.
    if (removing) {
      Component component = getComponent(index);
      pendingRemovals.add(component);
    } else {
      removing = true;
      try {
        super.remove(index);
      } finally {
        removing = false;
      }
      // Each queued component goes back through this override, which drains any further removals
      // that it queues.
      while (!pendingRemovals.isEmpty()) {
        Component componentToRemove = pendingRemovals.remove(0);
        remove(componentToRemove);
      }
    }
  }

  /**
   * These three methods convert a point or rectangle from the component's coordinates into this
   * pane's coordinates.
   */
  @NotNull
  public Point convertPointAt(@NotNull Component comp,
                              int x,
                              int y)
  {
    if (comp == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    Point point = SwingUtilities.convertPoint(comp, x, y, this);
    //noinspection ConstantConditions
    if (point == null)
      throw new IllegalStateException("Method must not return null");
    return point;
  }

  @NotNull
  public Point convertPoint(@NotNull Component comp, @NotNull Point point) {
    if (comp == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (point == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    Point point2 = SwingUtilities.convertPoint(comp, point, this);
    //noinspection ConstantConditions
    if (point2 == null)
      throw new IllegalStateException("Method must not return null");
    return point2;
  }

  @NotNull
  public Rectangle convertRectangle(@NotNull Component comp, @NotNull Rectangle rect) {
    if (comp == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (rect == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    Rectangle rect2 = SwingUtilities.convertRectangle(comp, rect, this);
    //noinspection ConstantConditions
    if (rect2 == null)
      throw new IllegalStateException("Method must not return null");
    return rect2;
  }

  /**
   * Removes the old strip and dismisses every notification tagged with token. When findLicense
   * returns a License2, it builds a new strip and possibly an alert; any other result leaves no
   * strip.
   */
  public void updateLicenseBanner(boolean showAlertIfRequired) {
    if (licenseBanner != null)
      remove(licenseBanner);

    NotificationManager manager = NotificationManager.getInstance();
    manager.getModels().stream().filter(model -> token == model.getProperty(token)).forEach(manager::dismiss);

    License license = findLicense();

    if (license instanceof License2) {
      LicenseBanner helper = new LicenseBanner((License2) license);

      licenseBanner = helper.createPanel();
      showLicenseAlert(helper, showAlertIfRequired);
    } else {
      licenseBanner = null;
    }

    // The strip sits on the default layer, below all dialog and popup layers.
    if (licenseBanner != null)
      add(licenseBanner, JLayeredPane.DEFAULT_LAYER);

    // The strip is laid out now only while the pane is showing; otherwise doLayout places it
    // later.
    if (isShowing()) {
      layoutLicenseBanner();
      validate();
      repaint();
    }
  }

  @Override public void doLayout() {
    super.doLayout();
    layoutLicenseBanner();
  }

  /**
   * Returns -1 for a past date; otherwise the day count plus one half, rounded, so the result is
   * never 0: 1.2 days gives 2, 0.1 days gives 1, and exactly 2 days gives 3.
   */
  static int daysUntil(@NotNull Date date) {
    if (date == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    long diff = date.getTime() - System.currentTimeMillis();
    if (diff < 0)
      return -1;

    return (int) Math.round(diff / (86400 * 1000.0) + 0.5);
  }

  /**
   * Returns null, meaning no strip or alert, when the suppress property is set, no license is
   * current, the license is free, or it has no expiration date and support ends more than 60 days
   * away.
   */
  private static License findLicense() {
    if (ConfigProperties.getBoolean("yk.suppress.license.alert", false))
      return null;

    License license = LicenseManager.getCurrent();
    if (license == null)
      return null;

    if (license.isFree())
      return null;

    if (license.expirationDate == null && daysUntil(license.getSupportEndDate()) > 60)
      return null;

    return license;
  }

  /**
   * With oncePerDay set, the alert is skipped unless the stored date is earlier than today.
   * Otherwise today's date is stored and the workspace is saved, even when no alert is created.
   */
  private void showLicenseAlert(@NotNull LicenseBanner helper, boolean oncePerDay) {
    if (helper == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!ConfigProperties.getBoolean("yk.showLicenseAlert", true))
      return;

    // Show license alert no more than once a day
    StringPreference pref = new StringPreference("yk.last.licenseAlert");
    String lastLicenseAlertDate = pref.getValue();
    String today = Formats.formatIsoDate(System.currentTimeMillis());
    // The date strings are compared as text, so an empty stored value or an earlier date lets the
    // alert through.
    if (oncePerDay && !lastLicenseAlertDate.isEmpty() && lastLicenseAlertDate.compareTo(today) >= 0)
      return;

    pref.setValue(today);
    Workspace.saveAllSafely();

    NotificationModel alert = helper.createAlert();
    if (alert != null) {
      // Tagging the alert with token lets the next updateLicenseBanner dismiss it.
      alert.putProperty(token, token);
      NotificationManager.getInstance().show(alert);
    }
  }

  /**
   * Right-aligns the strip in the pane, on the last menu's row and at its height, but never left
   * of that menu's right edge. With pane width 1000 and preferred width 300, a menu edge of 500
   * gives x 700 and width 300, while an edge of 800 gives x 800 and width 200.
   */
  private void layoutLicenseBanner() {
    @Nullable JComponent panel = licenseBanner;
    if (panel == null)
      return;

    JMenuBar menuBar = host.getJMenuBar();
    JMenu helpMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
    Rectangle helpBounds = convertRectangle(menuBar, helpMenu.getBounds());
    int x = Math.max(helpBounds.x + helpBounds.width, getWidth() - panel.getPreferredSize().width);
    panel.setBounds(x, helpBounds.y, getWidth() - x, helpBounds.height);
  }
}
