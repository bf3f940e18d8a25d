// Stand-in for AdColony's app options: the options' JSON fields.
package b.a.a;

import org.json.JSONObject;

public class g_2 {

    public final JSONObject d = new JSONObject();
}
