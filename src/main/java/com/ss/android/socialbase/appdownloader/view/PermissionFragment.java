/*
 * Builds an intent that opens a settings screen for this app's package, starts it from the
 * fragment, and then reports the outcome to NotificationPermissionDialog. requestPermission tries
 * four intent builders in a fixed order and moves to the next one whenever starting an intent
 * throws. All builders get the package name through resolveContext. Every action, extra key and
 * component name is rebuilt at run time by decode from the shared ENCODED table. When the user
 * returns, onActivityResult checks the notification setting and dismisses the dialog with that
 * result.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

public class PermissionFragment extends Fragment {
    // 编码后的字符串数据，按区间和密钥异或还原
    private static short[] ENCODED = {2656, 2671, 2661, 2675, 2670, 2664, 2661, 2607, 2674, 2660, 2677, 2677, 2664, 2671,
            2662, 2674, 2607, 2624, 2641, 2641, 2637, 2632, 2626, 2624, 2645, 2632, 2638, 2639, 2654, 2642, 2628, 2645,
            2645, 2632, 2639, 2630, 2642, 876, 867, 873, 895, 866, 868, 873, 803, 894, 872, 889, 889, 868, 867, 874,
            894, 803, 844, 861, 861, 850, 835, 834, 857, 836, 843, 836, 846, 844, 857, 836, 834, 835, 850, 862, 840,
            857, 857, 836, 835, 842, 862, 4726, 4711, 4709, 4717, 4711, 4705, 4707, 8729, 8726, 8732, 8714, 8727, 8721,
            8732, 8790, 8712, 8714, 8727, 8718, 8721, 8732, 8733, 8714, 8790, 8733, 8704, 8716, 8714, 8729, 8790, 8761,
            8744, 8744, 8743, 8744, 8761, 8763, 8755, 8761, 8767, 8765, 7011, 7026, 7026, 7005, 7026, 7011, 7009, 7017,
            7011, 7013, 7015, 3829, 3817, 3812, 3029, 3012, 3012, 3051, 3009, 3037, 3024, 7632, 7617, 7619, 7627, 7617,
            7623, 7621, 7662, 7617, 7629, 7621, 715, 711, 709, 646, 715, 711, 708, 711, 730, 646, 731, 713, 718, 717,
            715, 717, 710, 732, 717, 730, 3441, 3453, 3455, 3388, 3441, 3453, 3454, 3453, 3424, 3388, 3425, 3443, 3444,
            3447, 3441, 3447, 3452, 3430, 3447, 3424, 3388, 3426, 3447, 3424, 3455, 3451, 3425, 3425, 3451, 3453, 3452,
            3388, 3394, 3447, 3424, 3455, 3451, 3425, 3425, 3451, 3453, 3452, 3423, 3443, 3452, 3443, 3445, 3447, 3424,
            3411, 3441, 3430, 3451, 3428, 3451, 3430, 3435, 9837, 9842, 9837, 9844, 4039, 4054, 4052, 4060, 4054, 4048,
            4050, 4057, 4054, 4058, 4050, 2661, 2665, 2667, 2600, 2672, 2671, 2672, 2665, 2600, 2678, 2659, 2676, 2667,
            2671, 2677, 2677, 2671, 2665, 2664, 2667, 2663, 2664, 2663, 2657, 2659, 2676, 7764, 7768, 7770, 7705, 7745,
            7774, 7745, 7768, 7705, 7751, 7762, 7749, 7770, 7774, 7748, 7748, 7774, 7768, 7769, 7770, 7766, 7769, 7766,
            7760, 7762, 7749, 7705, 7766, 7764, 7747, 7774, 7745, 7774, 7747, 7758, 7705, 7780, 7768, 7761, 7747, 7783,
            7762, 7749, 7770, 7774, 7748, 7748, 7774, 7768, 7769, 7795, 7762, 7747, 7766, 7774, 7771, 7798, 7764, 7747,
            7774, 7745, 7774, 7747, 7758, 4006, 4010, 4008, 4075, 4012, 4020, 4010, 4010, 4075, 4022, 4000, 4006, 4016,
            4023, 4000, 7950, 7938, 7936, 8003, 7940, 7964, 7938, 7938, 8003, 7966, 7944, 7950, 7960, 7967, 7944, 8003,
            7966, 7948, 7947, 7944, 7946, 7960, 7948, 7967, 7945, 8003, 7998, 7938, 7947, 7961, 7997, 7944, 7967, 7936,
            7940, 7966, 7966, 7940, 7938, 7939, 7977, 7944, 7961, 7948, 7940, 7937, 7980, 7950, 7961, 7940, 7963, 7940,
            7961, 7956, 3896, 3888, 3900, 3887, 3872, 7715, 7727, 7725, 7790, 7725, 7717, 7721, 7738, 7733, 7790, 7731,
            7713, 7718, 7717, 7790, 7731, 7717, 7715, 7733, 7730, 7721, 7732, 7737, 7790, 7699, 7688, 7695, 7703, 7711,
            7681, 7696, 7696, 7699, 7685, 7683, 8145, 8128, 8130, 8138, 8128, 8134, 8132, 8175, 8128, 8140, 8132, 7860,
            7864, 7866, 7929, 7866, 7858, 7870, 7853, 7842, 7929, 7844, 7862, 7857, 7858, 4048, 4060, 4062, 3997, 4062,
            4054, 4058, 4041, 4038, 3997, 4032, 4050, 4053, 4054, 3997, 4032, 4054, 4048, 4038, 4033, 4058, 4039, 4042,
            3997, 4082, 4035, 4035, 4064, 4054, 4048, 4082, 4048, 4039, 4058, 4037, 4058, 4039, 4042, 1489, 1472, 1474,
            1482, 1472, 1478, 1476, 1435, 761, 758, 764, 746, 759, 753, 764, 694, 747, 765, 748, 748, 753, 758, 767,
            747, 694, 729, 712, 712, 724, 721, 731, 729, 716, 721, 727, 726, 711, 732, 733, 716, 729, 721, 724, 715,
            711, 715, 733, 716, 716, 721, 726, 735, 715, 1226, 1243, 1241, 1233, 1243, 1245, 1247, 1152, 8246, 8249,
            8243, 8229, 8248, 8254, 8243, 8313, 8228, 8242, 8227, 8227, 8254, 8249, 8240, 8228, 8313, 8214, 8199, 8199,
            8219, 8222, 8212, 8214, 8195, 8222, 8216, 8217, 8200, 8211, 8210, 8195, 8214, 8222, 8219, 8196, 8200, 8196,
            8210, 8195, 8195, 8222, 8217, 8208, 8196};

    /**
     * Chooses a vendor-specific target by the lowercased Build.MANUFACTURER. A matching branch
     * puts the package name under a decoded extra key and targets a decoded component. No match,
     * or an empty manufacturer, falls through to a generic intent that carries a package Uri. The
     * method returns null only when no Context can be resolved.
     */
    public Intent getPermissionIntent() {
        Intent intentPermission = null;
        Context context = resolveContext();
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        // 根据厂商选择不同的跳转入口
        String brand = null;
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            // Lowercasing makes the contains checks below independent of how the device
            // capitalises its manufacturer.
            brand = Build.MANUFACTURER.toLowerCase();
            if (brand.contains(DownloadConstants.CUSTOM_ROM_KEY)) {
                intentPermission = new Intent();
                intentPermission.putExtra(decode(141, 152, 7584), packageName);
                intentPermission.setComponent(
                        new ComponentName(decode(152, 172, 680),
                                decode(172, 229, 3346)));
                return intentPermission;
            } else if (brand.contains(decode(229, 233, 9755))) {
                intentPermission = new Intent();
                intentPermission.putExtra(decode(233, 244, 4023), packageName);
                // On API 25 (N_MR1) and above this brand gets a different component pair than on
                // older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    intentPermission.setComponent(
                            new ComponentName(decode(244, 270, 2566),
                                    decode(270, 334, 7735)));
                } else {
                    intentPermission.setComponent(
                            new ComponentName(decode(334, 349, 4037),
                                    decode(349, 403, 8045)));
                }
                return intentPermission;
            } else if (brand.contains(decode(403, 408, 3925)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                intentPermission = new Intent(decode(408, 443, 7744));
                intentPermission.putExtra(decode(443, 454, 8097), packageName);
                intentPermission.setComponent(new ComponentName(decode(454, 468, 7895),
                        decode(468, 506, 4019)));
                return intentPermission;
            }
        }
        // The Uri is a decoded prefix followed directly by the package name, with no separator
        // added here.
        Uri packageURI = Uri.parse(decode(506, 514, 1441) + context.getPackageName());
        intentPermission = new Intent(decode(514, 559, 664), packageURI);
        return intentPermission;
    }

    /**
     * Tries the app-permission intent, then the vendor intent, then the package Uri intent, then
     * the fallback. Each successful start returns at once. The last attempt sits outside any try,
     * so a failure there propagates to the caller.
     */
    public void requestPermission() {
        try {
            // Every attempt uses request code 1000, and onActivityResult reacts the same way
            // whatever code comes back.
            startActivityForResult(getAppPermissionIntent(), 1000);
            return;
        } catch (Throwable throwable) {
        }

        try {
            startActivityForResult(getPermissionIntent(), 1000);
            return;
        } catch (Throwable throwable) {
        }


        try {
            startActivityForResult(getPackageUriIntent(), 1000);
            return;
        } catch (Throwable throwable) {
        }

        startActivityForResult(getFallbackIntent(), 1000);// 如果所有的入口都失败，则采用最后的入口
    }

    /**
     * Prefers the context held by DownloadConfig. The hosting activity's application context is
     * used only while the fragment is attached and the activity is not finishing. Otherwise it
     * returns null, which each builder turns into a null intent.
     */
    private Context resolveContext() {
        Context context = DownloadConfig.getAppContext();
        if (context == null && getActivity() != null && !getActivity().isFinishing()) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    /**
     * Built the same way as the generic branch of getPermissionIntent, but from its own decoded
     * strings.
     */
    public Intent getPackageUriIntent() {
        Context context = resolveContext();
        if (context == null) {
            return null;
        }
        Uri packageUri = Uri.parse(decode(559, 567, 1210) + context.getPackageName());
        return new Intent(decode(567, 612, 8279), packageUri);
    }

    /**
     * Carries the same package name under three decoded keys and the app uid under two, all on one
     * intent with a decoded action.
     */
    private Intent getAppPermissionIntent() {
        Context context = resolveContext();
        if (context == null) {
            return null;
        }
        Intent detailIntent = new Intent(decode(37, 79, 781));
        String pkg = context.getPackageName();
        detailIntent.putExtra(decode(79, 86, 4614), pkg);
        detailIntent.putExtra(decode(86, 120, 8824), pkg);
        detailIntent.putExtra(decode(120, 131, 6914), pkg);
        // The uid comes from this app's ApplicationInfo, so it is the same value for both uid
        // extras.
        int uid = context.getApplicationInfo().uid;
        detailIntent.putExtra(decode(131, 134, 3712), uid);
        detailIntent.putExtra(decode(134, 141, 2996), uid);
        return detailIntent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request and result codes, the dialog is dismissed with true when
        // notifications are now enabled and with false otherwise.
        super.onActivityResult(requestCode, resultCode, data);
        if (NotificationPermissionDialog.isNotificationEnabled()) {
            NotificationPermissionDialog.dismissDialog(true);
        } else {
            NotificationPermissionDialog.dismissDialog(false);
        }
    }

    /**
     * Static and needs no Context, so it can always build an intent and serves as the last resort.
     */
    public static Intent getFallbackIntent() {
        return new Intent(decode(0, 37, 2561));
    }

    // 取出 [start, end) 区间的数据并与 key 异或得到字符串
    private static String decode(int start, int end, int key) {
        // Each output char is ENCODED[start + i] XOR key, cut to 16 bits; for example, 0x0123 XOR
        // 0x0100 gives char 0x23. The length is end - start, so equal bounds give an empty string
        // and reversed bounds throw NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

}
