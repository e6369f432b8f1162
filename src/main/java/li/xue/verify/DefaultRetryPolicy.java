/*
 * Retry policy whose timeout grows on each retry and whose attempt count is capped; retry either
 * allows another try or rethrows the error it was given.
 */
package li.xue.verify;

public class DefaultRetryPolicy implements RetryPolicy {

	public static final int DEFAULT_TIMEOUT_MS = 25000;

	public static final int DEFAULT_MAX_RETRIES = 1;

	public static final float DEFAULT_BACKOFF_MULT = 1f;

	private int timeoutMs;

	private final int maxRetries;

	private final float backoffMultiplier;

	private int attemptCount;


	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	public DefaultRetryPolicy(int timeoutMs, int maxRetries,
			float backoffMultiplier) {
		this.timeoutMs = timeoutMs;
		this.maxRetries = maxRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	@Override
	public int getCurrentTimeout() {
		return timeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return attemptCount;
	}

	public float getBackoffMultiplier() {
		return backoffMultiplier;
	}


	/**
	 * With the defaults, the first call raises the count to 1 and the timeout from 25000 to 50000
	 * ms and returns; a second call reaches count 2, above maxRetries 1, and rethrows. The timeout
	 * grows even on that final call.
	 */
	@Override
	public void retry(ErrorInfo error) throws ErrorInfo {
		attemptCount++;
		timeoutMs += (int) (timeoutMs * backoffMultiplier);
		if (!hasAttemptsRemaining()) {
			throw error;
		}
	}

	protected boolean hasAttemptsRemaining() {
		return attemptCount <= maxRetries;
	}
}
