/*
 * Adapts a WalledGardenStrategy probe into an RxJava mapping function by storing its settings once
 * and reusing them on every call.
 */
package app.connectivity.probe;

import app.connectivity.log.ConnectivityErrorLogger;

import io.reactivex.functions.Function;

/**
 * Returns a {@link Boolean} to be emitted when
 * device is connected to the Internet.
 */
public class ConnectivityCheckFunction implements Function<Long, Boolean> {

    public final int statusCode;
    public final String url;
    public final int port;
    public final int timeoutInMs;
    public final WalledGardenStrategy strategy;
    public final ConnectivityErrorLogger logger;

    public ConnectivityCheckFunction(WalledGardenStrategy strategy, String url,
                              int port, int timeoutInMs, int statusCode,
                              ConnectivityErrorLogger errorHandler) {
        this.strategy = strategy;
        this.url = url;
        this.port = port;
        this.timeoutInMs = timeoutInMs;
        this.statusCode = statusCode;
        this.logger = errorHandler;
    }

    @Override
    public Boolean apply(Long tick) {
        return strategy.checkConnection(url, port, timeoutInMs,
                statusCode, logger);
    }
}
