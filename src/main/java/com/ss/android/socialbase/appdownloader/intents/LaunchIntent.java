/*
 * Builds an Intent that carries the download's file path, a fixed string value and a true flag
 * under extra names, and sets an action. Every name and the action are recovered at run time. Each
 * is decoded from the local table, decrypted by PackageUriIntentProvider.decryptText, then
 * XOR-decoded with a key obtained the same way. FLAG_ACTIVITY_NEW_TASK lets the intent start from
 * a non-activity context.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.appdownloader.environment.Base64XorCodec;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

public class LaunchIntent extends AbstractIntentProvider {
	private static short[] encoded = {8008, 5146, 5148, 9940, 9949, 9054, 9046, 5753, 5746, 2174, 2171, 2174};
	public LaunchIntent(Context context, DownloadSettings setting, String filePath) {
		super(context, setting, filePath);
	}

	@Override
	public Intent buildIntent() {
		// The key is recovered first, because every later name passes through decodeXor with it.
		String obfKey = PackageUriIntentProvider.decryptText(decode(0,1,7995));
		String filePathName = PackageUriIntentProvider.decryptText(decode(1,3,5243));
		filePathName = Base64XorCodec.decodeXor(filePathName, obfKey);
		String stringExtraName = PackageUriIntentProvider.decryptText(decode(3,5,9909));
		stringExtraName = Base64XorCodec.decodeXor(stringExtraName, obfKey);
		String booleanExtraName = PackageUriIntentProvider.decryptText(decode(5,7,9023));
		booleanExtraName = Base64XorCodec.decodeXor(booleanExtraName, obfKey);
		String actionUri = PackageUriIntentProvider.decryptText(decode(7,9,5656));
		actionUri = Base64XorCodec.decodeXor(actionUri, obfKey);
		Intent intent = new Intent();
		// filePath is inherited from AbstractIntentProvider and set by the constructor.
		intent.putExtra(filePathName, filePath);
		intent.putExtra(stringExtraName, decode(9,12,2132));
		intent.putExtra(booleanExtraName, true);
		intent.setAction(actionUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(0x00008000);
		return intent;
	}

	// XOR-decodes the range [start, end) of the encoded table with the given key.
	private static String decode(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(result);
	}
}
