/*
 * Marks the listed ads hidden on the main thread after the background step returns the payload as
 * JSON, sending one event per ad whose state changes, then starts the owning queue's next task.
 */
package app.impression.tasks;

import app.adsdk.core.AdEventSender;
import app.adsdk.core.AdRegistry;
import app.adsdk.model.AdItem;
import app.adsdk.state.AdImpression;

import java.util.HashSet;

import org.json.JSONObject;

public class HideImpressionTask extends ImpressionTask {

  public HideImpressionTask(
      TaskCallback callback, HashSet<String> adIds, JSONObject json, long dwellTimeMs) {
    super(callback, adIds, json, dwellTimeMs);
  }

  @Override
  public void finish(String json) {
    AdRegistry adRegistry = AdRegistry.instance;
    if (adRegistry != null) {
      for (AdItem each : adRegistry.getAds()) {
        // An ad qualifies when its id is listed, the timestamp reaches its minimum (1200 against
        // 1000 passes, 900 fails) and it is not hidden yet, so repeats send nothing.
        if (adIds.contains(each.adId) && timestamp >= each.impression.minVisibleMs &&
            each.impression.state != AdImpression.State.AD_STATE_HIDDEN) {
          each.impression.state = AdImpression.State.AD_STATE_HIDDEN;
          AdEventSender.instance.send(each.impression.getAdId(), json);
        }
      }
    }

    if (owner != null) {
      // Notify the serial queue that processing of this entry is complete
      SerialTaskQueue serialTaskQueue = (SerialTaskQueue) owner;
      serialTaskQueue.current = null;
      serialTaskQueue.runNext();
    }
  }

  @Override
  public Object doInBackground(Object[] objects) {
    return payload.toString();
  }
}
