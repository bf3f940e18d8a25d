// Stand-in for Firebase Dynamic Links' ShortDynamicLink: a built link to share.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {

    public final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
