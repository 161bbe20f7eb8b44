/*
 * Selects every object whose generation name matches a regex. The regex runs once per generation,
 * and its result is cached by generation number. Each object id from 1 upward is then tested
 * against that cache.
 */
package com.alvero.query.filter;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Assertions;
import com.alvero.util.Patterns;


import java.util.regex.Matcher;

public final class ValueRegexFilter extends Filter {
  private final Matcher matcher;

  public ValueRegexFilter(String regex) {
    super();
    if (regex == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    matcher = Patterns.compile(regex);
  }
  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject result = snapshot.newObjectSet();
    // Generations are required; without them, no object is scanned.
    if (!snapshot.hasGenerations()) {
      Assertions.fail();
    } else {
      SnapshotDatabase snapshotInfo = snapshot.getSnapshotInfo();
      IntMap results = new IntMap();
      int totalObjects = snapshot.getAllObjects().size();
      for (int objectId = 1; objectId < totalObjects; objectId++) {
        // getGenerationOrMax supplies the cache key, so objects sharing a generation share a
        // single regex match.
        int generation = snapshot.getGenerationOrMax(objectId);
        Object cachedResult = results.get(generation);
        if (cachedResult == null) {
          // The generation's name is resolved through its nameId in the snapshot's string table.
          String name = snapshotInfo.getStringById(snapshotInfo.generations.getRequired(generation).nameId);
          Boolean matchResult = matcher.reset(name).matches();
          // Storing a Boolean keeps a cached false result distinct from the null that marks a
          // generation not yet checked.
          results.put(generation, matchResult);
          cachedResult = matchResult;
        }
        if ((Boolean) cachedResult) {
          result.set(objectId);
        }
      }
    }
    return result;
  }
}
