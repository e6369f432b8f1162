package li.xue.verify;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the check request: the app and the device it runs on.
 */
public class DeviceInfo {
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // On a JSONException, the fields put so far are still returned.
        try {
            json.put("packageName", AppInfo.getPackageName());
            json.put("versionCode", AppInfo.getVersionCode());
            // Model and OS release as the system reports them.
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
