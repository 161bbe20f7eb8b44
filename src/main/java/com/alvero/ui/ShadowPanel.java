/*
 * Paints a soft drop shadow around one content component, which is laid out inset by margin on all
 * four sides. The shadow pieces are eight static images shared by every instance and built on the
 * first paint. Each is a blurred rounded rectangle drawn shifted inside a 4×margin square so that
 * only a corner or a straight edge falls into view. paintComponent places the four corners and
 * tiles the four edges in strips at most margin long.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;

import javax.swing.JComponent;

public class ShadowPanel extends JComponent {
    private static final int margin = Spacing.toPixels(2.0);
    /**
     * These two 1-D Gaussian passes, horizontal then vertical, together make a 2-D blur with
     * radius tied to margin.
     */
    private static final ConvolveOp hb = new ConvolveOp(SwingUtils.createGaussianKernel(margin, true));
    private static final ConvolveOp vb = new ConvolveOp(SwingUtils.createGaussianKernel(margin, false));

    /**
     * The rounded rectangle is ten margins wide, far larger than the 4×margin image. A shifted
     * copy therefore shows only one corner or one flat side of it.
     */
    private static final int cornerSize = 10 * margin;
    private static BufferedImage topLeft;
    private static BufferedImage topRight;
    private static BufferedImage bottomLeft;
    private static BufferedImage bottomRight;
    private static BufferedImage topEdge;
    private static BufferedImage leftEdge;
    private static BufferedImage bottomEdge;
    private static BufferedImage rightEdge;

    private JComponent content;

    public ShadowPanel(JComponent child) {
        setContent(child);
    }

    public final int getMargin() {
        return margin;
    }

    public final void setContent(JComponent component) {
        if (this.content != null)
            remove(this.content);
        if (component != null)
            add(component);
        this.content = component;
    }

    @Override
    public void doLayout() {
        if (content != null)
            content.setBounds(margin, margin, getWidth() - 2 * margin, getHeight() - 2 * margin);
    }

    @Override
    public Dimension getPreferredSize() {
        // Whatever the content's size, the panel adds one margin on each side. With no content,
        // the result is 2×margin square.
        Dimension d = content != null ? content.getPreferredSize() : new Dimension(0, 0);
        d.width += margin * 2;
        d.height += margin * 2;
        return d;
    }

    private static BufferedImage renderShadow(int shiftX, int shiftY) {
        // The image is 4×margin on each side. For example, if margin were 8, it would be 32×32.
        BufferedImage src = SwingUtil.createImage(margin * 4, margin * 4);
        RestoringGraphics2D g = new RestoringGraphics2D(src.createGraphics());
        try {
            g.enableAntialias();
            g.setColor(LafTheme.SHADOW);
            g.fillRoundRect(shiftX, shiftY, cornerSize, cornerSize, margin * 2, margin * 2);

            if (!ImagingLibWorkarounds.hasFailed()) {
                try {
                    // filter with a null destination returns a new image. The finally block still
                    // disposes the graphics on this early return.
                    return vb.filter(hb.filter(src, null), null);
                } catch (Throwable e) {
                    ImagingLibWorkarounds.reportFailure(e);
                }
            }

            // blurring is unavailable: fall back to a plain gray shape
            fillBackground(g, shiftX, shiftY);
        } finally {
            g.dispose();
        }
        return src;
    }

    private static void fillBackground(RestoringGraphics2D g, int shiftX, int shiftY) {
        if (g == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        g.setColor(Color.GRAY);
        g.fillRoundRect(shiftX, shiftY, cornerSize, cornerSize, margin * 2, margin * 2);
    }

    private void createShadowImages() {
        // The non-null topLeft marks that every image is ready, since all eight are assigned
        // together. Later calls return at once.
        if (topLeft != null)
            return;

        // A shift of 2×margin puts the rectangle's top-left corner inside the image with 2×margin
        // of empty space for the blur. Shifting by 2×margin minus cornerSize brings the opposite
        // corner in instead.
        topLeft = renderShadow(margin * 2, margin * 2);
        bottomLeft = renderShadow(margin * 2, -cornerSize + margin * 2);
        bottomRight = renderShadow(-cornerSize + margin * 2, -cornerSize + margin * 2);
        topRight = renderShadow(-cornerSize + margin * 2, margin * 2);

        // A shift of -cornerSize/2 (−5×margin) makes the rectangle span the whole image width, so
        // only its straight top side is visible.
        topEdge = renderShadow(-cornerSize / 2, margin * 2);
        leftEdge = renderShadow(margin * 2, -cornerSize / 2);
        bottomEdge = renderShadow(-cornerSize / 2, -cornerSize + margin * 2);
        rightEdge = renderShadow(-cornerSize + margin * 2, -cornerSize / 2);

    }

    @Override
    protected void paintComponent(Graphics g1) {
        int width = getWidth();
        int height = getHeight();

        createShadowImages();

        // Each corner image is drawn 1.5×margin outside the panel's top-left, or 2.5×margin in
        // from the far side, so its blurred corner lines up with the content inset.
        g1.drawImage(topLeft, -(int)(margin * 1.5), -(int)(margin * 1.5), null);
        g1.drawImage(topRight, width - (int)(margin * 2.5), -(int)(margin * 1.5), null);
        g1.drawImage(bottomLeft, -(int)(margin * 1.5), height - (int)(margin * 2.5), null);
        g1.drawImage(bottomRight, width - (int)(margin * 2.5), height - (int)(margin * 2.5), null);

        // Covers the gap between the corners from about 1.5×margin to width−1.5×margin. For margin
        // 8 and width 100, x runs 12, 20, … with the last strip shortened so that it stops at 88.
        for (int x = (int)(margin * 1.5 + 0.5), limit = width - (int)(margin * 1.5), max = height - margin; x < limit; ) {
            int length = Math.min(limit - x, margin);
            // Copies a slice length wide and margin tall from the flat part of the edge image,
            // starting at source x=margin and y=1.5×margin, where the blur no longer varies along
            // the edge.
            g1.drawImage(topEdge, x, 0, x + length, margin, margin, (int)(margin * 1.5), margin + length, (int)(margin * 1.5) + margin, null);
            g1.drawImage(bottomEdge, x, max, x + length, max + margin, margin, (int)(margin * 1.5), margin + length, (int)(margin * 1.5) + margin, null);
            x += length;
        }

        // The same tiling is done vertically for the left and right edges. The destination column
        // is 0 for the left edge and width−margin for the right edge.
        for (int y = (int)(margin * 1.5 + 0.5), limit = height - (int)(margin * 1.5), max = width - margin; y < limit; ) {
            int length = Math.min(limit - y, margin);
            g1.drawImage(leftEdge, 0, y, margin, y + length, (int)(margin * 1.5), margin, (int)(margin * 1.5) + margin, margin + length, null);
            g1.drawImage(rightEdge, max, y, max + margin, y + length, (int)(margin * 1.5), margin, (int)(margin * 1.5) + margin, margin + length, null);
            y += length;
        }
    }
}
