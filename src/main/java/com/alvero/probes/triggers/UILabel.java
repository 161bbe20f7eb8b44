/*
 * Runtime retention lets the label be read by reflection while the program runs, from a class or
 * from a field.
 */
package com.alvero.probes.triggers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The text the trigger editor shows for a listener or action class or a setting field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface UILabel {
  String value();
}
