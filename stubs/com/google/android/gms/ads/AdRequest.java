// Stand-in for Mobile Ads' AdRequest: a request for a test ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
