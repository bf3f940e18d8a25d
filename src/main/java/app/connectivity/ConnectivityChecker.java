/*
 * Builds an Observable that probes a fixed HTTP endpoint every two seconds and emits whether the
 * device can reach the Internet. The settings are local constants that are validated and then
 * passed into a ConnectivityCheckFunction, which runs WalledGardenStrategy on each interval tick.
 * Only changes in the result are emitted. Probe failures are logged through a
 * ConnectivityErrorLogger and count as false rather than ending the stream.
 */
package app.connectivity;

import app.connectivity.log.ConnectivityErrorLogger;
import app.connectivity.probe.ConnectivityCheckFunction;
import app.connectivity.probe.WalledGardenStrategy;

import com.github.pwittchen.reactivenetwork.library.rx2.Preconditions;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.internal.operators.observable.ObservableInterval;

import java.util.concurrent.TimeUnit;

/**
 * Check for network connectivity using Walled Garden strategy.
 */
public class ConnectivityChecker {

    public static Observable<Boolean> checkConnectivity() {
        String host = "http://clients3.google.com/generate_204";
        String url = "http://clients3.google.com/generate_204";
        boolean useHttps = false;
        int port = 80;
        int timeoutInMs = 2000;
        int intervalInMs = 2000;
        int statusCode = 204;

        ConnectivityErrorLogger logger = new ConnectivityErrorLogger();

        WalledGardenStrategy strategy = new WalledGardenStrategy();

        Preconditions.checkNotNull(strategy, "strategy == null");
        Preconditions.checkGreaterThanZero(intervalInMs, "intervalInMs is not a positive number");
        // A blank or whitespace-only host throws before any stream is built.
        if (host == null || host.trim().length() == 0) {
            throw new IllegalArgumentException("host is null or empty");
        } else {
            Preconditions.checkGreaterThanZero(port, "port is not a positive number");
            Preconditions.checkGreaterThanZero(timeoutInMs, "timeoutInMs is not a positive number");
            Preconditions.checkNotNull(logger, "errorHandler is null");
            Preconditions.checkNotNull(statusCode, "httpResponse is null");
            Preconditions.checkGreaterThanZero(statusCode, "httpResponse is not a positive number");
            // With useHttps false this branch is skipped, so the plain http URL is probed.
            if (useHttps && !host.startsWith("https://")) {
                url = "https://" + host;
            }

            // The interval starts at once and repeats every delayInMs; Math.max below clamps any
            // negative value to zero.
            long initialDelayInMs = 0;
            long delayInMs = 2000;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(timeUnit, "unit is null");
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(scheduler, "scheduler is null");
            // Ticks run on the io scheduler, so each blocking probe happens off the subscriber's
            // thread. distinctUntilChanged turns results true, true, false, false, true into the
            // emissions true, false, true.
            return RxJavaPlugins.onAssembly(
                    new ObservableInterval(
                            Math.max(0, initialDelayInMs),
                            Math.max(0, delayInMs), timeUnit, scheduler
                    )
            ).map(
                    new ConnectivityCheckFunction(
                            strategy,
                            url,
                            port,
                            timeoutInMs,
                            statusCode,
                            logger
                    )
            ).distinctUntilChanged();
        }
    }

}
