// A stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a Google sign-in
// service that can't be had here. Email/password accounts are kept in memory while the app runs;
// results come as play-services-tasks Tasks, whose listeners run on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    // email -> password and email -> user, for every account created since the app started
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseAuth();
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Like the real service, a new account is signed in at once.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mUsers.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        if (password == null || password.length() < 6)
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));

        mPasswords.put(email, password);
        mUsers.put(email, new FirebaseUser(email));
        return signIn(mUsers.get(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!mUsers.containsKey(email))
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!mPasswords.get(email).equals(password))
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));

        return signIn(mUsers.get(email));
    }

    public void signOut() {
        mCurrentUser = null;
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        mCurrentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
