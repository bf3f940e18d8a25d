// Stand-in for AdColony's string check on option keys.
package com.adcolony.sdk;

public class i0 {

    /**
     * Whether the string can serve as a key: not null and not empty.
     */
    public static boolean d(String value) {
        return value != null && !value.isEmpty();
    }
}
