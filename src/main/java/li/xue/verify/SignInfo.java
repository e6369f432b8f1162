package li.xue.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the verify-config request: the app's key, given to BbIdentifySdk.initActivity, and the
 * app it belongs to.
 */
public class SignInfo {
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Read when the body is built, so set AppConfig.appKey before that.
            json.put("appKey", AppConfig.appKey);
            json.put("packageName", AppInfo.getPackageName());
            json.put("versionCode", AppInfo.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
