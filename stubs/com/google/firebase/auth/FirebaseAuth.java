// Stand-in for the Firebase Auth client library: accounts live in memory for this process, with no
// email or password rules and no persistence. The tasks are play-services-tasks' own.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.UUID;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private final HashMap<String, String> passwords = new HashMap<>();
	private final HashMap<String, FirebaseUser> accounts = new HashMap<>();
	private FirebaseUser currentUser;
	
	public static FirebaseAuth getInstance() {
		return instance;
	}
	
	public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		// Fails here with a plain Exception on an already completed task, whereas the real client
		// throws FirebaseAuthUserCollisionException.
		if (accounts.containsKey(email)) {
			return Tasks.forException(new Exception("An account with this email already exists."));
		}
		passwords.put(email, password);
		accounts.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
		return signInWithEmailAndPassword(email, password);
	}
	
	public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		if (!accounts.containsKey(email)) {
			return Tasks.forException(new Exception("No account exists with this email."));
		}
		if (!passwords.get(email).equals(password)) {
			return Tasks.forException(new Exception("The password is wrong."));
		}
		currentUser = accounts.get(email);
		return Tasks.forResult(new AuthResult() {});
	}
	
	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}
}
