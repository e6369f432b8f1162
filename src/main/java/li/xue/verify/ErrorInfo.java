package li.xue.verify;

/**
 * Base of the queue's errors. networkResponse is the server's reply when there was one.
 */
@SuppressWarnings("serial")
public class ErrorInfo extends Exception {

	public final NetworkResponse networkResponse;

	public ErrorInfo() {
		networkResponse = null;
	}

	public ErrorInfo(String detailMessage) {
		super(detailMessage);
		networkResponse = null;
	}

	public ErrorInfo(String detailMessage, Exception reason) {
		super(detailMessage, reason);
		networkResponse = null;
	}

	/**
	 * No message here: the reply itself carries the detail, so getMessage returns null.
	 */
	public ErrorInfo(NetworkResponse response) {
		networkResponse = response;
	}
}
