/*
 * Finds strings in an object set that share the same text and reports them as one
 * AllDuplicateStringsResult with one DuplicateStringGroup per value. All work is done in the
 * constructor, in three progress stages. First it collects string ids with a non-zero retained
 * size. Then it groups them by decoded text. Finally it drops groups with too few members or too
 * little waste. A group's waste is the shallow size of its strings plus their distinct backing
 * arrays, minus the cost of one string and its char array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntSet;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.OopsSize;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.explorer.outgoing.ObjectRange;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.Utf8Decoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DuplicateStringsFinder implements ChunkProvider {
	private final ChunkEntry[] results;

	public DuplicateStringsFinder(final HeapSnapshot heap, final SnapshotObject objectSet, final int minimumCount, final int minWaste) {
		final ProgressTracker tracker = ProgressTracker.getCurrent();
		final SnapshotObject strings = heap.newObjectSet();
		final BitIterator iterator = objectSet.iterator();
		while (iterator.advance()) {
			final int objectId = iterator.getCurrent();
			if (heap.isString(objectId)) {
				strings.add(objectId);
			}
		}
		// The array is sized by the string set's count. Ids with zero retained size are skipped,
		// so only the first count slots are filled and sorted.
		final ObjectSize[] stringSizes = new ObjectSize[strings.clearPadding()];
		int count = 0;
		tracker.pushRange(1, 9);
		try {
			final ProgressCounter counter = tracker.iterate(strings);
			while (counter.advance()) {
				final int stringId = counter.getValue();
				final long retainedSize = heap.getRetainedSize(stringId);
				if (retainedSize != 0L) {
					stringSizes[count++] = new ObjectSize(stringId, retainedSize);
				}
			}
		} finally {
			tracker.popRange();
		}
		// Sorted by ascending retained size, so each value's id list is filled from the smallest
		// string to the largest.
		Arrays.sort(stringSizes, 0, count, (a, b) -> Assertions.compare(a.retainedSize, b.retainedSize));
		final HashMap<String, IntArrayValue> valueMap = new HashMap<>(count, 1.0f);
		final ProgressRange valueRange = tracker.createRange(10, 90, count);
		try {
			for (int i = 0; i < count; ++i) {
				final int stringId = stringSizes[i].objectId;
				final char[] chars;
				// Strings whose chars read as null are left out of every group.
				if ((chars = heap.readChars(stringId, true)) != null) {
					CollectionUtils.getOrCreate(valueMap, Utf8Decoder.newString(chars), 2).add(stringId);
				}
				valueRange.advance();
			}
		} finally {
			tracker.popRange();
		}
		// When hasOffsetField is true, arrays are deduplicated per group with a fresh IntSet.
		// Otherwise they are deduplicated across all groups through crc, so an array shared by
		// strings of two groups adds only to the group visited first.
		final boolean limit = heap.hasOffsetField();
		final SnapshotObject duplicateStrings = heap.newObjectSet();
		final SnapshotObject crc = limit ? null : heap.newObjectSet();
		final int mapSize = valueMap.size();
		final ProgressRange resultRange = tracker.createRange(90, 99, mapSize);
		try {
			final ArrayList<DuplicateStringGroup> list = new ArrayList<>(mapSize);
			long waste = 0L;
			final Iterator<Map.Entry<String, IntArrayValue>> iterator2 = valueMap.entrySet().iterator();
			while (iterator2.hasNext()) {
				resultRange.advance();
				final Map.Entry<String, IntArrayValue> entry = iterator2.next();
				if (entry.getValue().size() < minimumCount) {
					iterator2.remove();
				} else {
					final IntSet map = limit ? new IntSet() : null;
					final int[] ids = entry.getValue().toArray();
					long size = 0L;
					long overhead = 0L;
					for (final int stringId : ids) {
						final long stringSize = heap.getShallowSize(stringId);
						size += stringSize;
						final int refCount = heap.getRefCount(stringId);
						// Scans references from index 1 and stops at the first non-zero reference
						// to an array, which is counted as that string's backing array.
						for (int i = 1; i < refCount; ++i) {
							final int ref = heap.getReference(stringId, i);
							if (ref != 0 && heap.isArrayObject(ref)) {
								final long arrayShallow = heap.getShallowSize(ref);
								if (limit) {
									if (map.add(ref)) {
										size += arrayShallow;
									}
								} else if (!crc.contains(ref)) {
									size += arrayShallow;
									crc.add(ref);
								}
								break;
							}
						}
						// The single kept copy is costed once per group, from the first string's
						// shallow size and the value's length.
						if (overhead == 0L) {
							final String value2 = entry.getKey();
							overhead = stringSize + estimateOverhead(value2.length(), heap.getPointerSizeType());
						}
					}
					if (overhead <= 0L) {
						Asserts.fail();
					}
					// Example with compressed 64-bit pointers: three 24-byte "hello" strings, each
					// with its own 32-byte array, give size 168 and overhead 24 + alignTo8(16 +
					// 10) = 56. The waste is 112.
					final long w = size - overhead;
					if (w < minWaste) {
						iterator2.remove();
					} else {
						final int[] allStrings;
						for (int length = (allStrings = ids).length, j = 0; j < length; ++j) {
							final int stringId2 = allStrings[j];
							duplicateStrings.add(stringId2);
						}
						list.add(new DuplicateStringGroup(entry.getKey(), ids, w));
						// Every entry visited is removed from valueMap, whether it is kept or
						// dropped, so the map empties as the loop goes.
						iterator2.remove();
						waste += w;
					}
				}
			}
			this.results = new ChunkEntry[]{ new AllDuplicateStringsResult(duplicateStrings.toArray(), list.toArray(ObjectRange.EMPTY2), waste) };
		} finally {
			tracker.popRange();
		}
	}

	// Size of a char array of the given length, aligned to 8 bytes
	private static long estimateOverhead(final int length, final OopsSize pointerSizeType) {
		if (pointerSizeType == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		final long size;
		switch (pointerSizeType) {
			case _32_BIT: {
				size = 12L;
				break;
			}
			case _64_BIT_COMPRESSED: {
				size = 16L;
				break;
			}
			case _64_BIT_FULL: {
				size = 24L;
				break;
			}
			default: {
				throw new UnexpectedValueException(pointerSizeType);
			}
		}
		// Two bytes per char. Length 5 with the 16-byte header gives 26, which is aligned to 32.
		return alignTo8(size + 2 * length);
	}

	private static long alignTo8(final long size) {
		// Rounds up to the next multiple of 8: 26 becomes 32, while 32 stays 32.
		return (size % 8L == 0L) ? size : (size / 8L * 8L + 8L);
	}

	@Override
	public ChunkEntry[] getChunks() {
		return this.results;
	}
}
