package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * <p>Displays an animated spinning throbber.
 * This is a component intended to indicate "work in progress".</p>
 */
public class BusySpinner extends JPanel {

    /**
     * Number of spinning segments (fixed).
     */
    private static final int SEGMENT_COUNT = 14;

    /**
     * Milliseconds between frames (fixed).
     */
    private static final int FRAME_INTERVAL = 80;

    /**
     * Shapes to spin.
     */
    private final Area[] shapes;

    /**
     * Transformation to apply to each frame.
     */
    private AffineTransform transform = null;

    /**
     * Colors associated to the shapes.
     * Always contains 28 colors, so that the index of a shape plus the current frame stays in range.
     */
    private Color[] colors;

    /**
     * Animation timer.
     */
    private final Timer timer;

    /**
     * A square one line of the label font high, so the spinner lines up with text placed beside
     * it.
     */
    @Override
    public Dimension getPreferredSize() {
        int height = getFontMetrics(Fonts.getLabelFont()).getHeight();
        return new Dimension(height, height);
    }

    /**
     * Same as preferred, so a layout never squeezes the spinner below one text line.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Creates a new spinning throbber.
     */
    public BusySpinner() {
        // Rods are built once in fixed design coordinates. Animation only changes which color each
        // rod gets, never the geometry.
        shapes = createSegments();
        // compute shape bounding box
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            rectangle = rectangle.union(shapes[i].getBounds());
        }

        // Non-opaque so the parent's background shows between the rods. The spinner stays hidden
        // until setSpinning(true).
        setOpaque(false);
        setVisible(false);

        // Swing timers fire on the event thread. Coalescing merges queued ticks when painting
        // falls behind.
        timer = new Timer(FRAME_INTERVAL, event -> tick());
        timer.setRepeats(true);
        timer.setCoalesce(true);
    }

    /**
     * Action to execute for each frame.
     */
    protected void tick() {
        // The frame shown is taken from the clock in paintComponent, so a tick only has to
        // repaint. A late or merged tick jumps ahead instead of lagging.
        repaint();
    }

    /**
     * Creates the individual segments of the spinning rods.
     *
     * @return An array of "segment count" areas.
     */
    private static Area[] createSegments() {
        // Rods sit in a ring around the origin and reach about 87 units out, inside the 200-unit
        // box that setBounds scales to the component.
        Area[] result = new Area[SEGMENT_COUNT];
        double radius = 45.0;
        double y = -6.0;
        // 2 * PI / 14 is about 0.449 rad (25.7 degrees) between neighbouring rods.
        double angle = Math.PI * 2.0 / SEGMENT_COUNT;
        Area prototype = createShape();

        int i = 0;
        for (double t = 0.0; t < SEGMENT_COUNT; t++, i++) {
            // Area.transform changes the area in place, so each rod needs its own copy of the
            // prototype.
            Area area = (Area) prototype.clone();
            // rotate copy
            AffineTransform transform = AffineTransform.getRotateInstance(-t * angle);
            // move copy
            transform.concatenate(
                    AffineTransform.getTranslateInstance(radius, y)
            );
            // The translation acts on the shape first, then the rotation. For example, the 42 x 12
            // rod moves to x 45..87, y -6..6 and is then turned about the centre by -t * angle.
            area.transform(transform);
            result[i] = area;
        }
        return result;
    }

    /**
     * Creates a single rod shape with rounded ends.
     *
     * @return A spinning rod.
     */
    private static Area createShape() {
        // A 30-wide rectangle from x 6 to 36 plus two 12-unit circles at x 0 and x 30 give a 42 x
        // 12 capsule with round ends of radius 6.
        double w = 30.0;
        double h = 12.0;
        Shape b1 = new Rectangle2D.Double(6.0, 0.0, w, h);
        Shape b2 = new Ellipse2D.Double(0.0, 0.0, h, h);
        Shape b3 = new Ellipse2D.Double(w, 0.0, h, h);
        Area shape = new Area(b1);
        shape.add(new Area(b2));
        shape.add(new Area(b3));
        return shape;
    }

    /**
     * Starts or stops the animation.
     *
     * @param spinning {@code true} to start spinning, {@code false} to stop.
     */
    public void setSpinning(boolean spinning) {
        // Nothing to do when the timer already matches, which also skips a needless relayout.
        // Visibility always follows the timer state.
        if (timer.isRunning() == spinning) {
            return;
        }

        if (spinning) {
            timer.start();
        } else {
            timer.stop();
        }

        setVisible(spinning);
        // Showing or hiding changes the parent's layout. That is only redone while the spinner is
        // on screen.
        if (isShowing()) {
            revalidate();
            getParent().revalidate();
            getParent().repaint();
        }
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Design coordinates span -100..100. For example, a 20 x 16 component gives factor 0.08,
        // so rods reach about 7 px from the centre. The transform stays null until the first
        // setBounds call.
        double factor = Math.min(w, h) / 200.0;
        transform = new AffineTransform();
        transform.translate(getWidth() / 2.0, getHeight() / 2.0);
        transform.scale(factor, factor);
    }

    /**
     * Updates the colors of the spinning rods in response to a skin change.
     */
    @Override
    public void updateUI() {
        // The JPanel constructor calls this before this class's field initializers run. colors
        // must therefore keep having no initializer, or the table built here would be overwritten.
        super.updateUI();

        // The theme is resolved here, so each skin change rebuilds the fade for the current theme.
        Color baseColor = new SwitchableColor(
                new Color(224, 224, 224),
                new Color(100, 100, 100));
        int red = baseColor.getRed();
        int green = baseColor.getGreen();
        int blue = baseColor.getBlue();
        // The strongest channel decides the direction: above 128 the rods fade darker, otherwise
        // lighter.
        int grey = Math.max(Math.max(red, green), blue);
        colors = new Color[2 * SEGMENT_COUNT];

        // Integer steps 128 / c shrink with c. With a base of 224 the steps give 96, 160, 182 ...
        // 215. With a base of 100 they give 228, 164 ... 109.
        if (grey > 128) {
            // fade out to black
            for (int i = 0, c = 1; i < SEGMENT_COUNT; i++, c++) {
                Color color = new Color(
                        Math.max(0, red - 128 / c),
                        Math.max(0, green - 128 / c),
                        Math.max(0, blue - 128 / c));
                // The table is stored twice in a row, so colors[i + frame] with both i and frame
                // in 0..13 stays below 28 without a modulo.
                colors[SEGMENT_COUNT + i]
                        = colors[i] = color;
            }
        } else {
            // fade out to white
            for (int i = 0, c = 1; i < SEGMENT_COUNT; i++, c++) {
                Color color = new Color(
                        Math.min(255, red + 128 / c),
                        Math.min(255, green + 128 / c),
                        Math.min(255, blue + 128 / c));
                colors[SEGMENT_COUNT + i]
                        = colors[i] = color;
            }
        }
    }

    /**
     * Stops animation when removed.
     */
    @Override
    public void removeNotify() {
        // Stopping here keeps a removed spinner from repainting. A later setSpinning(true) sees
        // the timer stopped and starts it again.
        timer.stop();
        super.removeNotify();
    }

    /**
     * Paints the component.
     *
     * @param originalGraphics Graphics to paint into.
     */
    @Override
    protected void paintComponent(Graphics originalGraphics) {
        // Works on a copy, so the transform and hint do not leak into the caller's Graphics.
        Graphics2D g = (Graphics2D) originalGraphics.create();
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );
        g.transform(transform);

        // 80 ms per step and 14 steps give one turn every 1120 ms. For example, at 1000 ms the
        // frame is 12 % 14 = 12.
        int frame = (int) ((System.currentTimeMillis() / FRAME_INTERVAL) % shapes.length);

        // Each frame shifts the color pattern by one rod toward lower indices.
        for (int i = 0; i < shapes.length; i++) {
            // get color
            g.setColor(colors[i + frame]);

            // draw shape
            g.fill(shapes[i]);
        }
    }

    /**
     * Main method for testing.
     *
     * @param argv Ignored.
     */
    public static void main(String[] argv) {
        final JFrame frame = new JFrame();
        Container contentPane = frame.getContentPane();
        BusySpinner throbber = new BusySpinner();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        contentPane.setLayout(new BorderLayout());
        contentPane.add(throbber, BorderLayout.CENTER);
        frame.setBounds(100, 100, 400, 300);
        frame.setVisible(true);
        // Starting the spinner is queued onto the event thread.
        EventQueue.invokeLater(() -> throbber.setSpinning(true));
    }
}
