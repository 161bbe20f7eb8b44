/*
 * Runtime exception whose message embeds the offending value or values. describe() renders them so
 * that null, classes, strings and other objects can be told apart.
 */
package com.alvero.util;

public class UnexpectedValueException extends RuntimeException {
   public UnexpectedValueException(Object value) {
      super("unexpected value: " + describe(value));
   }

   public UnexpectedValueException(Object obj1, Object obj2) {
      super("unexpected values:\nvalue1: " + describe(obj1) + "\nvalue2: " + describe(obj2));
   }

   public UnexpectedValueException(long value) {
      // The long overload prints the number as is, with no class name and no quotes.
      super("unexpected value: " + value);
   }

   private static String describe(Object obj) {
      if (obj == null) {
         return "null";
      } else if (obj instanceof Class) {
         return obj.toString();
      } else if (obj instanceof String) {
         return "\"" + obj + "\"";
      } else {
         StringBuilder result = new StringBuilder();
         result.append("class=").append(obj.getClass().getName());

         try {
            String s = obj.toString();
            result.append(" toString=").append(s);
         } catch (Throwable e) {
            // toString() of an arbitrary object may fail; the class name alone is reported then
         }

         return result.toString();
      }
   }
}
