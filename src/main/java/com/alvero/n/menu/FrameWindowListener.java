/*
 * Forwards a window close request to the manager together with the frame it came from.
 */
package com.alvero.n.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The close button of a frame does nothing by itself (AppFrame sets DO_NOTHING_ON_CLOSE): a close
 * request goes to the manager, which asks for confirmation and exits the workspace.
 */
final class FrameWindowListener extends WindowAdapter {
    private final MainFrameManager<?> manager;
    private final AppFrame frame;

    FrameWindowListener(MainFrameManager<?> manager, AppFrame frame) {
        this.manager = manager;
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Nothing is closed here; whether the frame closes is up to confirmClose.
        manager.confirmClose(frame);
    }
}
