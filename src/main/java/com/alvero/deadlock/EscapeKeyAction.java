/*
 * Lets the Escape key clear a SelectionModel: bind registers an instance on a component, and each
 * Escape press while focus is inside that component calls reset on the model.
 */
package com.alvero.deadlock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.alvero.obfuscator.timeline.SelectionModel;

public class EscapeKeyAction implements ActionListener {
    private final SelectionModel handler;

    /**
     * Private, so instances exist only through bind, which has already rejected a null handler.
     */
    private EscapeKeyAction(SelectionModel handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.handler = handler;
    }

    public static void bind(JComponent component, SelectionModel handler) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires the action when focus is on the component or
        // any descendant, not only on the component itself.
        component.registerKeyboardAction(new EscapeKeyAction(handler), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        handler.reset();
    }
}
