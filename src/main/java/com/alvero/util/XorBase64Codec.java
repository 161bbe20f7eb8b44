/*
 * Reversible byte encoding. Each byte is XORed with a KEY_TABLE entry chosen by its position, and
 * the result is Base64-encoded. decode() Base64-decodes and applies the same XOR, which cancels
 * the first because the byte positions line up. The String variants convert between text and bytes
 * through StringUtils around the byte-level encode and decode.
 */
package com.alvero.util;

import java.util.Base64;

public final class XorBase64Codec  {
   // XOR key table (placeholder value)
   private static final int[] KEY_TABLE = {0};

   public static byte[] encode(byte[] input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         byte[] result = new byte[input.length];

         for(int i = 0; i < input.length; ++i) {
            // Byte i uses key entry i % KEY_TABLE.length, so a table of n entries repeats every n
            // bytes; the cast back to byte keeps the low eight bits.
            result[i] = (byte)(255 & input[i] ^ KEY_TABLE[i % KEY_TABLE.length]);
         }

         result = Base64.getEncoder().encode(result);
         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }

   /**
    * The encoded bytes pass through StringUtils (UTF-8); decodeToBytes and decodeString reverse this.
    */
   public static String encodeToString(byte[] input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         String result = StringUtils.bytesToString(encode(input));
         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }

   public static String encodeString(String input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // The text becomes bytes through StringUtils.toBytes and is encoded, and the Base64
         // output is turned back into a String.
         String result = StringUtils.bytesToString(encode(StringUtils.toBytes(input)));
         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }

   public static byte[] decode(byte[] input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Base64 decoding must come first because the XOR was applied before encoding; input that
         // is not valid Base64 makes the JDK decoder throw IllegalArgumentException.
         byte[] result = Base64.getDecoder().decode(input);

         for(int i = 0; i < result.length; ++i) {
            result[i] = (byte)(255 & result[i] ^ KEY_TABLE[i % KEY_TABLE.length]);
         }

         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }

   public static byte[] decodeToBytes(String input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         byte[] result = decode(StringUtils.toBytes(input));
         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }

   public static String decodeString(String input) {
      if (input == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Reverses encodeString: the text is converted to bytes and decoded, and the plain bytes
         // are converted back to text with StringUtils.
         String result = StringUtils.bytesToString(decode(StringUtils.toBytes(input)));
         if (result == null) {
            throw new IllegalStateException("Method must not return null");
         } else {
            return result;
         }
      }
   }
}
