/*
 * Gives each thread one reusable 9-byte array, created on first use through initialValue and
 * allocate and cleared to zeros by every get.
 */
package com.alvero.util;

import java.util.Arrays;

final class ZeroedThreadLocalBuffer extends ThreadLocal<byte[]> {
   public ZeroedThreadLocalBuffer() {
   }

   protected byte[] allocate() {
      byte[] result = new byte[9];
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return result;
      }
   }

   public byte[] getZeroed() {
      // super.get() is needed here, since this.get() would recurse back into getZeroed; a caller
      // must finish with the array before its thread's next get wipes it.
      byte[] array = super.get();
      Arrays.fill(array, (byte)0);
      return array;
   }

   @Override
   public byte[] get() {
      return this.getZeroed();
   }

   @Override
   protected byte[] initialValue() {
      byte[] result = this.allocate();
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return result;
      }
   }
}
