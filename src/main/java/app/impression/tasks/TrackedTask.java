/*
 * AsyncTask base whose onPostExecute passes the background result, cast to String, to finish; the
 * base finish only advances the owning SerialTaskQueue.
 */
package app.impression.tasks;

import android.os.AsyncTask;

abstract public class TrackedTask extends AsyncTask {
  public QueueOwner owner;
  public final TaskCallback callback;

  public TrackedTask(TaskCallback callback) {
    this.callback = callback;
  }

  public void finish(String json) {
    if (owner != null) {
      // Notify the serial queue that processing of this entry is complete
      SerialTaskQueue serialTaskQueue = (SerialTaskQueue) owner;
      serialTaskQueue.current = null;
      serialTaskQueue.runNext();
    }
  }

  @Override
  public void onPostExecute(Object json) {
    // doInBackground must return a String or null, or this cast throws.
    finish((String) json);
  }

  public interface QueueOwner {}

  public interface TaskCallback {}
}
