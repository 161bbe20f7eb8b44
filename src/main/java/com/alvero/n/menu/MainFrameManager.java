/*
 * Manages a workspace's single main AppFrame. The frame is created lazily through the subclass's
 * createFrame, given a menu bar built from the action registry, and restored to its saved bounds
 * and extended state. Created frames are held by weak reference so that deactivate can dispose
 * them. While the manager is active, a one-second Swing timer running GeometryTimer calls back
 * into isMaximized and saveBounds, and reset stores the current geometry on demand. confirmClose
 * may show an exit confirmation dialog before it exits the workspace.
 */
package com.alvero.n.menu;

import com.alvero.ProfilerConfig;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionMenu;
import com.alvero.n.actions.ActionRegistry;
import com.alvero.prefs.UiSettings;
import com.alvero.settings.IntPreference;
import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.MacSupport;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.report.Resolution;
import com.alvero.report.UsageStatistics;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.Timer;

public abstract class MainFrameManager<AppFrameType extends AppFrame> implements Lifecycle {
    /**
     * -1 marks x and y as never saved; restoreBounds falls back to a default layout while either
     * is -1.
     */
    private final IntPreference xSetting = new IntPreference("main-frame.geometry.x", -1);
    private final IntPreference ySetting = new IntPreference("main-frame.geometry.y", -1);
    private final IntPreference widthSetting = new IntPreference("main-frame.geometry.width", -1);
    private final IntPreference heightSetting = new IntPreference("main-frame.geometry.height", -1);
    private final IntPreference extendedStateSetting = new IntPreference("main-frame.extended-state", Frame.NORMAL);

    /**
     * Created here but started only in activate, on the event thread, and stopped in deactivate.
     */
    private final Timer refreshTimer = new Timer(1000, new GeometryTimer(this));
    /**
     * Weak references keep this set from holding frames alive; creation and insertion happen
     * together under the set's lock.
     */
    private final HashSet<WeakReference<AppFrameType>> windows = new HashSet<WeakReference<AppFrameType>>();
    private AppFrameType mainFrame;
    /**
     * Frames whose exit confirmation is currently open, used to ignore repeated close requests for
     * the same frame.
     */
    private final HashSet<AppFrame> framesBeingClosed = new HashSet<AppFrame>();

    public static MainFrameManager<?> getInstance() {
        MainFrameManager<?> theResult = Workspace.current().requireComponent(MainFrameManager.class);
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return theResult;
    }

    protected abstract AppFrameType createFrame();

    /**
     * The frame is registered first, then given its menu bar, close listener, bounds and extended
     * state. Bounds are set before the extended state, so the state is applied on top of the
     * restored size.
     */
    private AppFrameType createAndConfigureFrame() {
        final AppFrame appFrame;
        synchronized (windows) {
            appFrame = createFrame();
            windows.add(new WeakReference<AppFrameType>((AppFrameType) appFrame));

        }

        installMenuBar((AppFrameType) appFrame);
        appFrame.addWindowListener(new FrameWindowListener(this, appFrame));

        restoreBounds((AppFrameType) appFrame);
        restoreExtendedState((AppFrameType) appFrame);

        AppFrame theResult = appFrame;
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return (AppFrameType)theResult;
    }

    public final AppFrameType getFrame() {
        AppFrame result;

        // Locking on the manager means concurrent first callers share one frame instead of each
        // creating their own.
        synchronized (this) {
            if (mainFrame == null) {
                mainFrame = createAndConfigureFrame();
            }

            result = mainFrame;
        }

        AppFrame theResult = result;
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return (AppFrameType)theResult;
    }

    public final AppFrameType getMainFrame() {
        AppFrameType theResult = getFrame();
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return theResult;
    }

    @Override
    public void activate() {
        // The about and quit handlers are installed on macOS only.
        if (ProfilerConfig.isMacOs) {
            initApp();
        }

        // Runs on the event thread. It starts geometry tracking and records one Resolution per
        // screen device, taken from the bounds of that device's default configuration.
        EventQueue.invokeLater(() -> {
            refreshTimer.start();

            List<Resolution> settings = new ArrayList<Resolution>();
            for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
                Rectangle bounds = device.getDefaultConfiguration().getBounds();
                settings.add(new Resolution(bounds.width, bounds.height));
            }

            UsageStatistics.current().setEntries(settings);
            UsageStatistics.current().setEntries(settings);
        });
    }

    @Override
    public void deactivate() {
        refreshTimer.stop();

        // Each weak reference is removed from the set, and the frames that are still reachable are
        // disposed.
        for (final Iterator<WeakReference<AppFrameType>> it = windows.iterator(); it.hasNext(); ) {
            final WeakReference<AppFrameType> ref = it.next();
            it.remove();

            final AppFrame win = ref.get();
            if (win != null) {
                win.dispose();
            }
        }
    }

    /**
     * The extended state is always stored, but the bounds only when the frame is not maximized, so
     * the remembered normal size survives a maximized session.
     */
    public void reset() {
        AppFrame frame = getMainFrame();

        int extendedState = frame.getExtendedState();
        extendedStateSetting.setValue(extendedState);

        if (!isMaximized((AppFrameType) frame)) {
            final Rectangle bounds = frame.getBounds();
            saveBounds(bounds);
        }
    }

    @Override
    public List<Class<? extends Lifecycle>> getDependencies() {
        // Declares UiSettings as a dependency because the close path reads and writes its
        // exit-confirmation flag.
        return Collections.<Class<? extends Lifecycle>>singletonList(UiSettings.class);
    }

    public void confirmClose(AppFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // A second close request while this frame's dialog is open returns at once instead of
        // stacking another dialog.
        if (framesBeingClosed.contains(frame)) {
            return;
        }

        Workspace workspace = Workspace.current();

        if (workspace.requireComponent(UiSettings.class).isExitConfirmation()) {
            framesBeingClosed.add(frame);
            try {
                if (!askExitConfirmation(frame)) {
                    return;
                }

                workspace.exit();
            } finally {
                // Cleared in finally so that a later close can ask again, whether the user
                // cancelled or exit threw.
                framesBeingClosed.remove(frame);
            }
        }
        else {
            workspace.exit();
        }
    }

    /**
     * Shows three rows: the question, the checkbox, and a hint. The two text rows are indented by
     * the checkbox's left inset so they line up with its label. Returns true only when "Exit",
     * index 0, is chosen; in that case a ticked box turns confirmation off. Cancel leaves the
     * setting unchanged even if the box is ticked.
     */
    private boolean askExitConfirmation(AppFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");

        }
        final JPanel checkBoxPanel = new JPanel(new GridBagLayout());
        final JCheckBox checkBox = SwingUtil.checkBox("_Always exit without confirmation");
        final int indentation = SwingUtil.getLeftInset(checkBox);

        checkBoxPanel.add(new JLabel("Do you really want to exit Heapscope Java Profiler?"), new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, indentation, 0, 0)));
        checkBoxPanel.add(checkBox, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(10, 0, 0, 0)));
        checkBoxPanel.add(new JLabel("Can be altered with 'Settings | Show Confirmation on Exit'"), new LayoutConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(3, indentation, 0, 0)));

        boolean exit = Dialogs.showComponentDialog(checkBoxPanel, "Heapscope Java Profiler 2019.1-b117", new String[]{"Exit", "Cancel"}, 0, Dialogs.questionIcon(), null, false) == 0;

        if (!exit) {
            return false;
        }

        Workspace.current().requireComponent(UiSettings.class).setExitConfirmation(!checkBox.isSelected());
        return true;
    }

    private static void initApp() {
        MacSupport.installAboutAndQuitHandlers();
    }

    protected final void installMenuBar(AppFrameType frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        ActionRegistry registry = ActionRegistry.getInstance();

        ActionGroup group = registry.getMenuGroup();

        JMenuBar menuBar = new JMenuBar();

        // Each top-level entry of the menu group is treated as a submenu group, and groups with no
        // actions are skipped so the bar shows no empty menus.
        for (Object item : group.getActions()) {
            ActionGroup actionGroup = (ActionGroup) item;
            if (actionGroup.getActions().isEmpty()) {
                continue;
            }
            ActionMenu menu = new ActionMenu(actionGroup, false);
            menuBar.add(menu);
        }

        frame.setJMenuBar(menuBar);
        // Bindings are installed on the root pane with WHEN_IN_FOCUSED_WINDOW, so shortcuts fire
        // wherever focus is inside the frame.
        registry.install(JComponent.WHEN_IN_FOCUSED_WINDOW, frame.getRootPane());
    }

    protected final void restoreBounds(AppFrameType frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final int x = xSetting.getValue();
        final int y = ySetting.getValue();
        final int width = widthSetting.getValue();
        final int height = heightSetting.getValue();

        final Rectangle screenBounds = getScreenBounds();

        // The usable screen area shrinks by two spacing units on each side; a saved rectangle must
        // overlap this inner area to be reused.
        final Rectangle intersectionSource = new Rectangle(screenBounds.x + Spacing.toPixels(2.0), screenBounds.y + Spacing.toPixels(2.0), screenBounds.width - Spacing.toPixels(4.0), screenBounds.height - Spacing.toPixels(4.0));

        // use the saved bounds only while they still overlap the visible screen area
        if (x != -1 && y != -1 && intersectionSource.intersects(new Rectangle(x, y, width, height))) {
            frame.setBounds(x, y, width, height);
        }
        else {
            frame.setBounds(screenBounds.x + Spacing.toPixels(4.0), screenBounds.y + Spacing.toPixels(4.0), screenBounds.width - Spacing.toPixels(8.0), screenBounds.height - Spacing.toPixels(8.0));
        }
    }

    protected final void restoreExtendedState(AppFrameType frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        int extendedState = extendedStateSetting.getValue();
        // The iconified bit is cleared so the window never reopens minimized. For example,
        // ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6, which is still maximized.
        if ((extendedState & Frame.ICONIFIED) != 0) {
            extendedState &= ~Frame.ICONIFIED;
        }

        frame.setExtendedState(extendedState);
    }

    public Rectangle getScreenBounds() {
        AppFrame w = mainFrame;

        // Uses the screen that holds the main frame, once one exists, and otherwise the default
        // screen.
        GraphicsDevice device = w != null ? w.getGraphicsConfiguration().getDevice() : null;
        if (device == null) {
            device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        }
        if (device == null) {
            Asserts.fail();
        }
        GraphicsConfiguration configuration = device.getDefaultConfiguration();
        Rectangle rect = configuration.getBounds();
        // Insets such as task bars or a menu bar are taken off. For example, a 1920x1080 screen
        // with a 40-pixel bottom inset yields height 1040.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        rect.y += insets.top;
        rect.x += insets.left;
        rect.width -= insets.left + insets.right;
        rect.height -= insets.top + insets.bottom;
        if (rect == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return rect;
    }

    final boolean isMaximized(AppFrameType frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Both bits must be set; a frame maximized only horizontally or only vertically does not
        // count.
        return (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    }

    /**
     * Called from GeometryTimer and reset; the four preferences are written one by one.
     */
    void saveBounds(Rectangle bounds) {
        if (bounds == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        xSetting.setValue(bounds.x);
        ySetting.setValue(bounds.y);
        widthSetting.setValue(bounds.width);
        heightSetting.setValue(bounds.height);
    }
}
