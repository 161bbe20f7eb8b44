/*
 * Hands out bit markers and recycles released ones through soft references when the database has a
 * snapshot file. Without one the free list is null, so every acquire creates a new marker and
 * release only validates. Each marker passing through must carry the pool's identifier, built from
 * the pool's hash code and the database's string form. All access to the free list synchronizes on
 * the pool, while clearing or filling a reused marker happens outside the lock once it has left
 * the list.
 */
package com.alvero.snapshot;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Must be thread-safe
 */
public abstract class MarkerPool<T extends BitSetMarker> {
  /**
   * Soft references let the garbage collector reclaim idle markers; a cleared reference is dropped
   * the next time a search reaches it.
   */
  private final ArrayList<SoftReference<T>> freeMarkers;
  protected final String identifier;

  public MarkerPool(final SnapshotDatabase snapshotDatabase) {
    if (snapshotDatabase == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    freeMarkers = snapshotDatabase.getSnapshotFile() != null ? new ArrayList<SoftReference<T>>() : null;
    this.identifier = hashCode() + "; " + snapshotDatabase.toString();
  }

  /** Returns non-null */
  protected abstract T createMarker();

  /** Checks if given marker capacity fits for markers produced by this pool */
  protected abstract boolean fitsCapacity(final int markerCapacity);

  /**
   * Returns non-null. Guaranteed to be initialized to zero (false).
   */
  public final T acquire() {
    if (freeMarkers != null) {
      T m = null;
      synchronized (this) {
        // Searching from the end removes every entry it examines, including markers that do not
        // fit: with [C fits, B too small], B is discarded and C is reused.
        for (int i = freeMarkers.size() - 1; i >= 0; i--) {
          T ref = freeMarkers.remove(i).get();
          if (ref != null && fitsCapacity(ref.getCapacity())) {
            m = ref;
            break;
          }
        }
      }
      if (m != null) {
        m.clearAll();
        return m;
      }
    }
    final T result = createMarker();
    // A newly created marker must carry the pool's identifier, or IllegalArgumentException is
    // thrown.
    checkIdentifier(result);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Returns non-null. Guaranteed to be the complement of specified marker.
   */
  public final T acquireComplementOf(final T from) {
    if (from == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkIdentifier(from);
    if (freeMarkers != null) {
      T m = null;
      synchronized (this) {
        for (int i = freeMarkers.size() - 1; i >= 0; i--) {
          T ref = freeMarkers.remove(i).get();
          if (ref != null && fitsCapacity(ref.getCapacity())) {
            m = ref;
            break;
          }
        }
      }
      if (m != null) {
        m.assignComplement(from);
        return m;
      }
    }
    final T result = createMarker();
    // assignComplement() rejects the new marker unless its identifier and capacity match those of
    // from.
    result.assignComplement(from);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Returns non-null. Guaranteed to be a copy of specified marker.
   */
  public final T acquireCopyOf(final T marker) {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkIdentifier(marker);
    if (freeMarkers != null) {
      T m = null;
      synchronized (this) {
        for (int i = freeMarkers.size() - 1; i >= 0; i--) {
          T ref = freeMarkers.remove(i).get();
          if (ref != null && fitsCapacity(ref.getCapacity())) {
            m = ref;
            break;
          }
        }
      }
      if (m != null) {
        m.copyFrom(marker);
        return m;
      }
    }
    final T result = createMarker();
    result.copyFrom(marker);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public final void release(final T bitSetMarker) {
    if (bitSetMarker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkIdentifier(bitSetMarker);
    if (freeMarkers == null) {
      return;
    }
    synchronized (this) {
      // The identity search makes release linear in the free list size and rejects a second
      // release of the same object.
      for (SoftReference<T> ref : freeMarkers) {
        if (bitSetMarker == ref.get()) {
          throw new IllegalArgumentException("attempt to release marker twice");
        }
      }
      freeMarkers.add(new SoftReference<T>(bitSetMarker));
    }
  }

  /**
   * True while the marker sits in the pool after release, until it is acquired again.
   */
  public final synchronized boolean isReleased(final T marker) {
    if (freeMarkers == null) {
      return false;
    }
    for (SoftReference<T> ref : freeMarkers) {
      if (marker == ref.get()) {
        return true;
      }
    }
    return false;
  }

  private void checkIdentifier(final T marker) {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String markerIdentifier = marker.getIdentifier();
    if (!Objects.equals(markerIdentifier, identifier)) {
      throw new IllegalArgumentException("identifier mismatch: pool identifier: " + identifier + ", marker identifier: " + markerIdentifier);
    }
  }
}
