/*
 * Holds one cached response body with its headers and two expiry times; ttl and softTtl are
 * compared against System.currentTimeMillis, so both are absolute epoch milliseconds.
 */
package li.xue.verify;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CacheEntry {

	public byte[] data;

	public String etag;

	public long serverDate;

	public long lastModified;

	public long ttl;

	public long softTtl;

	public Map<String, String> responseHeaders = Collections.emptyMap();

	public List<Header> allHeaders;
	
	public boolean isExpired() {
		return this.ttl < System.currentTimeMillis();
	}

	public boolean isSoftExpired() {
		return this.softTtl < System.currentTimeMillis();
	}
}
