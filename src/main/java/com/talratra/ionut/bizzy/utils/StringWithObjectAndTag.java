/*
 * Pairs a display label with a payload and a tag, and toString returns only the label, so list
 * widgets show just that text.
 */
package com.talratra.ionut.bizzy.utils;

import java.io.Serializable;

public class StringWithObjectAndTag implements Serializable {
	public String string;
	public Object object;
	public String tag;

	public StringWithObjectAndTag(String aString, String tag, Object aObject) {
		this.string = aString;
		this.object = aObject;
		this.tag = tag;
	}

	public String toString() {
		return string;
	}
}
