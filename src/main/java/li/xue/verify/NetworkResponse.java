package li.xue.verify;

import java.util.Map;

/**
 * Raw reply: the body bytes and the response headers.
 */
public class NetworkResponse {

	public final byte[] data;

	public final Map<String, String> headers;

	/**
	 * The array and the map are kept as given, not copied.
	 */
	public NetworkResponse(byte[] data, Map<String, String> headers) {
		this.data = data;
		this.headers = headers;
	}
}
