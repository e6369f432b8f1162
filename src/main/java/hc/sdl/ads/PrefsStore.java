/*
 * Gives low-level string access to a named SharedPreferences file opened with mode 0, which is
 * private to the app. writeRaw stores a value under its key and, in the same commit, a mode string
 * under a decoded key. readRaw returns a value only if the mode entry it reads parses to the int
 * the caller expects and the value differs from a decoded sentinel. When the context is null or
 * the file or key name is null or empty, all three methods do nothing or return null.
 */
package hc.sdl.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {
	private static short[] encodedChars = { 5297, 5308, 1122, 8943, 8943, 7970, 7970, 214, 219 };

	// Returns the stored value only when the mode saved alongside it matches fileOpMode
	static String readRaw(Context context, String fileid, String prefid, int fileOpMode) {
		String strValue = null;
		boolean contextNotEmpty = context != null;
		if (contextNotEmpty) {
			boolean fileidNotEmpty = TextUtils.isEmpty(fileid);
			if (!fileidNotEmpty) {
				boolean prefidNotEmpty = TextUtils.isEmpty(prefid);
				if (!prefidNotEmpty) {
					SharedPreferences sPrefs = context.getSharedPreferences(fileid, 0);
					try {
						String storedfileOpMode = decodeString(0, 2, 5336);
						String intStrfileOpMode = decodeString(2, 3, 1106);
						// A missing mode entry falls back to a decoded default before parsing. A
						// non-numeric mode throws NumberFormatException and a non-string entry
						// under that key throws ClassCastException, and both are caught so the
						// method returns null.
						int pModePref = Integer.parseInt(sPrefs.getString(storedfileOpMode, intStrfileOpMode));
						boolean modeApproved = pModePref == fileOpMode;
						if (modeApproved) {
							String defValue = decodeString(3, 5, 8898);
							// A non-string value stored under prefid also throws
							// ClassCastException here and ends as null.
							String pref = sPrefs.getString(prefid, defValue);
							// A value equal to the decoded sentinel from slice 5–7 is treated as
							// unset and yields null.
							boolean valueSet = !decodeString(5, 7, 7951).equals(pref);
							if (valueSet)
								strValue = pref;
						}
					} catch (NumberFormatException localNumberFormatException) {
					} catch (ClassCastException localClassCastException) {
					}
				}
			}
		}

		return strValue;
	}

	/**
	 * paramString1 is the file, paramString2 the key, paramString3 the value and paramString4 the
	 * mode string; a null value writes nothing.
	 */
	static void writeRaw(Context paramContext, String paramString1, String paramString2, String paramString3,
			String paramString4) {
		boolean contextNotEmpty = paramContext != null;
		if (contextNotEmpty) {
			boolean fileidNotEmpty = TextUtils.isEmpty(paramString1);
			if (!fileidNotEmpty) {
				boolean prefidNotEmpty = TextUtils.isEmpty(paramString2);
				if (!prefidNotEmpty) {
					boolean valueNotNull = paramString3 != null;
					if (valueNotNull) {
						SharedPreferences sPrefs = paramContext.getSharedPreferences(paramString1, 0);
						SharedPreferences.Editor editor = sPrefs.edit();
						String modePref = decodeString(7, 9, 191);
						editor.putString(modePref, paramString4);
						editor.putString(paramString2, paramString3);
						// commit writes both entries from this one edit synchronously before the
						// method returns.
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Removes only the value under paramString2 and leaves the mode entry in the file.
	 */
	public static void removeRaw(Context paramContext, String paramString1, String paramString2) {
		boolean contextNotEmpty = paramContext != null;
		if (contextNotEmpty) {
			boolean fileidNotEmpty = TextUtils.isEmpty(paramString1);
			if (!fileidNotEmpty) {
				boolean prefidNotEmpty = TextUtils.isEmpty(paramString2);
				if (!prefidNotEmpty) {
					SharedPreferences sPrefs = paramContext.getSharedPreferences(paramString1, 0);
					SharedPreferences.Editor editor = sPrefs.edit();
					editor.remove(paramString2);
					editor.commit();
				}
			}
		}
	}

	// XOR-decodes the slice [paramInt1, paramInt2) of encodedChars with the given key
	private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
		char fv[] = new char[paramInt2 - paramInt1];
		for (int x = 0; x < paramInt2 - paramInt1; x++) {
			fv[x] = ((char) (paramInt3 ^ encodedChars[(paramInt1 + x)]));
		}
		return new String(fv);
	}
}
