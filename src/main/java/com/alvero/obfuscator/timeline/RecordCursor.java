/*
 * Keeps a thinned list of record indexes from a RecordSource, holding only records whose start
 * times are at least threshold apart. refresh compares the source's count and depth with the
 * last-seen values, drops samples that fall before the first available record, samples new
 * records, and tells listeners through onChanged and onRevised. Each revision bumps a counter.
 * setThreshold discards all samples and resamples through refresh. getCount, getRecordIndex and
 * getTimestamp read the sample list by item index.
 */
package com.alvero.obfuscator.timeline;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.util.ArrayList;

public final class RecordCursor<RecordType> implements SampledRecordSource<RecordType> {
   private final ArrayList<RecordListener<RecordType>> listeners = new ArrayList<>();
   private final com.alvero.snapshot.RecordSource<RecordType> source;
   /**
    * Holds the last value returned by source.getCount(), used as the first available record index.
    * -1 means none yet.
    */
   private int currentIndex = -1;
   /**
    * Last record index already examined by refresh. -1 means none, so the next refresh starts from
    * currentIndex.
    */
   private int selectedIndex = -1;
   /**
    * Record indexes of the kept samples in ascending order. The position in this list is the item
    * index used by the getters.
    */
   private final IntArrayValue rangeSet = new IntArrayValue();
   private long threshold;
   /**
    * Increases each time refresh reports a revision, letting callers tell whether the sample list
    * changed since they last looked.
    */
   private int revision;

   public RecordCursor(com.alvero.snapshot.RecordSource<RecordType> source) {
      if (source == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // The initial spacing is a tenth of the DEFAULT time scale's factor value.
         this.threshold = TimeScale.DEFAULT.getFactorValue() / 10L;
         this.source = source;
      }
   }

   public final int getRevision() {
      return this.revision;
   }

   @Override
   public com.alvero.snapshot.RecordSource<RecordType> getSource() {
      com.alvero.snapshot.RecordSource<RecordType> result = this.source;
      if (result == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return result;
      }
   }

   public final void refresh() {
      int oldCurrentIndex = this.currentIndex;
      int currentIndex = this.source.getCount();
      this.currentIndex = currentIndex;
      boolean invalidate = oldCurrentIndex != currentIndex;
      // A source count of -1 means nothing is available: samples and progress are cleared and
      // listeners are told with dirty index -1. Reaching this branch with no change in count ends
      // in Assertions.fail().
      if (currentIndex == -1) {
         if (invalidate) {
            this.rangeSet.reset();
            this.selectedIndex = -1;
            this.notifyChanged();
            this.notifyRevised(-1);
         } else {
            Assertions.fail();
         }

      } else {
         boolean changed = false;
         if (invalidate) {
            int n = 0;

            // Drop sampled records that are now before the first available record
            for (int i = 0, count = this.getCount(); i < count && this.getRecordIndex(i) < currentIndex; ++i) {
               ++n;
            }

            if (n > 0) {
               this.rangeSet.remove(0, n);
               changed = true;
            }
         }

         long threshold = this.threshold;
         int dirtyFrom = -1;
         int startIndex;
         // Sampling resumes just after the last examined record, but never before the first
         // available one. For example, with selectedIndex 9 and currentIndex 12, it starts at 12.
         if (this.selectedIndex < 0) {
            startIndex = this.currentIndex;
         } else {
            startIndex = Math.max(this.currentIndex, this.selectedIndex + 1);
         }

         // getDepth is used as the last record index, inclusive, so the loop visits startIndex
         // through endIndex.
         int endIndex = this.source.getDepth();
         if (endIndex < 0) {
            Asserts.fail();
         }

         int numAdded = this.getCount();
         long prevTimestamp;
         // Spacing continues from the last kept sample. With no samples, the 0 baseline plus the
         // empty-set check makes the first visited record always kept.
         if (numAdded > 0) {
            prevTimestamp = this.getTimestamp(numAdded - 1);
         } else {
            prevTimestamp = 0L;
         }

         // Sample new records so that consecutive ones are at least threshold apart
         for (int recordId = startIndex; recordId <= endIndex; ++recordId) {
            long timestamp = this.source.getStartTime(recordId);
            // Example with threshold 100, no samples, and start times 40, 90, 150, 260: record 40
            // is kept because the set is empty, 90 is skipped (gap 50), 150 is kept (gap 110), and
            // 260 is kept (gap 110). dirtyFrom is then 0.
            if (timestamp - prevTimestamp >= threshold || this.rangeSet.size() == 0) {
               if (recordId < 0) {
                  Asserts.fail();
               }

               this.rangeSet.add(recordId);
               prevTimestamp = timestamp;
               if (dirtyFrom == -1) {
                  dirtyFrom = this.rangeSet.size() - 1;
               }
            }
         }

         if (changed) {
            this.notifyChanged();
         }

         // Marks everything through endIndex as examined, so the next refresh visits only newer
         // records.
         this.selectedIndex = endIndex;
         // A moved first index revises from item 0, or -1 if no samples remain. Otherwise it
         // revises from the first newly added item. A refresh that does neither ends in
         // Assertions.fail().
         if (invalidate) {
            ++this.revision;
            this.notifyRevised(this.getCount() > 0 ? 0 : -1);
         } else if (dirtyFrom >= 0) {
            ++this.revision;
            this.notifyRevised(dirtyFrom);
         } else {
            Assertions.fail();
         }

      }
   }

   @Override
   public final int getCount() {
      return this.rangeSet.size();
   }

   @Override
   public final int getRecordIndex(int itemIndex) {
      return this.rangeSet.get(itemIndex);
   }

   @Override
   public final long getTimestamp(int itemIndex) {
      return this.source.getStartTime(this.getRecordIndex(itemIndex));
   }

   @Override
   public final void addListener(RecordListener<RecordType> listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.listeners.add(listener);
      }
   }

   @Override
   public void removeListener(RecordListener<RecordType> listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (!this.listeners.remove(listener)) {
         Asserts.fail();
      }
   }

   @Override
   public final long getThreshold() {
      return this.threshold;
   }

   @Override
   public final void setThreshold(long v) {
      // A changed threshold throws away all samples and progress and notifies onChanged. refresh
      // then runs in either case, so calling this with an unchanged value still resamples from the
      // last examined record.
      boolean differs = this.threshold != v;
      this.threshold = v;
      if (differs) {
         this.rangeSet.clear();
         this.currentIndex = -1;
         this.selectedIndex = -1;
         this.notifyChanged();
      }

      this.refresh();
   }

   private void notifyChanged() {
      // Listeners are called in the order they were added, and the size is read once before the
      // loop.
      int i = 0;

      for (int count = this.listeners.size(); i < count; ++i) {
         (this.listeners.get(i)).onChanged(this);
      }

   }

   private void notifyRevised(int dirtyFrom) {
      int i = 0;

      for (int count = this.listeners.size(); i < count; ++i) {
         (this.listeners.get(i)).onRevised(this, dirtyFrom);
      }

   }
}
