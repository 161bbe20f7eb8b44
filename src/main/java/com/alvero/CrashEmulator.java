/*
 * A Runnable that waits delaySec seconds through Main.pause and then halts the JVM with exit
 * status 134; unlike System.exit, halt runs no shutdown hooks.
 */
package com.alvero;

/**
 * Debug aid started by Main when Y_FORCE_CRASH_SEC is set and the trigger file exists: after the
 * given number of seconds the process ends abruptly, as a crash would end it (no shutdown hooks,
 * the respawn marker is left in place).
 */
final class CrashEmulator implements Runnable {
    private final int delaySec;

    CrashEmulator(int delaySec) {
        this.delaySec = delaySec;
    }

    @Override
    public void run() {
        Main.pause(delaySec * 1000);
        Runtime.getRuntime().halt(134);
    }
}
