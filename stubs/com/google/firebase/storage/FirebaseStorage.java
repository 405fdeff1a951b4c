// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves
// here. The bucket is a local folder named by the Java system property firebase.storage.dir; with
// no such property every call on a reference fails as offline storage does. See StorageReference.
package com.google.firebase.storage;

public class FirebaseStorage {

    /** System property naming the local folder that stands for the bucket root. */
    static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseStorage();
        return sInstance;
    }

    /** The bucket root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
