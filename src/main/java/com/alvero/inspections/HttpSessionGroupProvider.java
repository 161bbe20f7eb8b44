/*
 * Builds the groups for the HTTP session inspection. It returns no groups for vanilla HPROF
 * snapshots. Otherwise it marks ids from getRootIds whose class names match known session
 * implementations, spreads those marks to further ids, and builds an AttributeReader for each
 * marked id whose class has the expected container field. Each queried object with a reader is
 * added to sessionObjects, and its attribute values are gathered by key string. For each key,
 * SerializableReferenceGrouper then collects non-serializable referrers, and every key with a
 * non-empty result becomes a SessionAttributeGroup that shares one SerializableReferenceFilter.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.ExcludedReferences;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.collections.adapters.RangeCursor;
import com.alvero.heap.writer.VmObjectReader;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups objects found from HTTP session attributes by attribute name.
 *
 * @see HttpSessionInspection
 */
final class HttpSessionGroupProvider implements ChunkProvider {
  private ChunkEntry[] groups;

  /**
   * Both sets are required. sessionObjects receives every query object whose class has an
   * attribute reader.
   */
  public HttpSessionGroupProvider (final SnapshotObject queryObj, final SnapshotObject sessionObjects) {
    if (queryObj == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (sessionObjects == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // Every early return below leaves this empty array in place, so getChunks never returns null.
    groups = ChunkEntry.EMPTY_CHUNKS;
    final HeapSnapshot snapshot = queryObj.getSnapshot();
    if (snapshot.getSnapshotInfo().isVanillaHprof())
      return;
    // The map goes from a session class name to the name of its attribute container field.
    final Map<String, String> sessionTypes = new HashMap<String, String>();
    sessionTypes.put("org.apache.catalina.session.StandardSession", "attributes");
    sessionTypes.put("io.undertow.server.session.InMemorySessionManager$SessionImpl", "attributes");
    sessionTypes.put("com.ibm.ws.session.store.memory.MemorySession", "_attributes");
    sessionTypes.put("weblogic.servlet.internal.session.SessionData", "attributes");
    sessionTypes.put("org.eclipse.jetty.server.session.MemSession", "_attributes");
    sessionTypes.put("org.mortbay.jetty.servlet.AbstractSessionManager$Session", "_values");
    sessionTypes.put("com.caucho.server.session.SessionImpl", "_values");

    //
    // Find classes whose names are known session implementations
    //
    final int[] roots = snapshot.getRootIds();
    final IntMap<String> sessionTypeIdToFieldName = new IntMap<String>(roots.length);

    for (final int rootId : roots) {
      final String rootTypeName = snapshot.getClass(rootId).getName();
      if (sessionTypes.containsKey(rootTypeName))
        sessionTypeIdToFieldName.put(rootId, rootTypeName);
    }
    if (sessionTypeIdToFieldName.isEmpty())
      return;

    //
    // Propagate the found session types to further classes until nothing changes
    //
    boolean repeatIt;
    do {
      repeatIt = false;
      for (final int rootId : roots) {
        if (sessionTypeIdToFieldName.get(rootId) != null)
          continue;
        // An unmarked id inherits the class name stored under the id that
        // snapshot.getInstanceSize(rootId) returns. The loop repeats until a full pass adds
        // nothing, so chains of any length are covered whatever their order in roots.
        final String rootFieldName = sessionTypeIdToFieldName.get(snapshot.getInstanceSize(rootId));
        if (rootFieldName != null) {
          sessionTypeIdToFieldName.put(rootId, rootFieldName);
          repeatIt = true;
        }
      }
    } while (repeatIt);
    final IntMap<AttributeReader> attrs = new IntMap<AttributeReader>();
    for (final int rootId : roots) {
      final String fieldName = sessionTypeIdToFieldName.get(rootId);
      if (fieldName != null) {
        final String attrName = sessionTypes.get(fieldName);
        // An id whose class lacks the field (index -1) gets no reader, so its objects are not
        // treated as sessions.
        final int potentialRef = snapshot.getClass(rootId).getFieldIndex(attrName);
        if (potentialRef != -1)
          attrs.put(rootId, new AttributeReader(potentialRef));
      }
    }
    if (attrs.isEmpty())
      return;

    final Map<String, IntArrayValue> sessionAttributes = new HashMap<String, IntArrayValue>();
    // One scope set is created here and reused by collectReferrers for every attribute.
    final SnapshotObject scope = snapshot.newObjectSet();

    //
    // Collect attribute values grouped by attribute name
    //
    final ProgressTracker tracker = ProgressTracker.getCurrent();
    // The first phase uses 0 to 20 of the progress bar; the finally block pops the range even when
    // an exception escapes.
    tracker.pushRange(0, 20);
    try {
      final ProgressCounter counter = tracker.iterate(queryObj);
      while (counter.advance()) {
        final int objectId = counter.getValue();
        // An object counts as a session only when its class has a reader; getDominator gives the
        // class id, the key into attrs.
        final int rootId = snapshot.getDominator(objectId);
        final AttributeReader reader = attrs.get(rootId);
        if (reader == null)
          continue;
        sessionObjects.add(objectId);
        final RangeCursor iterator = reader.referenceIterator(snapshot, objectId);
        while (iterator.advance()) {
          final int keyId = iterator.value();
          final int weight = iterator.getUnitWeight();
          final int valueId = iterator.getValue();
          // Entries with a zero key, weight or value are skipped.
          if (keyId != 0 && weight != 0 && valueId != 0) {
            final char[] keyChars = snapshot.readChars(keyId, true);
            // A key that cannot be read as chars is skipped.
            if (keyChars == null)
              continue;
            // Values are pooled by key text across sessions. For example, two sessions that both
            // hold the key user add both values to a single list, which later yields one group
            // titled user.
            CollectionUtils.getOrCreate(sessionAttributes, new String(keyChars), 2).add(valueId);
          }
        }
      }
    } finally {
      tracker.popRange();
    }

    //
    // Find non-serializable objects for each attribute
    //
    final ExcludedReferences incomingReferenceFinder = snapshot.getInstanceIndex();
    // The second phase uses 20 to 99 of the bar and advances once per distinct key.
    final ProgressRange range = tracker.createRange(20, 99, sessionAttributes.size());
    try {
      final ArrayList<SessionAttributeGroup> groupList = new ArrayList<SessionAttributeGroup>();
      final SerializableReferenceFilter pathFilter = new SerializableReferenceFilter(snapshot);
      final int hashSetId = VmObjectReader.findHashSetPresentId(snapshot);
      for (final Map.Entry<String, IntArrayValue> entry : sessionAttributes.entrySet()) {
        final int[] referencedObjects = SerializableReferenceGrouper.collectReferrers(
                entry.getValue().toArray(), incomingReferenceFinder,
                scope, snapshot, pathFilter, false, hashSetId);
        // A key whose values reach no non-serializable objects produces no group.
        if (referencedObjects.length != 0)
          groupList.add(new SessionAttributeGroup(entry.getKey(), referencedObjects, pathFilter));
        range.advance();
      }
      // groups is replaced only once all keys are processed, so an exception in this loop leaves
      // the empty array.
      groups = ChunkEntry.toArray(groupList);
    } finally {
      tracker.popRange();
    }
  }

  @Override
  public ChunkEntry[] getChunks() {
    // Returns the shared array as it is, without copying.
    return groups;
  }
}
