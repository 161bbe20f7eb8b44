/*
 * Names the four aggregate functions, each with the suffix added to derived column names; only MIN
 * and MAX have a display label.
 */
package com.alvero.snapshot;

import com.alvero.util.UnexpectedValueException;

public enum Aggregate {
    SUM(""),
    CNT(".Count"),
    MIN(".Min"),
    MAX(".Max");

    public final String suffix;

    Aggregate(String suffix) {
      this.suffix = suffix;
    }

    public String label() {
      switch (this) {
        case MIN:
          return "Min";
        case MAX:
          return "Max";
        default:
          throw new UnexpectedValueException(this);
      }
    }
  }
