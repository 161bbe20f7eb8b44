/*
 * Named text setting with an enabled flag. Name and value can never be null: each constructor and
 * setter rejects null. The one-argument constructor uses the name "Noname" and starts enabled. The
 * copy constructor takes all three fields through the getters. getLines splits the value into
 * trimmed lines, drops comment lines and keeps the rest in order.
 */
package com.alvero.snapshot;

import java.util.Arrays;

public final class Setting {

    private String myValue;
    private boolean myEnabled;
    private String myName;

    public Setting(String name, String value, boolean enabled) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        myName = name;
        myValue = value;
        myEnabled = enabled;
    }

    public Setting(String value) {
        this("Noname", value, true);
    }


    public Setting(Setting other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        myName = other.getName();
        myValue = other.getValue();
        myEnabled = other.isEnabled();
    }

    public String getName() {
        String name = myName;
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        myName = name;
    }

    public String getValue() {
        String value = myValue;
        if (value == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return value;
    }

    public String[] getLines() {
        // Lines are trimmed before the "#" test, so an indented comment is dropped as well. Blank
        // lines inside the text stay, as empty strings, while trailing ones are removed by split.
        // For example, "a\n # x\n\nb\n\n" gives ["a", "", "b"].
        return Arrays
                .stream(myValue.split("\n"))
                .map(String::trim)
                .filter(x -> !x.startsWith("#"))
                .toArray(String[]::new);
    }

    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        myValue = value;
    }

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }
}
