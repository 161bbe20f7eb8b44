/*
 * Spinner UI whose up and down arrows are triangle icon buttons, each wrapped in its own
 * GridBagLayout panel. Each button's action listener steps the spinner to its model's next or
 * previous value. The panel, not the button, is returned to BasicSpinnerUI for layout.
 */
package com.alvero.ui.laf;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public final class SpinnerArrowUI extends BasicSpinnerUI {

    private SpinnerArrowUI(JSpinner jspinner) {
        if (jspinner == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            spinner = jspinner;
            return;
        }
    }

    public static ComponentUI createUI(JComponent jcomponent) {
        if (jcomponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return new SpinnerArrowUI((JSpinner) jcomponent);
        }
    }

    protected Component createNextButton() {
        NextArrowButton nextarrowbutton = new NextArrowButton();
        // getNextValue returns null when the model has no further value, for example at a number
        // model's maximum. In that case the value is left unchanged.
        nextarrowbutton.addActionListener(event -> {
            Object obj = spinner.getNextValue();
            if (obj != null) {
                spinner.setValue(obj);
            }
            return;
        });

        // Also attaches BasicSpinnerUI's own arrow-button listeners to this button.
        installNextButtonListeners(nextarrowbutton);

        JPanel jpanel = new JPanel(new GridBagLayout());
        // Anchored south with no fill, the up arrow keeps its own size and sits at the bottom of
        // its panel, with 2 pixels of space on its left and below it.
        jpanel.add(nextarrowbutton, new LayoutConstraints(1, 1, 1, 1, 0.0D, 1.0D, Anchor.SOUTH, Fill.NONE, new Insets(0, 2, 2, 0)));
        return jpanel;
    }

    protected Component createPreviousButton() {
        PreviousArrowButton previousarrowbutton = new PreviousArrowButton();
        previousarrowbutton.addActionListener(event -> {
            Object obj = spinner.getPreviousValue();
            if (obj != null) {
                spinner.setValue(obj);
            }
            return;
        });

        installPreviousButtonListeners(previousarrowbutton);

        JPanel jpanel = new JPanel(new GridBagLayout());
        // Mirrors the up arrow: anchored north with 2 pixels above, so the two arrows sit close
        // together where their panels meet.
        jpanel.add(previousarrowbutton, new LayoutConstraints(1, 1, 1, 1, 0.0D, 1.0D, Anchor.NORTH, Fill.NONE, new Insets(2, 2, 0, 0)));
        return jpanel;
    }

    private final JSpinner spinner;
}
