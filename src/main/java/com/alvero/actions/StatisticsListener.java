/*
 * Callback that receives the finished statistics report text.
 */
package com.alvero.actions;

public interface StatisticsListener {
  void processStatistics(String statistics);
}
