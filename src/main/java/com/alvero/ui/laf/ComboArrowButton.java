/*
 * Combo box arrow button that paints a theme arrow icon and, when the combo is not editable, the
 * combo's selected value drawn by the combo's own cell renderer. The constructor installs
 * ArrowButtonModel and copies the combo's enabled state and editable flag. updateUI loads the icon
 * from the theme. The editable flag changes only through syncEditable, so it must be called again
 * whenever the combo's editable property changes. paintComponent uses the icon, the editable flag
 * and the renderer pane to put the icon at the trailing edge and the value in the width left over.
 */
package com.alvero.ui.laf;

import com.alvero.ui.ListItemRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

final class ComboArrowButton extends JButton {
    protected final JComboBox comboBox; 
    protected final JList listBox; 
    protected final CellRendererPane rendererPane;
    /**
     * Set by updateUI, which the JButton constructor runs, so it is filled from the theme before
     * this class's constructor body runs.
     */
    protected Icon icon;
    /**
     * When true, only the centred icon is painted and the selected value is not.
     */
    protected boolean editable = false;

    private Icon getArrowIcon() {
        return icon;
    }

    private void setEditable(boolean e) {
        editable = e;
    }

    public ComboArrowButton(JComboBox cb, boolean editable, CellRendererPane pane, JList list) {
        super("");
        if (cb == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Replacing the default model keeps the button armed while it is pressed.
        setModel(new ArrowButtonModel(this));
        comboBox = cb;
        rendererPane = pane;
        listBox = list;
        this.editable = editable;
        // Runs the overridden setEnabled, so the button starts with either the combo's colours or
        // the disabled UIManager colours.
        setEnabled(comboBox.isEnabled());
        syncEditable();
    }

    public void updateUI() {
        super.updateUI();
        ComboBoxTheme theme = LafTheme.COMBO_BOX;
        icon = theme.comboIcon;
    }

    public Insets getMargin() {
        // comboBox is still null while the JButton constructor installs the UI, so the default
        // margin is used then.
        if (comboBox == null) {
            return super.getMargin();
        }
        // A ListItemRenderer gets slim margins (1, 0, 1, 5). Any other renderer gets 5 on every
        // side except 4 at the bottom.
        if (comboBox.getRenderer() instanceof ListItemRenderer) {
            return new Insets(1, 0, 1, 5);
        }
        return new Insets(5, 5, 4, 5);
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackground(comboBox.getBackground());
            setForeground(comboBox.getForeground());
        }
        else {
            setBackground(UIManager.getColor("ComboBox.disabledBackground"));
            setForeground(UIManager.getColor("ComboBox.disabledForeground"));
        }
    }

    // Paint the button
    public void paintComponent(Graphics g) {
        boolean leftToRight = comboBox.getComponentOrientation().isLeftToRight();

        super.paintComponent(g);

        Insets insets = getInsets();

        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);

        // Nothing is painted when the insets leave no room; for example, a 10-pixel-wide button
        // with left and right insets of 5 gives width 0.
        if (height <= 0 || width <= 0) {
            return;
        }

        int left = insets.left;
        int top = insets.top;
        // right and bottom are inclusive pixel coordinates, hence the minus 1.
        int right = left + (width - 1);
        int bottom = top + (height - 1);

        int iconWidth = 0;
        int iconLeft = (leftToRight) ? right : left;

        // Paint the icon
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();
            int iconX, iconY;

            // Editable combos centre the icon in the whole button and ignore the insets; for
            // example, a 20x20 button with a 9x5 icon gives (10 - 4, 10 - 2) = (6, 8).
            if (editable) {
                iconX = (getWidth() / 2 - iconWidth / 2);
                iconY = (getHeight() / 2 - iconHeight / 2);
            }
            else {
                // Otherwise the icon sits against the right inner edge (the left edge in
                // right-to-left) and is centred vertically; for example, left 5, width 30 and icon
                // width 9 give x = 5 + 29 - 9 = 25.
                iconX = leftToRight ? left + (width - 1) - iconWidth : left;
                iconY = top + ((bottom - top) / 2 - iconHeight / 2);
            }
            icon.paintIcon(this, g, iconX, iconY);
        }

        // paint the currently selected value if NOT an editable combobox
        if (!editable && comboBox != null) {
            // Set the font and paint the selected item
            ListCellRenderer rend = comboBox.getRenderer();
            // Index -1 asks the renderer for the combo's current value rather than a list row, and
            // isSelected follows the pressed state.
            Component c = rend.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1,
                    getModel().isPressed(), false);
            // The renderer is made transparent so the button background shows through, and it is
            // made opaque again at the end because the same renderer also paints list rows.
            if (c instanceof DefaultListCellRenderer) {
                ((DefaultListCellRenderer)c).setOpaque(false);
            }

            c.setFont(rendererPane.getFont());

            // A pressed and armed button uses the Button.select background, but only when this
            // button is opaque.
            if (model.isArmed() && model.isPressed()) {
                if (isOpaque()) {
                    c.setBackground(UIManager.getColor("Button.select"));
                }
                c.setForeground(comboBox.getForeground());
            }
            else if (!comboBox.isEnabled()) {
                if (isOpaque()) {
                    c.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
                }
                c.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
            }
            else {
                c.setForeground(comboBox.getForeground());
                c.setBackground(comboBox.getBackground());
            }

            // A JPanel renderer should be laid out before painting.
            boolean shouldValidate = false;
            if (c instanceof JPanel) {
                shouldValidate = true;
            }

            // The value gets the inner width minus the right inset and the icon width; for
            // example, width 30, right inset 5 and icon 9 leave 16.
            int cWidth = width - (insets.right + iconWidth);

            if (leftToRight) {
                rendererPane.paintComponent(g, c, this, left, top, cWidth, height, shouldValidate);
            }
            else {
                // In right-to-left, the icon sits at the left, so the value starts just past it.
                rendererPane
                        .paintComponent(g, c, this, left + iconWidth, top, cWidth, height, shouldValidate);
            }
            if (c instanceof DefaultListCellRenderer) {
                ((DefaultListCellRenderer)c).setOpaque(true);
            }
        }
    }

    /**
     * The minimum size is only the icon plus the insets, and it requires the icon set by updateUI
     * to be non-null.
     */
    public Dimension getMinimumSize() {
        Dimension d = new Dimension();
        Insets insets = getInsets();
        d.width = insets.left + getArrowIcon().getIconWidth() + insets.right;
        d.height = insets.bottom + getArrowIcon().getIconHeight() + insets.top;
        return d;
    }

    /**
     * Final because the constructor calls it.
     */
    public final void syncEditable() {
        setEditable(comboBox.isEditable());
    }
}
