/*
 * Pairs one tag value with its filter list; it displays and sorts by that value and is
 * serializable, so it can be written into export files.
 */
package belvabex;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomTagInfo implements Serializable, Comparable {
	String value;
	ArrayList filters;
	private static final long serialVersionUID = 1L;
	
	public CustomTagInfo(String value, ArrayList filters) {
		this.value = value;
		this.filters = filters;
	}

	public String toString() { 
		return value; 
	}
	
	public int compareTo(Object object) {
		CustomTagInfo info = (CustomTagInfo) object;
		return value.compareTo(info.value);
	}
}
