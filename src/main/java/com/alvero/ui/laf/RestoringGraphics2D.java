/*
 * Wraps a Graphics as a Graphics2D and forwards calls to it. Along the way it remembers the value
 * from before the first change of color, paint, font, stroke, composite and each rendering hint
 * changed through setRenderingHint. A painter draws through the wrapper and calls restore in a
 * finally block, which writes those values back so the shared graphics is returned as it came;
 * both borders in this package do this. Drawing calls drop NullPointerException and
 * ClassCastException and rethrow other exceptions wrapped. Clip, transform, background, XOR mode
 * and bulk hint changes pass straight through and survive restore.
 */
package com.alvero.ui.laf;

import com.alvero.util.Asserts;
import com.alvero.util.WrappedException;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public class RestoringGraphics2D extends Graphics2D
{
    /**
     * When false, no setter saves anything and restore returns at once, so the wrapper only
     * forwards calls and filters exceptions.
     */
    private static final boolean ENABLED = true;

    /**
     * Every forwarded call goes to this graphics; the wrapper never replaces it.
     */
    private final Graphics2D graphics;

    /**
     * Each flag records that its paired saved value holds the state from before the first change
     * since the last restore. The flag, not a null check, decides whether restore writes the value
     * back, so a saved null is still restored.
     */
    private boolean colorSet;
    private Color savedColor;

    private boolean fontSet;
    private Font savedFont;

    private boolean paintSet;
    private Paint savedPaint;

    private boolean strokeSet;
    private Stroke savedStroke;

    /**
     * Maps each key changed through setRenderingHint to its value before the first change. Null
     * means no hint has changed since the last restore.
     */
    private HashMap<RenderingHints.Key, Object> savedHints;

    private boolean compositeSet;
    private Composite savedComposite;

    public RestoringGraphics2D(Graphics graphics)
    {
        super();

        if (graphics == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

        // The cast throws ClassCastException here, at construction, when the argument is not a
        // Graphics2D, before any drawing begins.
        this.graphics = (Graphics2D) graphics;
    }

    /**
     * Writes each saved value back and clears its flag and saved reference. A second restore with
     * no new changes therefore does nothing, and the wrapper can be reused for another round of
     * changes.
     */
    public final void restore()
    {
        if (!ENABLED)
        {
            return;
        }

        if (colorSet)
        {
            graphics.setColor(savedColor);

            colorSet = false;
            savedColor = null;
        }

        if (fontSet)
        {
            graphics.setFont(savedFont);

            fontSet = false;
            savedFont = null;
        }

        // Paint must be restored after color. Setting the color also replaces the paint, so if the
        // original paint was a gradient, writing the saved color back leaves a solid paint until
        // the saved paint is written over it here.
        if (paintSet)
        {
            graphics.setPaint(savedPaint);

            paintSet = false;
            savedPaint = null;
        }

        if (strokeSet)
        {
            graphics.setStroke(savedStroke);

            strokeSet = false;
            savedStroke = null;
        }

        // Hints are written back one key at a time in map order. Keys never changed through
        // setRenderingHint keep their current value.
        if (savedHints != null)
        {
            for (Map.Entry<RenderingHints.Key, Object> entry : savedHints.entrySet())
            {
                graphics.setRenderingHint(entry.getKey(), entry.getValue());
            }

            savedHints = null;
        }

        if (compositeSet)
        {
            graphics.setComposite(savedComposite);

            compositeSet = false;
            savedComposite = null;
        }
    }

    @Override
    public Graphics create()
    {
        // Returns the wrapped graphics' own new object, not a wrapper, so changes made on it are
        // neither tracked nor undone by restore.
        return graphics.create();
    }

    @Override
    public Graphics create(int x, int y, int width, int height)
    {
        return graphics.create(x, y, width, height);
    }

    /**
     * Getters read the wrapped graphics directly, so they report current values, not the saved
     * ones.
     */
    @Override
    public Color getColor()
    {
        return graphics.getColor();
    }

    @Override
    public void setColor(Color color)
    {
        if (ENABLED)
        {
            // Only the first change since the last restore is saved. Example: setColor(RED) then
            // setColor(BLUE) saves the color from before RED, and restore goes back to that color.
            if (!colorSet)
            {
                savedColor = graphics.getColor();

                colorSet = true;
            }

            // Setting the color replaces the paint too, so the paint from before is saved here.
            if (!paintSet)
            {
                savedPaint = graphics.getPaint();

                paintSet = true;
            }
        }

        graphics.setColor(color);
    }

    /**
     * Paint mode and XOR mode are forwarded without saving, so restore does not switch off an XOR
     * mode set through the wrapper.
     */
    @Override
    public void setPaintMode()
    {
        graphics.setPaintMode();
    }

    @Override
    public void setXORMode(Color c1)
    {
        graphics.setXORMode(c1);
    }

    @Override
    public Font getFont()
    {
        return graphics.getFont();
    }

    /**
     * Saved on first change like the color; the font is independent of the paint, so only the font
     * flag is involved.
     */
    @Override
    public void setFont(Font font)
    {
        if (ENABLED)
        {
            if (!fontSet)
            {
                savedFont = graphics.getFont();

                fontSet = true;
            }
        }

        graphics.setFont(font);
    }

    @Override
    public FontMetrics getFontMetrics()
    {
        return graphics.getFontMetrics();
    }

    @Override
    public FontMetrics getFontMetrics(Font f)
    {
        return graphics.getFontMetrics(f);
    }

    @Override
    public Rectangle getClipBounds()
    {
        return graphics.getClipBounds();
    }

    /**
     * Clip changes go straight to the wrapped graphics and remain after restore; a painter that
     * narrows the clip has to undo that itself.
     */
    @Override
    public void clipRect(int x, int y, int width, int height)
    {
        graphics.clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
    }

    @Override
    public Shape getClip()
    {
        return graphics.getClip();
    }

    @Override
    public void setClip(Shape clip)
    {
        graphics.setClip(clip);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
        // Drawing calls all follow this pattern: forward the call and pass any Exception to
        // handleException. NullPointerException and ClassCastException are dropped and the call
        // returns normally; other exceptions are rethrown wrapped, and Errors are not caught.
        try
        {
            graphics.copyArea(x, y, width, height, dx, dy);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        try
        {
            graphics.drawLine(x1, y1, x2, y2);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillRect(int x, int y, int width, int height)
    {
        try
        {
            graphics.fillRect(x, y, width, height);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height)
    {
        try
        {
            graphics.drawRect(x, y, width, height);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void clearRect(int x, int y, int width, int height)
    {
        try
        {
            graphics.clearRect(x, y, width, height);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        try
        {
            graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        try
        {
            graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawOval(int x, int y, int width, int height)
    {
        try
        {
            graphics.drawOval(x, y, width, height);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillOval(int x, int y, int width, int height)
    {
        try
        {
            graphics.fillOval(x, y, width, height);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        try
        {
            graphics.drawArc(x, y, width, height, startAngle, arcAngle);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        try
        {
            graphics.fillArc(x, y, width, height, startAngle, arcAngle);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
    {
        try
        {
            graphics.drawPolyline(xPoints, yPoints, nPoints);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        try
        {
            graphics.drawPolygon(xPoints, yPoints, nPoints);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawPolygon(Polygon p)
    {
        try
        {
            graphics.drawPolygon(p);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        try
        {
            graphics.fillPolygon(xPoints, yPoints, nPoints);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fillPolygon(Polygon p)
    {
        try
        {
            graphics.fillPolygon(p);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y)
    {
        try
        {
            graphics.drawChars(data, offset, length, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y)
    {
        try
        {
            graphics.drawBytes(data, offset, length, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        try
        {
            // Returns the wrapped result unchanged when no exception occurs.
            return graphics.drawImage(img, x, y, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            // After a dropped failure the method reports true, which tells the caller the image
            // needs no further updates, so no observer waits for more of it.
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
    {
        try
        {
            return graphics.drawImage(img, x, y, width, height, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
    {
        try
        {
            return graphics.drawImage(img, x, y, bgcolor, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
    {
        try
        {
            return graphics.drawImage(img, x, y, width, height, bgcolor, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer)
    {
        try
        {
            return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer)
    {
        try
        {
            return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public void dispose()
    {
        // Disposes the wrapped graphics itself, not just the wrapper, so neither can draw
        // afterwards.
        graphics.dispose();
    }

    @Override
    public void finalize()
    {
        super.finalize();
        graphics.finalize();
    }

    @Override
    public String toString()
    {
        // Example: a wrapper whose hash code is 255 prints as G2D@ff followed by the wrapped
        // graphics' own string in braces.
        return "G2D@" + Integer.toHexString(hashCode()) + "{" + graphics + "}";
    }

    @Override
    public Rectangle getClipRect()
    {
        return graphics.getClipRect();
    }

    @Override
    public boolean hitClip(int x, int y, int width, int height)
    {
        return graphics.hitClip(x, y, width, height);
    }

    @Override
    public Rectangle getClipBounds(Rectangle r)
    {
        return graphics.getClipBounds(r);
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised)
    {
        try
        {
            graphics.draw3DRect(x, y, width, height, raised);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised)
    {
        try
        {
            graphics.fill3DRect(x, y, width, height, raised);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void draw(Shape s)
    {
        try
        {
            graphics.draw(s);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
    {
        try
        {
            return graphics.drawImage(img, xform, obs);
        }
        catch (Exception e)
        {
            handleException(e);
            return true;
        }
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
    {
        try
        {
            graphics.drawImage(img, op, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform)
    {
        try
        {
            graphics.drawRenderedImage(img, xform);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform)
    {
        try
        {
            graphics.drawRenderableImage(img, xform);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Graphics2D throws NullPointerException for a null string, which handleException drops, so
     * drawString with null draws nothing and returns.
     */
    @Override
    public void drawString(String str, int x, int y)
    {
        try
        {
            graphics.drawString(str, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawString(String str, float x, float y)
    {
        try
        {
            graphics.drawString(str, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y)
    {
        try
        {
            graphics.drawString(iterator, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y)
    {
        try
        {
            graphics.drawString(iterator, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y)
    {
        try
        {
            graphics.drawGlyphVector(g, x, y);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void fill(Shape s)
    {
        try
        {
            graphics.fill(s);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke)
    {
        return graphics.hit(rect, s, onStroke);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration()
    {
        return graphics.getDeviceConfiguration();
    }

    @Override
    public void setComposite(Composite comp)
    {
        // Saved on first change like the color, so a composite set here, such as an AlphaComposite
        // for translucency, is undone by restore.
        if (ENABLED)
        {
            if (!compositeSet)
            {
                savedComposite = graphics.getComposite();

                compositeSet = true;
            }
        }

        graphics.setComposite(comp);
    }

    @Override
    public void setPaint(Paint paint)
    {
        if (ENABLED)
        {
            // Same first-change-only saving as setColor. Paint and color share state in the
            // wrapped graphics, so setColor saves the paint as well.
            if (!paintSet)
            {
                savedPaint = graphics.getPaint();

                paintSet = true;
            }
        }

        graphics.setPaint(paint);
    }

    /**
     * The stroke, which carries line width and dashing, is saved on first change and written back
     * by restore.
     */
    @Override
    public void setStroke(Stroke s)
    {
        if (ENABLED)
        {
            if (!strokeSet)
            {
                savedStroke = graphics.getStroke();

                strokeSet = true;
            }
        }

        graphics.setStroke(s);
    }

    /**
     * Turns antialiasing on through setRenderingHint and returns the antialiasing hint from before
     * the first change made through this wrapper. Example: over graphics with antialiasing off, a
     * fresh wrapper returns VALUE_ANTIALIAS_OFF. After an earlier disableAntialias, it returns the
     * value from before that call, not OFF.
     */
    public Object getAntialiasHint()
    {
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (savedHints == null)
        {
            Asserts.fail();
        }

        return savedHints.get(RenderingHints.KEY_ANTIALIASING);
    }

    public void disableAntialias()
    {
        // Goes through setRenderingHint, so restore puts back the hint from before the first
        // change.
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
    {
        // A null key is rejected before anything is saved, so savedHints never holds a null key.
        if (hintKey == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

        if (ENABLED)
        {
            if (savedHints == null)
            {
                savedHints = new HashMap<RenderingHints.Key, Object>();
            }

            // containsKey is used rather than a null test on get, because a prior value of null is
            // saved as null and must still keep later changes from overwriting the original.
            if (!savedHints.containsKey(hintKey))
            {
                savedHints.put(hintKey, graphics.getRenderingHint(hintKey));
            }
        }

        graphics.setRenderingHint(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey)
    {
        return graphics.getRenderingHint(hintKey);
    }

    /**
     * Both bulk hint setters forward without touching savedHints, so restore undoes none of their
     * changes, unlike changes made through setRenderingHint.
     */
    @Override
    public void setRenderingHints(Map<?, ?> hints)
    {
        graphics.setRenderingHints(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints)
    {
        graphics.addRenderingHints(hints);
    }

    @Override
    public RenderingHints getRenderingHints()
    {
        return graphics.getRenderingHints();
    }

    /**
     * Transform changes through translate, rotate, scale, shear, transform and setTransform are
     * forwarded without saving, so they remain after restore.
     */
    @Override
    public void translate(int x, int y)
    {
        graphics.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty)
    {
        graphics.translate(tx, ty);
    }

    @Override
    public void rotate(double theta)
    {
        graphics.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y)
    {
        graphics.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy)
    {
        graphics.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy)
    {
        graphics.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform Tx)
    {
        graphics.transform(Tx);
    }

    @Override
    public void setTransform(AffineTransform Tx)
    {
        graphics.setTransform(Tx);
    }

    @Override
    public AffineTransform getTransform()
    {
        return graphics.getTransform();
    }

    @Override
    public Paint getPaint()
    {
        return graphics.getPaint();
    }

    @Override
    public Composite getComposite()
    {
        return graphics.getComposite();
    }

    /**
     * The background is forwarded without saving; clearRect fills with it, and restore does not
     * change it back.
     */
    @Override
    public void setBackground(Color color)
    {
        graphics.setBackground(color);
    }

    @Override
    public Color getBackground()
    {
        return graphics.getBackground();
    }

    @Override
    public Stroke getStroke()
    {
        return graphics.getStroke();
    }

    @Override
    public void clip(Shape s)
    {
        graphics.clip(s);
    }

    @Override
    public FontRenderContext getFontRenderContext()
    {
        return graphics.getFontRenderContext();
    }

    /**
     * Decides what happens to exceptions from forwarded drawing calls. NullPointerException and
     * ClassCastException, including their subclasses, end here. Any other Exception, checked or
     * not, is rethrown inside a WrappedException. A null argument is rejected with
     * IllegalArgumentException.
     */
    private static void handleException(Exception e)
    {
        if (e == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
        if (e instanceof ClassCastException || e instanceof NullPointerException)
        {
            // these failures of the wrapped graphics are ignored
        }
        else
        {
            throw new WrappedException(e);
        }
    }

    // Callers turn antialiasing on under these names too.

    public final Object enableAntialias()
    {
        // Both methods behave exactly like getAntialiasHint: they turn antialiasing on and return
        // the prior value.
        return getAntialiasHint();
    }

    public final Object enableAntialiasing()
    {
        return getAntialiasHint();
    }
}
