/*
 * Owns at most one ExoPlayer at a time and sets it up to play a single media item, either from a
 * file path or from an app asset. Each start method first releases the current player through
 * cleanupExoPlayer, then builds a new player, wraps the item in a progressive source, prepares it
 * and sets play-when-ready. Callers reach the player through getPlayer, and cleanupExoPlayer frees
 * it when playback ends.
 */
package com.dalnebex.live.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

/**
 * Implementations for ExoPlayer
 */
public class ExoPlayerHelper {
    protected SimpleExoPlayer mExoPlayer;

    public SimpleExoPlayer getPlayer() { return this.mExoPlayer; }

    public boolean hasPlayer() { return (this.mExoPlayer != null); }

    /**
     * localFilePath is parsed as a Uri, and FileDataSource reads from that path. When loop is true
     * the source repeats without end.
     */
    public void startExoPlayerFromLocalFile(final Context context, String localFilePath, boolean autoPlay, boolean loop) {
        cleanupExoPlayer();

        TrackSelector trackSelector = new DefaultTrackSelector();
        this.mExoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new FileDataSource();
            }
        };

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(localFilePath)));

        if (loop)
            mediaSource = new LoopingMediaSource(mediaSource);

        // Both flags reset the position and the player state, so playback starts from the
        // beginning with no state left from earlier media.
        this.mExoPlayer.prepare(mediaSource, true, true);
        this.mExoPlayer.setPlayWhenReady(autoPlay);
    }

    /**
     * Asset playback always loops and has no loop parameter. The data source factory captures
     * context, which must stay valid while the player reads.
     */
    public void startExoPlayerFromAsset(final Context context, String uri, boolean autoPlay) {
        cleanupExoPlayer();

        TrackSelector trackSelector = new DefaultTrackSelector();
        this.mExoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        this.mExoPlayer.prepare(new LoopingMediaSource(mediaSource));
        this.mExoPlayer.setPlayWhenReady(autoPlay);
    }

    /**
     * Calls stop before release. Nulling the field makes hasPlayer false and turns repeated calls
     * into no-ops.
     */
    public void cleanupExoPlayer() {
        if (this.mExoPlayer != null) {
            this.mExoPlayer.stop();
            this.mExoPlayer.release();
            this.mExoPlayer = null;
        }
    }
}
