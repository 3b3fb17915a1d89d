package com.jalvibex.library.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.VideoInfoItem;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a report's recording to its last minutes: the time window they cover, and the video
 * fragments of that window joined into one MPEG-4 file.
 */
public class VideoEditor {
    private static final int SAMPLE_BUFFER_SIZE = 4 * 1024 * 1024;

    /**
     * The window, in ms since the epoch; timestamp is when the recording ended, 0 (like the
     * window) when nothing was recorded.
     */
    public static class MergeResult {
        public final long timestamp;
        public final long startTime;
        public final long endTime;
        public final boolean hasVideo;

        MergeResult(long timestamp, long startTime, long endTime, boolean hasVideo) {
            this.timestamp = timestamp;
            this.startTime = startTime;
            this.endTime = endTime;
            this.hasVideo = hasVideo;
        }

        /**
         * The length of the window, in ms.
         */
        public long getTime() {
            return endTime - startTime;
        }
    }

    /**
     * The window of the last durationMs of the recorded fragments, with no video file.
     */
    public MergeResult trimFromStart(String[] segments, long durationMs, CompositeVideoInfo videoInfo) {
        long start = Long.MAX_VALUE;
        long end = 0;
        for (String segment : segments) {
            VideoInfoItem item = videoInfo.get(segment);
            if (item != null) {
                start = Math.min(start, item.Timestamp);
                end = Math.max(end, item.Timestamp + item.DurationMs);
            }
        }

        if (end == 0) {
            return new MergeResult(0, 0, 0, false);
        }
        return new MergeResult(end, Math.max(start, end - durationMs), end, false);
    }

    /**
     * Writes the video fragments of the window to destination, one after the other in the time
     * they were recorded (a fragment's sample times count from its start), from the key frame at
     * or before the window's start; the window then starts at that frame. Without a video
     * fragment there is no file and no video.
     */
    public MergeResult mergeAndTrimFromStart(String[] segments, String destination, long durationMs, CompositeVideoInfo videoInfo) throws IOException {
        MergeResult window = trimFromStart(segments, durationMs, videoInfo);
        MediaMuxer muxer = null;
        int track = -1;
        long originUs = -1;
        ByteBuffer buffer = ByteBuffer.allocate(SAMPLE_BUFFER_SIZE);
        MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();

        try {
            for (String segment : segments) {
                VideoInfoItem item = videoInfo.get(segment);
                if (item == null || !item.HasVideo || item.Timestamp + item.DurationMs <= window.startTime) {
                    continue;
                }

                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(segment);
                    int source = findVideoTrack(extractor);
                    if (source < 0) {
                        continue;
                    }

                    extractor.selectTrack(source);
                    if (muxer == null) {
                        muxer = new MediaMuxer(destination, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        track = muxer.addTrack(extractor.getTrackFormat(source));
                        muxer.start();
                    }

                    extractor.seekTo(Math.max(0, window.startTime - item.Timestamp) * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    while ((sample.size = extractor.readSampleData(buffer, 0)) >= 0) {
                        long timeUs = item.Timestamp * 1000 + extractor.getSampleTime();
                        if (originUs < 0) {
                            originUs = timeUs;
                        }
                        sample.offset = 0;
                        sample.presentationTimeUs = timeUs - originUs;
                        sample.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(track, buffer, sample);
                        extractor.advance();
                    }
                } finally {
                    extractor.release();
                }
            }
        } finally {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        }

        if (originUs < 0) {
            return window;
        }
        return new MergeResult(window.timestamp, originUs / 1000, window.endTime, true);
    }

    private static int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }
}
