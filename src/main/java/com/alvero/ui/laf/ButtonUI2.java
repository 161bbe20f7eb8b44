/*
 * Paints a Swing button as a vertical-gradient round rectangle with its icon and text, in place of
 * BasicButtonUI's painting. The constructor builds one RepaintTracker as the animator and hands it
 * to five color transitions. ButtonMouseHandler, added in installUI and removed in uninstallUI,
 * moves that animator on hover, and paint and paintText read the transitions' current colors. A
 * button counts as primary when it is a JButton's default button or is marked in FLAGS, and that
 * choice selects primary or normal colors throughout. Layout reuses BasicButtonUI's private layout
 * method and rectangles through reflection, so paint must lay out before it reads the rectangles.
 */
package com.alvero.ui.laf;

import com.alvero.ui.ComponentFlags;
import com.alvero.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public final class ButtonUI2 extends BasicButtonUI {
    /**
     * A shared marker set: isDefaultButton2 treats any button flagged here as primary even when it
     * is not the root pane's default button.
     */
    public static final ComponentFlags FLAGS = new ComponentFlags();
    /**
     * Callers mark primary buttons through these names too.
     */
    public static final ComponentFlags style = FLAGS, ButtonStyle = FLAGS, INSTANCE = FLAGS;
    /**
     * The button this UI was created for; the listener, the model reads and the layout act on it
     * rather than on the component argument.
     */
    final AbstractButton button;
    /**
     * Shared by every transition and by the mouse handler; its repaint goes to this button.
     */
    final Animator animator;
    private final ColorPairTransition normalTransition, primaryTransition;
    private final ColorTransition foregroundTransition, borderTransition, shadowTransition;
    private final ButtonMouseHandler mouseHandler;

    /**
     * Rejects null before anything is built, and every transition is given the same animator, the
     * one the mouse handler moves.
     */
    public ButtonUI2(AbstractButton button) {
        if (button == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.button = button;
        this.animator = new RepaintTracker(this, button);
        // Animations
        final ButtonTheme theme = LafTheme.BUTTON;
        this.normalTransition = new ColorPairTransition(animator, theme.hoverButton, theme.pressedButton);
        this.primaryTransition = new ColorPairTransition(animator, theme.primaryButton, theme.primaryHoverButton);
        this.foregroundTransition = new ColorTransition(animator, theme.buttonForeground, theme.disabledForeground);
        this.borderTransition = new ColorTransition(animator, theme.borderColor, theme.hoverBorder);
        this.shadowTransition = new ColorTransition(animator, theme.buttonText, theme.buttonShadow);
        // Listeners
        this.mouseHandler = new ButtonMouseHandler(this);
    }

    @SuppressWarnings("MethodOverridesStaticMethodOfSuperclass")
    public static ComponentUI createUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any component that is not an AbstractButton fails here with ClassCastException.
        return new ButtonUI2((AbstractButton) c);
    }

    @Override
    public void installUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.installUI(c);
        // Added after super.installUI; uninstallUI removes this same handler instance, so both
        // methods must keep using this field.
        button.addMouseListener(mouseHandler);
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.uninstallUI(c);
        button.removeMouseListener(mouseHandler);
    }

    /**
     * A JButton is primary when it is the default button; for any AbstractButton a FLAGS mark also
     * makes it primary, and buttons that are not JButtons rely on the flag alone.
     */
    private boolean isDefaultButton2() {
        if (button instanceof JButton) {
            final JButton jButton = (JButton) button;
            if (jButton.isDefaultButton()) {
                return true;
            }
        }
        return FLAGS.isFlagged(button);
    }

    /**
     * While the model is armed, the color is a fixed theme value: pressedBorder for primary
     * buttons, buttonBackground for the rest. Otherwise it is the current color of the border or
     * foreground transition, so it follows the hover animation. A null from the theme or a
     * transition becomes IllegalStateException.
     */
    public final Color getArmedColor() {
        if (button.getModel().isArmed()) {
            final ButtonTheme theme = LafTheme.BUTTON;
            final Color c = isDefaultButton2() ? theme.pressedBorder : theme.buttonBackground;
            if (c == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return c;
        }
        final Color c = isDefaultButton2() ? borderTransition.getColor() : foregroundTransition.getColor();
        if (c == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return c;
    }

    /**
     * Reads BasicButtonUI's private iconRect by reflection. Its value reflects the layout only
     * after layoutText has run, which is why paint reads it right after that call. Any reflective
     * failure is rethrown unchecked.
     */
    private Rectangle getIconRect() {
        try {
            final Field field = BasicButtonUI.class.getDeclaredField("iconRect");
            field.setAccessible(true);
            return (Rectangle) field.get(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The same reflective read for textRect, with the same rule that it is read after layoutText.
     */
    private Rectangle getTextRect() {
        try {
            final Field field = BasicButtonUI.class.getDeclaredField("textRect");
            field.setAccessible(true);
            return (Rectangle) field.get(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Invokes BasicButtonUI's private layout method with the button's size. It returns the string
     * to draw, which can be shorter than the button's text when space is short, and it is the step
     * paint runs before reading the rectangles.
     */
    private String layoutText(AbstractButton b, FontMetrics fm, int w, int h) {
        try {
            final Method method =
                    BasicButtonUI.class.getDeclaredMethod("layout", AbstractButton.class, FontMetrics.class, int.class, int.class);
            method.setAccessible(true);
            return (String) method.invoke(this, b, fm, w, h);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected void paintText(Graphics g, JComponent c,
                             Rectangle textRect, String text) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (c == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (textRect == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // Empty text draws nothing, so an icon-only button skips all text work.
        if (text.isEmpty()) return;
        final ButtonModel model = button.getModel();
        final FontMetrics fm = GraphicsUtils.getFontMetrics(g, c);
        final int mnemonicIndex = button.getDisplayedMnemonicIndex();
        /* Draw the Text */
        if (model.isEnabled()) {
            // Text is drawn through this wrapper, and restore in finally resets the graphics state
            // even if drawing throws.
            final RestoringGraphics2D restoringG = new RestoringGraphics2D(g);
            try {
                restoringG.getAntialiasHint();
                int xPos = textRect.x + getTextShiftOffset();
                // Adding the ascent turns the top of textRect into a text baseline: textRect.y 4,
                // ascent 12 and shift 0 give yPos 16. The shift offset comes from BasicButtonUI
                // and moves x and y by the same amount.
                int yPos = textRect.y + fm.getAscent() + getTextShiftOffset();
                ButtonTheme theme = LafTheme.BUTTON;
                // Default buttons get an outlined text when not pressed
                if (isDefaultButton2() && !model.isArmed()) {
                    Graphics2D g2d = restoringG;
                    g2d.setColor(theme.selectionColor);
                    final TextLayout textTl =
                            new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
                    // The outline is moved half a pixel down and stroked first, so the filled text
                    // drawn next sits on top of it.
                    Shape shape = textTl.getOutline(AffineTransform.getTranslateInstance(xPos, yPos + 0.5));
                    g2d.setStroke(theme.borderStroke);
                    g2d.draw(shape);
                }
                Color color;
                // Primary text uses a fixed theme color; other buttons take the shadow
                // transition's current color, so their text follows hover.
                if (isDefaultButton2()) {
                    color = theme.buttonFocus;
                } else {
                    color = shadowTransition.getColor();
                }
                g.setColor(color);
                GraphicsUtils.drawString(c, g, text, mnemonicIndex, xPos, yPos);
            } finally {
                restoringG.restore();
            }
        } else {
            // Disabled text is engraved: a brighter copy goes at the layout position, then a
            // darker copy one pixel up and left. Both colors come from the button background, and
            // neither copy uses the press shift.
            g.setColor(button.getBackground().brighter());
            GraphicsUtils.drawString(c, g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent());

            g.setColor(button.getBackground().darker());
            GraphicsUtils.drawString(c, g, text, mnemonicIndex, textRect.x - 1, textRect.y + fm.getAscent() - 1);
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        final RestoringGraphics2D rg = new RestoringGraphics2D(g);
        try {
            rg.getAntialiasHint();
            final ButtonTheme theme = LafTheme.BUTTON;
            // An armed button uses a fixed theme gradient pair; otherwise the primary or normal
            // transition supplies the pair, so the fill follows hover.
            if (button.getModel().isArmed()) {
                final ColorPair pair = isDefaultButton2() ? theme.flatButton : theme.focusButton;
                // The gradient runs from y 0 to the last pixel row; for a 24-pixel-high button it
                // ends at 23.
                rg.setPaint(new GradientPaint(0, 0, pair.first, 0, button.getHeight() - 1, pair.second));
            } else {
                final ColorPair pair = isDefaultButton2() ? primaryTransition.getColors() : normalTransition.getColors();
                rg.setPaint(new GradientPaint(0, 0, pair.first, 0, c.getHeight() - 1, pair.second));
            }
            // arc serves as both the arc width and the arc height.
            g.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), theme.arc, theme.arc);
            // draw text & icon
            final FontMetrics fm = GraphicsUtils.getFontMetrics(rg, button);
            // Layout must come before the rectangles are read, since paint reads them right after
            // this call.
            final String text = layoutText(button, fm, button.getWidth(), button.getHeight());
            final Rectangle iconRect = getIconRect(); final Rectangle textRect = getTextRect();
            // super.paint is never called, so BasicButtonUI's own focus and pressed painting does
            // not run; only this fill, the icon and the text are drawn.
            paintIcon(rg, c, iconRect);
            paintText(rg, c, textRect, text);
        } finally {
            rg.restore();
        }
    }
}
