/*
 * Keeps a short-lived list of recently added packages and matches a download's ad info against it
 * to pick the installed app it most likely produced. addPackage looks the package up in
 * PackageManager and appends an entry stamped with the current time. addPackage, removeEntry,
 * findNewerEntry and matchInstalledApp first evict stale entries from the head, which relies on
 * that append order. matchInstalledApp fills one slot per kind of match and returns the lowest
 * slot with its code. All list access is synchronized on the list.
 */
package com.ss.android.downloadlib.addownload.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class InstalledAppCache {

    /**
     * Read only through decode.
     */
    private static short[] ENCODED = {11076, 11080, 11082, 2151, 2152, 2146, 2164, 2153, 2159, 2146, 4027, 4027, 2895, 2877, 3998, 4076};

    // Segments that do not count towards package similarity
    private static final String[] COMMON_SEGMENTS = {decode(0, 3, 11047), decode(3, 10, 2054), decode(10, 12, 4040)};
    // Match codes, ordered by match priority
    private static final int[] RESULT_CODES = {3101, 3102, 3103, 3201, 3202, 3203};

    /**
     * A snapshot taken when the package was added. The version name and label are lower-cased so
     * they can be compared with lower-cased ad values, while packageName keeps its case.
     */
    public static class PackageEntry {
        public final String packageName;
        public final int versionCode;
        public final String versionName;
        public final String appLabel;
        /**
         * The time the entry was created in addPackage, not the system's install time.
         */
        public final long installTime;

        private PackageEntry(String pkg, int vc, String vn, String label, long time) {
            packageName = pkg;
            versionCode = vc;
            versionName = vn != null ? vn.toLowerCase() : null;
            appLabel = label != null ? label.toLowerCase() : null;
            installTime = time;
        }
    }

    /**
     * Created lazily in getInstance with double-checked locking, which is why it is volatile.
     */
    private static volatile InstalledAppCache instance;
    /**
     * Oldest first, because entries are only ever appended.
     */
    private final LinkedList<PackageEntry> entries = new LinkedList<>();

    /**
     * Compares two package names segment by segment. Common segments are skipped;
     * two other shared segments make the packages similar.
     */
    private static boolean isSimilarPackage(String pkgA, String pkgB) {
        try {
            String[] segsA = pkgA.split(decode(12, 14, 2835));
            String[] segsB = pkgB.split(decode(14, 16, 4034));
            if (segsA.length == 0 || segsB.length == 0) return false;

            // matchCursor marks the first segment of B not yet matched in order. Assuming no
            // segment is a common one, a.x.y.z against b.x.y works out like this: x is found at
            // index 1 (count 1, cursor stays 0), then y at index 2 (count 2), so the result is
            // true.
            int matchCursor = 0;
            int intersection = 0;

            for (String segment : segsA) {
                boolean isKnown = false;
                for (String common : COMMON_SEGMENTS) {
                    if (common.equals(segment)) {
                        // A common segment never counts toward the intersection. It moves the
                        // cursor only when B has the same segment at the cursor.
                        if (matchCursor < segsB.length && common.equals(segsB[matchCursor])) {
                            matchCursor++;
                        }
                        isKnown = true;
                        break;
                    }
                }
                if (!isKnown) {
                    for (int i = matchCursor; i < segsB.length; i++) {
                        if (segment.equals(segsB[i])) {
                            // The cursor moves only on a match at its own position. A match
                            // further along B still counts but leaves the cursor where it is.
                            if (i == matchCursor) matchCursor++;
                            intersection++;
                            if (intersection >= 2) return true;
                        }
                    }
                }
            }

            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the cached entries by app name, package name, similar package name,
     * version name and version code, and returns the best match with its code, or null.
     */
    public Pair<PackageEntry, Integer> matchInstalledApp(DownloadAdInfo info) {
        Pair pair;
        if (info == null) {
            pair = null;
        } else {
            try {
                // Evicting first stops expired entries from matching.
                evictExpired();
                if (entries.isEmpty()) return null;
                String appName = info.getAppName();
                String pkgName = info.getPackageName();
                String versionName = info.getVersionName();
                int versionCode = info.getVersionCode();
                PackageInfo pi;
                // Package info for the downloaded file is fetched lazily the first time an ad
                // field is empty, and reused once found. A null result is fetched again at the
                // next empty field.
                pi = null;
                // One slot per entry of RESULT_CODES: exact label, label containment, package
                // containment, similar package, equal version name, equal version code.
                PackageEntry[] matches = new PackageEntry[RESULT_CODES.length];

                synchronized (entries) {
                    for (PackageEntry entry : entries) {
                        // Only entries whose installTime is at least the ad's getDuration value
                        // are considered.
                        if (entry.installTime >= info.getDuration()) {
                            if (TextUtils.isEmpty(appName)) {
                                if (pi == null) {
                                    pi = AppUtils.getDownloadedPackageInfo(info);
                                }
                                if (pi != null) {
                                    try {
                                        appName = (String) AdDownloadGlobals.getContext().getPackageManager().getApplicationLabel(pi.applicationInfo);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(entry.appLabel)) {
                                appName = appName.toLowerCase();
                                // A match in slots 0 to 2 ends the scan at once. Being lower
                                // slots, these also outrank anything earlier entries left in slots
                                // 3 to 5.
                                if (appName.equals(entry.appLabel)) {
                                    matches[0] = entry;
                                    break;
                                }
                                if (appName.contains(entry.appLabel) || entry.appLabel.contains(appName)) {
                                    matches[1] = entry;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(pkgName)) {
                                if (pi == null) {
                                    pi = AppUtils.getDownloadedPackageInfo(info);
                                }
                                if (pi != null) {
                                    pkgName = pi.packageName;
                                }
                            }
                            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(entry.packageName)) {
                                pkgName = pkgName.toLowerCase();

                                if (pkgName.contains(entry.packageName) || entry.packageName.contains(pkgName)) {
                                    matches[2] = entry;
                                    break;
                                }
                                // Once slot 3 is filled, later entries with both package names
                                // present skip the similarity and version checks. They still get
                                // the label and containment tests.
                                if (matches[3] != null) continue;
                                if (isSimilarPackage(pkgName, entry.packageName)) {
                                    matches[3] = entry;
                                    // The continue also skips the version checks for this entry.
                                    continue;
                                }
                            }

                            if (matches[4] != null) continue;
                            if (TextUtils.isEmpty(versionName)) {
                                if (pi == null) {
                                    pi = AppUtils.getDownloadedPackageInfo(info);
                                }
                                if (pi != null) {
                                    versionName = pi.versionName;
                                }
                            }
                            if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(entry.versionName)) {
                                versionName = versionName.toLowerCase();
                                if (versionName.equals(entry.versionName)) {
                                    matches[4] = entry;
                                    continue;
                                }
                            }
                            if (matches[5] != null) continue;
                            if (versionCode <= 0) {
                                if (pi == null) {
                                    pi = AppUtils.getDownloadedPackageInfo(info);
                                }
                                if (pi != null) {
                                    versionCode = pi.versionCode;
                                }
                            }
                            if (versionCode == entry.versionCode) {
                                matches[5] = entry;
                            }
                        }
                    }
                }
                // The lowest filled slot wins. For example, with slots 3 and 5 filled, the entry
                // in slot 3 is returned with code 3201.
                for (int i = 0; i < matches.length; ++i) {
                    if (matches[i] != null)
                        return new Pair<>(matches[i], RESULT_CODES[i]);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Reached when there is no match or something failed, so both cases return null.
            pair = null;
        }
        return pair;
    }

    public void removeEntry(String packageName) {
        evictExpired();
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (entries) {
                Iterator<PackageEntry> it = entries.iterator();

                while (true) {
                    if (it.hasNext()) {
                        // Only the first entry with exactly this package name is removed, and the
                        // loop returns after one removal or at the end of the list.
                        if (!packageName.equals(it.next().packageName)) {
                            continue;
                        }

                        it.remove();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Returns the oldest entry whose installTime is strictly greater than the ad's getDuration
     * value, or null. matchInstalledApp tests the same value with >= instead.
     */
    public PackageEntry findNewerEntry(DownloadAdInfo info) {
        if (info != null) {
            evictExpired();
            synchronized (entries) {
                Iterator<PackageEntry> it = entries.iterator();
                PackageEntry entry;
                do {
                    if (!it.hasNext()) {
                        return null;
                    }
                    entry = it.next();
                } while (entry.installTime <= info.getDuration());
                return entry;
            }
        } else return null;
    }

    /**
     * A package that isn't installed makes getPackageInfo throw NameNotFoundException, which is
     * caught and printed, so the method returns null.
     */
    private PackageEntry queryPackage(String packageName) {
        try {
            PackageManager pm = AdDownloadGlobals.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                return new PackageEntry(
                        packageName,
                        pi.versionCode,
                        pi.versionName,
                        (String) pm.getApplicationLabel(pi.applicationInfo),
                        System.currentTimeMillis()
                );
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static InstalledAppCache getInstance() {
        if (instance == null) {
            synchronized (InstalledAppCache.class) {
                if (instance == null) {
                    instance = new InstalledAppCache();
                }
            }
        }
        return instance;
    }

    // Drops entries older than 30 minutes from the head of the list
    private void evictExpired() {
        long now = System.currentTimeMillis();
        synchronized (entries) {
            Iterator<PackageEntry> it = entries.iterator();
            while (it.hasNext()) {
                PackageEntry next = it.next();
                // Stopping at the first fresh entry is enough only because entries are appended in
                // time order.
                if (now - next.installTime > 1800000) {
                    it.remove();
                } else break;
            }
        }
    }

    private InstalledAppCache() {
    }

    /**
     * Appended at the tail, which keeps the list in time order. Adding the same package twice
     * gives two entries.
     */
    public void addPackage(String packageName) {
        evictExpired();
        if (!TextUtils.isEmpty(packageName)) {
            PackageEntry entry = queryPackage(packageName);
            if (entry != null) {
                synchronized (entries) {
                    entries.add(entry);
                }
            }
        }
    }

    /**
     * Builds a string from ENCODED between start and end, XOR-ing each value with xorKey.
     */
    private static String decode(int start, int end, int xorKey) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            result[i] = (char) (ENCODED[start + i] ^ xorKey);
        }
        return new String(result);
    }
}
