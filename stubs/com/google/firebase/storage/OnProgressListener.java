// Stand-in for OnProgressListener of Firebase Storage (com.google.firebase:firebase-storage),
// which no registry serves here. Told, on the main thread, how far a download has got.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
