/*
 * Computes a per-index average by scaling one metric by a subclass factor and dividing by another
 * metric, either for the whole profile or for one thread.
 */
package com.alvero.snapshot;

public abstract class AverageMetric extends ProfileMetric {
    public final ProfileMetric numerator;
    public final ProfileMetric denominator;

    public AverageMetric(ProfileMetric numerator, ProfileMetric denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * Integer division that truncates, and yields 0 instead of throwing when the denominator is 0.
     */
    public static long divide(long numerator, long denominator) {
        return denominator != 0L ? numerator / denominator : 0L;
    }

    public abstract int value();

    @Override
    public abstract long getUnitWeight();

    @Override
    public final long valueAt(int index) {
        // Multiplies before dividing to keep precision: numerator 5, value() 1000 and denominator
        // 4 give 5000 / 4 = 1250.
        return divide(this.numerator.valueAt(index) * (long) this.value(), this.denominator.valueAt(index));
    }

    @Override
    public final long valueFor(ProfileThread thread, int index) {
        return divide(this.numerator.valueFor(thread, index) * (long) this.value(), this.denominator.valueFor(thread, index));
    }

    @Override
    public final boolean isCounting() {
        return false;
    }

    @Override
    public final ValueKind getKind() {
        return ValueKind.AVERAGE;
    }
}
