/*
 * Tracks per-process CPU samples between polls and schedules when the owning ConnectionNode should
 * poll again. A subclass's doRefresh does the polling, and refresh wraps it and sets the next due
 * time. refreshAll turns each new process list into CPU-usage ranks by comparing each process with
 * the previous sample of the same pid.
 */
package com.alvero.attach.ui;

import com.alvero.util.collections.IntMap;
import com.alvero.attach.ProcessInfo2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.List;

abstract class ConnectionRefresher {
   final ConnectionNode owner;
   /**
    * Previous samples keyed by pid. The map is replaced wholesale on each refreshAll, so processes
    * that vanished are dropped.
    */
   private IntMap<ProcessInfo2> processMap;

   /**
    * Next time to run the refresh
    */
   private long nextRefreshTime;

   public ConnectionRefresher(ConnectionNode owner) {
      this.owner = owner;
      this.processMap = new IntMap<>();
   }

   /**
    * Rank is CPU usage as a percent of all cores over the interval:
    * deltaCpu*100/cpuCount/deltaTime. Example: 2e9 ns of CPU on 4 cores over 1e9 ns gives 50. A
    * first sample, or a time or CPU value that went backward, gives 0; a negative CPU time or a
    * non-positive timestamp gives -1.
    */
   public void updateProgress(@NotNull ProcessInfo2 newInfo, @Nullable ProcessInfo2 oldInfo) {
      if (newInfo.getCpuTimeNs() >= 0L && newInfo.getTimeNs() > 0L) {
         if (oldInfo == null) {
            newInfo.setRank(0);
         } else {
            long deltaTime = newInfo.getTimeNs() - oldInfo.getTimeNs();
            long deltaCpuTime = newInfo.getCpuTimeNs() - oldInfo.getCpuTimeNs();
            if (deltaTime < 0L) {
               newInfo.setRank(0);
            } else if (deltaCpuTime < 0L) {
               newInfo.setRank(0);
            } else {
               double rate = (double)deltaCpuTime * 100.0D / (double)newInfo.getCpuCount() / (double)deltaTime;
               newInfo.setRank((int)rate);
            }
         }
      } else {
         newInfo.setRank(-1);
      }
   }

   public synchronized void refreshAll(@NotNull List<ProcessInfo2> infos) {
      IntMap<ProcessInfo2> newProcessList = new IntMap<>();
      Iterator<ProcessInfo2> it = infos.iterator();

      while(it.hasNext()) {
         ProcessInfo2 newInfo = it.next();
         ProcessInfo2 oldInfo = this.processMap.get(newInfo.pid);
         this.updateProgress(newInfo, oldInfo);
         // Samples without CPU time are not kept as a baseline for the next round.
         if (newInfo.getCpuTimeNs() >= 0L) {
            newProcessList.put(newInfo.pid, newInfo);
         }
      }

      this.processMap = newProcessList;
   }

   public void invalidate() {
      // Zero makes isRefreshDue true on the next check, forcing an immediate poll.
      this.nextRefreshTime = 0L;
   }

   public boolean isRefreshDue() {
      return System.currentTimeMillis() > this.nextRefreshTime;
   }

   public final synchronized void refresh() {
      this.doRefresh();
      // The due time is set after doRefresh finishes, so the interval counts from the end of the
      // poll.
      this.nextRefreshTime = System.currentTimeMillis() + (long)(this.getRefreshInterval() * 1000);
   }

   public abstract void doRefresh();

   protected int getRefreshInterval() {
      // Polls every 10 seconds, backing off to 20 while the owner has a connection error.
      return this.owner.connectionError != null ? 20 : 10;
   }

   public final void setRefreshListener(@NotNull Runnable listener) {
      // Stored on the owner so that ConnectionNode.fireRefresh can notify the UI.
      this.owner.refreshListener = listener;
   }
}
