/*
 * Renders a chart into a PNG image at a size the user picks. showOptions asks for a width and
 * height and returns them as an ImageSize. writeImage then resizes and lays out the chart, paints
 * it into an image, and restores the old size before encoding. A null from showOptions means the
 * user cancelled, and it must not reach writeImage, which reads the size's fields directly.
 */
package com.alvero.export;

import com.alvero.chart.series.CurveChart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Writes a chart as a PNG image of a chosen size.
 */
public final class ImageExporter {
  private ImageExporter() {
  }

  /**
   * Asks for the image size, starting from the chart's current size. Returns null if cancelled.
   */
  public static ImageSize showOptions(CurveChart<?> chart) {
    // Each spinner starts at the chart's current size but at least 100, so a chart not yet laid
    // out still offers a usable size. Values range from 10 to 10000 in steps of 10.
    JSpinner width = new JSpinner(new SpinnerNumberModel(Math.max(chart.getWidth(), 100), 10, 10000, 10));
    JSpinner height = new JSpinner(new SpinnerNumberModel(Math.max(chart.getHeight(), 100), 10, 10000, 10));
    JPanel panel = new JPanel();
    panel.add(new JLabel("Width:"));
    panel.add(width);
    panel.add(new JLabel("Height:"));
    panel.add(height);
    // Cancel and closing the dialog both count as anything other than OK_OPTION, so both return
    // null.
    if (JOptionPane.showConfirmDialog(chart, panel, "Export Image", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
      return null;
    }
    // The spinner models were built from int values, so getValue yields Integer and the casts
    // hold.
    return new ImageSize((Integer) width.getValue(), (Integer) height.getValue());
  }

  /**
   * Lays the chart out at the chosen size, paints it and restores its size.
   */
  public static void writeImage(CurveChart<?> chart, OutputStream out, ImageSize options) throws IOException {
    // TYPE_INT_RGB has no alpha and starts black, which is why the background is filled before
    // painting.
    BufferedImage image = new BufferedImage(options.width, options.height, BufferedImage.TYPE_INT_RGB);
    java.awt.Dimension oldSize = chart.getSize();
    chart.setSize(options.width, options.height);
    chart.doLayout();
    chart.validate();
    Graphics2D g = image.createGraphics();
    try {
      g.setColor(chart.getBackground());
      g.fillRect(0, 0, options.width, options.height);
      chart.printAll(g);
    } finally {
      g.dispose();
      chart.setSize(oldSize);
      chart.doLayout();
      chart.validate();
    }
    // Encoding runs only after the chart is restored, so a failing stream does not affect the
    // chart.
    ImageIO.write(image, "png", out);
  }
}
