/*
 * Reads typed values from PrefsStore. Each getter passes a file name, a preference key and an
 * expected mode number through readPref, then converts the string it gets back. A null result, an
 * unparsable string or any exception leaves the caller's default in place, so no getter throws on
 * bad data. readPref is static synchronized, so reads through these getters run one at a time on
 * PrefsReader's class lock.
 */
package hc.sdl.ads;

import android.content.Context;
import android.text.TextUtils;

public class PrefsReader {
	/**
	 * paramString1 names the preferences file, paramString2 the key, and paramInt the mode that
	 * must match the one stored in the file. For example, a stored string 42 yields 42L, while a
	 * stored 4.2 fails Long.parseLong and yields the default.
	 */
	public static long getLongPref(Context paramContext, String paramString1, String paramString2, long defaultVal, int paramInt) {
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			if (str != null) {
				defaultVal = Long.parseLong(str);
				return defaultVal;
			}
		} catch (NumberFormatException localNumberFormatException) {
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	/**
	 * Returns null without touching storage when the context is null or either name is null or
	 * empty, and every getter treats that null as a missing value.
	 */
	private static synchronized String readPref(Context paramContext, String paramString1, String paramString2, int paramInt) {
		String str = null;
		if (paramContext != null) {
			boolean bool1 = TextUtils.isEmpty(paramString1);
			if (!bool1) {
				boolean bool2 = TextUtils.isEmpty(paramString2);
				if (!bool2)
			 		str = PrefsStore.readRaw(paramContext, paramString1, paramString2, paramInt);
			}
		}
		return str;
	}

	public static boolean getBooleanPref(Context paramContext, String paramString1, String paramString2, boolean defaultVal, int paramInt) {
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			if (str != null) {
				// Compares the stored string with two decoded literals, slices 0–4 and 4–5. A
				// match on either gives true, and any other non-null string gives false rather
				// than the default.
				String bV1 = decodeString(0, 4, 4885);
				boolean bool1 = bV1.equals(str);
				if (!bool1) {
					String bV2 = decodeString(4, 5, 4784);
					boolean bool2 = bV2.equals(str);
					if (!bool2)
						defaultVal = false;
					else
						defaultVal = true;
				} else {
					defaultVal = true;
				}
			}
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	/**
	 * Any non-null stored string is returned as it is, and only a null result falls back to the
	 * default.
	 */
	public static String getStringPref(Context paramContext, String paramString1, String paramString2, String defaultVal, int paramInt) {
		try {
			String strPrefs = readPref(paramContext, paramString1, paramString2, paramInt);
			if (strPrefs != null)
				defaultVal = strPrefs;
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	public static char getCharPref(Context paramContext, String paramString1, String paramString2, char defaultCh, int paramInt) {
		char rCh = defaultCh;
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			if (str != null) {
				// Keeps only the first character; a zero-length stored string makes charAt throw,
				// and the catch then returns the default.
				rCh = str.charAt(0);
			}
		} catch (Exception localException) {
		}
		return rCh;
	}

	public static double getDoublePref(Context paramContext, String paramString1, String paramString2, double defaultVal, int paramInt) {
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			if (str != null) {
				// Double.parseDouble also accepts forms such as 1e3, NaN and Infinity, and these
				// are returned instead of the default.
				defaultVal = Double.parseDouble(str);
				return defaultVal;
			}
		} catch (NumberFormatException localNumberFormatException) {
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	public static int getIntPref(Context paramContext, String paramString1, String paramString2, int defaultVal, int paramInt) {
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			// Integer.parseInt rejects values outside int range and decimals such as 3.0, and both
			// cases fall back to the default through the catch.
			if (str != null)
				defaultVal = Integer.parseInt(str);
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	public static float getFloatPref(Context paramContext, String paramString1, String paramString2, float defaultVal, int paramInt) {
		try {
			String str = readPref(paramContext, paramString1, paramString2, paramInt);
			if (str != null) {
				// A stored 1.5 returns 1.5f; text that does not parse throws NumberFormatException
				// and leaves the default.
				defaultVal = Float.parseFloat(str);
				return defaultVal;
			}
		} catch (NumberFormatException localNumberFormatException) {
		} catch (Exception localException) {
		}

		return defaultVal;
	}

	/**
	 * Five entries, split into the slices 0–4 and 4–5 that getBooleanPref decodes.
	 */
	private static short[] encodedChars = { 4961, 4967, 4960, 4976, 4737 };

	// XOR-decodes the slice [paramInt1, paramInt2) of encodedChars with the given key
	private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
		char fv[] = new char[paramInt2 - paramInt1];
		for (int x = 0; x < paramInt2 - paramInt1; x++) {
			fv[x] = ((char) (paramInt3 ^ encodedChars[(paramInt1 + x)]));
		}

		return new String(fv);
	}
}
