/*
 * Decodes a byte prefix as UTF-8 limited to one-, two- and three-byte sequences. decode() tries
 * the strict hand-written decoder first. If that decoder rejects the input, decode() falls back to
 * the charset decoder and logs the raw bytes. The strict decoder counts characters in a first pass
 * and fills a char array in a second. newString then builds the String, using a reflectively
 * obtained String constructor when the static initializer found one.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
import java.io.UTFDataFormatException;
import java.lang.reflect.Constructor;

public final class Utf8Decoder {
   /**
    * Shared argument array for the reflective constructor; slot 0 is overwritten on each call, so
    * every use is synchronized on this array.
    */
   private static final Object[] CONSTRUCTOR_ARGS = new Object[]{null, true};
   private static final Constructor STRING_CONSTRUCTOR;

   public static String newString(char[] cs) {
      String result;
      if (cs.length == 0) {
         result = "";
         if (result != null) {
            return result;
         }
      } else {
         Constructor c = STRING_CONSTRUCTOR;
         if (c != null) {
            synchronized(CONSTRUCTOR_ARGS) {
               try {
                  CONSTRUCTOR_ARGS[0] = cs;
                  result = (String)c.newInstance(CONSTRUCTOR_ARGS);
               } catch (final Exception t) {
                  throw new RuntimeException(t);
               }
            }

            if (result != null) {
               return result;
            }
         } else {
            result = new String(cs);
            if (result != null) {
               return result;
            }
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   public static String decode(byte[] utf8, int length) {
      String result;
      try {
         result = decodeStrict(utf8, length);
      } catch (UTFDataFormatException e) {
         // The charset decoder's output becomes the result; the log lists every byte as a signed
         // decimal followed by a comma.
         String str2 = new String(utf8, 0, length, ProfilerConfig.UTF8_CHARSET);
         StringBuilder sb = new StringBuilder();
         sb.append("warning: UTF-8 parsing failed:\n");

         for(int i = 0; i < length; ++i) {
            byte b = utf8[i];
            sb.append(b).append(',');
         }

         sb.append("\n");
         sb.append("String's result: ").append(str2);
         Log.info(sb.toString());
         result = str2;
      }

      return result;
   }

   private static String decodeStrict(byte[] utf8, int length) throws UTFDataFormatException {
      int count = 0;
      int index;
      int c2;
      int c3;
      // This first pass only sizes the array; a truncated sequence can push index past length
      // here, and the second pass reports it.
      for(index = 0; index < length; ++count) {
         int c1 = utf8[index] & 255;
         // The lead byte's high nibble selects the length: 0-7 one byte, 12-13 two bytes, 14 three
         // bytes; 8-11 (continuation bytes) and 15 throw.
         switch(c1 >> 4) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            ++index;
            break;
         case 8:
         case 9:
         case 10:
         case 11:
         default:
            throw new UTFDataFormatException();
         case 12:
         case 13:
            index += 2;
            break;
         case 14:
            index += 3;
         }
      }

      if (count == 0) {
         return "";
      } else {
         char[] chars = new char[count];
         index = 0;

         int i;
         for(i = 0; index < length; ++i) {
            int c1 = utf8[index] & 255;
            switch(c1 >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               ++index;
               chars[i] = (char)c1;
               break;
            case 8:
            case 9:
            case 10:
            case 11:
            default:
               throw new UTFDataFormatException();
            case 12:
            case 13:
               index += 2;
               if (index > length) {
                  throw new UTFDataFormatException();
               }

               c2 = utf8[index - 1];
               // A continuation byte must have the bit form 10xxxxxx; the mask works on the signed
               // byte as well.
               if ((c2 & 192) != 128) {
                  throw new UTFDataFormatException();
               }

               // For example, bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
               chars[i] = (char)((c1 & 31) << 6 | c2 & 63);
               break;
            case 14:
               index += 3;
               if (index > length) {
                  throw new UTFDataFormatException();
               }

               c2 = utf8[index - 2];
               c3 = utf8[index - 1];
               if ((c2 & 192) != 128 || (c3 & 192) != 128) {
                  throw new UTFDataFormatException();
               }

               chars[i] = (char)((c1 & 15) << 12 | (c2 & 63) << 6 | (c3 & 63) << 0);
            }
         }

         if (i != chars.length) {
            Asserts.fail();
         }

         return newString(chars);
      }
   }

   static {
      Constructor c;
      try {
         c = String.class.getDeclaredConstructor(char[].class, Boolean.TYPE);
         // If the constructor is absent or cannot be made accessible, c stays null and newString
         // uses the public String(char[]) constructor.
         c.setAccessible(true);
      } catch (final Throwable e) {
         c = null;
      }

      STRING_CONSTRUCTOR = c;
   }
}
