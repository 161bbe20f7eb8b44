/*
 * Eases one progress value between 0 and 1 for a Swing component and plays it frame by frame on a
 * Swing Timer. Queued transition tasks scale the precomputed sine curve from the current progress
 * toward 0 or 1 and hand the frames to animate. The timer action in animate publishes one frame
 * per tick to the listeners and repaints while the component is showing. When the frames run out
 * or the time limit passes, it publishes the last frame, stops the timer and runs the next queued
 * task, so transitions play one at a time.
 */
package com.alvero.ui.laf;

import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.PortHolder;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.Timer;

public abstract class Animator {
  /**
   * Milliseconds; with 30 fps this gives round(0.03 * 230) = round(6.9) = 7 curve steps.
   */
  private static final int DEFAULT_DURATION = 230;
  private static final int DEFAULT_FPS = 30;

  private final JComponent component;
  private final Timer timer;
  private final ArrayList<ProgressListener2> listeners = new ArrayList<>(2);
  /**
   * Waiting transitions; one runs at once when enqueued while idle, the rest only when a running
   * animation ends.
   */
  private final Queue<Runnable> pendingTasks = new LinkedList<>();

  private int duration = DEFAULT_DURATION;
  private int fps = DEFAULT_FPS;
  private double[] curve;

  private double progress;

  public Animator(@Nonnull JComponent component) {
    this.curve = new double[0];
    this.component = component;
    computeCurve();

    timer = new Timer(0, null);
    // Ticks that back up are delivered one by one instead of merged, so frames of b are not
    // dropped by merging.
    timer.setCoalesce(false);
  }

  public final int getSteps() {
    return curve.length;
  }

  public final int getFps() {
    return fps;
  }

  public final void setFps(int fps) {
    if (fps == 0) Asserts.fail();

    // Negative values fall back to the default; zero is also reported through Asserts.fail.
    this.fps = fps > 0 ? fps : DEFAULT_FPS;
    computeCurve();
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    if (duration == 0) Asserts.fail();

    this.duration = duration > 0 ? duration : DEFAULT_DURATION;
    computeCurve();
  }

  public abstract void repaint();

  public final double getProgress() {
    if (!(progress >= 0)) Asserts.fail();
    if (!(progress <= 1)) Asserts.fail();
    return progress;
  }

  private void animate(@Nonnull double[] b) {
    if (timer.isRunning()) Asserts.fail();

    if (b.length == 0) return;
    // Integer division: 30 fps gives a 33 ms delay.
    timer.setDelay(1000 / fps);
    // The animation jumps to its end once it lags well behind the planned duration
    long giveUpTime = Assertions.toDeadline(System.currentTimeMillis() + (long) (duration * 1.3));
    PortHolder cursor = new PortHolder();
    ActionListener action = event -> {
      long t = System.currentTimeMillis();
      if (cursor.get() < b.length && t < giveUpTime) {
        progress = b[cursor.get()];
        for (int i = 0, len = listeners.size(); i < len; i++) {
          listeners.get(i).onProgress(progress);
        }
        if (component.isShowing()) {
          repaint();
          Toolkit.getDefaultToolkit().sync();
        }
        cursor.increment();
        return;
      }

      // Reached one tick after the last frame or once the time limit passes; the final frame is
      // published here either way, so listeners end on the target value.
      progress = b[b.length - 1];
      for (int i = 0, len = listeners.size(); i < len; i++) {
        listeners.get(i).onProgress(progress);
      }
      if (component.isShowing()) repaint();
      // The timer must be stopped first, because the next task and animate both require an idle
      // timer.
      stopTimer();
      runNextTask();
    };
    timer.addActionListener(action);
    timer.start();
  }

  private boolean isRunning() {
    return timer.isRunning();
  }

  private void runNextIfIdle() {
    if (!isRunning()) runNextTask();
  }

  private void stopTimer() {
    timer.stop();
    // Detaches this run's action so the next animate does not fire it as well.
    for (ActionListener l : timer.getActionListeners()) {
      timer.removeActionListener(l);
    }
  }

  @Nonnull
  private Animator stopAndClear() {
    stopTimer();
    pendingTasks.clear();
    return this;
  }

  private void computeCurve() {
    int steps = Assertions.roundToInt(fps / 1000.0 * duration);
    if (steps <= 0) Asserts.fail();
    curve = new double[steps];
    CurveFiller f = new SineCurve(this, null);
    f.fill(curve);
    if (!(curve[0] > 0)) Asserts.fail();
    if (curve[curve.length - 1] != 1) Asserts.fail();
  }

  public final void addListener(@Nonnull ProgressListener2 l) {
    listeners.add(l);
  }

  public final void removeListener(@Nonnull ProgressListener2 l) {
    if (!listeners.remove(l)) Asserts.fail();
  }

  @Nonnull
  public final Animator enqueue(@Nonnull Runnable r) {
    pendingTasks.add(r);
    runNextIfIdle();
    return this;
  }

  /**
   * Plays a show then a hide: the first starts the timer, so the second waits in the queue until
   * the first ends.
   */
  public Animator pulse() {
    return stopAndClear()
        .enqueue(createTransition(true))
        .enqueue(createTransition(false));
  }

  @Nonnull
  public final Animator animateTo(boolean showing) {
    // Abandons any running animation midway; progress keeps its last frame, so the new transition
    // starts from there.
    return stopAndClear()
        .enqueue(createTransition(showing));
  }

  @Nonnull
  private Runnable createTransition(boolean showing) {
    return () -> {
      if (isRunning()) Asserts.fail();
      double old = progress;
      double now = showing ? 1 : 0;
      if (old == now) return;

      double[] b = new double[curve.length];
      for (int i = 0; i < b.length; i++) {
        // E.g. from 0.4 toward 1 with 7 steps: 0.4 + 0.6 * sin(pi/14) ≈ 0.53 first, ending at 1.
        b[i] = old + (now - old) * curve[i];
      }
      animate(b);
    };
  }

  private void runNextTask() {
    Runnable task = pendingTasks.poll();
    if (task != null) task.run();
  }
}
