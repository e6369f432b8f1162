package li.xue.verify;

/**
 * Receives a request's failure on the main thread.
 */
public interface ErrorCallback {
	/**
	 * Never called when the request was built with a null callback.
	 */
	void onError(ErrorInfo errorInfo);
}
