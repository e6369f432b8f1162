/*
 * Base class of every queued request. The dispatchers read method, url, retryPolicy and
 * responseDelivery directly and call getHeaders, getBody and parseNetworkResponse on a worker
 * thread. The DeliveryExecutor then calls deliverResponse or deliverError on the main thread.
 */
package li.xue.verify;

import java.util.Collections;
import java.util.Map;

/**
 * A request of the queue. Subclasses give its headers and body, parse the server's reply and hand
 * the result to their callback; errors go to the ErrorCallback.
 */
public abstract class Request<T> {

	/** 1 is POST; any other value is sent as GET. */
	final int method;

	final String url;

	private final ErrorCallback errorCallback;

	/** Timeout of each attempt and how often a timed-out attempt is retried. */
	RetryPolicy retryPolicy = new DefaultRetryPolicy();

	/** Set before the request goes to the network, and told when it is done there. */
	ResponseDelivery responseDelivery;

	/** A stored reply that this request refreshes. */
	CacheEntry cacheEntry;

	protected Request(int method, String url, ErrorCallback errorCallback) {
		this.method = method;
		this.url = url;
		this.errorCallback = errorCallback;
	}

	/**
	 * The URL alone is the key, so two requests to the same URL with different bodies share one
	 * cache entry.
	 */
	public String getCacheKey() {
		return url;
	}

	public void setCacheEntry(CacheEntry entry) {
		cacheEntry = entry;
	}

	void setResponseDelivery(ResponseDelivery delivery) {
		responseDelivery = delivery;
	}

	/** Nothing in the app cancels a request. */
	public boolean isCanceled() {
		return false;
	}

	/**
	 * Markers and finish log only when QueueLog.enabled is set, so otherwise they cost only a flag
	 * check.
	 */
	void addMarker(String tag) {
		if (QueueLog.enabled) {
			QueueLog.verbose("%s %s", tag, url);
		}
	}

	void finish(String tag) {
		if (QueueLog.enabled) {
			QueueLog.debug("finished (%s) %s", tag, url);
		}
	}

	protected Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	protected byte[] getBody() {
		return null;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	protected void deliverError(ErrorInfo error) {
		// A null ErrorCallback drops the error silently; subclasses that override this method lose
		// that check.
		if (errorCallback != null) {
			errorCallback.onError(error);
		}
	}
}
