package com.alvero.n.callout;

import com.alvero.ui.ImagingLibWorkarounds;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.n.menu.OverlayPane;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;

import javax.swing.JComponent;

/**
 * Component drawing a body with optional rounded corners, border, triangular arrow and blurred
 * drop shadow around one child. Geometry is lazy: setters call markDirty, and updateLayout and
 * renderShadow rebuild the caches on the next size query, layout or paint.
 */
public class CalloutPanel<T extends JComponent> extends JComponent {
    public static final Insets        NO_INSETS                  = new Insets(0, 0, 0, 0);
    public static final Insets        DEFAULT_INSETS             = new Insets(5, 5, 5, 5);

    /**
     * Specifies how thick the shadow should be in pixels. Also this determines inset between the shadow and panel body. If this is set to
     * zero, then shadow is disabled, and its computation and rendering is skipped.
     */
    private int                       shadowSize                 = 8;

    /**
     * Radius in pixels of rounded corners of the body
     */
    private int                       borderRadius               = 0;

    /**
     * If not null, will draw a one pixel wide border of this color around the callout panel's body. If this is null, no border will be
     * draw
     */
    private Color                     borderColor;

    /**
     * Used to render horizontal part of the shadow. Reset to null when shadow size changes
     */
    private ConvolveOp                horizontalBlur;

    /**
     * Used to render vertical part of the shadow. Reset to null when shadow size changes
     */
    private ConvolveOp                verticalBlur;

    /**
     * A component to be laid out and painted inside the body of the callout panel
     */
    private T                         content;

    /**
     * Inset between the edges of the body and the contained content
     */
    private Insets                    padding                    = NO_INSETS;

    /**
     * Side which the callout arrow must point at
     */
    private Side                      side                       = Side.BOTTOM;

    /**
     * Specifies position of the arrow's center along the side it is located at. This position is expressed as a fraction of side's length.
     * Value of 0.5 means that arrow is centered. Value of 0 means that the arrow is at the very beginning of a side it is located at. Value
     * of 1 means that the arrow is at the very end of a side it is located at
     */
    private double                    arrowPosition              = 0.5;

    /**
     * Width in pixels of the arrow's base along the side it is located at
     */
    private int                       arrowSize                  = Spacing.toPixels(1.0);

    /**
     * Height of a triangular arrow above body's border
     */
    private int                       arrowDepth                 = Spacing.toPixels(1.0);

    /**
     * Area that this callout is interested to receive a mouse even inside of. By default only the body area including the arrow
     */
    private ContainsMode              mode;

    /**
     * Cached body area, calculated from content. Includes also the arrow area
     */
    private Area                      bodyArea                   = new Area();

    /**
     * Cached shadow area, calculated from content. Includes also the arrow area
     */
    private Area                      shadowArea;

    /**
     * Cached outline border, calculated from content. Includes also the arrow area.
     */
    private Area                      outlineArea;

    /**
     * Rectangle inside of which inserted content is placed
     */
    private Rectangle                 contentBounds              = new Rectangle();

    /**
     * Back buffer where to layout the most recent shadow image
     */
    private BufferedImage             shadowImage;

    /**
     * Set by markDirty and cleared only by updateLayout after contentBounds and all cached areas
     * are rebuilt.
     */
    private boolean                   layoutDirty                = true;
    /**
     * Cleared only by renderShadow after a redraw. It stays set while the shadow size is zero or
     * after an imaging failure.
     */
    private boolean                   shadowDirty                = true;

    public CalloutPanel() {
        // Hit-testing defaults to bodyArea, so points in the shadow or outside the body and arrow
        // are not inside this panel.
        mode = ContainsMode.EXTERIOR;
        setBackground(LafTheme.WHITE);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public CalloutPanel(final T content) {
        this();
        setContent(content);
    }

    /**
     * Puts the callout's bottom-left corner at (x, y) of component, converted into overlay
     * coordinates and clamped into the overlay. If the panel is already on this overlay it is
     * moved in place rather than added again.
     */
    public void showAt(final OverlayPane overlay, final JComponent component, final double x, final double y) {
        if (overlay == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (component == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Ensure that our preferred size is properly calculated at the moment being shown
        validate();

        // Get bounds of the overlay the callout is going to be shown at
        final Rectangle overlayBounds = new Rectangle(0, 0, overlay.getWidth(), overlay.getHeight());

        // Get bounds where the callout is going to be shown
        final Rectangle calloutBounds = new Rectangle();

        // Adding 0.5 and truncating rounds non-negative coordinates to the nearest pixel: 10.5
        // gives 11 and 10.4 gives 10. When clamping, the far edge wins. With overlay width 400,
        // callout width 120 and anchor x 350, x is 280. A callout wider than the overlay gets a
        // negative x.
        final Point anchor = overlay.convertPointAt(component, (int) (x + 0.5), (int) (y + 0.5));

        // Preferred size of the callout panel
        final Dimension size = this.getPreferredSize();

        // Prepare callout bounds
        calloutBounds.setBounds(
        // X, ensuring that we are located inside of the overlay on the horizontal dimension
                Math.min(Math.max(anchor.x, overlayBounds.x), overlayBounds.x + overlayBounds.width - size.width),

                // Y, ensuring that we are located inside of the overlay on the vertical dimension
                Math.min(Math.max(anchor.y - size.height, overlayBounds.y), overlayBounds.y + overlayBounds.height - size.height),

                size.width, size.height);

        // Parent and old bounds are captured before setBounds so the area the panel used to cover
        // can be repainted.
        final Container currentParent = getParent();
        final Rectangle oldBounds = this.getBounds();
        setBounds(calloutBounds);

        // Same overlay: repainting the union refreshes the old and new positions in one request.
        if (currentParent == overlay) {
            overlay.validate();
            overlay.repaint(oldBounds.union(calloutBounds));
        } else {
            // Let's show the callout at given bounds
            overlay.addLayer(this);

            // The previous parent repaints the old bounds captured before the move, in its own
            // coordinates.
            if (currentParent != null) {
                currentParent.validate();
                currentParent.repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
            }

            overlay.validate();
            overlay.repaint(calloutBounds);
        }

    }

    /**
     * The parent is cast to OverlayPane, so the panel must be unattached or hosted by an overlay.
     * Bounds are read before removal so the vacated area can be repainted.
     */
    public void removeFromParent() {
        final OverlayPane parent = (OverlayPane) getParent();

        if (parent == null) return;

        final Rectangle bounds = getBounds();

        parent.remove(this);
        parent.repaint(bounds);
    }

    /**
     * Valid only after content has been set; null content fails.
     */
    public final T getContent() {
        if (content == null) Asserts.fail();
        if (content == null) throw new IllegalStateException("Method must not return null");
        return content;
    }

    /**
     * Invalidates the layout and shadow caches together and schedules revalidation. The actual
     * rebuild waits until updateLayout or renderShadow next runs.
     */
    private void markDirty() {
        layoutDirty = true;
        shadowDirty = true;
        revalidate();
    }

    /**
     * Reports how much panel body area is inset because of the shadow
     * 
     * @return inset between the shadow and external bounds
     */
    public final int getShadowInset() {
        // Integer division puts the smaller half before the body. shadowSize 8 gives 4 on each
        // side. shadowSize 7 gives 3 on the left and top, and 4 on the right and bottom.
        return shadowSize / 2;
    }

    /**
     * Sets a new size of the shadow for this panel.
     */
    public final void setShadowSize(final int shadowSize) {
        // Negative sizes fail. An unchanged size returns early, so cached kernels and images are
        // kept.
        if (shadowSize < 0) Asserts.fail();
        if (this.shadowSize == shadowSize) return;

        // Update shadow size
        this.shadowSize = shadowSize;

        // Reset cached horizontal and vertical blurs
        horizontalBlur = null;
        // Both kernels are sized from shadowSize and are recreated on their next use.
        verticalBlur = null;

        // Reset shadow buffer in case of zero size shadow
        if (this.shadowSize == 0) {
            // Zero disables the shadow, so the buffer is released. renderShadow and paintShadow
            // skip all work while the size stays zero.
            shadowImage = null;
        }

        // Lazy recreation of body with new shapes
        markDirty();
    }

    /**
     * Sets a new radius in pixels of rounded panel's corners
     */
    public final void setBorderRadius(final int borderRadius) {
        if (borderRadius < 0) Asserts.fail();
        if (this.borderRadius == borderRadius) return;
        // Used as both arc width and arc height of the body rectangle; 0 gives square corners.
        this.borderRadius = borderRadius;
        markDirty();
    }

    /**
     * If not null, will draw a one pixel wide border of this color around the callout panel's body. If this is null, no border will be
     * drawn
     */
    public final Color getBorderColor() {
        return borderColor;
    }

    /**
     * @see #getBorderColor
     */
    public void setBorderColor(final Color borderColor) {
        this.borderColor = borderColor;
        markDirty();
    }

    /**
     * Inserts specified component into the body of this panel, replacing the previous content
     * 
     * @param content the content to insert
     */
    public final void setContent(final T content) {
        // Remove old content
        if (this.content != null) {
            // The old child is removed first so the panel never holds more than one content
            // component.
            this.remove(this.content);
        }

        // Update content reference
        this.content = content;

        // Add new content
        if (this.content != null) {
            // With null content the preferred size counts only shadow, border, padding and arrow.
            add(this.content);
        }

        // Lazy recreation of body with new shapes
        markDirty();
    }

    public final void setMode(final ContainsMode mode) {
        if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.mode = mode;
    }

    @Override
    public boolean contains(final int x, final int y) {
        // EXTERIOR tests the cached bodyArea, which includes the arrow but not the shadow.
        // INTERIOR_AND_EXTERIOR reports no point as inside.
        if (mode == ContainsMode.INTERIOR_AND_EXTERIOR)
            return false;
        else if (mode == ContainsMode.EXTERIOR)
            return bodyArea.contains(x, y);
        else
            throw new UnexpectedValueException(mode);
    }

    /**
     * Sets a new padding for this callout
     */
    public final void setPadding(final Insets padding) {
        if (padding == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Insets compare by value, so equal padding causes no relayout.
        if (this.padding.equals(padding)) return;
        this.padding = padding;
        markDirty();
    }

    /**
     * Reports horizontal offset of the center of the arrow from the side it is located at. This is relative to the top-left corner of the
     * callout
     * 
     * @return horizontal offset of arrow center from left edge of the callout
     */
    public final int getArrowOffset() {
        // Example: width 200, arrowPosition 0.5, arrowSize 10 gives (int)(100 - 5) + (int)(5 +
        // 0.5) = 95 + 5 = 100.
        if (side == Side.TOP || side == Side.BOTTOM) {
            final int arrowUnshrunkenOffset = (int) (getWidth() * arrowPosition - (arrowSize / 2));
            final int roundingLeeWay = (int) (arrowSize / 2 + 0.5);
            return arrowUnshrunkenOffset + roundingLeeWay;
        }

        throw new UnexpectedValueException(side);
    }

    public final Side getSide() {
        if (side == null) throw new IllegalStateException("Method must not return null");
        return side;
    }

    /**
     * @see #getSide
     */
    public final void setSide(final Side side) {
        if (side == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (this.side == side) return;
        this.side = side;
        markDirty();
    }

    /**
     * Sets position of the arrow along its side as a fraction of the side's length, from 0 to 1
     */
    public final void setArrowPosition(final double arrowPosition) {
        // The negated comparisons also reject NaN, which fails both tests.
        if (!(arrowPosition >= 0)) Asserts.fail();
        if (!(arrowPosition <= 1)) Asserts.fail();

        // Ignore duplicate settings of arrow position
        if (this.arrowPosition == arrowPosition) return;

        // Update arrow position and let it propagate through layout
        this.arrowPosition = arrowPosition;

        // markDirty to trigger layout
        markDirty();
    }

    public final int getArrowSize() {
        return arrowSize;
    }

    /**
     * @see #getArrowSize
     */
    public final void setArrowSize(final int arrowSize) {
        if (arrowSize < 0) Asserts.fail();
        if (this.arrowSize == arrowSize) return;

        this.arrowSize = arrowSize;
        markDirty();
    }

    /**
     * Specifies the depth of the arrow.
     * 
     * @param arrowDepth new depth of the arrow in pixels
     */
    public final void setArrowDepth(final int arrowDepth) {
        // Depth adds to preferred height for TOP and BOTTOM, and to preferred width for LEFT and
        // RIGHT.
        if (arrowDepth < 0) Asserts.fail();
        if (this.arrowDepth == arrowDepth) return;

        this.arrowDepth = arrowDepth;
        markDirty();
    }

    /**
     * updateLayout must run first. Content then fills contentBounds minus padding: bounds (4, 14,
     * 100, 50) with padding 5 place the content at (9, 19, 90, 40).
     */
    @Override
    public void doLayout() {
        // Ensure that updateLayout has updated contentBounds for us
        updateLayout();

        // Then layout the child component inside of content bounds, applying padding
        if (content != null) {
            content.setBounds(
            // X
                    contentBounds.x + padding.left,

                    // Y
                    contentBounds.y + padding.top,

                    // Width
                    contentBounds.width - padding.left - padding.right,

                    // Height
                    contentBounds.height - padding.top - padding.bottom);
        }
    }

    @Override
    public void reshape(final int x, final int y, final int w, final int h) {
        // Size is compared before super.reshape changes it. A move without resizing keeps the
        // cached geometry, because every area is relative to this component.
        final boolean sizeChanged = w != getWidth() || h != getHeight();
        super.reshape(x, y, w, h);

        // Trigger layout update if size of the panel has changed
        if (sizeChanged) {
            markDirty();
        }

    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so layouts that honour minimum sizes do not shrink the
        // callout.
        return getPreferredSize();
    }

    /**
     * Example: content 100x40, shadowSize 8, border set, padding 5, side BOTTOM, arrowDepth d.
     * That gives 100 + 8 + 2 + 10 = 120 wide and 40 + 8 + 2 + 10 + d = 60 + d high.
     */
    @Override
    public Dimension getPreferredSize() {
        // Ensure that content bounds will be updated in case of lazy updates just now
        updateLayout();

        final Dimension size = content != null ? content.getPreferredSize() : new Dimension(0, 0);
        final Insets borderInset = getBorderColor() != null ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);

        size.width += shadowSize + borderInset.left + borderInset.right + padding.left + padding.right;
        size.height += shadowSize + borderInset.top + borderInset.bottom + padding.top + padding.bottom;

        if (side == Side.NONE)
            return size;
        else if (side == Side.TOP || side == Side.BOTTOM) {
            size.height += arrowDepth;
        } else if (side == Side.LEFT || side == Side.RIGHT) {
            size.width += arrowDepth;
        } else {
            throw new UnexpectedValueException(side);
        }

        return size;
    }

    /**
     * The body is contentBounds grown by the one-pixel border inset when a border color is set.
     * With outline true, width and height shrink by 1, because a Java2D stroke covers one pixel
     * past the shape's width and height.
     */
    private Area createBodyArea(final Rectangle contentBounds, final boolean outline) {
        if (contentBounds == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Insets borderInset = (getBorderColor() != null) ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);
        final int a = outline ? 1 : 0;

        final Area area = new Area(
                new RoundRectangle2D.Double(contentBounds.x - borderInset.left, contentBounds.y - borderInset.top, contentBounds.width
                        + borderInset.left + borderInset.right - a, contentBounds.height + borderInset.top + borderInset.bottom - a,
                        borderRadius, borderRadius));
        if (area == null) throw new IllegalStateException("Method must not return null");
        return area;
    }

    /**
     * Builds the arrow triangle for the current side in panel coordinates. arrowExpansion moves
     * only the tip: 0 for the body, 2 pixels further outward for the shadow. The base start is
     * clamped so the whole base stays within contentBounds. Example: width 200, arrowPosition
     * 0.95, arrowSize 20, contentBounds x 4 and width 192 give min(max(180, 4), 176) = 176.
     */
    private Area createArrowArea(final int arrowExpansion) {
        final int width = getWidth();
        final int height = getHeight();

        final Polygon arrow;
        if (side == Side.TOP) {
            arrow = new Polygon(new int[] { arrowSize / 2, arrowSize, 0 }, new int[] { arrowExpansion, arrowDepth, arrowDepth }, 3);

            arrow.translate(
            // Translate in horizontal direction at the arrow position
                    Math.min(Math.max((int) (width * arrowPosition - arrowSize / 2), contentBounds.x), contentBounds.x + contentBounds.width
                            - arrowSize),

                    // Translate the arrow to the top edge, accounting for shadow
                    shadowSize / 2);
        } else if (side == Side.LEFT) {
            arrow = new Polygon(new int[] { arrowExpansion, arrowDepth, arrowDepth }, new int[] { arrowSize / 2, 0, arrowSize }, 3);

            final int y = Math.min(Math.max((int) (height * arrowPosition - arrowSize / 2), contentBounds.y), contentBounds.y
                    + contentBounds.height - arrowSize);

            arrow.translate(shadowSize / 2, y);

        } else if (side == Side.BOTTOM) {
            arrow = new Polygon(new int[] { 0, arrowSize, arrowSize / 2 }, new int[] { 0, 0, arrowDepth + arrowExpansion }, 3);

            arrow.translate(
            // Translate in horizontal direction at the arrow position
                    Math.min(Math.max((int) (width * arrowPosition - arrowSize / 2), contentBounds.x), contentBounds.x + contentBounds.width
                            - arrowSize),

                    // Translate the arrow right below the body.
                    // Note that the arrow will get an overshoot here to overlap with the body
                    contentBounds.y + contentBounds.height - 1);
        } else if (side == Side.RIGHT) {
            arrow = new Polygon(new int[] { 0, arrowDepth + arrowExpansion, 0 }, new int[] { 0, arrowSize / 2, arrowSize }, 3);

            final int y = Math.min(Math.max((int) (height * arrowPosition - arrowSize / 2), contentBounds.y), contentBounds.y
                    + contentBounds.height - arrowSize);

            // Translate the arrow right next to the body
            arrow.translate(contentBounds.x + contentBounds.width, y);
        } else {
            throw new UnexpectedValueException(side);
        }

        // Create area object that will represent the arrow
        final Area area = new Area(arrow);
        if (area == null) throw new IllegalStateException("Method must not return null");
        return area;
    }

    /**
     * Runs only while layoutDirty and works from the current size. The arrow side gives up
     * arrowDepth. Example: size 120x70, shadowSize 8, no border, side TOP, arrowDepth 10 give
     * contentBounds (4, 14, 112, 52).
     */
    private void updateLayout() {
        if (!layoutDirty) return;

        // Fetch dimensions of this callout
        final int width = this.getWidth();
        final int height = this.getHeight();

        // Fetch special drawing rectangles for this panel
        final boolean hasBorder = getBorderColor() != null;
        final Insets borderInset = hasBorder ? new Insets(1, 1, 1, 1) : new Insets(0, 0, 0, 0);

        // Calculate inner bounds of the body where content needs to be placed to
        if (side == Side.NONE) {
            contentBounds = new Rectangle(shadowSize / 2 + borderInset.left, shadowSize / 2 + borderInset.top, width - shadowSize
                    - borderInset.left - borderInset.right, height - shadowSize - borderInset.top - borderInset.bottom);
        } else if (side == Side.TOP) {
            contentBounds = new Rectangle(shadowSize / 2 + borderInset.left, shadowSize / 2 + arrowDepth + borderInset.top, width
                    - shadowSize - borderInset.left - borderInset.right, height - arrowDepth - shadowSize - borderInset.top - borderInset.bottom);
        } else if (side == Side.LEFT) {
            contentBounds = new Rectangle(shadowSize / 2 + arrowDepth + borderInset.left, shadowSize / 2 + borderInset.top, width - arrowDepth
                    - shadowSize - borderInset.left - borderInset.right, height - shadowSize - borderInset.top - borderInset.bottom);
        } else if (side == Side.BOTTOM) {
            contentBounds = new Rectangle(shadowSize / 2 + borderInset.left, shadowSize / 2 + borderInset.top, width - shadowSize
                    - borderInset.left - borderInset.right, height - arrowDepth - shadowSize - borderInset.top - borderInset.bottom);
        } else if (side == Side.RIGHT) {
            contentBounds = new Rectangle(shadowSize / 2 + borderInset.left, shadowSize / 2 + borderInset.top, width - arrowDepth - shadowSize
                    - borderInset.left - borderInset.right, height - shadowSize - borderInset.top - borderInset.bottom);
        } else {
            throw new UnexpectedValueException(side);
        }

        // Create arrow area, unless no arrow is drawn
        final Area arrow = side != Side.NONE ? createArrowArea(0) : null;

        // Generate unfiltered version of the body's area, taking into account the
        // drawn border width
        bodyArea = createBodyArea(contentBounds, false);
        if (arrow != null) {
            bodyArea.add(arrow);
        }

        // If border is has to be drawn, generate outline area
        if (hasBorder) {
            outlineArea = createBodyArea(contentBounds, true);
            if (arrow != null) {
                outlineArea.add(arrow);
            }
        } else {
            outlineArea = null;
        }

        // Create shadow area if the shadow has to be drawn
        if (shadowSize > 0) {
            if (side != Side.NONE) {
                shadowArea = createBodyArea(contentBounds, false);
                // Negative for TOP and LEFT, where the tip points toward smaller coordinates.
                // Positive for BOTTOM and RIGHT.
                final int expansion = side == Side.TOP || side == Side.LEFT ? -2 : +2;
                shadowArea.add(createArrowArea(expansion));
            } else {
                // If there is no arrow, use just the body area for the shadow
                shadowArea = bodyArea;
            }
        } else {
            // If shadow size is zero, then shadow area is also zero
            shadowArea = null;
        }

        layoutDirty = false;
    }

    /**
     * Built from shadowSize on first use and cached until setShadowSize clears it.
     */
    private ConvolveOp getHorizontalBlur() {
        if (horizontalBlur == null) {
            horizontalBlur = new ConvolveOp(SwingUtils.createGaussianKernel(shadowSize, true));
        }
        final ConvolveOp op = horizontalBlur;
        if (op == null) throw new IllegalStateException("Method must not return null");
        return op;
    }

    private ConvolveOp getVerticalBlur() {
        if (verticalBlur == null) {
            verticalBlur = new ConvolveOp(SwingUtils.createGaussianKernel(shadowSize, false));
        }
        final ConvolveOp op = verticalBlur;
        if (op == null) throw new IllegalStateException("Method must not return null");
        return op;
    }

    /**
     * Renders the blurred shadow image of the body and arrow into the back buffer
     */
    private void renderShadow() {
        // Zero size or a recorded imaging failure returns without clearing shadowDirty.
        if (!shadowDirty) return;
        if (shadowSize == 0) return;
        if (ImagingLibWorkarounds.hasFailed()) return;

        // Body stuff must be laid out already
        if (shadowArea == null) Asserts.fail();

        final int shapeWidth = getWidth() + shadowSize * 4;
        final int shapeHeight = getHeight() + shadowSize * 4;

        // The buffer is reused while it is at least shadowSize * 4 larger than the panel and at
        // most 100 pixels beyond that. A 120x70 panel with shadowSize 8 needs 152x102 and keeps
        // any buffer up to 252x202.
        if (shadowImage == null || shadowImage.getWidth() < shapeWidth || shadowImage.getHeight() < shapeHeight
                || shadowImage.getWidth() > shapeWidth + 100 || shadowImage.getHeight() > shapeHeight + 100) {
            // Allocate new back buffer
            shadowImage = SwingUtil.createImage(shapeWidth, shapeHeight);
        } else {
            Assertions.checkpoint();
        }

        // Draw the shadow shape
        final RestoringGraphics2D mg = new RestoringGraphics2D(shadowImage.createGraphics());

        // Render the shape we accumulated here
        try {

            final int width = shadowImage.getWidth();
            final int height = shadowImage.getHeight();

            // Clear the shape in the memory before finilizing its shape
            mg.setBackground(new Color(0, true));
            // Clears to transparent, since a reused buffer still holds the previous shadow.
            mg.clearRect(0, 0, width, height);

            mg.getAntialiasHint();

            // Draw the shape to memory
            mg.setColor(LafTheme.SHADOW);
            // paintShadow reads from this same 1.5 * shadowSize offset, so the two must change
            // together; shadowSize 8 gives 12 pixels.
            mg.translate(shadowSize * 1.5, shadowSize * 1.5);
            mg.fill(shadowArea);

            // Undo translation
            mg.translate(-shadowSize * 1.5, -shadowSize * 1.5);

            // ConvolveOp cannot filter an image onto itself, so the horizontal pass goes to a new
            // image and the vertical pass writes back into shadowImage. A failure is recorded, and
            // shadow rendering and painting are skipped from then on.
            try {
                // And blur that buffer
                BufferedImage tempBuffer = getHorizontalBlur().filter(shadowImage, null);
                if (tempBuffer == null) Asserts.fail();
                getVerticalBlur().filter(tempBuffer, shadowImage);
            } catch (final Throwable th) {
                ImagingLibWorkarounds.reportFailure(th);
            }
        } finally {
            mg.dispose();
        }

        // Store information that no further updates are needed on directly consequent paints
        shadowDirty = false;
    }

    /**
     * Paints a shadow below the callout
     * 
     * @param mg graphics context to use
     */
    private void paintShadow(final RestoringGraphics2D mg) {
        if (mg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (shadowSize == 0) return;
        if (ImagingLibWorkarounds.hasFailed()) return;
        if (shadowImage == null) Asserts.fail();

        final int x = 0;
        final int y = 0;

        // Copies a panel-sized region starting at the render offset into the panel's origin.
        final int shapeX = (int) (shadowSize * 1.5);
        final int shapeY = (int) (shadowSize * 1.5);

        final int width = getWidth();
        final int height = getHeight();

        // Draw an optimized shape to the real graphics object, mapping from shapeImage
        mg.drawImage(shadowImage, x, y, x + width - 1, y + height - 1, shapeX, shapeY, shapeX + width - 1, shapeY + height - 1, null);
    }

    @Override
    protected void paintComponent(final Graphics mg) {
        if (mg == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Ensure that bounds of content components are up to date
        updateLayout();

        // Ensure that the optimized shape will be updated. This is done here instead of "update"
        // methods to defer actual updates up until the moment when they are important
        renderShadow();

        // Paint order is shadow, body fill, then border, each drawn over the previous.
        final RestoringGraphics2D g = new RestoringGraphics2D(mg);
        paintShadow(g);
        paintBackground(g);
        paintBorder(g);
    }

    private void paintBackground(final RestoringGraphics2D mg) {
        if (mg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        mg.setColor(this.getBackground());
        mg.getAntialiasHint();
        mg.fill(bodyArea);
    }

    private void paintBorder(final RestoringGraphics2D mg) {
        if (mg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Color borderColor = getBorderColor();

        // Without a border color nothing is drawn, and outlineArea is expected to be null.
        if (borderColor == null) {
            if (outlineArea != null) Asserts.fail();
            return;
        }

        if (outlineArea == null) Asserts.fail();

        mg.setColor(borderColor);
        mg.getAntialiasHint();
        mg.draw(outlineArea);
    }
}
