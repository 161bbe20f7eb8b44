/*
 * A sampled view over a RecordSource: item indexes 0 to getCount()-1 map to record indexes in the
 * source through getRecordIndex. Timestamps and records are looked up in the source by that
 * mapping.
 */
package com.alvero.obfuscator.timeline;

public interface SampledRecordSource<RecordType> {
   com.alvero.snapshot.RecordSource<RecordType> getSource();

   int getCount();

   default long getTimestamp(int itemIndex) {
      return this.getSource().getStartTime(this.getRecordIndex(itemIndex));
   }

   int getRecordIndex(int itemIndex);

   /**
    * The item index is first turned into a record index, and a null record from the source is
    * reported as an IllegalStateException.
    */
   default RecordType getRecord(int itemIndex) {
      int index = this.getRecordIndex(itemIndex);
      Object result = this.getSource().getRecord(index);
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return (RecordType) result;
      }
   }

   void addListener(RecordListener<RecordType> listener);

   void removeListener(RecordListener<RecordType> listener);

   long getThreshold();

   void setThreshold(long threshold);
}
