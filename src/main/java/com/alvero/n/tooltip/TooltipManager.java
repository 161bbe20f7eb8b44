/*
 * Shows custom callout tooltips in a component's overlay layer in place of Swing's own tooltips.
 * Mouse events from the shared listener reach scheduleShow, which either shows at once or arms a
 * one-shot show timer. showTooltip asks per-component providers for the content, anchor and
 * location, builds a callout panel, picks bounds with fallbacks when they would leave the layer,
 * and adds the panel to the layer. The fields currentComponent, currentPopup and
 * currentTooltipObject are set together in showTooltip and cleared together in hideTooltip, which
 * also stops the timers. Exit and dismiss timers hide the popup after the mouse leaves or after a
 * fixed time.
 */
package com.alvero.n.tooltip;

import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.Side;
import com.alvero.n.menu.OverlayPane;
import com.alvero.ui.ClientProperty;
import com.alvero.ui.FloatingWindow;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VisibilityListener;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class TooltipManager {
	private TooltipManager() {
		// Runs whatever action scheduleShow stored, clearing it first so that one stored show runs
		// at most once; a null value means the show was cancelled. The delay set here is replaced
		// per component in scheduleShow.
		showTimer = new Timer(getInitialDelay(), e -> {
			Runnable action = pendingAction.getValue();
			if (action != null) {
				pendingAction.setValue(null);
				action.run();
			}
		});
		showTimer.setRepeats(false);
		showTimer.setCoalesce(false);

		// After the mouse leaves, the popup stays for 100 ms; a show within that time goes through
		// hideTooltip, which stops this timer.
		exitTimer = new Timer(100, e -> hideTooltip());
		exitTimer.setRepeats(false);
		exitTimer.setCoalesce(false);

		ToolTipManager tooltipManager = ToolTipManager.sharedInstance();
		// Hides the popup after Swing's dismiss delay but never sooner than 15 seconds; for
		// example, a dismiss delay of 4000 ms gives 15000 ms.
		dismissTimer = new Timer(Math.max(tooltipManager.getDismissDelay(), 15 * 1000), e -> hideTooltip());
		dismissTimer.setRepeats(false);
		dismissTimer.setCoalesce(false);

		// One listener instance is shared by every registered component, which lets
		// unregisterComponent remove it before adding it again.
		mouseListener = new TooltipMouseListener(this);
		dismisser = new TooltipDismisser(this);
	}

	/**
	 * Returns the visible part of the component in the layer's coordinates; the placement methods
	 * measure from this rectangle, so a partly scrolled-out component is measured by what can be
	 * seen.
	 */
	private Rectangle getComponentBounds(OverlayPane layer, JComponent component) {
		if (layer == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (component == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Rectangle componentBounds = layer.convertRectangle(component, component.getVisibleRect());
		if (componentBounds == null) throw new IllegalStateException("Method must not return null");
		return componentBounds;
	}

	/**
	 * Keeps the tooltip bounds inside the layer and, for a top or bottom arrow, moves the arrow to the given
	 * point.
	 * 
	 * @param bounds
	 *            The tooltip bounds.
	 * @param contextMenuPosition
	 *            The point the arrow points at, in the layer's coordinate space.
	 */
	private void clampAndAdjustArrow(
			OverlayPane layer,
			Rectangle bounds,
			Point contextMenuPosition,
			CalloutPanel<JComponent> panel) {
		if (layer == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (bounds == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		if (contextMenuPosition == null) throw new IllegalArgumentException("Parameter 3 must not be null");
		if (panel == null) throw new IllegalArgumentException("Parameter 4 must not be null");

		// Clamps x into the range 0 to layer width minus tooltip width, applying the upper bound
		// last, so a tooltip wider than the layer ends with a negative x. Example: layer width
		// 300, x 250 and width 100 give x 200.
		bounds.x = Math.max(bounds.x, 0);
		bounds.x = Math.min(bounds.x, layer.getWidth() - bounds.width);
		bounds.y = Math.max(bounds.y, 0);
		bounds.y = Math.min(bounds.y, layer.getHeight() - bounds.height);

		Side side = panel.getSide();
		if (side == Side.TOP || side == Side.BOTTOM) {
			// The arrow position is the fraction of the width from the left edge to the target
			// point: with x 200, width 100 and point x 280 it is 0.8, so the arrow still points at
			// the target after clamping.
			panel.setArrowPosition((double) Math.abs(contextMenuPosition.x - bounds.x) / bounds.width);
		} else {
			Assertions.fail();
		}
	}

	/**
	 * Gives the fraction of the tooltip's width that lies left of the arrow point. Side arrows and
	 * tooltips narrower than nine arrow sizes are centred at 0.5; wider ones with a top or bottom
	 * arrow use 0.38. Example: with arrow size 8, width 60 is below 72, so 0.5; width 200 gives
	 * 0.38, putting the left edge 76 px left of the point.
	 */
	private double getArrowRatio(CalloutPanel<JComponent> panel) {
		if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		Side side = panel.getSide();
		if (side != Side.TOP && side != Side.BOTTOM) return 0.5;
		if (panel.getPreferredSize().width < panel.getArrowSize() * 9) return 0.5;
		return 0.38;
	}

	/**
	 * Sets the arrow side, except under the native Mac look and feel, where the panel gets no
	 * arrow. Callers run this before getArrowRatio, which reads the side.
	 */
	private void applyAnchor(CalloutPanel<JComponent> panel, Side anchor) {
		if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (anchor == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		if (LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE) {
			panel.setSide(Side.NONE);
		} else {
			panel.setSide(anchor);
		}
	}

	/**
	 * Puts the tooltip's bottom edge on the point, with the arrow-ratio share of its width left of
	 * the point; the cast truncates.
	 */
	private Rectangle boundsAbovePoint(Point point, CalloutPanel<JComponent> panel) {
		if (point == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (panel == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		applyAnchor(panel, Side.BOTTOM);
		Dimension preferredSize = panel.getPreferredSize();
		Rectangle rectangle = new Rectangle(
				point.x - (int) (preferredSize.width * getArrowRatio(panel)),
				point.y - preferredSize.height,
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Puts the tooltip 5 px below the point, with its arrow on the top side.
	 */
	private Rectangle boundsBelowPoint(Point point, CalloutPanel<JComponent> panel) {
		if (point == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (panel == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		applyAnchor(panel, Side.TOP);
		Dimension preferredSize = panel.getPreferredSize();
		Rectangle rectangle = new Rectangle(
				point.x - (int) (preferredSize.width * getArrowRatio(panel)),
				point.y + 5,
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Puts the tooltip so that its bottom edge meets the top of the component's visible rectangle,
	 * horizontally at the pointer x; adding 0.5 before the cast rounds the offset to the nearest
	 * pixel.
	 */
	private Rectangle boundsAboveComponent(
			OverlayPane layer,
			JComponent component,
			Point contextMenuPosition,
			CalloutPanel<JComponent> tooltip) {
		if (layer == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (component == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (contextMenuPosition == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (tooltip == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}

		applyAnchor(tooltip, Side.BOTTOM);
		Dimension preferredSize = tooltip.getPreferredSize();
		Rectangle hoverTargetBounds = getComponentBounds(layer, component);

		Rectangle rectangle = new Rectangle(
				contextMenuPosition.x - (int) (preferredSize.width * getArrowRatio(tooltip) + 0.5),
				hoverTargetBounds.y - preferredSize.height,
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Puts the tooltip so that its right edge meets the component's left edge. The side is then
	 * RIGHT or NONE, so getArrowRatio gives 0.5 and the tooltip is centred on the component's
	 * vertical middle.
	 */
	private Rectangle boundsLeftOfComponent(
			OverlayPane layer,
			JComponent component,
			CalloutPanel<JComponent> tooltip) {
		if (layer == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (component == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (tooltip == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		applyAnchor(tooltip, Side.RIGHT);
		Dimension preferredSize = tooltip.getPreferredSize();
		Rectangle hoverTargetBounds = getComponentBounds(layer, component);

		Rectangle rectangle = new Rectangle(
				hoverTargetBounds.x - preferredSize.width,
				hoverTargetBounds.y + (hoverTargetBounds.height / 2)
						- (int) (preferredSize.height * getArrowRatio(tooltip) + 0.5),
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Puts the tooltip 5 px below the component's visible bottom, horizontally at the pointer x;
	 * unlike the placement above the component, this offset is truncated, not rounded.
	 */
	private Rectangle boundsBelowComponent(
			OverlayPane layer,
			JComponent component,
			Point contexMenuPosition,
			CalloutPanel<JComponent> tooltip) {
		if (layer == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (component == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (contexMenuPosition == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		if (tooltip == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}
		applyAnchor(tooltip, Side.TOP);
		Dimension preferredSize = tooltip.getPreferredSize();
		Rectangle hoverTargetBounds = getComponentBounds(layer, component);

		Rectangle rectangle = new Rectangle(
				contexMenuPosition.x - (int) (preferredSize.width * getArrowRatio(tooltip)),
				hoverTargetBounds.y + hoverTargetBounds.height + 5,
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Mirrors the left placement: the tooltip's left edge meets the component's right edge, and
	 * the tooltip is centred vertically.
	 */
	private Rectangle boundsRightOfComponent(
			OverlayPane layer,
			JComponent component,
			CalloutPanel<JComponent> tooltip) {
		if (layer == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (component == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (tooltip == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		applyAnchor(tooltip, Side.LEFT);
		Dimension preferredSize = tooltip.getPreferredSize();
		Rectangle hoverTargetBounds = getComponentBounds(layer, component);

		Rectangle rectangle = new Rectangle(
				hoverTargetBounds.x + hoverTargetBounds.width,
				hoverTargetBounds.y + (hoverTargetBounds.height / 2)
						- (int) (preferredSize.height * getArrowRatio(tooltip) + 0.5),
				preferredSize.width,
				preferredSize.height);
		if (rectangle == null) throw new IllegalStateException("Method must not return null");
		return rectangle;
	}

	/**
	 * Asks the component's stored provider for content at this event; with no provider the result
	 * is null, which makes showTooltip hide instead.
	 */
	private Object getTooltipObject(JComponent component, MouseEvent event) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (event == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		TooltipObjectProvider provider = tooltipProviders.getOrDefault(component);
		if (provider != null) {
			return provider.getTooltipObject(event);
		} else {
			return null;
		}
	}

	/**
	 * Puts the panel's bottom-left corner at the point offset inward from the related component's
	 * bottom-left corner, shifted left and down by the shadow inset, with no arrow.
	 */
	private static void placeAboveCorner(
			CalloutPanel<JComponent> panel,
			OverlayPane layer,
			JComponent relatedComponent,
			int offset) {
		if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (layer == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		if (relatedComponent == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		int shadowInset = panel.getShadowInset();
		panel.setSide(Side.NONE);
		Dimension preferredSize = panel.getPreferredSize();
		Point location = SwingUtilities.convertPoint(
				relatedComponent,
				offset,
				relatedComponent.getHeight() - offset,
				layer);
		panel.setBounds(
				location.x - shadowInset,
				location.y - preferredSize.height + shadowInset,
				preferredSize.width,
				preferredSize.height);
	}

	/**
	 * Works like placeAboveCorner, but the panel's top-left corner goes to that point, so the
	 * panel hangs below it.
	 */
	private static void placeAtCorner(
			CalloutPanel<JComponent> panel,
			OverlayPane layer,
			JComponent relatedComponent,
			int offset) {
		if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (layer == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		if (relatedComponent == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}
		int shadowInset = panel.getShadowInset();
		panel.setSide(Side.NONE);
		Dimension preferredSize = panel.getPreferredSize();
		Point location = SwingUtilities.convertPoint(
				relatedComponent,
				offset,
				relatedComponent.getHeight() - offset,
				layer);
		panel.setBounds(
				location.x - shadowInset,
				location.y - shadowInset,
				preferredSize.width,
				preferredSize.height);
	}

	/**
	 * Per-component show delay, built with Swing's shared initial delay as its supplier and read
	 * through getNonNull in scheduleShow.
	 */
	private static final ClientProperty<Integer> initialDelays = new ClientProperty<>(
			TooltipManager::getInitialDelay);
	/**
	 * Content providers per component; showTooltip treats a missing provider or a null content
	 * object as no tooltip.
	 */
	private static final ClientProperty<TooltipObjectProvider> tooltipProviders = new ClientProperty<>();
	private static final ClientProperty<TooltipAnchorProvider> anchorProviders = new ClientProperty<>();
	private static final ClientProperty<TooltipLocationProvider> locationProviders = new ClientProperty<>();

	/**
	 * Created lazily by getInstance; the private constructor makes this the only instance.
	 */
	private static TooltipManager instance;

	private final Timer showTimer;
	/**
	 * Holds the show still waiting for showTimer, or null when nothing is pending; hideTooltip and
	 * onMouseExited clear it to cancel a scheduled show.
	 */
	private final ObjectRef<Runnable> pendingAction = new ObjectRef<>();
	private final Timer exitTimer;
	private final Timer dismissTimer;
	private final TooltipMouseListener mouseListener;
	private final VisibilityListener dismisser;

	/**
	 * Non-null exactly while a popup is shown, together with currentPopup and
	 * currentTooltipObject; hideTooltip checks that they agree.
	 */
	private JComponent currentComponent;
	CalloutPanel<JComponent> currentPopup;
	private Object currentTooltipObject;
	/**
	 * Time in ms of the last exit while a popup was shown; scheduleShow uses it to skip the delay.
	 */
	private long lastExitTime;

	/**
	 * Creates the single instance lazily and without locking; the Swing timers it owns fire on the
	 * event dispatch thread.
	 */
	public static TooltipManager getInstance() {
		if (instance == null) instance = new TooltipManager();
		var result = instance;
		if (result == null) throw new IllegalStateException("Method must not return null");
		return result;
	}

	/**
	 * Builds and shows the popup for this mouse event at once, replacing any popup already shown.
	 * It hides instead when the component is not showing, has no content, is disabled (menu items
	 * excepted) or lies inside a JWindow. An HTML string is shown in an HTML pane with the tooltip
	 * foreground as body colour, plain text as a label, and a component as it is; any other type
	 * throws UnexpectedValueException.
	 */
	void showTooltip(MouseEvent e) {
		if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		JComponent component = (JComponent) e.getComponent();
		if (!component.isShowing()) {
			hideTooltip();
			return;
		}
		Object tooltipObject = getTooltipObject(component, e);
		if (tooltipObject == null) {
			hideTooltip();
			return;
		}
		if (!component.isEnabled() && !(component instanceof JMenuItem)) {
			hideTooltip();
			return;
		}
		JComponent tooltipComponent;
		// A component inside a JWindow never gets a tooltip here; any current one is hidden.
		JWindow componentWindow = (JWindow) SwingUtil.getAncestor(JWindow.class, component);
		boolean isValid = componentWindow != null;
		if (isValid) {
			hideTooltip();
			return;
		}
		// Removes the old popup before the new one is added, so this manager keeps at most one
		// popup in the layer.
		hideTooltip();
		Color foregroundColor = UIManager.getColor("ToolTip.foreground");
		if (tooltipObject instanceof String) {
			String tooltipText = (String) tooltipObject;
			if (tooltipText.startsWith("<html>")) {
				HtmlPaneBuilder builder = new HtmlPaneBuilder();
				builder.withHtml(tooltipText);
				builder.addStyleRule("body {color: #" + SwingUtils.colorToHex(foregroundColor) + ";}");
				tooltipComponent = builder.build();
			} else {
				tooltipComponent = SwingUtil.label(tooltipText);
				tooltipComponent.setForeground(foregroundColor);
			}
		} else if (tooltipObject instanceof JComponent) {
			tooltipComponent = (JComponent) tooltipObject;
		} else {
			throw new UnexpectedValueException(tooltipObject);
		}

		CalloutPanel<JComponent> popup = new CalloutPanel<>(tooltipComponent);
		popup.setArrowSize(Spacing.toPixels(1.0));
		popup.setArrowDepth(Spacing.toPixels(0.75));
		popup.setBackground(UIManager.getColor("ToolTip.background"));
		popup.setPadding(new Insets(
				Spacing.toPixels(.5),
				Spacing.toPixels(0.75),
				Spacing.toPixels(.5),
				Spacing.toPixels(0.75)));
		OverlayPane layer = OverlayPane.from(component);
		TooltipAnchor anchor = getTooltipAnchor(component, e);
		// The mouse point in layer coordinates is where the arrow aims by default.
		Point location = layer.convertPoint(component, e.getPoint());

		Rectangle hoverTargetBounds = getComponentBounds(layer, component);
		// Snaps the target to the component's centre on any axis shorter than five arrow sizes:
		// with arrow size 8, a 30 px wide button is under 40, so x becomes its centre rather than
		// the pointer x.
		if (hoverTargetBounds.width < popup.getArrowSize() * 5) {
			location.x = hoverTargetBounds.x + hoverTargetBounds.width / 2;
		}
		if (hoverTargetBounds.height < popup.getArrowSize() * 5) {
			location.y = hoverTargetBounds.y + hoverTargetBounds.height / 2;
		}

		// Each side anchor tries its preferred placement, falls back to above or below when that
		// would leave the layer, and then clamps.
		if (anchor == TooltipAnchor.TOP) {
			Rectangle bounds = boundsAboveComponent(layer, component, location, popup);
			// Flips below when the tooltip would start above the layer's top edge.
			if (bounds.y < 0) {
				bounds = boundsBelowComponent(layer, component, location, popup);
			}
			clampAndAdjustArrow(layer, bounds, location, popup);
			popup.setBounds(bounds);
		} else if (anchor == TooltipAnchor.LEFT) {
			Rectangle bounds = boundsLeftOfComponent(layer, component, popup);
			// Off the left edge or past the bottom, the left placement falls back to above the
			// component.
			if (bounds.x < 0 || bounds.y + bounds.height > layer.getHeight()) {
				bounds = boundsAboveComponent(layer, component, location, popup);
			}
			clampAndAdjustArrow(layer, bounds, location, popup);
			popup.setBounds(bounds);
		} else if (anchor == TooltipAnchor.BOTTOM) {
			Rectangle bounds = boundsBelowComponent(layer, component, location, popup);
			// Falls back to above when the tooltip would pass the layer's bottom edge.
			if (bounds.y + bounds.height > layer.getHeight()) {
				bounds = boundsAboveComponent(layer, component, location, popup);
			}
			clampAndAdjustArrow(layer, bounds, location, popup);
			popup.setBounds(bounds);
		} else if (anchor == TooltipAnchor.RIGHT) {
			Rectangle bounds = boundsRightOfComponent(layer, component, popup);
			// Off the right edge or past the bottom, the right placement falls back to above.
			if (bounds.x + bounds.width > layer.getWidth() || bounds.y + bounds.height > layer.getHeight()) {
				bounds = boundsAboveComponent(layer, component, location, popup);
			}
			clampAndAdjustArrow(layer, bounds, location, popup);
			popup.setBounds(bounds);
		} else if (anchor == TooltipAnchor.FRAME_BOTTOM_LEFT_CORNER) {
			// The layer itself is the related component, so the panel sits at the layer's
			// bottom-left corner.
			placeAboveCorner(popup, layer, layer, 0);
		} else if (anchor == TooltipAnchor.WINDOW_BOTTOM_LEFT_CORNER_OUTER) {
			// Inside a floating window, the panel hangs from the window's corner inset by its
			// margin; otherwise it goes to the layer's corner, as for the frame anchor.
			FloatingWindow window = SwingUtil.findAncestorOrSelf(FloatingWindow.class, component);
			if (window != null) {
				placeAtCorner(popup, layer, window, window.getMargin());
			} else {
				placeAboveCorner(popup, layer, layer, 0);
			}
		} else if (anchor == TooltipAnchor.CUSTOM) {
			Point tooltipLocation = getLocationProvider(component).getTooltipLocation(e);
			// With no custom location, the point is 5 px below the mouse, in component coordinates
			// like the provider's result; the placement below the point adds another 5 px.
			if (tooltipLocation == null) {
				tooltipLocation = e.getPoint();
				tooltipLocation.y += 5;
			}
			var availableLayer = layer;

			Point locationPoint = availableLayer.convertPoint(component, tooltipLocation);
			Rectangle bounds = boundsBelowPoint(locationPoint, popup);
			if (bounds.y + bounds.height > availableLayer.getHeight()) {
				bounds = boundsAbovePoint(locationPoint, popup);
			}
			clampAndAdjustArrow(availableLayer, bounds, locationPoint, popup);
			popup.setBounds(bounds);
		} else {
			throw new UnexpectedValueException(anchor);
		}

		// State is recorded only after the popup is added, keeping the three current fields in
		// step for hideTooltip.
		layer.addPopup(popup);
		popup.repaint();

		currentComponent = component;
		// The dismisser hides the popup when the hovered component's visibility changes.
		dismisser.attach(component);

		currentPopup = popup;
		currentTooltipObject = tooltipObject;
		// Every show, including each refresh on mouse move, restarts the dismiss countdown.
		dismissTimer.restart();
	}

	/**
	 * Shows at once when the mouse left a shown tooltip less than 500 ms ago, so moving between
	 * neighbouring components needs no new delay. Otherwise it stores the show as the pending
	 * action and restarts showTimer with this component's delay, so each call pushes the show back
	 * by the full delay.
	 */
	void scheduleShow(MouseEvent e) {
		if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (System.currentTimeMillis() - lastExitTime < 500) {
			showTooltip(e);
		} else {
			pendingAction.setValue(() -> showTooltip(e));
			int initialDelay = initialDelays.getNonNull((JComponent) e.getComponent());
			showTimer.setInitialDelay(initialDelay);
			showTimer.restart();
		}
	}

	// Hides Swing's own tooltip through its private hideTipWindow method.
	private void hideTipWindow() {
		ToolTipManager tooltipManager = null;
		try {
			tooltipManager = ToolTipManager.sharedInstance();
			// The method is private in Swing, so it is looked up by name and made accessible; any
			// failure is rethrown unchecked.
			Method method = ToolTipManager.class.getDeclaredMethod("hideTipWindow");
			method.setAccessible(true);
			method.invoke(tooltipManager);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hides Swing's own tip too and cancels any pending show even when no popup is shown, so it
	 * also works as a plain cancel. With a popup shown, it removes the popup, detaches the
	 * dismisser, clears the three current fields and stops the exit and dismiss timers; with none
	 * shown, the component and content must already be null.
	 */
	final void hideTooltip() {
		hideTipWindow();
		showTimer.stop();
		pendingAction.setValue(null);
		if (currentPopup != null) {
			currentPopup.removeFromParent();
			if (currentComponent == null) {
				Asserts.fail();
			}
			dismisser.detach();
			currentComponent = null;
			currentPopup = null;
			currentTooltipObject = null;
			exitTimer.stop();
			dismissTimer.stop();
		} else {
			if (currentComponent != null) {
				Asserts.fail();
			}
			if (currentTooltipObject != null) {
				Asserts.fail();
			}
		}
	}

	/**
	 * Cancels a pending show; a shown popup is removed after exitTimer's 100 ms rather than here,
	 * and the recorded exit time lets a quick re-entry show without delay.
	 */
	final void onMouseExited() {
		showTimer.stop();
		pendingAction.setValue(null);
		if (currentPopup != null) {
			lastExitTime = System.currentTimeMillis();
			exitTimer.restart();
		} else {
			if (currentComponent != null) {
				Asserts.fail();
			}
		}
	}

	/**
	 * Goes through getInstance, which returns this same single instance.
	 */
	public final void dismiss() {
		getInstance().hideTooltip();
	}

	/**
	 * Wraps the text at 256 before storing it.
	 */
	public final void setTooltipText(JComponent component, String tooltipText) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		setWrappedTooltipText(component, tooltipText, 256);
	}

	/**
	 * Replaces any content provider with one that always returns the wrapped text; null or empty
	 * text leaves no tooltip.
	 */
	public final void setWrappedTooltipText(JComponent component, String tooltipText, int wrapAt) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		setTooltipTextInternal(component, wrapText(tooltipText, wrapAt));
	}

	/**
	 * Installs the mouse listener and a provider that returns the given component for every event;
	 * a null component stores a null provider, so no tooltip shows.
	 */
	public void setTooltipComponent(JComponent component, JComponent tooltipComponent) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		unregisterComponent(component);
		TooltipObjectProvider provider = tooltipComponent != null ? ignored -> tooltipComponent : null;
		tooltipProviders.set(component, provider);
	}

	/**
	 * Installs the listener and reads content and location from the component's own getToolTipText
	 * and getToolTipLocation for each mouse event, so the result can change with the mouse
	 * position.
	 */
	public void registerComponent(JComponent component) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		unregisterComponent(component);
		TooltipObjectProvider tooltipProvider = component::getToolTipText;
		tooltipProviders.set(component, tooltipProvider);
		setTooltipLocation(component, component::getToolTipLocation);
	}

	public void unregisterComponent(JComponent component) {
		// Takes the component away from Swing's tooltip handling and installs this manager's listener once
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		// Clearing Swing's tooltip text and unregistering from Swing's manager keeps Swing's
		// tooltip from showing beside this one.
		component.setToolTipText(null);
		ToolTipManager.sharedInstance().unregisterComponent(component);
		component.removeMouseListener(mouseListener);
		component.addMouseListener(mouseListener);
		component.removeMouseMotionListener(mouseListener);
		component.addMouseMotionListener(mouseListener);
	}

	/**
	 * Only stores the provider; the mouse listener is installed by registerComponent,
	 * unregisterComponent and the setters that call unregisterComponent.
	 */
	public void setTooltipProvider(JComponent component, TooltipObjectProvider tooltipProvider) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		tooltipProviders.set(component, tooltipProvider);
	}

	/**
	 * Writes the same store as setTooltipLocation; showTooltip reads the location only for the
	 * CUSTOM anchor.
	 */
	public void setLocationProvider(JComponent component, TooltipLocationProvider locationProvider) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		locationProviders.set(component, locationProvider);
	}

	/**
	 * Null or empty text gives null, which stands for no tooltip.
	 */
	public static String wrapText(String tooltipText, int wrapAt) {
		if (StringUtils.isEmpty(tooltipText)) return null;
		return StringUtils.wrap(tooltipText, wrapAt);
	}

	/**
	 * The text is captured once into a constant provider, and an empty string is mapped to null as
	 * well.
	 */
	private void setTooltipTextInternal(JComponent component, String tooltipText) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		unregisterComponent(component);
		String text;
		if (tooltipText != null) {
			text = tooltipText.length() > 0 ? tooltipText : null;
		} else {
			text = null;
		}
		TooltipObjectProvider provider = event -> text;
		tooltipProviders.set(component, provider);
	}

	private static int getInitialDelay() {
		return ToolTipManager.sharedInstance().getInitialDelay();
	}

	public final CalloutPanel<JComponent> getCurrentPopup() {
		return currentPopup;
	}

	/**
	 * A null anchor clears the provider, so the default anchor applies.
	 */
	public final void setTooltipAnchor(JComponent component, TooltipAnchor anchor) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		setAnchorProvider(component, anchor != null ? event -> anchor : null);
	}

	public final void setAnchorProvider(JComponent component, TooltipAnchorProvider provider) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		anchorProviders.set(component, provider);
	}

	/**
	 * A provider must return an anchor; without a provider, the default anchor is used.
	 */
	private TooltipAnchor getTooltipAnchor(JComponent component, MouseEvent event) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (event == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		TooltipAnchorProvider provider = anchorProviders.getOrDefault(component);
		if (provider != null) {
			TooltipAnchor anchor = provider.getTooltipAnchor(event);
			if (anchor == null) throw new IllegalStateException("Method must not return null");
			return anchor;
		}
		return TooltipAnchor.defaultAnchor();
	}

	/**
	 * Without a stored provider, falls back to the component's own getToolTipLocation for the
	 * event.
	 */
	private TooltipLocationProvider getLocationProvider(JComponent c) {
		if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		TooltipLocationProvider provider = locationProviders.getOrDefault(c);
		if (provider != null) return provider;
		TooltipLocationProvider result = c::getToolTipLocation;
		if (result == null) throw new IllegalStateException("Method must not return null");
		return result;
	}

	public final void setTooltipLocation(JComponent component, TooltipLocationProvider locationProvider) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		locationProviders.set(component, locationProvider);
	}

	/**
	 * A negative delay stores null in place of a value for the component.
	 */
	public final void setInitialDelay(JComponent component, int newDelay) {
		if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		initialDelays.set(component, newDelay >= 0 ? newDelay : null);
	}
}
