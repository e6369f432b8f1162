package li.xue.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The name and ID number entered in the identity dialog, as posted to the server.
 */
public class IdentifyRequest {
    public String name;
    public String idNumber;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null name or idNumber drops the key, since put with null removes it.
            json.put("name", name);
            json.put("idNumber", idNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
