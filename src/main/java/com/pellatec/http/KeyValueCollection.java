package com.pellatec.http;

import java.util.ArrayList;

/**
 * Request parameters in the order they are added; numbers are sent as their text.
 */
public class KeyValueCollection extends ArrayList<BasicNameValuePair> {
	private static final long serialVersionUID = 1L;

	public void add(String name, String value) {
		add(new BasicNameValuePair(name, value));
	}

	public void add(String name, int value) {
		add(name, String.valueOf(value));
	}

	public void add(String name, double value) {
		add(name, String.valueOf(value));
	}
}
