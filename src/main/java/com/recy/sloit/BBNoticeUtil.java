package com.recy.sloit;

import android.app.Activity;

import app.util.BBLauncher;

/**
 * Entry point of the notice dialog; callers probe this class by name. It opens BBActivity.
 */
public class BBNoticeUtil {
    /**
     * Keep this class name and signature, since callers find it by name. Strings and booleans sit
     * side by side, so a swapped argument still compiles.
     */
    public static void showDialog(Activity activity, String message, String title, String buttonText, boolean exitApp, boolean checkPref, String closeText, boolean showAction, String actionText, boolean restartApp) {
        BBLauncher.launch(activity, message, title, buttonText, exitApp, checkPref, closeText, showAction, actionText, restartApp);
    }
}
