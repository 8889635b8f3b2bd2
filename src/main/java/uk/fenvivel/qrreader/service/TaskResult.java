/*
 * The int type tells which task made the result, and keyed values carry its data. The values sit
 * in a HashMap, so a missing key reads as null and a repeated put overwrites.
 */
package uk.fenvivel.qrreader.service;

import java.util.HashMap;

/**
 * The outcome of a BackgroundTask: a type that tells the listener which task ran, and named values.
 */
public class TaskResult {
	private final int type;
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public TaskResult(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
