// Stand-in for AdColony's app options: the options' JSON fields.
package com.adcolony.sdk;

import org.json.JSONObject;

public class AdColonyAppOptions {

    public final JSONObject d = new JSONObject();
}
