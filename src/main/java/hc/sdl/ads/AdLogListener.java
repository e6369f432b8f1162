/*
 * Logs each lifecycle callback of the interstitial created in PromoLauncher.showInterstitial at
 * info level and does nothing else, so it never changes the ad's flow. Each tag and message is
 * built by decodeString from its own slice of the encodedChars table, with its own mask.
 */
package hc.sdl.ads;

import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

final class AdLogListener implements IECAdListener {
    public void onAdReward() {
        Log.i(decodeString(156, 164, 3462), decodeString(164, 187, 1751));
    }

    public void onAdShow() {
        Log.i(decodeString(0, 8, 7165), decodeString(8, 29, 3469));
    }

    public void onAdFailed(ECAdError ecAdError) {
        // The failure line is a fixed message followed by ecAdError.toString(). A null error would
        // throw NullPointerException inside this callback.
        Log.i(decodeString(29, 37, 6166), decodeString(37, 62, 3770) + ecAdError.toString());
    }

    public void onAdClick() {
        Log.i(decodeString(62, 70, 2566), decodeString(70, 92, 1705));
    }

    public void onAdDismissed() {
        Log.i(decodeString(122, 130, 7343), decodeString(130, 156, 7098));
    }

    public void onAdReady() {
        Log.i(decodeString(92, 100, 9805), decodeString(100, 122, 2116));
    }

    private static short[] encodedChars = new short[]{7103, 7103, 7091, 7058, 7049, 7060, 7070, 7064, 3556, 3555, 3577, 3560, 3583, 3582, 3577, 3556, 3577, 3556, 3564, 3553, 3501, 3554, 3555, 3532, 3561, 3550, 3557, 3554, 3578, 6228, 6228, 6232, 6265, 6242, 6271, 6261, 6259, 3795, 3796, 3790, 3807, 3784, 3785, 3790, 3795, 3790, 3795, 3803, 3798, 3738, 3797, 3796, 3835, 3806, 3836, 3803, 3795, 3798, 3807, 3806, 3712, 3738, 2628, 2628, 2632, 2665, 2674, 2671, 2661, 2659, 1728, 1735, 1757, 1740, 1755, 1754, 1757, 1728, 1757, 1728, 1736, 1733, 1673, 1734, 1735, 1768, 1741, 1787, 1740, 1736, 1741, 1744, 9743, 9743, 9731, 9762, 9785, 9764, 9774, 9768, 2093, 2090, 2096, 2081, 2102, 2103, 2096, 2093, 2096, 2093, 2085, 2088, 2148, 2091, 2090, 2053, 2080, 2055, 2088, 2093, 2087, 2095, 7405, 7405, 7393, 7360, 7387, 7366, 7372, 7370, 7123, 7124, 7118, 7135, 7112, 7113, 7118, 7123, 7118, 7123, 7131, 7126, 7066, 7125, 7124, 7163, 7134, 7166, 7123, 7113, 7127, 7123, 7113, 7113, 7135, 7134, 3524, 3524, 3528, 3561, 3570, 3567, 3557, 3555, 1726, 1721, 1699, 1714, 1701, 1700, 1699, 1726, 1699, 1726, 1718, 1723, 1783, 1720, 1721, 1686, 1715, 1669, 1714, 1696, 1718, 1701, 1715};
    /**
     * Uses the same slice-and-XOR routine as the other classes here, but over this class's own
     * table. The result has endIndex - index chars. An index past the table throws
     * ArrayIndexOutOfBoundsException, and an endIndex below index throws
     * NegativeArraySizeException.
     */
    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
