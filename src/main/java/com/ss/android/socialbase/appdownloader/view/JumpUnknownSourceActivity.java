package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.appdownloader.UnknownSourceJumpHelper;
import com.ss.android.socialbase.appdownloader.impls.AlertDialogBuilder;
import com.ss.android.socialbase.appdownloader.interfaces.AppInfoCallback;
import com.ss.android.socialbase.appdownloader.interfaces.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unknown-sources guide that InstallHelper.tryDelayedPrompt starts with the install intent, the
 * prompt's config (JSON text) and the download id. It asks, through the host's dialog factory (a
 * plain AlertDialog without one), whether to open the screen that allows installs from this app;
 * yes goes on through InstallHelper.tryInstallWithPrompt. UnknownSourceJumpHelper keeps it, so the
 * install that follows can close it.
 */
public class JumpUnknownSourceActivity extends Activity {
    private Intent installIntent;
    private JSONObject config;
    private int downloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the helper holds this activity even when it finishes at once below.
        UnknownSourceJumpHelper.getInstance().setActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // tryDelayedPrompt puts one Intent, one String and one int under its own keys; they
            // are told apart by their types.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) {
                    installIntent = (Intent) value;
                } else if (value instanceof String) {
                    // Text that is not valid JSON leaves config null, and the activity closes
                    // below.
                    try {
                        config = new JSONObject((String) value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (value instanceof Integer) {
                    // Stays 0 when no int came; it is only passed on to InstallHelper.
                    downloadId = (Integer) value;
                }
            }
        }
        // Only a missing or unparsable config ends the activity here; installIntent is not
        // checked.
        if (config == null) {
            finish();
            return;
        }
        AppInfoCallback factory = AppDownloadManager.getInstance().getDownloadCallback();
        DialogBuilder builder = factory == null ? null : factory.createDialog(this);
        if (builder == null) {
            builder = new AlertDialogBuilder(this);
        }
        builder.setTitle(ResourceUtils.getStringId("tt_appdownloader_unknown_source_title"))
                .setMessage(getString(ResourceUtils.getStringId("tt_appdownloader_unknown_source_message")))
                .setPositiveButton(ResourceUtils.getStringId("tt_appdownloader_unknown_source_open"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The setting is reported only when tryInstallWithPrompt returns true; the
                        // activity finishes either way.
                        if (InstallHelper.tryInstallWithPrompt(JumpUnknownSourceActivity.this, installIntent, downloadId, config)) {
                            InstallHelper.reportInstallSetting(downloadId, config);
                        }
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        decline();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside counts as declining, the same as the cancel
                        // button.
                        decline();
                    }
                })
                .setCancelable(true)
                .build();
    }

    /**
     * Shared by the cancel button and dialog cancel: reports the default setting for this
     * download, then closes.
     */
    private void decline() {
        InstallHelper.reportDefaultSetting(downloadId, config);
        finish();
    }
}
