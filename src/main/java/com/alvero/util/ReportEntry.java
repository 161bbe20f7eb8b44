/*
 * Immutable key/value pair used by ReportBuilder; the private constructor rejects a null key or
 * value, and the public one ignores its marker argument.
 */
package com.alvero.util;

final class ReportEntry {
   final String key;
   final String value;

   private ReportEntry(String key, String value) {
      if (key == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (value == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         this.key = key;
         this.value = value;
      }
   }

   public ReportEntry(String key, String value, ReportEntryMarker marker) {
      this(key, value);
   }
}
