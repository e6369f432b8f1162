package li.xue.verify;

/**
 * The server could not be reached, or did not answer in time.
 */
@SuppressWarnings("serial")
public class NetworkException extends ErrorInfo {
	public NetworkException() {
		super();
	}

	/**
	 * Lets a failure keep whatever reply came.
	 */
	public NetworkException(NetworkResponse response) {
		super(response);
	}
}
