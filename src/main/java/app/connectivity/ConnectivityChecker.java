package app.connectivity;

import a.w.u;

import app.connectivity.log.ConnectivityErrorLogger;
import app.connectivity.probe.ConnectivityCheckFunction;
import app.connectivity.probe.WalledGardenStrategy;

import com.google.firebase.auth.internal.zzy;

import e.d.b_2;
import e.d.d_2;
import e.d.i.e.a.c_2;

import java.util.concurrent.TimeUnit;

/**
 * Check for network connectivity using Walled Garden strategy.
 */
public class ConnectivityChecker {

    /**
     * Emits one Boolean per tick: the result of a walled-garden probe.
     */
    public static b_2<Boolean> checkConnectivity() {
        String host = "http://clients3.google.com/generate_204";
        String url = "http://clients3.google.com/generate_204";
        boolean useHttps = false;
        int port = 80;
        int timeoutInMs = 2000;
        int intervalInMs = 2000;
        // Only this exact code counts as connected.
        int statusCode = 204;

        ConnectivityErrorLogger logger = new ConnectivityErrorLogger();

        WalledGardenStrategy strategy = new WalledGardenStrategy();

        u.a(strategy, "strategy == null");
        u.a(intervalInMs, "intervalInMs is not a positive number");
        if (host == null || host.trim().length() == 0) {
            throw new IllegalArgumentException("host is null or empty");
        } else {
            u.a(port, "port is not a positive number");
            u.a(timeoutInMs, "timeoutInMs is not a positive number");
            u.a(logger, "errorHandler is null");
            u.a(Integer.valueOf(statusCode), "httpResponse is null");
            u.a(statusCode, "httpResponse is not a positive number");
            if (useHttps && !host.startsWith("https://")) {
                url = "https://" + host;
            }

            // Zero initial delay runs the first probe at once, then every delayInMs; Math.max
            // turns negative values into 0.
            long initialDelayInMs = 0;
            long delayInMs = 2000;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Ticks and probes run on this scheduler, and each probe can block for its connect and
            // read timeouts.
            d_2 scheduler = e.d.k.b_2.a();
            e.d.i.b.b_2.a(timeUnit, "unit is null");
            e.d.i.b.b_2.a(scheduler, "scheduler is null");
            return zzy.a(
                    new c_2(
                            Math.max(0, initialDelayInMs),
                            Math.max(0, delayInMs), timeUnit, scheduler
                    )
            ).a(
                    new ConnectivityCheckFunction(
                            strategy,
                            url,
                            port,
                            timeoutInMs,
                            statusCode,
                            logger
                    )
            ).a();
        }
    }

}
