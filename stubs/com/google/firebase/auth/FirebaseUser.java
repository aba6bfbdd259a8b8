// Stand-in for the Firebase Auth client library: an account of FirebaseAuth's in-memory store.
package com.google.firebase.auth;

public class FirebaseUser {
	private final String uid;
	
	FirebaseUser(String uid) {
		this.uid = uid;
	}
	
	public String getUid() {
		return uid;
	}
}
