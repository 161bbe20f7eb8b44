/*
 * Modal JDialog that packs itself and centres on its owner each time it is shown.
 */
package com.alvero.ui;

import com.alvero.util.EdtCheck;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

final class ModalDialog extends JDialog {
    public ModalDialog(Frame owner) {
        super(owner, true);
        EdtCheck.check();
    }

    public ModalDialog(Dialog owner) {
        super(owner, true);
        EdtCheck.check();
    }

    @Override
    public void show() {
        EdtCheck.check();
        // Packing on every show sizes the dialog to its current content before it is positioned.
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }

    @Override
    public void dispose() {
        EdtCheck.check();
        getRootPane().remove(getContentPane());
        super.dispose();
    }
}
