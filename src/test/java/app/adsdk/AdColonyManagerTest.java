package app.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import b.g.a.a.a.e.c_2;
import b.g.a.a.a.e.d_2;
import b.g.a.a.a.e.g_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdColonyManagerTest {

    @Test
    public void configureActivatesTheMeasurementSdkOnce() {
        Context app = RuntimeEnvironment.getApplication();
        AdColonyManager manager = SdkHolder.instance;
        assertFalse(manager.isInitialized());

        manager.configure(app);
        manager.configure(new ContextWrapper(app));

        assertTrue(manager.isInitialized());
        assertEquals("1.2.17-Adcolony", manager.getVersion());
        assertSame(app, g_2.c().d.context);
        assertSame(app, c_2.f.context);
        assertSame(app, d_2.b.context);
        assertSame(app, b.g.a.a.a.h.a_2.context);
    }
}
