/*
 * Mutable map from probe name to activity mode, with a copy constructor and a diff that keeps only
 * changed entries. The Manage Probes flow fetches modes into one instance, lets the dialog edit a
 * copy, and sends the diff of the two to the agent. Equality and hash code depend on the map
 * alone.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ProbeActivityMode;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class ProbeModes {

    private final HashMap<String, ProbeActivityMode> modes = new HashMap<>();

    /**
     * Used by diff to start from an empty map.
     */
    private ProbeModes() {}

    public ProbeModes(@NotNull HashMap<String, ProbeActivityMode> map) {
        if (map == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.modes.putAll(map);
    }

    public ProbeModes(@NotNull ProbeModes modes) {
        if (modes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.modes.putAll(modes.modes);
    }

    /**
     * Returns the backing map itself, so changes made to it change this object.
     */
    @NotNull
    public HashMap<String, ProbeActivityMode> getModes() {
        return this.modes;
    }

    @NotNull
    public String[] getProbeNames() {
        return ArrayUtil.toStringArray(modes.keySet());
    }

    public boolean isEmpty() {
        return modes.isEmpty();
    }

    @NotNull
    public ProbeActivityMode getMode(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // A name that is not in the map is a broken precondition, reported through Asserts.
        final ProbeActivityMode mode = modes.get(name);
        if (mode == null) {
            Asserts.fail();
        }
        return mode;
    }

    public void setMode(@NotNull String name, @NotNull ProbeActivityMode mode) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        modes.put(name, mode);
    }

    /**
     * Newly created object will contain values from {@code b} that are different from {@code a}.
     */
    @NotNull
    public static ProbeModes diff(@NotNull ProbeModes a, @NotNull ProbeModes b) {
        if (a == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (b == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Loops over b's names, so a probe present only in a never appears in the result, and each
        // name from b must exist in a because getMode asserts presence. Example: a {x=ON, y=OFF}
        // and b {x=ON, y=AUTO} give {y=AUTO}.
        final ProbeModes result = new ProbeModes();
        for (String name : b.getProbeNames()) {
            final ProbeActivityMode aMode = a.getMode(name);
            final ProbeActivityMode bMode = b.getMode(name);
            if (aMode != bMode) {
                result.setMode(name, bMode);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProbeModes)) return false;

        final ProbeModes that = (ProbeModes) o;

        if (!modes.equals(that.modes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return modes.hashCode();
    }
}
