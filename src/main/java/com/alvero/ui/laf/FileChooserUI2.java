/*
 * Metal file chooser UI that cuts the outer padding to 4 pixels on each side and makes the file
 * pane at least nine text lines tall. Both changes reach private MetalFileChooserUI fields through
 * reflection. The constructor edits the shrinkwrap insets object in place. installComponents runs
 * after the superclass has built the file pane and then grows that pane's preferred height.
 */
package com.alvero.ui.laf;

import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

public final class FileChooserUI2 extends MetalFileChooserUI {
    public static ComponentUI createUI(JComponent c)  {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // UIManager calls this to create the UI; a component that is not a JFileChooser fails the
        // cast with a ClassCastException.
        return new FileChooserUI2((JFileChooser)c);
    }

    public FileChooserUI2(JFileChooser filechooser) {
        super(filechooser);
        if (filechooser == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Insets shrinkWrap = getShrinkwrap();
        // The existing insets object is changed rather than replaced, so the superclass reads the
        // new padding from its own field.
        int pad = 4;    
        shrinkWrap.top = pad;
        shrinkWrap.left = pad;
        shrinkWrap.bottom = pad;
        shrinkWrap.right = pad;
    }

    public void installComponents(JFileChooser fc) {
        super.installComponents(fc);
        JComponent filePane = getFilePane();
        Font font = UIManager.getFont("Label.font");
        if (font == null) {
            Asserts.fail();
        }
        // The line height is measured with the label font, not the pane's own font.
        FontMetrics metrics = filePane.getFontMetrics(font);
        double height = metrics.getHeight();
        // make the file pane at least this many text lines high
        int minRows = 9;
        Dimension d = filePane.getPreferredSize();
        // Counts the rows still missing; for example, a line height of 16 and a pane of 100 pixels
        // give 9 - 6.25 = 2.75, so the height grows by 44 to 144.
        double v = minRows - d.height / height;
        if (v > 0) {
            d.height += v*height;
            filePane.setPreferredSize(d);
        }
    }

    // Reads the private shrinkwrap insets of MetalFileChooserUI.
    private Insets getShrinkwrap() {
        Insets insets;
        try {
            Field field = MetalFileChooserUI.class.getDeclaredField("shrinkwrap");
            field.setAccessible(true);
            insets = (Insets)field.get(this);
        }
        catch (Throwable e) {
            // Any reflection failure, such as the field being absent or access being denied, is
            // rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
        if (insets == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return insets;
    }

    // Reads the private filePane component of MetalFileChooserUI.
    private JComponent getFilePane() {
        JComponent fp;
        try {
            Field field = MetalFileChooserUI.class.getDeclaredField("filePane");
            field.setAccessible(true);
            fp = (JComponent) field.get(this);
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
        if (fp == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return fp;
    }
}
