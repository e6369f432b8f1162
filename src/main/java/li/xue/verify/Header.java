package li.xue.verify;

/**
 * One response header, as kept in CacheEntry.allHeaders.
 */
public final class Header {

	public final String name;

	public final String value;

	/**
	 * Neither part is checked, so either may be null.
	 */
	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
