/*
 * Turns typed values into strings with String.valueOf and passes them, with the mode number as a
 * string, to PrefsStore.writeRaw through the synchronized helper Blank. A value can only be read
 * back through PrefsReader with the same mode number. A null context, empty names, a null value
 * and any exception from the store are all dropped silently, so a caller cannot tell whether a
 * write happened.
 */
package hc.sdl.ads;

import android.content.Context;
import android.text.TextUtils;

public class PrefsWriter {
	/**
	 * For example, 1.5f is stored as the string 1.5, which getFloatPref parses back with the same
	 * mode.
	 */
	public static void setFloatPref(Context paramContext, String paramString1, String paramString2, float paramFloat, int paramInt) {
		String str = String.valueOf(paramFloat);
		Blank(paramContext, paramString1, paramString2, str, paramInt);
	}

	/**
	 * Static synchronized, so writes from all setters run one at a time on PrefsWriter's class
	 * lock.
	 */
	private static synchronized void Blank(Context context, String fileid, String prefid, String value,
			int fileOpMode) {
		boolean contextNotEmpty = context != null;
		if (contextNotEmpty) {

			boolean fileidNotEmpty = TextUtils.isEmpty(fileid);
			if (!fileidNotEmpty) {
				boolean prefidNotEmpty = TextUtils.isEmpty(prefid);
				if (!prefidNotEmpty) {
					boolean valueNotNull = value != null;
					if (valueNotNull)
						try {
							// Appending an empty string turns a mode such as 3 into the text 3,
							// the form readRaw later parses with Integer.parseInt.
							PrefsStore.writeRaw(context, fileid, prefid, value, fileOpMode + "");
						} catch (Exception localException) {
						}
				}
			}
		}
	}

	/**
	 * Stores a two-character decoded value instead of one from the caller, passing it through the
	 * same checks as the other setters.
	 */
	public static void setFixedPref(Context context, String paramString1, String prefid, int fileOpMode) {
		String fixedValue = decodeString(0, 2, 4794);
		Blank(context, paramString1, prefid, fixedValue, fileOpMode);
	}

	public static void setCharPref(Context paramContext, String paramString1, String paramString2, char paramChar, int paramInt) {
		String str = String.valueOf(paramChar);
		Blank(paramContext, paramString1, paramString2, str, paramInt);
	}

	public static void setBooleanPref(Context paramContext, String paramString1, String paramString2, boolean paramBoolean, int paramInt) {
		String str = String.valueOf(paramBoolean);
		Blank(paramContext, paramString1, paramString2, str, paramInt);
	}

	public static void setDoublePref(Context paramContext, String paramString1, String paramString2, double paramDouble, int paramInt) {
		String str = String.valueOf(paramDouble);
		Blank(paramContext, paramString1, paramString2, str, paramInt);
	}

	public static void setIntPref(Context paramContext, String paramString1, String paramString2, int paramInt1, int paramInt2) {
		String str = String.valueOf(paramInt1);
		Blank(paramContext, paramString1, paramString2, str, paramInt2);
	}

	public static void setLongPref(Context paramContext, String paramString1, String paramString2, long paramLong, int paramInt) {
		String str = String.valueOf(paramLong);
		Blank(paramContext, paramString1, paramString2, str, paramInt);
	}

	/**
	 * A null paramString3 is skipped by Blank, so any earlier value under the key stays in place.
	 */
	public static void setStringPref(Context paramContext, String paramString1, String paramString2, String paramString3, int paramInt) {
		Blank(paramContext, paramString1, paramString2, paramString3, paramInt);
	}

	private static short[] encodedChars = { 4759, 4759 };

	// XOR-decodes the slice [startIndex, endIndex) of encodedChars with the given key
	private static String decodeString(int startIndex, int endIndex, int decryptionKey) {
		char[] numArray = new char[endIndex - startIndex];
		for (int i = 0; i < endIndex - startIndex; i++) {
			numArray[i] = ((char) (decryptionKey ^ encodedChars[(startIndex + i)]));
		}

		return new String(numArray);
	}
}
