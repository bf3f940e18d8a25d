/*
 * Writes connectivity probe failures to the Android error log under the ReactiveNetwork tag.
 */
package app.connectivity.log;

import android.util.Log;

public class ConnectivityErrorLogger {

    public void logError(Exception exception, String message){
        Log.e("ReactiveNetwork", message, exception);
    }
}
