/*
 * Reads the app's version code and package name through AppConfig.appContext, with fixed fallbacks
 * when there is no context or the lookup throws.
 */
package li.xue.verify;

public class AppInfo {

	public static int getVersionCode() {
		// Kept as the result when appContext is null or getPackageInfo throws.
		int flag = 99999999;
		try {
			if (AppConfig.appContext != null) {
				flag = AppConfig.appContext.getPackageManager().getPackageInfo(
						AppConfig.appContext.getPackageName(), 0).versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String getPackageName() {
		if(AppConfig.appContext==null) return decodeString(0, 8, 3054);
		// An exception from getPackageName leaves this empty string as the result.
		String flag = "";
		try {
			flag = AppConfig.appContext.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	

	private static short[] encodedTable = {
			2957, 2945, 2947, 3008, 2970, 2955, 2973, 2970
	};
	

	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}
}
