/*
 * After the given delay, decides whether the install guide flow should run for an ad and forwards
 * the outcome to the callback.
 */
package com.ss.android.downloadlib.guide;

import android.support.annotation.NonNull;

import com.ss.android.downloadlib.DownloadThreadManager;

public class GuideCheckDispatcher {
    public void checkThenNotify(@NonNull final com.ss.android.downloadad.api.model.DownloadAdInfo model, @NonNull final CheckCallback callback, int delay) {
        DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                // Silent install takes priority, and a disabled guide also reports false. Only
                // when the guide is enabled does InstallGuideChecker decide, and each of its
                // results is passed on; these may arrive more than once.
                if (SilentInstallChecker.canInstallSilently(model)) {
                    callback.onCheck(false);
                } else if (!InstallGuideChecker.isGuideEnabled(model)) {
                    callback.onCheck(false);
                } else {
                    InstallGuideChecker.checkAndNotifyInstall(model, new CheckCallback() {
                        @Override
                        public void onCheck(boolean status) {
                            callback.onCheck(status);
                        }
                    });
                }
            }
        }, (long) delay);
    }

}
