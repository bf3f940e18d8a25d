// Stand-in for Firebase Remote Config's RemoteConfigComponent: the app component that hands out the Remote Config instance.
package com.google.firebase.remoteconfig;

public class RemoteConfigComponent {

    /**
     * The default Remote Config instance.
     */
    public FirebaseRemoteConfig getDefault() {
        return FirebaseRemoteConfig.getInstance();
    }
}
