package com.google.firebase.storage;

import java.io.File;

/**
 * Stands in for the Firebase Storage SDK and its server, neither of which is served here: a bucket
 * is a folder under java.io.tmpdir/firebase-storage, named by the bucket of the gs:// address.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new StorageReference(new File(root, url.replaceFirst("^gs://", "")));
    }
}
