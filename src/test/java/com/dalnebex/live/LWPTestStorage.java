/*
 * Builds the temporary folder the live wallpaper tests read as their storage bucket. open() writes
 * the directory JSON and group 1's four videos and previews under a fresh temp directory, then
 * sets firebase.storage.dir to it; close() clears that property. repository() reaches the app's
 * LiveWallpaperRepository through the Dagger component, and items() runs the repository's own
 * filter over the data it has loaded, so tests see the order the app shows. idle() drains the main
 * looper so callbacks posted there have run before a test asserts.
 */
package com.dalnebex.live;

import android.os.Looper;

import com.dalnebex.live.repositories.LiveWallpaperRepository;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Firebase Storage folder of the live wallpaper tests: the directory (nine items in groups
 * 0-5, four in group 1) with group 1's videos and previews. Group 2's video is not stored.
 */
final class LWPTestStorage {
    /**
     * The literal uses single quotes for readability; the trailing replace turns each into a
     * double quote, so the bytes written are plain JSON.
     */
    static final String DIRECTORY = "[{'group':'0','thumb':'t/still.jpg','title':'Still','img0':'a','img1':'b','img2':'c'},"
            + "{'group':'1','thumb':'t/river.jpg','title':'River','video':'lw/nature/river.mp4'},"
            + "{'group':'1','thumb':'t/forest.jpg','title':'Forest','video':'lw/nature/forest.mp4'},"
            + "{'group':'1','thumb':'t/falls.jpg','title':'Falls','video':'lw/nature/falls.mp4'},"
            + "{'group':'1','thumb':'t/lake.jpg','title':'Lake','video':'lw/nature/lake.mp4'},"
            + "{'group':'2','thumb':'t/nebula.jpg','title':'Nebula','video':'lw/space/nebula.mp4','parallax':'0.5'},"
            + "{'group':'3','thumb':'t/waves.jpg','title':'Waves','video':'lw/abstract/waves.mp4'},"
            + "{'group':'4','thumb':'t/night.jpg','title':'Night','video':'lw/city/night.mp4'},"
            + "{'group':'5','thumb':'t/cover.jpg','title':'Cover','img0':'d'}]".replace('\'', '"');
    /**
     * 300 KB is 307200 bytes, one full 262144-byte chunk plus 45056 more, so a download reports
     * progress twice.
     */
    static final int VIDEO_BYTES = 300 * 1024;  // more than one 256 KB chunk: two progress reports
    /**
     * Set by open(); write() resolves every path against it, so open() must run before any write.
     */
    static File sRoot;

    static void open() throws IOException {
        sRoot = Files.createTempDirectory("lwp-bucket").toFile();
        write(LiveWallpaperRepository.DIRECTORY_URL_FS, DIRECTORY.getBytes());
        // Only group 1's four videos get files; every other entry's video path stays absent from
        // the folder.
        for (String name : new String[]{"river", "forest", "falls", "lake"}) {
            String video = "lw/nature/" + name + ".mp4";
            write(LiveWallpaperRepository.getFSFilePath(video), new byte[VIDEO_BYTES]);
            write(LiveWallpaperRepository.getFSPreviewFilePath(video), new byte[1024]);
        }
        // Set after all files exist, so nothing that reads the property finds a half-filled
        // folder.
        System.setProperty("firebase.storage.dir", sRoot.getPath());
    }

    static void close() {
        // Clears only the property, so a later test that reads it finds no bucket from this one.
        System.clearProperty("firebase.storage.dir");
    }

    static void write(String path, byte[] data) throws IOException {
        File file = new File(sRoot, path);
        // Paths such as lw/nature/river.mp4 need their nested folders created before the stream
        // opens.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LiveWallpaperRepository repository() {
        return ((DalnebexApplication) RuntimeEnvironment.getApplication()).getApplicationComponent()
                .getLiveWallpaperRepository();
    }

    /** The group's items in the order the app shows them (the load shuffles the directory). */
    static ArrayList<Map<String, String>> items(int group) {
        // Filters the repository's loaded data, not DIRECTORY, so the result follows the shuffled
        // order the load produced.
        return LiveWallpaperRepository.filter(group, repository().getDataDirectly());
    }
}
