/*
 * Loads a bundled game directory and per-game story files, each a JSON list of string maps, and
 * manages a cache folder for story files. loadDirectory reads the directory once, reduces the
 * flags of kids games to the kids bit, shuffles the list and keeps it in mDirectory.
 * filterDirectory then picks entries by platform and category bits and orders them by a sort code,
 * while findStoryInDirectory searches the kept list. loadStoryFromFile parses a story and makes
 * relative 'src' values point into the story file's folder. Cache helpers map a source path to a
 * flat file name and delete subfolders older than five minutes.
 */
package com.dalnebex.live.repositories;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class GameRepository {
    /**
     * Category bits stored as a decimal string under 'flags'. An entry matches a filter when any
     * of its bits overlaps the requested mask.
     */
    public final static int FLAG_FINISHED = 1;
    public final static int FLAG_INTERNAL = 2;
    public final static int FLAG_SPONSORED = 4;
    public final static int FLAG_NEGATIVE = 32;     // Negative content
    public final static int FLAG_GIRLY = 64;
    public final static int FLAG_KIDS = 128;
    public final static int FLAG_CHRISTIAN = 1024;
    public final static int FLAG_EDU = 2048;
    public final static int FLAG_OTHER_IMPORTANT = 4096;
    public final static int FLAG_ACTION = 8192;
    public final static int FLAG_ADVENTURE = 16384;
    public final static int FLAG_CASUAL = 32768;
    public final static int FLAG_RACING = 65536;
    public final static int FLAG_SIMULATION = 131072;
    public final static int FLAG_SPACE = 262144;
    public final static int FLAG_SPORTS = 524288;
    public final static int FLAG_STRATEGY = 1048576;
    public final static int FLAG_FEATURED = 2089024;        // GIRLY | ACTION | ADVENTURE | CASUAL | RACING | SIMULATION | SPACE | SPORTS | STRATEGY

    // Platform filter. One or more may appear in 'platformFlags'. If none, the game counts as Android
    public final static int PLATFORM_FLAG_ANDROID = 1;
    public final static int PLATFORM_FLAG_IOS = 2;
    public final static int PLATFORM_FLAG_PC = 16;
    public final static int PLATFORM_FLAG_PS4 = 128;
    public final static int PLATFORM_FLAG_XBOXONE = 1024;

    private static final String DIRECTORY_URL = "file:///android_asset/x_games/directory.json";

    private static final long CACHE_DIR_EXPIRY_MS = 300000;     // 5min

    private static final String CACHE_DIR = "dalnebex_gamestory_cache";

    private static final String TAG = "GameRepository";

    /**
     * Null until the first loadDirectory; after that every call returns this same shuffled list,
     * and findStoryInDirectory searches it.
     */
    ArrayList<Map<String, String>> mDirectory;

    public ArrayList<Map<String, String>> loadDirectory(Context context) {
        if (mDirectory != null) return mDirectory;

        String directoryStr = getStringFromFile(context, DIRECTORY_URL);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Map<String, String>>>(){}.getType();
        ArrayList<Map<String, String>> directory = gson.fromJson(directoryStr, type);

        // Flags are narrowed before the list is stored, so every caller sees the reduced flags.
        removeOtherFlagsFromKidsGames(directory);
        Collections.shuffle(directory);

        mDirectory = directory;
        return directory;
    }

    /**
     * Each entry with the kids bit keeps only that bit. For example, flags 8320 (128 plus 8192)
     * become 128, so the game no longer matches non-kids category masks. An entry without 'flags'
     * makes parseInt throw.
     */
    protected void removeOtherFlagsFromKidsGames(ArrayList<Map<String, String>> directory) {
        for (int i = 0; i < directory.size(); i++) {
            String flagsStr = directory.get(i).get("flags");
            int flags = Integer.parseInt(flagsStr);

            int kidsFlag = flags & GameRepository.FLAG_KIDS;
            if (kidsFlag > 0)
                directory.get(i).put("flags", Integer.toString(kidsFlag));
        }
    }

    /**
     * Returns a new list holding the same map objects; the input list is left unchanged.
     */
    public static ArrayList<Map<String, String>> filterDirectory(ArrayList<Map<String, String>> directory, int platformFlag, int flags, int sort) {
        ArrayList<Map<String, String>> list = new ArrayList<>();

        // Filter on flags; every entry has at least one platform flag
        for (int i = 0; i < directory.size(); i++) {
            String flagsStr = directory.get(i).get("flags");
            int gflags = Integer.parseInt(flagsStr);

            String platformFlagsStr = directory.get(i).get("platformFlags");
            int gPlatformFlags;
            if (platformFlagsStr != null)
                gPlatformFlags = Integer.parseInt(platformFlagsStr);
            else
                gPlatformFlags = 0;
            if (gPlatformFlags == 0)  // No platform flags: treat as Android
                gPlatformFlags = PLATFORM_FLAG_ANDROID;

            // Both tests use any-bit overlap. An entry with platformFlags 3 passes platformFlag 2
            // because 3 & 2 = 2. A flags mask of 0 passes nothing.
            if ((gPlatformFlags & platformFlag) > 0 && (gflags & flags) > 0)
                list.add(directory.get(i));
        }

        // Sort
        if (sort == 0)
            sortDirectoryByIntField(list, "gxrating");
        else if (sort == 1)
            sortDirectoryByFloatField(list, "rating", false);
        else if (sort == 2)
            sortDirectoryByIntField(list, "ratingCount");
        else if (sort == 3)
            sortDirectoryByFloatField(list, "price", true);
        else if (sort == 4)
            sortDirectoryByFloatField(list, "price", false);
        else if (sort == 5)
            Collections.shuffle(list);

        // Sort codes other than 0 to 5 keep the filtered order, which follows the directory's
        // shuffled order.
        return list;
    }

    /**
     * Sorts from highest to lowest integer. It uses comparisons rather than subtraction, so large
     * values cannot overflow. A missing field makes parseInt throw.
     */
    private static void sortDirectoryByIntField(ArrayList<Map<String, String>> list, final String field) {
        Collections.sort(list, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                int i1 = Integer.parseInt(o1.get(field));
                int i2 = Integer.parseInt(o2.get(field));
                if (i1 > i2)
                    return -1;
                if (i1 < i2)
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Sorts from highest to lowest float, then reverses the whole list when reverse is set. For
     * example, prices 2.5, 0, 1 become 2.5, 1, 0, or 0, 1, 2.5 when reversed. Equal entries also
     * swap their relative order when reversed.
     */
    private static void sortDirectoryByFloatField(ArrayList<Map<String, String>> list, final String field, boolean reverse) {
        Collections.sort(list, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                float i1 = Float.parseFloat(o1.get(field));
                float i2 = Float.parseFloat(o2.get(field));
                if (i1 > i2)
                    return -1;
                if (i1 < i2)
                    return 1;
                return 0;
            }
        });

        if (reverse)
            Collections.reverse(list);
    }

    /**
     * Returns the first entry, in shuffled order, whose 'story' value occurs anywhere inside url;
     * this is a substring test, not equality. An entry without 'story' makes contains throw a
     * NullPointerException.
     */
    public Map<String, String> findStoryInDirectory(String url) {
        if (mDirectory == null)
            return null;

        for (int i = 0; i < mDirectory.size(); i++)
            if (url.contains(mDirectory.get(i).get("story")))
                return mDirectory.get(i);

        return null;
    }

    /**
     * Returns null when the file cannot be read. Otherwise each entry's 'src' is resolved against
     * the folder of storyFileUrl.
     */
    public ArrayList<Map<String, String>> loadStoryFromFile(Context context, String storyFileUrl) {
        String str = getStringFromFile(context, storyFileUrl);
        if (str == null) return null;

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Map<String, String>>>(){}.getType();
        ArrayList<Map<String, String>> story = gson.fromJson(str, type);

        resolveUrls(story, storyFileUrl);

        return story;
    }

    private void resolveUrls(ArrayList<Map<String, String>> story, String filepath) {
        // Path without filename
        String path = filepath.substring(0, filepath.lastIndexOf('/') + 1);
        for (int i = 0; i < story.size(); i++)
            resolveUrl("src", story.get(i), path);
    }

    /**
     * Values starting with file:, http: or https: are left alone, and any other value is prefixed
     * with the folder. For example, 'img/1.png' with path 'dir/a/' becomes 'dir/a/img/1.png'.
     */
    private void resolveUrl(String key, Map<String, String> data, String path) {
        if (!data.containsKey(key)) return;
        String url = data.get(key);
        boolean isComplete = url.startsWith("file:") || url.startsWith("http:") || url.startsWith("https:");
        if (!isComplete)
            data.put(key, path + url);
    }


    public static String getFSRemoteFilePath(String src) {
        // Drops the first three characters of src; a src shorter than three characters makes
        // substring throw.
        return "GameStories-v263/" + src.substring(3);
    }

    /**
     * Turns src into a single file name by dropping its first three characters and replacing
     * slashes with underscores, so 'xx/a/b' gives 'a_b'. Returns null when the cache folder cannot
     * be made.
     */
    public static File getFSLocalCacheDir(Context context, String src) {
        File dir = GameRepository.getCacheDir(context);
        if (dir == null) return null;

        String filename = src.substring(3).replace('/', '_');
        return new File(dir, filename);
    }

    /**
     * Only subfolders whose last modification is older than CACHE_DIR_EXPIRY_MS are removed; plain
     * files in the cache folder stay.
     */
    public static void deleteOldCacheDirs(Context context) {
        File dir = getCacheDir(context);
        if (dir == null) return;

        File[] files = dir.listFiles();
        for (File f : files) {
            if (f != null && f.isDirectory()
                && (System.currentTimeMillis() - f.lastModified()) > CACHE_DIR_EXPIRY_MS)
                deleteRecursive(f);
        }
    }

    /**
     * Children are deleted first because File.delete does not remove a non-empty directory.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        File dir = context.getCacheDir();
        if (dir != null) {
            File cacheFolder = new File(dir, CACHE_DIR);
            // mkdirs returns false when the folder already exists, so the exists and isDirectory
            // checks separate that case from a real failure.
            if (!cacheFolder.mkdirs() && (!cacheFolder.exists() || !cacheFolder.isDirectory())) {
                return null;
            }
            return cacheFolder;
        }

        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, "Game story cache dir is null");
        }
        return null;
    }

    private static String getStringFromFile(Context context, String filepath) {
        String json = null;
        InputStream is = null;
        boolean android_asset = false;
        if (filepath.startsWith("file:///android_asset/")) {
            android_asset = true;
            filepath = filepath.substring(22);
        }
        try {
            if (android_asset)
                is = context.getAssets().open(filepath);
            else
                is = new FileInputStream(filepath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (is != null)
                    is.close();
            } catch (IOException closeEx) {
            }
            return null;
        }
        return json;
    }
}
