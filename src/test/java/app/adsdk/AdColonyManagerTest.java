/*
 * Robolectric tests of the manager reached through SdkHolder.instance. configure with the
 * application context must switch isInitialized from false to true, and configure with null must
 * throw NullPointerException.
 */
package app.adsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdColonyManagerTest {

    @Test
    public void configureActivatesTheMeasurementSdk() {
        AdColonyManager manager = SdkHolder.instance;
        assertFalse(manager.isInitialized());

        manager.configure(RuntimeEnvironment.getApplication());

        assertTrue(manager.isInitialized());
    }

    @Test(expected = NullPointerException.class)
    public void configureNeedsAContext() {
        SdkHolder.instance.configure(null);
    }
}
