package belvabex;

/** simple holder for one tag value */
final class TagRecord {
	int fileId;
	int tagId;
	String value;
	
	/** constructor */
	public TagRecord(int fileId, int tagId, String value) {
		this.fileId = fileId;
		this.tagId = tagId;
		// truncate overly long values
		if (value != null && value.length() > 4096)
			value = value.substring(0, 4096);
		// A 5000-character value keeps its first 4096 characters, and null passes through
		// unchanged.
		this.value = value;
	}
}
