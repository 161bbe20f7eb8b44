/*
 * Mutable holder for the chosen server type and the startup script assigned for it.
 */
package com.alvero.jeewizard;

import com.alvero.config.ServerType;
import com.alvero.config.StartupScript;

final class ServerSelection {
    ServerType type;
    StartupScript server;
}
