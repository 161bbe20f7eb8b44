/*
 * Pauses for the Y_RESPAWN_SEC seconds that Main.getEnvInt reads with fallback argument 10,
 * converted to milliseconds, then calls Main.cleanup.
 */
package com.alvero;

final class RespawnTask implements Runnable {
    @Override
    public void run() {
        final int interval = Main.getEnvInt("Y_RESPAWN_SEC", 10);
        Main.pause(interval * 1000);
        Main.cleanup();
    }
}
