package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.downloadlib.jump.AppJumper;

/**
 * The vendor market's jump page that AppJumper.openKllkActivity starts: it hands the package,
 * the download id and the flag it was given on to AppJumper.shareDownloadLink from the
 * foreground, and finishes.
 */
public class JumpKllkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = null;
        long downloadId = 0;
        boolean flag = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // openKllkActivity puts one String, one long and one boolean under its own keys; they
            // are told apart by their types.
            for (String key : extras.keySet()) {
                // If two extras share a type, the one the key set yields last wins; key names are
                // never read.
                Object value = extras.get(key);
                if (value instanceof String) {
                    packageName = (String) value;
                } else if (value instanceof Long) {
                    downloadId = (Long) value;
                } else if (value instanceof Boolean) {
                    flag = (Boolean) value;
                }
            }
        }
        // Without a String extra there is nothing to share, so the page only finishes.
        if (packageName != null) {
            AppJumper.shareDownloadLink(this, packageName, downloadId, flag);
        }
        // Runs whether or not the share ran, so the page never stays on screen.
        finish();
    }
}
