// Stand-in for Firebase Dynamic Links' DynamicLink: its builder makes the long link; with no link service the short link is that long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    /**
     * Builds a link from the deep link, the link domain and the Android app's parameters.
     */
    public static class Builder {

        public Uri link;
        public String domainUriPrefix;
        public AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * The long link, the domain with the deep link as its "link"
         * parameter and the app's package and minimum version as "apn" and "amv".
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                // "amv" is added even when no minimum version was set, as 0, where Firebase leaves
                // the parameter out when it was not set.
                longLink.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return Tasks.forResult(new ShortDynamicLink(longLink.build()));
        }
    }

    /**
     * The Android app that opens the link, and its lowest version that can.
     */
    public static class AndroidParameters {

        public final String packageName;
        public final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {

            public final String packageName;
            public int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
