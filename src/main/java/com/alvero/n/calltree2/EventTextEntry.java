/*
 * Holds one row's description text, which must be non-null, plus the exception and multi-line text
 * that EventTextCache caches alongside it.
 */
package com.alvero.n.calltree2;

class EventTextEntry {

    final String text;

    String exception;

    String cachedText;

    private EventTextEntry(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.text = text;
    }

    public EventTextEntry(String texts, CpuUsageRespectingThreadsAction ignored) {
        this(texts);
    }

}
