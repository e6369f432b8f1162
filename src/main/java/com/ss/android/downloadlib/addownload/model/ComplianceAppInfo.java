/*
 * Plain holder of one app's compliance fields, all public and mutable, with a helper that picks
 * which id the info is stored under.
 */
package com.ss.android.downloadlib.addownload.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's compliance info as the compliance screens show it: AdComplianceManager parses it from
 * the compliance reply and ComplianceInfoCache keeps it under its id. (AdInfo is the install
 * guide's record.)
 */
public class ComplianceAppInfo {
    /** The ad's id, or the download's when the ad has none (resolveId). */
    public long id;
    public String appName;
    public String iconUrl;
    public String packageName;
    public String versionName;
    public String developerName;
    public String privacyPolicyUrl;
    /** Each permission's name and description. */
    public List<Pair<String, String>> permissions = new ArrayList<>();

    public long getId() {
        return id;
    }

    /** The id an info fetched for this ad and download is kept under. */
    public static long resolveId(long adId, long downloadId) {
        // Any ad id of 0 or below falls back to the download id: adId 0 with downloadId 42 gives
        // 42, while adId 7 gives 7.
        return adId > 0 ? adId : downloadId;
    }
}
