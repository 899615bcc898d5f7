package belvabex;

/** simple holder for one tag value */
final class TagRecord {
	int id;
	int flags;
	String value;
	
	/** constructor */
	public TagRecord(int id, int flags, String value) {
		this.id = id;
		this.flags = flags;
		// truncate overly long values
		if (value != null && value.length() > 4096)
			value = value.substring(0, 4096);
		this.value = value;
	}
}
