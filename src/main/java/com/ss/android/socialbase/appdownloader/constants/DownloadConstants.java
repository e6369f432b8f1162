/*
 * Builds one device-description string when the class loads and exposes it as deviceInfo. Its
 * fixed pieces are decoded from the table below. The release version, model and build ID are added
 * only when they are non-empty, and the model only when the codename check also passes.
 */
package com.ss.android.socialbase.appdownloader.constants;

import android.os.Build;
import android.text.TextUtils;

public class DownloadConstants {
	/**
	 * Each fixed piece is a contiguous slice of this table, picked by the start/end pair and key
	 * passed to decode. Changing an entry means re-checking every index pair below.
	 */
	private static short[] encoded = {6535, 6544, 6553, 1792, 1841, 1841, 1797, 1838, 1846, 1839, 1837, 1838, 1824, 1829, 1828, 1843, 1241, 7554, 7562, 7662, 7627, 7628, 7639, 7642, 7577, 7554, 7671, 7577, 7554, 7651, 7628, 7622, 7632, 7629, 7627, 7622, 5461, 8166, 7367, 11128, 11034, 11053, 11057, 11060, 11068, 11127, 6464};
	public static final String deviceInfo;

	static {
	StringBuilder sb = new StringBuilder();
	boolean isVersionNameValid = !TextUtils.isEmpty(Build.VERSION.RELEASE);
	boolean isIdValid = !TextUtils.isEmpty(Build.ID);
	// The model counts only if the codename equals the decoded three-character value and the model
	// string is non-empty.
	boolean isCodenameValid = decode(0,3,6613).equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
	sb.append(decode(3,16,1857));
	if (isVersionNameValid) {
		sb.append(decode(16,17,1270)).append(Build.VERSION.RELEASE);
	}
	sb.append(decode(17,36,7586));
	if (isVersionNameValid) {
		sb.append(decode(36,37,5493)).append(Build.VERSION.RELEASE);
	}
	// This separator is written only when a model or an ID follows, so it is absent when neither
	// is known.
	if (isCodenameValid || isIdValid) {
		sb.append(decode(37,38,8157));
		if (isCodenameValid) {
			sb.append(decode(38,39,7399)).append(Build.MODEL);
		}
		if (isIdValid) {
			sb.append(decode(39,46,11096)).append(Build.ID);
		}
	}
	sb.append(decode(46,47,6505));
	// This is assigned once, in the static block, which the final field requires.
	deviceInfo = sb.toString();
}

	// XOR-decodes the range [start, end) of the encoded table with the given key.
	private static String decode(int start, int end, int key) {
		// The output length is end minus start. Each char is the table entry XORed with the key,
		// cut to 16 bits. end below start, or beyond the table, throws.
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(result);
	}
}
