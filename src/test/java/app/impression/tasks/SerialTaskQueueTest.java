/*
 * Exercises SerialTaskQueue with impression tasks against the AdRegistry and AdEventSender
 * singletons under Robolectric. The fields build three ads and an on-screen set that names two of
 * them. setUp refills the registry with exactly those ads and empties the sent list, so no events
 * carry over between tests. Each test enqueues tasks and checks the queue's current and pending
 * fields. It then waits for the queue to go idle and compares the sent events, in order, with each
 * ad's final impression state.
 */
package app.impression.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.adsdk.core.AdEventSender;
import app.adsdk.core.AdRegistry;
import app.adsdk.impression.ImpressionHandler;
import app.adsdk.model.AdItem;
import app.adsdk.state.AdImpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialTaskQueueTest {

  SerialTaskQueue queue = new SerialTaskQueue();
  ImpressionHandler handler = new ImpressionHandler();
  AdItem quick = new AdItem("quick", 100);
  AdItem slow = new AdItem("slow", 500);
  AdItem other = new AdItem("other", 0);
  HashSet<String> onScreen = new HashSet<>(Arrays.asList("quick", "slow"));

  @Before
  public void setUp() {
    // The registry is shared, so it is cleared before the add; otherwise it would hold ads from
    // earlier tests as well as these three.
    AdRegistry.instance.ads.clear();
    AdRegistry.instance.ads.addAll(Arrays.asList(quick, slow, other));
    AdEventSender.instance.sent.clear();
  }

  static JSONObject payload(String state) throws Exception {
    return new JSONObject().put("state", state);
  }

  /** Lets the worker thread and the main looper run until the queue is idle. */
  void drain() throws InterruptedException {
    // At most 1000 rounds of roughly 2 ms each bound the wait to a few seconds. The assertNull
    // after the loop turns a queue that never empties into a failure rather than a hang.
    for (int i = 0; i < 1000 && queue.current != null; i++) {
      Thread.sleep(2);
      // Each round also idles the main looper, so work posted there runs between the sleeps.
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNull(queue.current);
  }

  /** Each event sent, as "adId json". */
  static List<String> sent() {
    List<String> sent = new ArrayList<>();
    // Each event is a String array whose first two entries are joined with a space; for example
    // {"quick", "{\"state\":\"shown\"}"} gives "quick {\"state\":\"shown\"}".
    for (String[] event : AdEventSender.instance.sent) sent.add(event[0] + " " + event[1]);
    return sent;
  }

  @Test
  public void runsTasksOneAtATimeInOrder() throws Exception {
    ShowImpressionTask show = new ShowImpressionTask(handler, onScreen, payload("shown"), 300);
    queue.enqueue(show);
    queue.enqueue(new HideImpressionTask(handler, onScreen, payload("hidden"), 300));
    // The first enqueue makes the task current straight away, while the second only waits in
    // pending, so tasks run one at a time.
    assertSame(show, queue.current);
    assertEquals(1, queue.pending.size());

    drain();
    assertEquals(Arrays.asList("quick {\"state\":\"shown\"}", "quick {\"state\":\"hidden\"}"), sent());
    // With 300 as the last argument, only quick is reported: it ends hidden after show then hide,
    // and slow and other keep a null state.
    assertEquals(AdImpression.State.AD_STATE_HIDDEN, quick.impression.state);
    assertNull(slow.impression.state);
    assertNull(other.impression.state);
  }

  @Test
  public void repeatsAreSentOnlyAfterAReset() throws Exception {
    queue.enqueue(new ShowImpressionTask(handler, onScreen, payload("shown"), 600));
    queue.enqueue(new ShowImpressionTask(handler, onScreen, payload("shown"), 600));
    queue.enqueue(new HideImpressionTask(handler, onScreen, payload("hidden"), 600));
    queue.enqueue(new HideImpressionTask(handler, onScreen, payload("hidden"), 600));
    queue.enqueue(new ResetImpressionTask(handler));
    queue.enqueue(new ShowImpressionTask(handler, onScreen, payload("shown"), 600));
    drain();

    // The expected list has only six events for eight tasks: the second show and the second hide
    // send nothing. After the reset, a show reports both ads again, quick before slow.
    String shown = " {\"state\":\"shown\"}", hidden = " {\"state\":\"hidden\"}";
    assertEquals(Arrays.asList("quick" + shown, "slow" + shown, "quick" + hidden, "slow" + hidden,
        "quick" + shown, "slow" + shown), sent());
    assertEquals(AdImpression.State.AD_STATE_VISIBLE, slow.impression.state);
    assertNull(other.impression.state);
  }
}
