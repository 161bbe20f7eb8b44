/*
 * Enum with two constants, SELECT_REF_EXPLORER and SELECT_FIRST_SECTION, carrying no data.
 */
package com.alvero.ui;

public enum SectionSelection {
  SELECT_REF_EXPLORER,
  SELECT_FIRST_SECTION
}
