package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.ec.ke.shen.Constants;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.pri.core.ECSplashAd;
import com.ec.union.ecu.spg.tool.EPTool;

/**
 * Shows the splash ad, then starts the activity named in the manifest's meta-data under
 * Ut.ENTRY_CLS_NAME_KEY and finishes: once the ad is dismissed (or its timeout passes) while this
 * activity is resumed, or at once when the ad fails.
 */
public class ECSplashActivity extends Activity {
    private ECSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Created before any lifecycle call is forwarded; every later callback relies on splashAd
        // being set.
        splashAd = new ECSplashAd(this, container, null);
        // The same meta-data value that names the next activity serves as the ad's pos id; it is
        // "" when absent.
        splashAd.setPosId(EPTool.getMetaDataFromApplication(this, Ut.ENTRY_CLS_NAME_KEY, ""));
        // onCreate reaches the ad before loading starts, so the ad has its saved state before the
        // request.
        splashAd.onCreate(savedInstanceState);
        splashAd.loadWithTag(Constants.keyH);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle calls are forwarded after super, so the ad sees the activity already in that
        // state. The resumed check behind leaving relies on onResume reaching it.
        splashAd.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        splashAd.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashAd.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        splashAd.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashAd.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        splashAd.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        splashAd.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is on screen during the splash, so permission and activity results must
        // reach ECAdEntry from here.
        ECAdEntry.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ECAdEntry.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Back is ignored while the splash shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When isExitKey takes the key, super is skipped, so back neither finishes this activity
        // nor goes further.
        return splashAd.isExitKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
