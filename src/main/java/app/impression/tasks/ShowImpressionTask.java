/*
 * Checks in the background whether the payload is suppressed for the handler's known ads and
 * records it if not; on the main thread it marks matching ads visible, sends one event each, then
 * starts the owning queue's next task.
 */
package app.impression.tasks;

import android.text.TextUtils;

import app.adsdk.core.AdEventSender;
import app.adsdk.core.AdRegistry;
import app.adsdk.impression.ImpressionHandler;
import app.adsdk.model.AdItem;
import app.adsdk.state.AdImpression;
import app.adsdk.util.AdValidator;

import java.util.HashSet;

import org.json.JSONObject;

public class ShowImpressionTask extends ImpressionTask {

  public ShowImpressionTask(
      TaskCallback callback, HashSet<String> adIds, JSONObject json, long dwellTimeMs) {
    super(callback, adIds, json, dwellTimeMs);
  }

  @Override
  public void finish(String json) {
    // A suppressed payload comes back as null, so no ad changes and no event is sent, though the
    // queue still advances.
    if (!TextUtils.isEmpty(json)) {
      AdRegistry adRegistry = AdRegistry.instance;
      if (adRegistry != null) {
        for (AdItem each : adRegistry.getAds()) {
          // Unlike hiding, an ad already visible is marked and reported again; it must be listed
          // and the timestamp must reach its minimum, e.g. 1500 against 1000.
          if (adIds.contains(each.adId) && timestamp >= each.impression.minVisibleMs) {
            each.impression.state = AdImpression.State.AD_STATE_VISIBLE;
            AdEventSender.instance.send(each.impression.getAdId(), json);
          }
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
    if (!AdValidator.isSuppressed(payload, ((ImpressionHandler) callback).knownAds)) {
      ((ImpressionHandler) callback).record(payload);
      return payload.toString();
    }
    return null;
  }
}
