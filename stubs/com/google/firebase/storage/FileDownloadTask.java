// Stand-in for FileDownloadTask of Firebase Storage (com.google.firebase:firebase-storage), which
// no registry serves here. A real Task (backed by a TaskCompletionSource) for copying a stored
// file to a local one: progress listeners hear, on the main thread, the bytes copied so far after
// each chunk; then the task succeeds with the final snapshot, or fails (a partial copy is
// deleted). StorageReference.getFile starts the copy on the main looper.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike the real FileDownloadTask, which is a StorageTask, this one extends Task directly and has
 * no pause, resume or cancel; nothing ever cancels mSource, so isCanceled always answers false.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    private static final int CHUNK_SIZE = 256 * 1024;

    public class TaskSnapshot {
        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> mSource = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> mTask = mSource.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> mProgressListeners = new ArrayList<>();

    FileDownloadTask() {
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    // Runs on the main thread (posted by StorageReference.getFile).
    void copy(File source, File destination) throws IOException {
        // The whole copy runs at once on the main thread, whereas the real library reads on its
        // own background threads and only delivers listener calls on the main thread.
        long total = source.length();
        long transferred = 0;
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[CHUNK_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    transferred += count;
                    reportProgress(new TaskSnapshot(transferred, total));
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            destination.delete();
            throw e;
        } finally {
            in.close();
        }
        if (total == 0)
            reportProgress(new TaskSnapshot(0, 0));
        mSource.setResult(new TaskSnapshot(transferred, total));
    }

    void fail(Exception e) {
        mSource.setException(e);
    }

    private void reportProgress(TaskSnapshot snapshot) {
        for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(mProgressListeners))
            listener.onProgress(snapshot);
    }

    // The rest of Task is answered by the TaskCompletionSource's task.

    @Override
    public boolean isComplete() {
        return mTask.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return mTask.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return mTask.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return mTask.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return mTask.getException();
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        mTask.addOnFailureListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        mTask.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        mTask.addOnFailureListener(activity, listener);
        return this;
    }
}
