/*
 * Callbacks from a SampledRecordSource. The defaults only check the source for null, so
 * implementors override just the events they need.
 */
package com.alvero.obfuscator.timeline;

public interface RecordListener<RecordType> {
   /**
    * RecordCursor passes the first item index whose samples were revised, or -1 when it holds no
    * samples.
    */
   default void onRevised(SampledRecordSource<RecordType> source, int dirtyIndex) {
      if (source == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }

   default void onChanged(SampledRecordSource<RecordType> source) {
      if (source == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
   }
}
