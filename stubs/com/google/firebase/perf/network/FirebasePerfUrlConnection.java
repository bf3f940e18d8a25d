// Stand-in for Firebase Performance's FirebasePerfUrlConnection: no traces are recorded here.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /**
     * Hands back the connection it is given.
     */
    public static Object instrument(Object connection) {
        // Firebase instead returns a wrapping connection that records a trace.
        return connection;
    }
}
