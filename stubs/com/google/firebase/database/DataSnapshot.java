// Part of the small in-memory replacement for the Firebase Realtime Database client: one child's
// key and a copy of its value (a HashMap for a node with children).
package com.google.firebase.database;

public class DataSnapshot {
	private final String key;
	private final Object value;
	
	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> type) {
		return (T) value;
	}
}
