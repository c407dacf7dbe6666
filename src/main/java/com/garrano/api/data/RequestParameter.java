/*
 * A key/value pair; sorting orders parameters by key, case-sensitively.
 */
package com.garrano.api.data;

public class RequestParameter extends AbstractModel implements Comparable<RequestParameter>{
	
	public String key;
	public String value;
	
	@Override
	public int compareTo(RequestParameter another) {
		return key.compareTo(another.key);
	}

}
