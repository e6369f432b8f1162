package li.xue.verify;

import android.app.Activity;
import android.content.Context;

/**
 * Static state shared across the process. appContext stays null until some caller assigns it, and
 * AppInfo checks for that case before use.
 */
public class AppConfig {
	public static Activity currentActivity;
	public static Context appContext;
	public static boolean running;
	public static boolean debugEnabled;
	public static boolean inForeground;
	public static boolean networkReady;
	public static String versionName;
	public static String packageName;
	public static boolean splashShown = false;
	public static boolean updateChecked = false;
	public static int timeoutSeconds = 180;
	public static int retryTimes = 0;
	public static int pageSize = 20;
	public static boolean loggedIn;
	// The identity check's state: set by com.identify.api.BbIdentifySdk and the server's replies.
	public static String appKey;
	public static boolean initialized;
	public static boolean pollFinished;
	public static boolean identifying;
	public static boolean retryRequested;
	public static boolean configLoaded;
	public static boolean enableVerify;
	public static boolean verified;
	public static boolean callbackSent;
	/**
	 * Seconds between two runs of the check request; the verify config's refreshInterval.
	 */
	public static int delaySeconds;
	public static int serverTime;
	public static int age;
	public static int identifyToken;
}
