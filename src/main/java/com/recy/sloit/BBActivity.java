package com.recy.sloit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.BBLauncher;
import app.util.DialogHelper;

/**
 * The screen that hosts the notice dialog, with the settings BBLauncher put in its extras.
 */
public class BBActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing boolean extras read as false and missing strings as null, so DialogHelper gets
        // those for any setting BBLauncher left out.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DialogHelper.show(this, intent.getStringExtra(BBLauncher.EXTRA_MESSAGE), intent.getStringExtra(BBLauncher.EXTRA_TITLE),
                intent.getStringExtra(BBLauncher.EXTRA_BUTTON_TEXT), intent.getBooleanExtra(BBLauncher.EXTRA_EXIT_APP, false),
                intent.getBooleanExtra(BBLauncher.EXTRA_CHECK_PREF, false), intent.getStringExtra(BBLauncher.EXTRA_CLOSE_TEXT),
                intent.getBooleanExtra(BBLauncher.EXTRA_SHOW_ACTION, false), intent.getStringExtra(BBLauncher.EXTRA_ACTION_TEXT),
                intent.getBooleanExtra(BBLauncher.EXTRA_RESTART_APP, false));
        // A checked notice that was accepted before is not shown again: nothing is left to host.
        if (intent.getBooleanExtra(BBLauncher.EXTRA_CHECK_PREF, false) && DialogHelper.isDialogFlagSet(this)) {
            // The dialog call above has already run; finish() only ends this activity once
            // onCreate returns.
            finish();
        }
    }
}
