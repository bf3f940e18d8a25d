/*
 * Decides connectivity by sending one request to a URL and comparing the response code with an
 * expected value. checkConnection picks the HTTPS or HTTP opener by the URL's scheme. Both openers
 * set the same timeouts and options and wrap the connection with Firebase Performance
 * instrumentation.
 */
package app.connectivity.probe;

import app.connectivity.log.ConnectivityErrorLogger;
import app.connectivity.strategy.ConnectivityStrategy;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * {@link ConnectivityStrategy} implementation for Walled Garden strategy.
 */
public class WalledGardenStrategy implements ConnectivityStrategy {

    public Boolean checkConnection(String _url, int port, int timeoutInMs,
                                   int statusCode, ConnectivityErrorLogger logger) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = _url.startsWith("https://") ? openHttpsConnection(_url, port, timeoutInMs) : openHttpConnection(_url, port, timeoutInMs);
            // getResponseCode sends the request. Because redirects are not followed, a portal
            // answering 302 instead of 204 yields false.
            return urlConnection.getResponseCode() == statusCode;

        } catch (IOException exception) {
            // Timeouts, unreachable hosts and malformed URLs are all IOExceptions, so they produce
            // false instead of an error.
            logger.logError(exception, "Could not establish connection with WalledGardenStrategy");
            return false;
        } finally {
            // Runs after both the return and the catch path, so the connection is released after
            // each probe.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public HttpsURLConnection openHttpsConnection(String _url, int port, int timeoutInMs) throws IOException{
        URL url = new URL(_url);
        // The URL is rebuilt with the given port, which replaces any port in the string while
        // keeping the path and query.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url.getProtocol(), url.getHost(), port, url.getFile()).openConnection());
        httpsURLConnection.setConnectTimeout(timeoutInMs);
        httpsURLConnection.setReadTimeout(timeoutInMs);
        httpsURLConnection.setInstanceFollowRedirects(false);
        httpsURLConnection.setUseCaches(false);
        return httpsURLConnection;
    }

    public HttpURLConnection openHttpConnection(String _url, int port, int timeoutInMs) throws IOException{
        URL url = new URL(_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url.getProtocol(), url.getHost(), port, url.getFile()).openConnection());
        httpURLConnection.setConnectTimeout(timeoutInMs);
        httpURLConnection.setReadTimeout(timeoutInMs);
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setUseCaches(false);
        return httpURLConnection;
    }

}
