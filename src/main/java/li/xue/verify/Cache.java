package li.xue.verify;

/**
 * Where the queue looks for stored replies before it goes to the network. The identity server's
 * replies are never stored, so every lookup misses and each request goes to the server.
 */
public class Cache {

	public void initialize() {
	}

	public CacheEntry get(String key) {
		// Always a miss: no key ever finds a stored reply.
		return null;
	}
}
