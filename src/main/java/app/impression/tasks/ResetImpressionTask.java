/*
 * Calls record(null) on the worker thread; the callback must be an ImpressionHandler, and the null
 * result just advances the queue.
 */
package app.impression.tasks;

import app.adsdk.impression.ImpressionHandler;

public class ResetImpressionTask extends TrackedTask {

  public ResetImpressionTask(TaskCallback callback) {
    super(callback);
  }

  @Override
  public Object doInBackground(Object[] objects) {
    ImpressionHandler impressionHandler = (ImpressionHandler) callback;
    impressionHandler.record(null);
    return null;
  }
}
