// Stand-in for StorageReference of Firebase Storage (com.google.firebase:firebase-storage), which
// no registry serves here. A reference names a file by its '/'-separated path under the local
// folder given by the system property firebase.storage.dir (the bucket root). The property is read
// when a call is made. Every call returns at once; the file is read later on the main looper and
// the result reaches the Task's listeners through the main thread, as with the real library.
// Without the property, or without the file, the task fails with an IOException.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    /** The reference at this one's path joined with the relative path given (slashes tidied). */
    public StorageReference child(String pathString) {
        StringBuilder path = new StringBuilder(mPath);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty())
                continue;
            if (path.length() > 0)
                path.append('/');
            path.append(segment);
        }
        return new StorageReference(path.toString());
    }

    /** The whole file in memory; fails when it is missing or longer than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = existingFile();
                    if (file.length() > maxDownloadSizeBytes)
                        throw new IOException("Object at " + mPath + " is " + file.length()
                                + " bytes, more than the maximum of " + maxDownloadSizeBytes + " bytes");
                    source.setResult(readAll(file));
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** Copies the file to destinationFile, reporting progress; see FileDownloadTask. */
    public FileDownloadTask getFile(final File destinationFile) {
        final FileDownloadTask task = new FileDownloadTask();
        runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    task.copy(existingFile(), destinationFile);
                } catch (IOException e) {
                    task.fail(e);
                }
            }
        });
        return task;
    }

    /** The file:// Uri of the file; fails when it is missing. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(Uri.fromFile(existingFile()));
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    // The work is posted so that callers can add their listeners first and results never arrive
    // inside the call.
    private static void runLater(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private File existingFile() throws IOException {
        String root = System.getProperty(FirebaseStorage.DIR_PROPERTY);
        if (root == null || root.isEmpty())
            throw new IOException("Firebase Storage is offline (no bucket folder: system property "
                    + FirebaseStorage.DIR_PROPERTY + " is not set); cannot reach " + mPath);
        File file = new File(root, mPath);
        if (!file.isFile())
            throw new FileNotFoundException("Object does not exist at location: " + mPath);
        return file;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
