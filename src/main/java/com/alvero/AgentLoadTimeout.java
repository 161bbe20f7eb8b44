/*
 * Watchdog for a VirtualMachine.loadAgentPath call: it sleeps 30 seconds, carries on even when
 * interrupted, then prints a timeout notice and calls Attach.exit(35).
 */
package com.alvero;

final class AgentLoadTimeout implements Runnable {
    @Override
    public void run() {
        final int timeoutSeconds = 30;
        try {
            Thread.sleep(timeoutSeconds * 1000);
        } catch (InterruptedException ignore) {
        }
        System.out.println("Timeout: VirtualMachine.loadAgentPath() has not finished in " + timeoutSeconds + " seconds...");
        Attach.exit(35);
    }
}
