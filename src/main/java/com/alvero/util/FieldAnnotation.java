/*
 * Marker for fields with SOURCE retention, so it is dropped at compilation and cannot be seen
 * through reflection.
 */
package com.alvero.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FieldAnnotation {
}
