/*
 * Error type that can carry an Intent; when one is present, getMessage returns a fixed decoded
 * text instead of the message held by the parent class.
 */
package li.xue.verify;

import android.content.Intent;

public class IntentException extends ErrorInfo {

	private Intent intent;

	public IntentException() {
		super();
	}

	public IntentException(String detailMessage, Exception reason) {
		super(detailMessage, reason);
	}

	public IntentException(String detailMessage) {
		super(detailMessage);
	}

	public IntentException(NetworkResponse response) {
		super(response);
	}

	public IntentException(Intent intent) {
		super();
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Only the Intent constructor sets intent, so objects built with the other constructors report
	 * the parent's message.
	 */
	@Override
	public String getMessage() {
		if (intent != null) {
			return decodeString(0, 36, 6656);
		} else {
			return super.getMessage();
		}
	}
	

	private static short[] encodedTable = {
			6741, 6771, 6757, 6770, 6688, 6766, 6757, 6757, 6756, 6771, 
			6688, 6772, 6767, 6688, 6696, 6770, 6757, 6697, 6757, 6766, 
			6772, 6757, 6770, 6688, 6755, 6770, 6757, 6756, 6757, 6766, 
			6772, 6761, 6753, 6764, 6771, 6702
	};
	
	/**
	 * XORs entries start to end-1 with key; the call above reads all 36 entries.
	 */
	private static String decodeString(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			buf[i] = (char) (encodedTable[start + i] ^ key);
		}
		return new String(buf);
	}
}
