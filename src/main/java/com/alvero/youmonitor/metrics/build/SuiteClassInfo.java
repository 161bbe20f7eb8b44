package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

/**
 * Metadata class for Suite Metrics
 * Contains the class name for the test suite metrics
 */
public final class SuiteClassInfo extends TrendConfig {

    /**
     * Name of the test suite class
     */
    @SerializedName("class")
    public final String className;

    /**
     * Null is rejected here, so instances built by this constructor always hold a class name. In
     * JSON it sits under the key "class", which cannot be a Java field name.
     */
    public SuiteClassInfo(String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.className = className;
    }
}
