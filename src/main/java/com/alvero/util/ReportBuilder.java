/*
 * Collects key/value pairs and renders them as a text block whose keys are right-aligned to the
 * longest key. Entries keep insertion order, and a null list element stands for a blank separator
 * line. The typed add overloads turn their values into strings before storing them. build() then
 * pads each key, joins the lines and indents multi-line values.
 */
package com.alvero.util;

import java.util.ArrayList;
import java.util.Date;

public class ReportBuilder {
   public static final String EQUALS_SIGN = "=";
   private final ArrayList<ReportEntry> entries = new ArrayList<>();

   public void add(String key, String value) {
      if (key == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (value == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         this.entries.add(new ReportEntry(key, value, null));
      }
   }

   public void add(String key, Date value) {
      if (key == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.entries.add(new ReportEntry(key, value == null ? "null" : value.toString(), null));
      }
   }

   public void add(String key, int value) {
      if (key == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.add(key, Integer.toString(value));
      }
   }

   public void add(String key, long value) {
      if (key == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.add(key, Long.toString(value));
      }
   }

   public void addSeparator() {
      // No separator is added at the start or right after another separator, so blank lines never
      // stack.
      if (!this.entries.isEmpty()) {
         if (this.entries.get(this.entries.size() - 1) != null) {
            this.entries.add(null);
         }
      }
   }

   public String build() {
      int maxKeyLength = 0;
      for (ReportEntry entry : this.entries) {
         if (entry != null) {
            maxKeyLength = Math.max(maxKeyLength, entry.key.length());
         }
      }

      String EQUALS = ": ";
      StringBuilder result = new StringBuilder();

      for (ReportEntry entry : this.entries) {
         if (entry == null) {
            result.append("\n");
            continue;
         }

         // Pads so every key ends in the same column; with keys "id" and "name" the maximum is 4,
         // so "id" gets two leading spaces.
         for(int i = 0; i < maxKeyLength - entry.key.length(); ++i) {
            result.append(' ');
         }

         // The key "=" is written as " = " rather than "=: "; both end at column maxKeyLength + 2,
         // so values stay aligned.
         if (entry.key.equals("=")) {
            result.append(" = ");
         } else {
            result.append(entry.key).append(": ");
         }

         String[] lines = entry.value.split("\n");

         for(int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            if (i != 0) {
               // Continuation lines of a multi-line value are indented by maxKeyLength plus the
               // two characters of ": ", which lines them up under the first line.
               for(int j = 0; j < maxKeyLength + ": ".length(); ++j) {
                  result.append(' ');
               }
            }

            result.append(line).append("\n");
         }
      }

      String text = result.toString();
      if (text == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return text;
      }
   }
}
