/*
 * Takes each captured RGBA frame, copies it into a kept buffer, converts it to YUV and feeds it to
 * an H.264 encoder, then moves whatever output is ready into the muxer of the open file. prepare
 * must run first: it fixes the frame size and row stride, allocates the copy and checks that an
 * encoder exists. encodeFrame opens a file through startFile whenever none is open. splitAt,
 * stopAt and any encoding failure close it through finishFile, which ends the stream, waits for
 * the last output and releases the codec and muxer.
 */
package com.jalvibex.library.encode.mediacodec;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalvibex.library.CaptureException;
import com.jalvibex.library.RecordingSettings;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.ScreenSize;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the capture's RGBA frames as H.264 (MediaCodec) into one MPEG-4 file (MediaMuxer) per
 * fragment: the file set as output path takes the frames from then on, and a split or stop ends
 * it. A file starts with a key frame, and its sample times count from its first frame, the
 * fragment's start. Frame times are µs since the epoch; split and stop times are µs since the
 * recording's start, and come back as µs since the epoch. A copy of the last frame is kept.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * Sets the bit rate to width*height*4 bits per second; a 720x1280 video gets 3,686,400.
     */
    private static final int BITS_PER_PIXEL = 4;
    /**
     * How long to wait for an input buffer, and at the end of the stream for each output buffer:
     * 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * At the end of the stream, drain gives up after 100 waits that return no buffer, so it waits
     * about one second at most for missing output.
     */
    private static final int END_OF_STREAM_TRIES = 100;

    private RecordingSettings settings;
    private int width;
    private int height;
    /**
     * Bytes between the starts of two rows of a captured frame, which can exceed width*4 when rows
     * are padded.
     */
    private int rowStride;
    /**
     * toYuv reads the pixels from this copy, not from the caller's buffer.
     */
    private ByteBuffer lastFrame;
    private byte[] row;
    private boolean hasLastFrame;
    private String outputPath;

    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Muxer track index, -1 until the codec reports its output format; output that arrives earlier
     * is dropped.
     */
    private int track;
    private int samples;
    /**
     * Time of the file's first frame, -1 until it arrives; sample times are counted from it.
     */
    private long originUs;
    private long lastTimeUs;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Frames of the settings' video size, rows rowStride bytes apart, bufferCapacity bytes in all.
     */
    public void prepare(RecordingSettings settings, int rowStride, int bufferCapacity) throws IOException, CaptureException {
        // The encoded size comes from the settings, not from the captured frames; toYuv reads
        // width pixels from each of height rows.
        ScreenSize size = settings.getVideoSize();
        this.settings = settings;
        this.width = size.getWidth();
        this.height = size.getHeight();
        this.rowStride = rowStride;
        lastFrame = ByteBuffer.allocateDirect(bufferCapacity);
        row = new byte[width * 4];
        try {
            // Creating and releasing an encoder here makes a missing H.264 encoder fail at
            // prepare, as a CaptureException, instead of at the first frame.
            MediaCodec.createEncoderByType(MIME_TYPE).release();
        } catch (IOException | IllegalArgumentException ex) {
            throw new CaptureException("No " + MIME_TYPE + " encoder", ex);
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public boolean hasLastFrame() {
        return hasLastFrame;
    }

    public ByteBuffer getLastFrameBuffer() {
        lastFrame.rewind();
        return lastFrame;
    }

    public void encodeFrame(ByteBuffer frame, long timeUs) {
        // When the kept buffer from getLastFrameBuffer is passed back, to repeat the last frame,
        // it is not copied onto itself.
        if (frame != lastFrame) {
            ByteBuffer source = frame.duplicate();
            source.rewind();
            // Limits the copy to the kept buffer's capacity, so that a larger frame is cut short
            // instead of overflowing it.
            source.limit(Math.min(source.capacity(), lastFrame.capacity()));
            lastFrame.clear();
            lastFrame.put(source);
        }
        hasLastFrame = true;

        try {
            // A file opens only when a frame arrives, using the output path set at that moment.
            if (codec == null) {
                startFile();
            }

            // If no input buffer frees up within 10 ms, this frame is not encoded, but it stays
            // kept as the last frame.
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                int capacity = codec.getInputBuffer(index).capacity();
                toYuv(codec.getInputImage(index));
                if (originUs < 0) {
                    originUs = timeUs;
                }
                // Keeps sample times strictly increasing. With an origin of 1,000,000, frames at
                // 1,000,000, 1,033,000 and again 1,033,000 are queued at 0, 33,000 and 33,001.
                lastTimeUs = Math.max(timeUs - originUs, lastTimeUs + 1);
                codec.queueInputBuffer(index, 0, capacity, lastTimeUs, 0);
            }
            drain(false);
        } catch (IOException | RuntimeException ex) {
            JalvibexLog.error(TAG, "Failed to encode a frame into " + outputPath, ex, Scope.Fragment);
            finishFile();
        }
    }

    /**
     * Ends the fragment's file; the next frame starts the file of the output path set then.
     */
    public long splitAt(long relativeUs) throws IOException, CaptureException {
        // Returns the time since the epoch: with a recording start of 5,000,000 µs, a split at
        // 2,000,000 returns 7,000,000.
        finishFile();
        return settings.getStartTime(TimeUnit.MICROSECONDS) + relativeUs;
    }

    public long stopAt(long relativeUs) {
        finishFile();
        return settings.getStartTime(TimeUnit.MICROSECONDS) + relativeUs;
    }

    private void startFile() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * BITS_PER_PIXEL);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        track = -1;
        samples = 0;
        originUs = -1;
        lastTimeUs = -1;
    }

    private void finishFile() {
        if (codec == null) {
            return;
        }

        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // The end-of-stream buffer is timed after the last sample, and drain then waits
                // for the codec's remaining output.
                codec.queueInputBuffer(index, 0, 0, lastTimeUs + 1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            codec.stop();
            // The muxer is only started when the codec reports its format, so it is stopped only
            // after at least one sample was written.
            if (samples > 0) {
                muxer.stop();
            }
        } catch (RuntimeException ex) {
            JalvibexLog.error(TAG, "Failed to finish " + outputPath, ex, Scope.Fragment);
        } finally {
            // The codec and muxer are released even when finishing failed; clearing them lets the
            // next frame open a new file.
            codec.release();
            muxer.release();
            codec = null;
            muxer = null;
        }
    }

    /**
     * Writes what the codec has encoded; at the end of the stream, until the codec has it all.
     */
    private void drain(boolean endOfStream) {
        for (int tries = 0; tries < END_OF_STREAM_TRIES; ) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track must be added before the muxer starts, and the format arrives before
                // any encoded sample.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Skips codec-config buffers, whose data the output format already carries, as
                // well as empty buffers and output that comes before the track exists.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    samples++;
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream) {
                // While frames are still being encoded, the first call that returns no buffer ends
                // the drain instead of waiting.
                return;
            } else {
                tries++;
            }
        }
    }

    /**
     * The last frame into the codec's YUV 4:2:0 image (BT.601, limited range), whatever the
     * layout of its planes.
     */
    private void toYuv(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int j = 0; j < height; j++) {
            // Each row is read from its stride offset; remaining() keeps the last row from reading
            // past the end of the buffer.
            lastFrame.position(j * rowStride);
            lastFrame.get(row, 0, Math.min(row.length, lastFrame.remaining()));
            for (int i = 0; i < width; i++) {
                int r = row[i * 4] & 0xff;
                int g = row[i * 4 + 1] & 0xff;
                int b = row[i * 4 + 2] & 0xff;
                // Luma for white (255,255,255) is (56,100+128)>>8 = 219, plus 16 = 235; for black
                // it is 16.
                y.put(j * planes[0].getRowStride() + i * planes[0].getPixelStride(), (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma is taken from the top-left pixel of each 2x2 block, without averaging;
                // for white, U = ((0+128)>>8)+128 = 128.
                if ((i & 1) == 0 && (j & 1) == 0) {
                    u.put(j / 2 * planes[1].getRowStride() + i / 2 * planes[1].getPixelStride(), (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(j / 2 * planes[2].getRowStride() + i / 2 * planes[2].getPixelStride(), (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        // Rewound so that the next copy and getLastFrameBuffer start at byte 0.
        lastFrame.rewind();
    }
}
