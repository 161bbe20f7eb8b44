/*
 * Starts from a copy of the current process environment, lets callers add or replace variables,
 * and renders everything as one string of key=value entries. Each entry ends in a null character,
 * and one more null character closes the whole block.
 */
package com.alvero.snapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnvironmentBlock {
    private final Map<String, String> env = new ProcessBuilder().environment();

    public void setVariable(String k, String v) {
        // Keys are matched ignoring case: setting "path" when "PATH" exists replaces the value of
        // the existing entry and keeps its spelling.
        for (Map.Entry<String, String> e : env.entrySet()) {
            if (e.getKey().equalsIgnoreCase(k)) {
                e.setValue(v);
                return;
            }
        }
        env.put(k, v);
    }

    public String toBlock() {
        List<Map.Entry<String, String>> l = new ArrayList<>(env.entrySet());
        // Entries are ordered by key, ignoring case, so "a" sorts before "B".
        l.sort((a, b) -> a.getKey().compareToIgnoreCase(b.getKey()));
        StringBuilder sb = new StringBuilder(env.size() * 30);
        for (Map.Entry<String, String> e : l) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\0');
        }
        if (sb.length() == 0) {
            // an empty block still consists of two terminating null characters
            sb.append('\0');
        }
        sb.append('\0');
        String block = sb.toString();
        if (block == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return block;
    }
}
