package app.connectivity.probe;

import app.connectivity.log.ConnectivityErrorLogger;

import e.d.h.d_2;

/**
 * Returns a {@link Boolean} to be emitted when
 * device is connected to the Internet.
 */
public class ConnectivityCheckFunction implements d_2<Long, Boolean> {

    /**
     * Fixed at construction, so every tick probes the same target.
     */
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
    public Boolean a(Long tick) {
        return strategy.checkConnection(url, port, timeoutInMs,
                statusCode, logger);
    }
}
