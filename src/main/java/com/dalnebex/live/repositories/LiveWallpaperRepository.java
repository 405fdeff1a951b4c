/*
 * Holds the live wallpaper directory, a JSON list of string maps fetched from Firebase Storage,
 * and hands it to one waiting listener. loadDirectory downloads it asynchronously, shuffles it,
 * notifies a listener stored by getData and writes the raw JSON to a cache file.
 * loadDirectoryFromCache can later parse that file without shuffling. getData answers at once when
 * data or an error is already held, and otherwise stores the listener, replacing any earlier one.
 * clear resets all three fields. Static helpers turn a source path into remote, preview and
 * external-storage paths, and getFileCache lazily creates a size-capped media cache.
 */
package com.dalnebex.live.repositories;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.dalnebex.live.R;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class LiveWallpaperRepository {
    public static String DIRECTORY_URL_FS = "LiveWallpapers/directory-v300.json";
    /**
     * Upper limit passed to getBytes; a directory file larger than 1 MB makes the download fail.
     */
    protected static int DIRECTORY_MAX_BYTES = 1024 * 1024;
    protected static long TIMESPAN_DATA_OLD = 1000 * 60 * 60 * 24;  // 1 day in millis
    protected static int MAX_FILECACHE_SIZE = 1024 * 1024 * 100;    // 100MB
    /**
     * Created by the first getFileCache call and reused after that.
     */
    SimpleCache mFileCache;

    public interface OnDirectoryListener {
        void onSuccess(ArrayList<Map<String, String>> data);
        void onFailure(Exception ex);
    }
    /**
     * Holds at most one waiting listener. It is cleared right after its callback, so each listener
     * is notified once.
     */
    protected OnDirectoryListener mListener;

    protected ArrayList<Map<String, String>> mDirectoryData;
    protected Exception mDirectoryException;
    protected boolean mIsLoading = false;
    /**
     * elapsedRealtime of the last network or cache load, and 0 before any. isDataOld is therefore
     * true before the first load once the device has been up more than a day.
     */
    protected long mTimeLoaded = 0;

    public LiveWallpaperRepository() {
    }

    /**
     * Returns as soon as the request starts; mIsLoading stays true until the success or failure
     * callback clears it.
     */
    public void loadDirectory(final Context context) {
        mIsLoading = true;
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference fileRef = storageRef.child(DIRECTORY_URL_FS);
        fileRef.getBytes(DIRECTORY_MAX_BYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                mIsLoading = false;
                mTimeLoaded = SystemClock.elapsedRealtime();
                // Decoded with the platform default charset, the same one saveToCache and
                // loadFromCache use.
                String data = new String(bytes);

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Map<String, String>>>() {}.getType();
                mDirectoryData = gson.fromJson(data, type);
                Collections.shuffle(mDirectoryData);

                if (mListener != null) {
                    mListener.onSuccess(mDirectoryData);
                    mListener = null;
                }

                // The unshuffled JSON string is cached, so loadDirectoryFromCache yields the
                // file's original order.
                saveToCache(context, data);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                mIsLoading = false;
                // The error is kept, so getData reports it at once until clear() runs or a later
                // load sets data, which getData checks first.
                mDirectoryException = ex;

                if (mListener != null) {
                    mListener.onFailure(mDirectoryException);
                    mListener = null;
                }
            }
        });
    }

    /**
     * Returns false when no cache file exists. Unlike loadDirectory it does not shuffle, and it
     * resets the load time, so cached data counts as fresh for another day. Passing false for
     * notifyListener leaves the waiting listener for a later network load.
     */
    public boolean loadDirectoryFromCache(Context context, boolean notifyListener) {
        String data = loadFromCache(context);
        if (data == null)
            return false;

        mTimeLoaded = SystemClock.elapsedRealtime();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Map<String, String>>>() {}.getType();
        mDirectoryData = gson.fromJson(data, type);

        if (mListener != null && notifyListener) {
            mListener.onSuccess(mDirectoryData);
            mListener = null;
        }

        return true;
    }

    /**
     * Stored data wins over a stored error. Only when neither exists does the listener wait,
     * replacing any listener already waiting.
     */
    public void getData(OnDirectoryListener listener) {
        if (mDirectoryData != null)
            listener.onSuccess(mDirectoryData);
        else if (mDirectoryException != null)
            listener.onFailure(mDirectoryException);
        else
            mListener = listener;
    }

    public ArrayList<Map<String, String>> getDataDirectly() {
        return mDirectoryData;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean hasData() {
        return mDirectoryData != null;
    }

    /**
     * True when more than TIMESPAN_DATA_OLD ms have passed since the last network or cache load.
     */
    public boolean isDataOld() {
        return (SystemClock.elapsedRealtime() - mTimeLoaded) > TIMESPAN_DATA_OLD;
    }

    public void clear() {
        mDirectoryData = null;
        mDirectoryException = null;
        mListener = null;
    }

    public String getGroupInfo(Context context, int groupId) {
        if (groupId == 0)
            return context.getString(R.string.lwp_group_desc0);
        if (groupId == 1)
            return context.getString(R.string.lwp_group_desc1);
        if (groupId == 2)
            return context.getString(R.string.lwp_group_desc2);
        if (groupId == 3)
            return context.getString(R.string.lwp_group_desc3);
        if (groupId == 4)
            return context.getString(R.string.lwp_group_desc4);
        if (groupId == 5)
            return context.getString(R.string.lwp_group_desc5);

        // Ids outside 0 to 5 fall through to an empty string.
        return "";
    }

    /**
     * Compares each 'group' value with the decimal id, ignoring case. An entry without 'group'
     * makes the call throw.
     */
    public static ArrayList<Map<String, String>> filter(int groupId, ArrayList<Map<String, String>> data) {
        String strid = Integer.toString(groupId);
        ArrayList<Map<String, String>> output = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("group").equalsIgnoreCase(strid))
                output.add(data.get(i));
        }

        return output;
    }

    /**
     * Walks the directory in its current order and counts entries per group, so pos is the item's
     * index within its group. For groups 1, 2, 1 with a match on the third entry, the result is
     * {1, 1}. Returns null when no thumb matches and throws when mDirectoryData is null.
     */
    public int[] findItem(String url) {
        // int[]{ group.id, item.pos }
        ArrayMap<Integer, Integer> groupCounters = new ArrayMap<>();

        for (int i = 0; i < mDirectoryData.size(); i++) {
            int group = Integer.parseInt(mDirectoryData.get(i).get("group"));
            int pos;
            if (groupCounters.containsKey(group))
                pos = groupCounters.get(group);
            else
                pos = 0;

            if (mDirectoryData.get(i).containsKey("thumb") && mDirectoryData.get(i).get("thumb").equalsIgnoreCase(url))
                return new int[]{group, pos};

            groupCounters.put(group, ++pos);
        }

        return null;
    }

    /**
     * Uses the activity's cache folder with least-recently-used eviction above 100 MB. The first
     * call fixes the folder for all later calls.
     */
    public SimpleCache getFileCache(Activity activity) {
        if (mFileCache == null) {
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(MAX_FILECACHE_SIZE);
            mFileCache = new SimpleCache(new File(activity.getCacheDir(), "DalnebexLWP"), cacheEvictor);
        }

        return mFileCache;
    }

    public static String getFSFilePath(String src) {
        return "LiveWallpapers/" + src.substring(3);
    }

    /**
     * Inserts a 'preview' folder before the file name and appends '.webm', so 'xx/g/w.mp4' becomes
     * 'LiveWallpapers/g/preview/w.mp4.webm'.
     */
    public static String getFSPreviewFilePath(String src) {
        String path = "LiveWallpapers/" + src.substring(3);
        int pos = path.lastIndexOf('/');
        return path.substring(0, pos) + "/preview" + path.substring(pos) + ".webm";
    }

    /**
     * Flattens the path after the first three characters, e.g. "xx/a/b.mp4" gives
     * ".../Dalnebex/LiveWallpapers/a_b.mp4" on external storage.
     */
    public static String getLocalFilePath(String src) {
        String filename = src.substring(3).replace('/', '_');
        return Environment.getExternalStorageDirectory() + File.separator + "Dalnebex"
                + File.separator + "LiveWallpapers" + File.separator + filename;
    }

    /**
     * Write errors are ignored, which leaves whatever file was there before, or none.
     */
    protected void saveToCache(Context context, String data) {
        File file = new File(context.getCacheDir(), "DalnebexLWPRepositoryData.json");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data.getBytes());
        } catch (IOException ex) {
        }
    }

    /**
     * Returns null when the file is missing or reading fails.
     */
    protected String loadFromCache(Context context) {
        File file = new File(context.getCacheDir(), "DalnebexLWPRepositoryData.json");
        if (!file.exists())
            return null;

        // The buffer is sized from the file length cast to int, and a single read call fills it.
        byte[] data = new byte[(int) file.length()];

        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(data);

            return new String(data);
        } catch (IOException ex) {
        }

        return null;
    }
}
