/*
 * Cuts a time range out of an MP4 file with mp4parser and writes it to a new file. The start is
 * first moved back to a key frame, then each track is cropped to the samples that begin inside the
 * range, rebuilt into a movie and written out, after which the listener is told. Everything runs
 * on the caller's thread, and an IOException from reading or writing reaches the caller without
 * the callback being run.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.utils;

import android.net.Uri;

import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.TrimListener;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrimVideoUtils {

    public static void startTrim(File src, String dst, long startMs, long endMs, TrimListener callback) throws IOException {
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in the local list; the movie is emptied so only the cropped
        // copies added below are written.
        movie.setTracks(new ArrayList<Track>());
        // Milliseconds become seconds, e.g. 2500 gives 2.5.
        double start = startMs / 1000.0;
        double end = endMs / 1000.0;
        // a cut can only begin at a key frame: move the start back to the one before it
        for (Track track : tracks) {
            // A track with no sync table, where by the MP4 rules every sample is a key frame,
            // leaves start alone. The moved start feeds the next track's search and is then shared
            // by every track, so audio and video begin together.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
            }
        }
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            // whole ticks of the track's timescale, so a sample exactly at the start is not missed
            long ticks = 0;
            double timescale = track.getTrackMetaData().getTimescale();
            // from at -1 means no sample has reached the start yet; to defaults to the sample
            // count, so a range running past the end keeps the tail.
            int from = -1;
            int to = durations.length;
            // Sample i starts at ticks/timescale seconds; from is the first sample starting at or
            // after start and to the first starting at or after end, exclusive. With timescale 30
            // and every duration 1, start 2.0 and end 3.0 give from 60 and to 90, i.e. 30 samples.
            for (int i = 0; i < durations.length; i++) {
                if (from < 0 && ticks / timescale >= start) {
                    from = i;
                }
                if (ticks / timescale >= end) {
                    to = i;
                    break;
                }
                ticks += durations[i];
            }
            // from stays -1 only when no sample starts at or after start; Math.max then makes the
            // crop begin at sample 0.
            movie.addTrack(new CroppedTrack(track, Math.max(from, 0), to));
        }
        // The stream is closed before the callback runs, and also when writing fails.
        try (FileOutputStream out = new FileOutputStream(dst)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // A plain path parses to a Uri with no scheme, holding just the path.
        callback.onFinishedTrimming(Uri.parse(dst));
    }

    /**
     * Returns the start time of the last sync sample beginning at or before time, or 0 if none
     * does. It walks the samples in order and relies on the sync sample numbers being ascending,
     * as the MP4 sync table lists them. Example: timescale 30, durations 1, sync samples 1, 31, 61
     * and time 2.5: key frames at ticks 0, 30 and 60 are met, the loop stops at tick 76, and 60/30
     * = 2.0 is returned.
     */
    private static double syncTimeBefore(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        long sampleTicks = 0;
        long syncTicks = 0;
        int next = 0;
        for (int i = 0; i < durations.length && sampleTicks / timescale <= time; i++) {
            // sync sample numbers count from 1
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                syncTicks = sampleTicks;
                next++;
            }
            sampleTicks += durations[i];
        }
        return syncTicks / timescale;
    }
}
