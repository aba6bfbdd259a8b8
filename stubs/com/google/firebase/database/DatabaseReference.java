// Part of the small in-memory replacement for the Firebase Realtime Database client: a path in
// FirebaseDatabase's tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
	private final FirebaseDatabase database;
	private final List<String> path;
	
	DatabaseReference(FirebaseDatabase database, List<String> path) {
		this.database = database;
		this.path = path;
	}
	
	public DatabaseReference child(String key) {
		ArrayList<String> childPath = new ArrayList<>(path);
		childPath.addAll(FirebaseDatabase.split(key));
		return new DatabaseReference(database, childPath);
	}
	
	// Merges the given children into this node; a null value removes that child.
	public Task<Void> updateChildren(Map<String, Object> children) {
		database.update(path, children);
		return Tasks.forResult(null);
	}
	
	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		database.listen(path, listener);
		return listener;
	}
	
	public void removeEventListener(ChildEventListener listener) {
		database.unlisten(path, listener);
	}
}
