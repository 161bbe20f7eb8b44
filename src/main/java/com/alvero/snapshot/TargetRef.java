/*
 * Immutable pair of a required Target2 and a boolean flag; the one-argument constructor sets the
 * flag to false.
 */
package com.alvero.snapshot;

import com.alvero.deobfuscator.Target2;

public final class TargetRef {
    public final Target2 target;
    public final boolean flag;

    public TargetRef(Target2 target, boolean flag) {
        // A null target is refused here, so target is never null once an instance exists.
        if(target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.target = target;
            this.flag = flag;
        }
    }

    public TargetRef(Target2 target) {
        this(target, false);
    }
}
