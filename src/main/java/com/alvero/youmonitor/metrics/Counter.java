/*
 * Immutable description of one metric: the attribute to read, the group id it reports under, a
 * title, a multiplier and its position in each Sample's value array. Two group ids are treated
 * specially, as whole-process CPU and memory, by the predicates and by displayName.
 */
package com.alvero.youmonitor.metrics;

public class Counter {
    public final String attributeName;
    public final String group;
    public final String title;
    public final long scale;
    public final int index;

    /**
     * A null name, group or title is rejected, while scale and index are taken as given.
     */
    public Counter(String attributeName, String group, String title, long scale, int index) {
        if (attributeName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (group == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (title == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            this.attributeName = attributeName;
            this.group = group;
            this.title = title;
            this.scale = scale;
            this.index = index;
        }
    }

    public boolean isCpu() {
        return this.group.equals("com.alvero.cpu");
    }

    public boolean isMemory() {
        return this.group.equals("com.alvero.memory");
    }

    public String displayName() {
        // The two special groups get fixed labels, and any other group uses its title, which the
        // constructor has already required to be non-null.
        switch (this.group) {
            case "com.alvero.memory":
                return "All process memory";
            case "com.alvero.cpu":
                return "All process CPU";
            default:
                {
                    String st = this.title;
                    if (st != null) {
                        return st;
                    }
                    break;
                }
        }
        throw new IllegalStateException("Method must not return null");
    }

    public boolean isMemoryOrCpu() {
        return this.group.equals("com.alvero.memory") || this.isCpu();
    }
}
