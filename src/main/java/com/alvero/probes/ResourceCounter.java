/*
 * Counts opens and closes of resources keyed by a CallbackProxy object ID, records each open time,
 * and on close adds the resource's age to a running sum and tracks the largest recent age with a
 * detail string. Resources that become unreachable without close are caught through phantom
 * references. tryPurge drains these from the queue and counts them as closed.
 * getValuesAndResetMinMax reports the counters and either summarizes still-open resources or
 * counts them as closed and forgets them. All mutable state is guarded by the instance monitor.
 * Subclasses can supply resource names by overriding getResourceName.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceCounter<T> extends Counter {
  @Override
  public String getType() {
    final String result = "disposable_resource";
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Counts are cumulative across reports; only the recent max age and its detail are reset in
   * getValuesAndResetMinMax.
   */
  private long myOpenCount;
  private long myCloseCount;
  private long myClosedAgeSumMs;
  private long myRecentClosedMaxAgeMs;
  /**
   * Holds either a String or a one-element String[] that close fills after leaving the lock.
   */
  private Object myRecentClosedMaxAgeDetail;
  /**
   * Each Resource holds either an explicit key in myName or a weak reference for resolving a name
   * later, never both.
   */
  private final HashMap<Long, Resource<T>> myObjectID2Resource = new HashMap<Long, Resource<T>>();
  /**
   * Receives each MyPhantomReference once its resource has become phantom reachable; drained by
   * tryPurge.
   */
  private final ReferenceQueue<T> myReferenceQueue = new ReferenceQueue<T>();

  public ResourceCounter(String name) {
    super(name);
  }

  public final void open(final T resource, final String resourceKey) {
    if (resource == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    final CallbackProxy callbackProxy = CallbackProxy.getInstance();
    // Skipped threads register nothing; a later close of such a resource finds no entry and counts
    // nothing.
    if (callbackProxy.shouldSkipThread())
      return;
    final long objectID = callbackProxy.objectGetID(resource);
    // An ID of 0 means the proxy gave no ID, and such resources are not tracked.
    if (objectID == 0)
      return;
    synchronized (this) {
      // Draining the queue first settles collected resources before this ID is checked.
      tryPurge();
      final Long objectIDKey = objectID;
      // A repeated open of an already tracked ID is ignored: it is counted once and keeps its
      // first open time.
      if (myObjectID2Resource.get(objectIDKey) == null) {
        final Resource<T> data = new Resource<T>();
        data.myOpenTimeMs = callbackProxy.getUptimeMs();
        if (resourceKey != null) {
          data.myName = resourceKey;
        } else {
          // A weak reference lets the name be resolved later without keeping the resource alive.
          data.myWeakRef = new WeakReference<T>(resource);
        }
        data.myPhantomRef = new MyPhantomReference<T>(myReferenceQueue, resource, objectID);
        myObjectID2Resource.put(objectIDKey, data);
        myOpenCount++;
      }
    }
  }

  public final void close(final T resource) {
    if (resource == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    final CallbackProxy callbackProxy = CallbackProxy.getInstance();
    final long objectID = callbackProxy.objectGetID(resource);
    if (objectID == 0)
      return;
    String[] name = null;
    synchronized (this) {
      tryPurge();
      // A missing entry means the resource was never opened here, was already closed, or was
      // purged, and nothing is counted.
      final Resource<T> context = myObjectID2Resource.remove(objectID);

      if (context == null) {
        return;
      }

      if (context.myPhantomRef != null) {
        // Clearing stops this reference from being enqueued, so tryPurge cannot count the resource
        // again.
        context.myPhantomRef.clear();
        context.myPhantomRef = null;
      }
      // Clamped at zero, e.g. open at 1000 and now 1500 gives 500, while a later open time than
      // now gives 0.
      long age = Math.max(callbackProxy.getUptimeMs() - context.myOpenTimeMs, 0);
      if (myRecentClosedMaxAgeMs < age) {
        myRecentClosedMaxAgeMs = age;

        if (context.myName != null) {
          myRecentClosedMaxAgeDetail = context.myName;
        } else {
          // the name is resolved outside the lock and filled into this holder
          name = new String[1];
          myRecentClosedMaxAgeDetail = name;
        }
      }
      myClosedAgeSumMs += age;
      myCloseCount++;
    }
    if (name != null) {
      // The name is resolved after the lock is released, so subclass code never runs while holding
      // the monitor; a report taken before this line sees null in the holder.
      name[0] = getResourceNameSafe(resource);
    }
  }

  private void tryPurge() {
    while (true) {
      final Reference ref = myReferenceQueue.poll();
      if (ref == null)
        break;
      ref.clear();

      // Only MyPhantomReference instances are registered with this queue, so the cast holds.
      final long objectID = ((MyPhantomReference)ref).myObjectID;
      final Resource<T> context = myObjectID2Resource.remove(objectID);
      if (context != null) {
        // Age is measured when the queue is drained, which may be after the resource was
        // collected.
        long age = Math.max(CallbackProxy.getInstance().getUptimeMs() - context.myOpenTimeMs, 0);
        if (myRecentClosedMaxAgeMs < age) {
          myRecentClosedMaxAgeMs = age;
          // Only an explicit key is used here, so a resource opened without a key leaves a null
          // detail.
          myRecentClosedMaxAgeDetail = context.myName;
        }
        myClosedAgeSumMs += age;
        myCloseCount++;
      }
    }
  }

  @Override
  public HashMap<String, Long> getValuesAndResetMinMax(boolean includePermanent) {
    final HashMap<String, Long> open2meta1 = new HashMap<String, Long>();
    long remainOpenMaxAgeMs = 0;
    long remainOpenAvgAgeMs = 0;
    String remainOpenMaxDetail = null;
    long remainOpenOldestID = 0;
    final CallbackProxy callbackProxy = CallbackProxy.getInstance();
    synchronized (this) {
      // When true, open entries stay tracked and only their average and maximum age are computed.
      if (includePermanent) {
        tryPurge();
        final long curTime = callbackProxy.getUptimeMs();
        long sumAge = 0;
        for (Map.Entry<Long, Resource<T>> entry : myObjectID2Resource.entrySet()) {
          // Unlike close, this age is not clamped at zero.
          long age = curTime - entry.getValue().myOpenTimeMs;
          sumAge += age;
          if (remainOpenMaxAgeMs < age) {
            remainOpenMaxAgeMs = age;
            remainOpenOldestID = entry.getKey();
          }
        }
        if (myObjectID2Resource.isEmpty())
          remainOpenAvgAgeMs = 0;
        else
          remainOpenAvgAgeMs = sumAge / myObjectID2Resource.size();
        // The oldest ID stays 0 when no open entry has a positive age, and then no detail is
        // resolved.
        if (remainOpenOldestID != 0) {
          final Resource<T> oldestContext = myObjectID2Resource.get(remainOpenOldestID);
          if (oldestContext != null)
            if (oldestContext.myName != null) {
              remainOpenMaxDetail = oldestContext.myName;
            } else {
              final WeakReference<T> weakRef = oldestContext.myWeakRef;
              if (weakRef != null) {
                final T oldest = weakRef.get();
                if (oldest != null)
                  remainOpenMaxDetail = getResourceNameSafe(oldest);
              }
            }
        }
      } else {
        // Every remaining open resource is treated as closed: its age joins the sum and the map is
        // cleared. Its phantom reference may still be enqueued later, but tryPurge then finds no
        // entry and counts nothing.
        myCloseCount = myOpenCount;
        if (!myObjectID2Resource.isEmpty()) {
          final long currentTime = callbackProxy.getUptimeMs();
          for (Map.Entry<Long, Resource<T>> entry : myObjectID2Resource.entrySet()) {
            myClosedAgeSumMs += Math.max(currentTime - entry.getValue().myOpenTimeMs, 0);
          }
          myObjectID2Resource.clear();
        }
      }

      open2meta1.put("open", myOpenCount);
      open2meta1.put("close", myCloseCount);
      open2meta1.put("closed_age_sum_ms", myClosedAgeSumMs);
      open2meta1.put("recent_closed_max_age_ms", myRecentClosedMaxAgeMs);

      // The holder's element may still be null if close has not yet filled it.
      final String recentClosedMaxAgeDetailValue = myRecentClosedMaxAgeDetail instanceof String[] ? ((String[])myRecentClosedMaxAgeDetail)[0] : (String)myRecentClosedMaxAgeDetail;
      // The detail is reported as a string ID from the proxy; a null detail is passed as is.
      open2meta1.put("recent_closed_max_age_detail", (long)callbackProxy.getStrID(recentClosedMaxAgeDetailValue));
      myRecentClosedMaxAgeMs = 0;
      myRecentClosedMaxAgeDetail = null;
    }
    open2meta1.put("remain_opened_avg_age_ms", remainOpenAvgAgeMs);
    open2meta1.put("remain_opened_max_age_ms", remainOpenMaxAgeMs);
    open2meta1.put("remain_opened_max_age_detail", (long)callbackProxy.getStrID(remainOpenMaxDetail));

    if (open2meta1 == null)
      throw new IllegalStateException("Method must not return null");
    return open2meta1;
  }

  /**
   * Returns null by default; subclasses override this to name a resource in reports.
   */
  protected String getResourceName(final T resource) {
    if (resource == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    return null;
  }

  private String getResourceNameSafe(final T resource) {
    if (resource == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    try {
      // Any Throwable from an override is swallowed and treated as "no name".
      return getResourceName(resource);
    } catch (Throwable t) {
      return null;
    }
  }

  static final class Resource<T> {
    long myOpenTimeMs;
    String myName;
    WeakReference<T> myWeakRef;
    PhantomReference<T> myPhantomRef;
  }

  /**
   * Carries the object ID because a phantom reference's get always returns null, so tryPurge could
   * not find the map entry otherwise.
   */
  static class MyPhantomReference<T> extends PhantomReference<T> {
    final long myObjectID;

    public MyPhantomReference(ReferenceQueue<T> q, T resource, long objectID) {
      // The super call must come first in a constructor, so the null checks run after the
      // reference is created.
      super(resource, q);
      if (q == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");

      if (resource == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");

      myObjectID = objectID;
    }
  }
}
