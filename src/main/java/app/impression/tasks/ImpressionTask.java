/*
 * Holds the ad ids, JSON payload and timestamp that show and hide tasks act on.
 */
package app.impression.tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class ImpressionTask extends TrackedTask {
  public final HashSet<String> adIds;
  public final JSONObject payload;
  public final long timestamp;

  public ImpressionTask(
      TaskCallback callback, HashSet<String> adIds, JSONObject payload, long timestamp) {
    super(callback);
    // A copy, so later edits to the caller's set don't change which ads this task touches.
    this.adIds = new HashSet<>(adIds);
    this.payload = payload;
    this.timestamp = timestamp;
  }
}
