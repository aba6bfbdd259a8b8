// Part of the small in-memory replacement for the Firebase Realtime Database client: what a node
// reports of its children. Calls arrive on the main thread.
package com.google.firebase.database;

public interface ChildEventListener {
	void onChildAdded(DataSnapshot snapshot, String previousChildName);
	
	void onChildChanged(DataSnapshot snapshot, String previousChildName);
	
	void onChildRemoved(DataSnapshot snapshot);
	
	void onChildMoved(DataSnapshot snapshot, String previousChildName);
	
	void onCancelled(DatabaseError error);
}
