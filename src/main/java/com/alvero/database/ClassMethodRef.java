/*
 * A technology reference identified by a class name and a method name. Its CallType is resolved
 * through CallType.lookupCommandKind the first time getTechnology is called and then kept in the
 * technology field.
 */
package com.alvero.database;

import org.jetbrains.annotations.NotNull;

final class ClassMethodRef extends TechnologyRef {

    final String className;

    final String methodName;

    /**
     * Null until the first getTechnology call, and package-visible and mutable.
     */
    CallType technology;

    public ClassMethodRef(final int id, final String sql, final String className, final String methodName) {
        super(id, sql);
        this.className = className;
        this.methodName = methodName;
    }

    @Override
    @NotNull
    public CallType getTechnology() {
        // resolved on first access and cached
        if (technology == null) {
            technology = CallType.lookupCommandKind(className, methodName);
        }
        return technology;
    }
}
