/*
 * Two checks that return null when the input passes and a fixed decoded message when it fails.
 */
package li.xue.verify;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	public static String validateIdCard(String id) {
		// Null or empty input fails; otherwise only length counts, so 18 characters of any kind
		// pass and 17 or 19 return the message.
		return!TextUtils.isEmpty(id) && id.length()==18 ? null : decodeString(0, 16, 7234);
	}

	public static String validateByPattern(String credential) {
		// Compiled on every call; matches() needs the whole string to fit, and a null credential
		// throws NullPointerException from matcher.
		Pattern pattern = Pattern.compile(decodeString(16, 22, 8231));
		Matcher matcher = pattern.matcher(credential);

		return matcher.matches() ? null : decodeString(22, 35, 9371);
	}
	

	private static short[] encodedTable = {
			-27927, 21183, -26749, 20405, 25667, -30403, 17124, 21071, 
			30497, 25644, -7346, -26699, 29826, 31655, -27695, 19751, 
			8316, 28199, 8202, -16510, 8314, 8204, 28822, 32716, 
			31247, -20610, 27297, 27318, 16668, -9321, -20628, 19547, 
			17278, -21752, 30206
	};

	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}
}
