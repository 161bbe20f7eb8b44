/*
 * Shows the stored message in a modal error dialog with no parent and, once it is dismissed, exits
 * through Main.exit with status 1.
 */
package com.alvero;

import javax.swing.JOptionPane;

final class ErrorDialogTask implements Runnable {
     final String message;

    ErrorDialogTask(String msg) {
        this.message = msg;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(null, message, ProfilerConfig.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
        Main.exit(1);
    }
}
