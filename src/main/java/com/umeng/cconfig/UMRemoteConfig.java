package com.umeng.cconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.cconfig.database.DatabaseManager;
import com.umeng.cconfig.database.PreferenceUtils;
import com.umeng.cconfig.model.ActivityWatcher;
import com.umeng.cconfig.model.CacheRecord;
import com.umeng.cconfig.model.EnvelopeBuilder;
import com.umeng.cconfig.net.RemoteConfigTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程配置入口, called by the analytics core once it is set up. fetchConfig asks the server for
 * this device's config and keeps the answer; sendEvent sends an event together with the envelopes
 * of earlier sends that failed. Requests run one at a time off the caller's thread, and
 * RemoteConfigTask hands their outcome to handlerMessage.
 */
public final class UMRemoteConfig {
    /** The outcome types of RemoteConfigTask: the config request and the event send. */
    private static final int TYPE_CONFIG = 1;
    private static final int TYPE_EVENT = 2;

    private static final UMRemoteConfig instance = new UMRemoteConfig();

    /**
     * One thread, so config and event requests run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set before either method queues a task, so handlerMessage and keepConfig find it set when an
     * outcome comes back.
     */
    private Context appContext;

    private UMRemoteConfig() {}

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Posts the device info to the config endpoint. Nothing is sent before the analytics core
     * has its appkey and device id.
     */
    public void fetchConfig(Context context) {
        // The application context is kept rather than the caller's, so this singleton holds no
        // activity.
        appContext = context.getApplicationContext();
        JSONObject deviceInfo = EnvelopeBuilder.buildDeviceInfo(appContext);
        // Without device info the fetch is dropped, not retried; the caller has to call again.
        if (deviceInfo != null) {
            executor.execute(new RemoteConfigTask(RemoteConfigTask.endpoint(TYPE_CONFIG), deviceInfo));
        }
    }

    /**
     * Posts the event's envelope, with the envelopes cached from failed sends, to the event
     * endpoint.
     */
    public void sendEvent(Context context, ActivityWatcher event) {
        appContext = context.getApplicationContext();
        JSONArray envelopes = EnvelopeBuilder.buildEnvelope(event, appContext);
        // With no envelope nothing is queued.
        if (envelopes != null) {
            executor.execute(new RemoteConfigTask(RemoteConfigTask.endpoint(TYPE_EVENT), envelopes));
        }
    }

    /**
     * The config in force: the text of the last answer kept, or null before any.
     */
    public String getConfig(Context context) {
        // address is the prefs key under which the config text is kept.
        String name = DatabaseManager.getInstance(context).getFirstRecord().address;
        SharedPreferences prefs = PreferenceUtils.getPreferences(context);
        return name == null || prefs == null ? null : prefs.getString(name, null);
    }

    /**
     * A config answer is kept; the body of a failed event send goes back into the envelope cache.
     */
    public void handlerMessage(int type, String result, String failedBody) {
        // An empty config answer is dropped, and the config in force stays.
        if (type == TYPE_CONFIG && !TextUtils.isEmpty(result)) {
            keepConfig(result);
        } else if (type == TYPE_EVENT && failedBody != null) {
            // A failed body that is not a JSON array is only printed, and its envelopes are lost.
            try {
                EnvelopeBuilder.cacheEnvelopes(new JSONArray(failedBody), appContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the answer as the latest record with its text in the prefs, puts it in force in place
     * of the one before (whose text goes), and trims the records out of force to the last five.
     */
    private void keepConfig(String config) {
        DatabaseManager database = DatabaseManager.getInstance(appContext);
        SharedPreferences prefs = PreferenceUtils.getPreferences(appContext);
        CacheRecord record = new CacheRecord();
        // A fresh random key for each answer, so the new text never overwrites the old under the
        // same key.
        record.address = UUID.randomUUID().toString();
        record.timestamp = String.valueOf(System.currentTimeMillis());
        // Read before the insert so it names the config that was in force until now.
        String previous = database.getFirstRecord().address;
        // prefs is checked first, so no record is inserted without somewhere to keep its text; on
        // either failure the old config stays.
        if (prefs == null || !database.insertRecord(record)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putString(record.address, config);
        if (previous != null) {
            editor.remove(previous);
        }
        // commit, not apply, so the text is written before the table changes below.
        editor.commit();
        database.dropTable(record.address);
        database.deleteExcept(record.address);
        database.trimRecords();
    }
}
