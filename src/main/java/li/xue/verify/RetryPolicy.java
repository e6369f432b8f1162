package li.xue.verify;

/**
 * Timeout of the next attempt, and whether a failed attempt may be retried: retry() throws the
 * error when it may not.
 */
public interface RetryPolicy {
	int getCurrentTimeout();

	int getCurrentRetryCount();

	/**
	 * Returning normally allows another attempt, and the caller loops.
	 */
	void retry(ErrorInfo error) throws ErrorInfo;
}
