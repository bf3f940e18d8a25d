/*
 * Runs tracked tasks one at a time: enqueue starts a task only when none is current, and each
 * task's finish clears current and calls runNext on the main thread. For example, B enqueued while
 * A runs waits in pending until A completes.
 */
package app.impression.tasks;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs queued tasks one after another on a single worker thread. */
public class SerialTaskQueue implements TrackedTask.QueueOwner {
  public final ArrayDeque<TrackedTask> pending = new ArrayDeque<>();
  public TrackedTask current = null;
  public final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
  public final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, workQueue);

  public final void runNext() {
    // Polling an empty deque yields null, which leaves the queue idle so the next enqueue restarts
    // it.
    this.current = pending.poll();
    AsyncTask current = this.current;
    if (current != null) {
      current.executeOnExecutor(executor);
    }
  }

  public void enqueue(TrackedTask task) {
    task.owner = this;
    pending.add(task);
    if (current == null) {
      runNext();
    }
  }
}
