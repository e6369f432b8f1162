/*
 * Holds either a result with its cache entry or an error: the error constructor leaves result and
 * cacheEntry null, and the other constructor leaves error null.
 */
package li.xue.verify;

/**
 * A parsed reply: result on success, error otherwise. cacheEntry is what may be stored for the
 * reply; intermediate marks a cached reply that a network reply will follow.
 */
public class Response<T> {

	public final T result;

	public final CacheEntry cacheEntry;

	public final ErrorInfo error;

	/**
	 * Left false by both constructors; DeliveryExecutor skips finish while it is true.
	 */
	public boolean intermediate = false;

	public Response(T result, CacheEntry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	public Response(ErrorInfo error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}
}
