package li.xue.verify;

/**
 * Receives a request's parsed reply on the main thread.
 */
public interface ResultCallback<T> {
	/**
	 * May receive null when a subclass parses to a null result.
	 */
	void onResult(T response);
}
