/*
 * Drives ConnectivityChecker.checkConnectivity over real HTTP. A local server answers each probe
 * with the next queued status code and records the requested URI, and Schedulers.io() is swapped
 * for a TestScheduler, so ticks fire only when the test advances time.
 */
package app.connectivity;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The probe's fixed address is reached through a proxy setting that points at a server on this
 * machine, standing in for the Internet; the ticks run on a test scheduler in place of io().
 */
public class ConnectivityCheckerTest {

    HttpServer server;
    final ArrayDeque<Integer> answers = new ArrayDeque<>();
    final List<String> asked = new ArrayList<>();
    final TestScheduler io = new TestScheduler();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(answers.poll(), -1);
            exchange.close();
        });
        server.start();
        // These JVM-wide proxy properties send plain http requests for the probe's host to the
        // local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void emitsTheProbeOnEachTickOnlyWhenItChanges() {
        answers.addAll(Arrays.asList(204, 204, 302, 204));
        TestObserver<Boolean> seen = ConnectivityChecker.checkConnectivity().test();

        // Advancing by zero runs the tick due at time 0, and the first 204 gives true.
        io.advanceTimeBy(0, TimeUnit.MILLISECONDS);
        seen.assertValues(true);
        io.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
        assertEquals(1, asked.size());
        // The second request arrives only at 2000 ms, so ticks are two seconds apart.
        io.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, asked.size());
        // The ticks at 4000 and 6000 ms get 302 and 204; the unchanged true at 2000 ms was not
        // emitted.
        io.advanceTimeBy(4000, TimeUnit.MILLISECONDS);
        seen.assertValues(true, false, true);
        // A proxied request line carries the absolute URL, which is why the host and port appear
        // here.
        assertEquals("http://clients3.google.com:80/generate_204", asked.get(0));
    }
}
