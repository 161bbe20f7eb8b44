/*
 * Holds a single constant, so every caller passes QUOTE_NOTHING.
 */
package com.alvero.d;

/**
 * How the values of an agent option are quoted. The IDE passes the option as one argument of the
 * command it starts, so nothing is.
 */
public enum OptionQuoting {
  QUOTE_NOTHING
}
