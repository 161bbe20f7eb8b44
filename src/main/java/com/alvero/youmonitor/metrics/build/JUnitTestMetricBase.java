/*
 * Sums a per-item measure over the JUnitMethodItem entries of a Build that match one test by class
 * name, method name and annotation. Subclasses supply only measure. evaluate delegates to
 * sumMeasures, which walks the build's items and adds measure for each match. equals and hashCode
 * use the same three fields.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.util.Assertions;
import com.alvero.util.MutableLong;
import com.alvero.youmonitor.events.JUnitMethodItem;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.MetricFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class JUnitTestMetricBase implements MetricFunction {
    protected final @NotNull String className;
    protected final @NotNull String methodName;
    protected final @Nullable String annotation;

    /**
     * Called once for each matching item, and the returned values are added into the total.
     */
    protected abstract long measure(@NotNull JUnitMethodItem item);

    public JUnitTestMetricBase(
            @NotNull String className,
            @NotNull String methodName,
            @Nullable String annotation) {
        this.className = className;
        this.methodName = methodName;
        this.annotation = annotation;
    }

    /**
     * Visits items in the order forEachOf supplies them; when nothing matches, the total keeps the
     * initial value of a new MutableLong.
     */
    public final @NotNull Long sumMeasures(@NotNull Build build) {
        MutableLong total = new MutableLong();
        build.forEachOf(
                JUnitMethodItem.class,
                it -> {
                    // All three must be equal. The configured annotation is compared with the
                    // item's label field, and Objects.equals lets two nulls match.
                    if (Objects.equals(this.className, it.className)
                            && Objects.equals(this.methodName, it.methodName)
                            && Objects.equals(this.annotation, it.label)) {
                        total.addValue(measure(it));
                    }
                });
        return total.getValue();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a count source and a duration
        // source for the same test are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        JUnitTestMetricBase that = (JUnitTestMetricBase) o;
        return Objects.equals(this.className, that.className)
                && Objects.equals(this.methodName, that.methodName)
                && Objects.equals(this.annotation, that.annotation);
    }

    @Override
    public final int hashCode() {
        int result = Assertions.combineHashes(
                this.className.hashCode(),
                this.methodName.hashCode());
        // A null annotation adds 0. className and methodName must be non-null, because hashCode is
        // called on them directly.
        return result + (this.annotation != null ? this.annotation.hashCode() : 0);
    }

    @Override
    public @NotNull Object evaluate(@NotNull Build build) {
        return sumMeasures(build);
    }
}
