// Small working replacement for the Firebase Realtime Database client: one tree of maps in memory
// for this process. A listener, until removed, hears of the children its node already has, then of
// each child added, changed or removed, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FirebaseDatabase {
	private static final FirebaseDatabase instance = new FirebaseDatabase();
	private final HashMap<String, Object> root = new HashMap<>();
	private final ArrayList<Watch> watches = new ArrayList<>();
	
	public static FirebaseDatabase getInstance() {
		return instance;
	}
	
	/**
	 * Any characters are accepted in the path here, whereas the real client rejects paths
	 * containing '.', '#', '$', '[' or ']'.
	 */
	public DatabaseReference getReference(String path) {
		return new DatabaseReference(this, split(path));
	}
	
	static List<String> split(String path) {
		ArrayList<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
		keys.removeIf(String::isEmpty);
		return keys;
	}
	
	synchronized void listen(List<String> path, ChildEventListener listener) {
		Watch watch = new Watch(path, listener);
		watches.add(watch);
		watch.report(children(path));
	}
	
	synchronized void unlisten(List<String> path, ChildEventListener listener) {
		watches.removeIf(watch -> watch.path.equals(path) && watch.listener == listener);
	}
	
	@SuppressWarnings("unchecked")
	synchronized void update(List<String> path, Map<String, Object> values) {
		HashMap<String, Object> node = root;
		for (String key : path) {
			Object next = node.get(key);
			if (!(next instanceof HashMap)) {
				next = new HashMap<String, Object>();
				node.put(key, next);
			}
			node = (HashMap<String, Object>) next;
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getValue() == null) {
				node.remove(entry.getKey());
			} else {
				// A key containing slashes is stored here as one literal key, whereas the real
				// updateChildren treats it as a deeper path.
				node.put(entry.getKey(), copy(entry.getValue()));
			}
		}
		// A node left with no children no longer exists.
		for (int depth = path.size(); depth > 0; depth--) {
			Map<String, Object> parent = (Map<String, Object>) find(path.subList(0, depth - 1));
			if (((Map<?, ?>) parent.get(path.get(depth - 1))).isEmpty()) {
				parent.remove(path.get(depth - 1));
			}
		}
		for (Watch watch : watches) {
			watch.report(children(watch.path));
		}
	}
	
	private Object find(List<String> path) {
		Object node = root;
		for (String key : path) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> children(List<String> path) {
		Object node = find(path);
		return node instanceof Map ? (HashMap<String, Object>) copy(node) : new HashMap<>();
	}
	
	private static Object copy(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		HashMap<String, Object> copy = new HashMap<>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
		}
		return copy;
	}
	
	private static class Watch {
		final List<String> path;
		final ChildEventListener listener;
		HashMap<String, Object> seen = new HashMap<>();
		
		Watch(List<String> path, ChildEventListener listener) {
			this.path = path;
			this.listener = listener;
		}
		
		// Compares the node's children with those last reported and posts the differences.
		void report(final HashMap<String, Object> now) {
			final HashMap<String, Object> before = seen;
			seen = now;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String previous = null;
					for (String key : new TreeSet<>(now.keySet())) {
						if (!before.containsKey(key)) {
							listener.onChildAdded(new DataSnapshot(key, now.get(key)), previous);
						} else if (!before.get(key).equals(now.get(key))) {
							listener.onChildChanged(new DataSnapshot(key, now.get(key)), previous);
						}
						previous = key;
					}
					for (String key : before.keySet()) {
						if (!now.containsKey(key)) {
							listener.onChildRemoved(new DataSnapshot(key, before.get(key)));
						}
					}
				}
			});
		}
	}
}
