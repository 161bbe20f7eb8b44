package com.alvero.ui;

import com.alvero.api.ControllerImpl;

/**
 * <p>A specialization of:</p>
 * <p>  {@link BusySpinner}</p>
 * <p>that stops spinning as soon as the controller is no longer connected.</p>
 */
public class ConnectionSpinner extends BusySpinner {

    /**
     * A controller.
     */
    private final ControllerImpl controller;

    /**
     * Creates a new connection spinner.
     *
     * @param controller Connection controller.
     */
    public ConnectionSpinner(ControllerImpl controller) {
        super();
        // tick cannot run before this check, because the timer only starts on setSpinning(true).
        if (controller == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.controller = controller;
    }

    /**
     * Called on every animation frame.
     */
    @Override
    protected void tick() {
        // Checked on every frame. Stopping also hides the spinner, and no further ticks arrive
        // until it is started again.
        if (!controller.isConnected()) {
            setSpinning(false);
            return;
        }
        super.tick();
    }
}
