/*
 * Carries one ErrorCode out of routing to handleRequest's error reply.
 */
package com.alvero.youmonitor.repository2;

class RequestException extends Exception {
    final ErrorCode error;

    public RequestException(ErrorCode error) {
        this.error = error;
    }
}
