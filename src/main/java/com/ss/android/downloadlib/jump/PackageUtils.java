/*
 * Forwards each jump or open request unchanged to an AppJumper method and returns its result; no
 * state is kept here. Some entry names differ from their targets: handleDeepLink calls
 * openMarketByPackage, handleAdUrl calls openMarket, handleAdUrlDirect calls openDeepLink and
 * canOpenUrl calls startViewIntent.
 */
package com.ss.android.downloadlib.jump;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdJumpResult;

public class PackageUtils {

    public static AdJumpResult handleDownload(Context currentActivity,
                                                AdDownloadBundle model, String position) {
        // The result comes from AppJumper's policy-based jump for the given bundle and position.
        return AppJumper.jumpByPolicy(currentActivity, model, position);
    }

    /**
     * adInfo is declared non-null; position and reason are passed through to
     * AppJumper.resolveJump.
     */
    public static AdJumpResult handleAdDownload(@NonNull DownloadAdInfo adInfo, String position,
                                                  String reason) {
        return AppJumper.resolveJump(adInfo, position, reason);
    }

    public static boolean canOpenUrl(Context context, String openUrl) {
        // Returns the boolean that AppJumper.startViewIntent gives for the URL.
        return AppJumper.startViewIntent(context, openUrl);
    }

    public static AdJumpResult handleUri(Context context, Uri openUri) {
        return AppJumper.openUri(context, openUri);
    }

    public static AdJumpResult handleUrl(Context context, String openUrl) {
        return AppJumper.openUrl(context, openUrl);
    }

    public static AdJumpResult handleDeepLink(Context context, String deepLink) {
        // The string goes to AppJumper.openMarketByPackage.
        return AppJumper.openMarketByPackage(context, deepLink);
    }


    public static AdJumpResult handleAdUrl(Context context, String openUrl,
                                             AdDataSource downloadModel) {
        // Passes the context, URL and data source to AppJumper.openMarket.
        return AppJumper.openMarket(context, openUrl, downloadModel);
    }

    public static AdJumpResult handleAdUrlDirect(String openUrl,
                                                   @NonNull AdDataSource downloadModel) {
        // Takes no Context, unlike handleAdUrl. The data source is declared non-null.
        return AppJumper.openDeepLink(openUrl, downloadModel);
    }
}
