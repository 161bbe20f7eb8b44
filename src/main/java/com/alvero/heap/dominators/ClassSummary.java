/*
 * Builds per-class instance counts and sizes from every instance count record of a snapshot
 * database. Each record's string id is resolved to a class name, and its figures are added both to
 * the running totals and to that class's entry.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.RowEntry;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ClassName;
import com.alvero.util.CountedSource;
import org.jetbrains.annotations.NotNull;

/*
 * Object counts and sizes per class, taken from the instance count records of a snapshot database.
 */
public class ClassSummary extends ObjectCounts {
  public ClassSummary(@NotNull SnapshotDatabase db) {
    for (CountedSource<?> source : db.instanceCounts) {
      RowEntry instanceCountEntry = (RowEntry) source.take();
      String className = db.getStringById(instanceCountEntry.stringId);

      // Records whose name does not resolve are skipped and count toward neither the totals nor
      // the entries.
      if (className == null) continue;

      int count = instanceCountEntry.count;
      // Negative sizes are clamped, so a size of -8 adds 0.
      long size = Math.max(instanceCountEntry.size, 0);

      totalCount += count;
      totalSize += size;

      CountAndSize result =
          entries.computeIfAbsent(ClassName.of(new com.alvero.deobfuscator.ClassName(db, className)), x -> new CountAndSize());
      result.count += count;
      result.size += size;
    }
  }
}
