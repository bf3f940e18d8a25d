/*
 * Robolectric tests of WalledGardenStrategy.checkConnection against a local HTTP server with three
 * paths: one answering 204, one answering 200 and one redirecting to the 204 path. They check that
 * only the expected status counts as connected and that a redirect is not followed to a passing
 * page. A failed connection must return false with exactly one error entry logged under the
 * ReactiveNetwork tag.
 */
package app.connectivity.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.connectivity.log.ConnectivityErrorLogger;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WalledGardenStrategyTest {

    HttpServer server;
    int port;
    WalledGardenStrategy strategy = new WalledGardenStrategy();
    ConnectivityErrorLogger logger = new ConnectivityErrorLogger();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // A portal that sends the probe on to a page that would pass
        server.createContext("/portal", exchange -> {
            exchange.getResponseHeaders().add("Location", "/generate_204");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The arguments after the URL are the port, a 2000 ms timeout, the expected status 204 and the
     * logger.
     */
    boolean probe(String path, int port) {
        // The port in the URL is a wrong one: the probe must use the port it is given
        return strategy.checkConnection("http://127.0.0.1:9/" + path, port, 2000, 204, logger);
    }

    @Test
    public void connectedOnlyOnTheExpectedCode() {
        assertTrue(probe("generate_204", port));
        assertFalse(probe("ok", port));
        // The portal's Location header leads to a 204, so true here would mean the redirect was
        // followed.
        assertFalse(probe("portal", port));
        // Answers other than 204 count as not connected without anything being logged.
        assertTrue(ShadowLog.getLogsForTag("ReactiveNetwork").isEmpty());
    }

    @Test
    public void unreachableHostIsLoggedAsNotConnected() throws IOException {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // connecting to it fails.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertFalse(probe("generate_204", closed));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReactiveNetwork");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("Could not establish connection with WalledGardenStrategy", logs.get(0).msg);
        assertTrue(logs.get(0).throwable instanceof IOException);
    }
}
