/*
 * Records the screen into fragmented video through MediaProjection or, when there is no consent
 * for video or audio, writes event-only fragments on a fixed schedule. start() either launches the
 * permission activity, whose result arrives in handleActivityResult and builds an
 * ImageReader-backed virtual display, or starts FragmentSwitcher at once. Each captured image
 * reaches ImageListener on the background handler thread, which splits fragments by duration,
 * writes placeholder frames while paused or after rotation, blanks secure regions and passes
 * frames through FrameSkipper, which can hold one frame and write it later from a delayed
 * runnable. Frame work, fragment changes and stop() run under the lock shared with JalvibexCore,
 * while frameLock guards the last encoded frame that getLastFrame turns into a Bitmap.
 */
package com.jalvibex.library.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.CaptureException;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.RecordingSettings;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.encode.mediacodec.VideoEncoder;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.events.tracker.EventsTracker;
import com.jalvibex.library.privacy.ProtectionResult;
import com.jalvibex.library.privacy.ProtectionType;
import com.jalvibex.library.privacy.SecureRegion;
import com.jalvibex.library.privacy.SecureViewsTracker;
import com.jalvibex.library.resourcestore.FrameState;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.ScreenSize;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Lazily created singleton whose constructor starts a dedicated HandlerThread; image callbacks,
 * fragment timers and skipped-frame runnables are posted to that thread's handler.
 */
public class ScreenCapture {
    private final static String LOG_TAG = "ScreenCapture";
    private static ScreenCapture instance;
    /**
     * Static, so the projection is shared process-wide; stop() stops it and clears it.
     */
    private static MediaProjection projection;

    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;

    private VirtualDisplay virtualDisplay;

    private StateListener callback;

    /**
     * Maps each fragment path to its VideoInfoItem; set by start() and updated whenever a fragment
     * opens or its duration is recorded.
     */
    private PersistentCompositeVideoInfo videoInfos;
    private ResourceStore resourceStore;

    private VideoEncoder encoder;
    /**
     * All-zero frame used for placeholder frames, allocated on first use and dropped in stop() so
     * the next session sizes it again.
     */
    private ByteBuffer zeroBuffer;
    private int frameWidth;
    private int frameHeight;
    /**
     * Row stride in bytes, refreshed from every acquired image and used to prepare the encoder and
     * to size and crop stored frames.
     */
    private int rowStride;
    /**
     * Taken from the first image only (set while still zero) and handed to the encoder when it is
     * prepared.
     */
    private int bufferCapacity;

    /**
     * Time of the last orientation change; frames within 700 ms after it are written as
     * placeholders.
     */
    private long lastPlaceholderTime;

    /**
     * Reused scratch storage for redaction: rects holds mapped regions, rectArray stages the
     * flattened coordinates and rectBuffer is the direct native-order copy passed to
     * VideoUtilities.hideRects.
     */
    private final List<Rect> rects = new ArrayList<>();
    private IntBuffer rectBuffer;
    private int[] rectArray;
    private final FrameSkipper frameSkipper = new FrameSkipper();

    /**
     * Last real frame written, read by getLastFrame; guarded by frameLock and cleared whenever a
     * placeholder is written.
     */
    private BufferChunk lastFrame;

    private final Handler handler;
    private FragmentSwitcher fragmentSwitcher;
    /**
     * -1 means no fragment is open. Volatile because both the handler thread and
     * FragmentSwitcher's executor thread read and write it.
     */
    private volatile long fragmentStartTime = -1;
    /**
     * One-shot flag consumed by removeStaleFragments, which resets it after each call.
     */
    private volatile boolean removeExistingFragments;

    /**
     * Stays -1 until the first frame, so the first rotation reading never counts as a change.
     */
    private int lastOrientation = -1;

    private final Object lock;
    /**
     * Set true only when a projection is obtained and false in stop(); image callbacks and
     * runnables return early while it is false.
     */
    private boolean running;

    private final Object recordingLock = new Object();
    /**
     * Updated on every frame write: true for placeholders written after rotation, for privacy or
     * at a fragment start, false for real frames and for placeholders written only because capture
     * is paused.
     */
    private boolean recording;

    private final Object frameLock = new Object();

    /**
     * Posted by startNewFragment at 110% of the fragment duration; it fires only when no later
     * image has split the fragment, and starts a new one by re-encoding the encoder's last frame
     * so a static screen still yields fragments.
     */
    private final Runnable startFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            // When FrameSkipper has a held frame pending, its runnable starts a new fragment
            // itself if one is due, so this run steps aside.
            if (frameSkipper.isScheduled()) {
                return;
            }

            synchronized (lock) {
                if (!running) {
                    return;
                }

                long timestamp = System.currentTimeMillis();
                try {
                    timestamp = startNewFragment(timestamp);
                    // The timestamp returned by startNewFragment is in milliseconds; the encoder
                    // takes microseconds, hence the factor 1000.
                    encoder.encodeFrame(encoder.getLastFrameBuffer(), timestamp * 1000);
                    JalvibexLog.debug(LOG_TAG, "startFragmentRunnable executed with timestamp: " + timestamp);
                } catch (Exception | OutOfMemoryError e) {
                    JalvibexLog.error(LOG_TAG, "startFragmentRunnable failed", e, Scope.Fragment);
                }
            }
        }
    };

    /**
     * The second null check inside the class monitor keeps two racing callers from both
     * constructing an instance.
     */
    public static ScreenCapture getInstance() {
        if (ScreenCapture.instance == null) {
            synchronized (ScreenCapture.class) {
                if (ScreenCapture.instance == null) {
                    ScreenCapture.instance = new ScreenCapture();
                }
            }
        }
        return ScreenCapture.instance;
    }

    private ScreenCapture() {
        // This thread's looper runs every callback and runnable this class posts to handler.
        final HandlerThread t = new HandlerThread("background thread");
        t.start();
        handler = new Handler(t.getLooper());

        fragmentSwitcher = new FragmentSwitcher();

        // The lock is shared with JalvibexCore, so capture work on the handler thread is serialized
        // with the core's own state changes.
        lock = JalvibexCore.getInstance().getLock();
    }

    public void setRemoveExistingFragments(boolean removeExistingFragments) {
        this.removeExistingFragments = removeExistingFragments;
    }

    /**
     * Rebuilds a Bitmap from the stored frame. lastFrame.length is the row stride in bytes, so
     * rowPadding is the extra bytes per row and paddingFrames the extra pixels: width 1080 with
     * stride 4352 gives 32 bytes, 8 pixels and a 1088-wide bitmap. A status bar height above zero
     * crops it away on both sides, vertically in landscape and horizontally otherwise (24 px in
     * portrait: x 24, width 1088 - 48 - 8 = 1032); with no status bar only the row padding is cut
     * off. Any failure is logged and yields null.
     */
    public Bitmap getLastFrame() {
        Bitmap result = null;

        try {
            int rowPadding;
            int paddingFrames;
            // The chunk is read and copied under frameLock, so setLastFrame cannot replace it
            // during the copy.
            synchronized (frameLock) {
                if (lastFrame == null) {
                    return null;
                }
                rowPadding = lastFrame.length - frameWidth * 4;
                paddingFrames = rowPadding / 4;
                lastFrame.buffer.rewind();
                result = Bitmap.createBitmap(frameWidth + paddingFrames, frameHeight, Bitmap.Config.ARGB_8888);
                result.copyPixelsFromBuffer(lastFrame.buffer);
            }
            // Orientation comes from FrameState, which storeLastFrame sets when the frame is
            // stored, so the crop follows the frame's own orientation.
            int orientation = JalvibexCore.getInstance().getFrameState().getOrientation();
            final int statusBarHeight = JalvibexCore.getInstance().getDeviceInfoProvider().getStatusBarHeight(JalvibexCore.getInstance().getApplication());
            if (statusBarHeight > 0) {
                Bitmap accurate;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    accurate = Bitmap.createBitmap(result, 0, statusBarHeight, frameWidth, result.getHeight() - statusBarHeight * 2);
                } else {
                    accurate = Bitmap.createBitmap(result, statusBarHeight, 0, result.getWidth() - statusBarHeight * 2 - paddingFrames, result.getHeight());
                }
                result.recycle();
                result = accurate;
            } else if (rowPadding > 0) {
                Bitmap accurate;
                accurate = Bitmap.createBitmap(result, 0, 0, frameWidth, frameHeight);
                result.recycle();
                result = accurate;
            }

            return result;
        } catch (Exception e) {
            int rowStride = lastFrame == null ? -1 : lastFrame.length;
            JalvibexLog.error(LOG_TAG, MessageFormat.format("getLastFrame() failed for frame width {0}; row stride {1}", frameWidth, rowStride), e, Scope.Generation);
        }

        return null;
    }

    public boolean isRecording() {
        synchronized (recordingLock) {
            return recording;
        }
    }

    /**
     * Notifies the core on every call, even when the value does not change.
     */
    private void setRecording(boolean recording) {
        synchronized (recordingLock) {
            this.recording = recording;
        }
        JalvibexCore.getInstance().onRecordingStateChanged();
    }

    public void setCallback(StateListener callback) {
        this.callback = callback;
    }

    public void start(Activity activity, PersistentCompositeVideoInfo videoInfos, boolean checkHasVideo, boolean hasAudio) {
        this.videoInfos = videoInfos;
        resourceStore = JalvibexCore.getInstance().getResourceStore();
        // Clears the previous session's frame so getLastFrame returns null until a new real frame
        // is written.
        resetLastFrame();

        // Audio or video capture needs user consent, so a permission activity is launched and
        // capture continues in handleActivityResult. overridePendingTransition(0, 0) suppresses
        // the transition animation.
        if (hasAudio || checkHasVideo) { // (re)start screen rec
            projectionManager = (MediaProjectionManager) JalvibexCore.getInstance().getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            final Intent intent = RequestPermissionsActivity.getIntent(activity, checkHasVideo, hasAudio);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else { // (re)start only events and touches rec
            // Event-only mode: fragments are time-based and the listener is notified right away,
            // while the consent branch notifies it from handleActivityResult.
            fragmentSwitcher.start();
            if (callback != null) {
                callback.onStateChanged();
            }
        }
    }

    /**
     * Tears down capture under the shared lock: the virtual display is released before its
     * projection stops, then the reader is closed. If an encoder exists, the elapsed time since
     * recording start goes to stopAt in microseconds (start 10,000 ms and now 25,500 ms give
     * 15,500,000), the result is turned back into milliseconds to record the last fragment's
     * duration, and a synthetic skip End event and a fragment close are sent to the events
     * tracker.
     */
    public void stop() {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }

                if (projection != null) {
                    projection.stop();
                    projection = null;
                }

                if (imageReader != null){
                    imageReader.close();
                    imageReader = null;
                }
            }

            if (encoder != null) {
                final long startTs = JalvibexCore.getInstance().getRecordingSettings().getStartTime(TimeUnit.MILLISECONDS);
                final long nowTs = System.currentTimeMillis();
                final long timestampMs = encoder.stopAt((nowTs - startTs) * 1000) / 1000;
                updateVideoInfoItem(timestampMs - fragmentStartTime);
                JalvibexCore.getInstance().getEventsTracker().add(new SkipFrameEvent(nowTs, SkipFrameEvent.Type.End).withIsSynthetic(true));
                JalvibexCore.getInstance().getEventsTracker().closeFragment(nowTs);
                encoder = null;
            }

            // Everything below resets per-session state: the event-only switcher closes its
            // fragment, held or scheduled frames are dropped and fragmentStartTime returns to -1
            // so the next session's first image opens a fresh fragment.
            zeroBuffer = null;
            fragmentSwitcher.stop();
            frameSkipper.reset();
            synchronized (handler) {
                handler.removeCallbacks(startFragmentRunnable);
            }

            running = false;
            recording = false;
            fragmentStartTime = -1;
        }
    }

    /**
     * The caller registers these with the Application; resumed or stopped activities trigger a
     * forced recheck of the active skip conditions.
     */
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return frameSkipper.lifecycleListener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleActivityResult(int resultCode, Intent data, boolean canceled) {
        if (!canceled) {
            // projectionManager is set only by start()'s consent branch, so a result without that
            // call ends here.
            if (projectionManager == null) {
                JalvibexLog.warning(LOG_TAG, "projectionManager is null in handleActivityResult() method", Scope.Generation);
                return;
            }

            projection = data == null ? null : projectionManager.getMediaProjection(resultCode, data);
            final boolean hasProjection = projection != null;

            // Runs before capture begins so that fragments kept from before match the new mode.
            removeStaleFragments(hasProjection);

            if (hasProjection) {
                running = true;
                final int densityDpi = JalvibexCore.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi;
                final ScreenSize size = JalvibexCore.getInstance().getDeviceInfoProvider().getScreenSize(JalvibexCore.getInstance().getApplication());
                frameWidth = size.getWidth();
                frameHeight = size.getHeight();

                // acquireLatestImage in the listener drops older queued images, so three buffers
                // suffice as long as each acquired image is closed.
                imageReader = ImageReader.newInstance(frameWidth, frameHeight, PixelFormat.RGBA_8888, 3);
                virtualDisplay = projection.createVirtualDisplay("screencap", frameWidth, frameHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, handler);

                imageReader.setOnImageAvailableListener(new ImageListener(), handler);
            } else {
                if (JalvibexCore.getInstance().getLaunchOptions().isVideoEnabled()) {
                    JalvibexCore.getInstance().setVideoMode(JalvibexCore.VideoMode.UserDisabled);
                }

                fragmentSwitcher.start();
            }
        }
        if (callback != null) {
            callback.onStateChanged();
        }
    }

    /**
     * Decides from the first entry of the stored fragments whether the existing ones still fit the
     * session: if its HasVideo differs from hasProjection, its orientation does not match, or the
     * flag was set, every fragment of the current generation is removed, passing the current time
     * minus one millisecond. The flag is cleared either way.
     */
    private void removeStaleFragments(boolean hasProjection) {
        final PersistentCompositeVideoInfo existingVideoFragments = videoInfos;
        final Orientation orientation = JalvibexCore.getInstance().getRecordingSettings().getOrientation();

        final Set<Map.Entry<String, VideoInfoItem>> videoFragments = existingVideoFragments.getEntries();
        final int size = videoFragments.size();
        if (size > 0) {
            // clear previous fragments (if any)
            final VideoInfoItem existingItem = (VideoInfoItem) videoFragments.toArray(new Map.Entry[size])[0].getValue();

            if (existingItem.HasVideo != hasProjection || !orientationsMatch(existingItem.Orientation, orientation) || removeExistingFragments) {
                JalvibexLog.debug(LOG_TAG,
                        "Start to remove existing fragments in current generation "
                                + JalvibexCore.getInstance().getResourceStore().getCurrentGeneration()
                                + "; removeExistingFragments: " + removeExistingFragments
                                + "; HasVideo differs: " + (existingItem.HasVideo != hasProjection));
                resourceStore.removeFragments(JalvibexCore.getInstance().getRecordingSettings().getGenerationId(), System.currentTimeMillis() - 1, true);
            }
        }

        removeExistingFragments = false;
    }

    /**
     * null and Mixed count as equal to each other; otherwise orientations must be identical, so
     * (null, Mixed) and (Mixed, Mixed) match and any other differing pair does not.
     */
    private static boolean orientationsMatch(Orientation first, Orientation second) {
        return (first == null && second == Orientation.Mixed)
                || (first == Orientation.Mixed && second == null)
                || (first == second);
    }

    /**
     * Looks up the item for the encoder's current output path, sets its duration and puts it back
     * so the store holds the change. Returns null when there is no encoder or no path.
     */
    private VideoInfoItem updateVideoInfoItem(long durationMs) {
        final String filePath = encoder == null ? null : encoder.getOutputPath();
        if (filePath != null) {
            VideoInfoItem existingItem = videoInfos.get(filePath);

            if (existingItem == null) {
                JalvibexLog.warning(LOG_TAG, "Didn't find VideoInfoItem for path [" + filePath + "] in updateVideoInfoItem() method. durationMs = " + durationMs);
            } else {
                existingItem.DurationMs = durationMs;
            }

            videoInfos.put(filePath, existingItem);

            return existingItem;
        }

        return null;
    }

    /**
     * Closes the current video fragment and opens the next. The first call creates the encoder and
     * prepares it with rowStride and bufferCapacity, so it must follow an acquired image; later
     * calls record the old fragment's duration and split the encoder. It then registers the new
     * path with HasVideo true, points the encoder at it, tells the events tracker and returns the
     * fragment's start time.
     */
    private long startNewFragment(long timestamp) throws IOException, CaptureException {
        final RecordingSettings settings = JalvibexCore.getInstance().getRecordingSettings();
        final EventsTracker eventsTracker = JalvibexCore.getInstance().getEventsTracker();

        final boolean isFirst = encoder == null;

        if (!isFirst) {
            // Measured from the previous fragmentStartTime, before it is overwritten below.
            final long duration = timestamp - fragmentStartTime;
            updateVideoInfoItem(duration);
        }

        if (encoder == null) {
            encoder = new VideoEncoder();
            encoder.prepare(settings, rowStride, bufferCapacity);
        } else {
            final long startTs = settings.getStartTime(TimeUnit.MILLISECONDS);
            // The encoder takes microseconds since recording start; its returned split point,
            // turned back into milliseconds, becomes the new fragment's timestamp.
            timestamp = encoder.splitAt((timestamp - startTs) * 1000) / 1000;
        }

        final String logName = JalvibexCore.getInstance().getResourceStore().createFragmentPath(timestamp, settings.getGenerationId(), true);
        videoInfos.put(logName, new VideoInfoItem(timestamp, true, settings.getOrientation()));
        encoder.setOutputPath(logName);
        eventsTracker.startFragment(logName, timestamp, isFirst);
        fragmentStartTime = timestamp;

        // Remove-then-post is done under the handler monitor, as everywhere in this class, so
        // pairs from different threads do not interleave. With a 10 s fragment duration the delay
        // is 11,000 ms.
        synchronized (handler) {
            handler.removeCallbacks(startFragmentRunnable);
            final long delay = Math.round(settings.getFragmentDuration() * 1000L * 1.1);
            handler.postDelayed(startFragmentRunnable, delay);
        }

        return timestamp;
    }

    /**
     * Allocated once per session at rowStride × video height from the settings: a stride of 4352
     * and height 1920 give 8,355,840 bytes. Later calls reuse it whatever rowStride they pass.
     */
    private ByteBuffer getZeroBuffer(int rowStride) {
        if (zeroBuffer == null) {
            final int byteCount = rowStride * JalvibexCore.getInstance().getRecordingSettings().getVideoSize().getHeight();
            zeroBuffer = ByteBuffer.allocateDirect(byteCount);
            final byte[] zeroes = new byte[byteCount];
            // put leaves the position at the end, so callers rewind before encoding.
            zeroBuffer.put(zeroes);
        }
        return zeroBuffer;
    }

    private void ensureRectBuffers(int count) {
        // byteCount is the byte size of count ints. The buffer gets byteCount * 2 bytes, which is
        // count * 2 ints, matching rectArray's length. A call with 3 rects passes count 12, giving
        // 96 bytes and 24 ints.
        final int byteCount = count * Integer.SIZE / Byte.SIZE;

        // Buffers are reallocated only when the current capacity is below count; otherwise they
        // are reused.
        if (rectBuffer == null || rectBuffer.capacity() < count) {
            rectBuffer = ByteBuffer.allocateDirect(byteCount * 2).order(ByteOrder.nativeOrder()).asIntBuffer();
            rectArray = new int[count * 2];
        }
    }

    /**
     * Reports a change only when a previous reading exists and differs: -1 then 1 gives false, 1
     * then 3 gives true, 3 then 3 gives false.
     */
    private boolean updateOrientation(int newOrientation) {
        boolean changed = lastOrientation != -1 && lastOrientation != newOrientation;
        lastOrientation = newOrientation;
        return changed;
    }

    /**
     * Blanks secure regions in the frame in place. Protection is queried for the 150 ms before the
     * frame time. When the whole screen is protected nothing is drawn and the caller writes a
     * placeholder; otherwise each region is mapped to frame pixels, RectUtils.partition turns the
     * list into rects, each is flattened as left, right, top, bottom, and hideRects blanks them.
     * Returns the protection type.
     */
    private ProtectionType hideSensitiveRects(ByteBuffer buffer, int rowStride, int pixelStride, long timestamp, int orientation) {
        final ProtectionResult result = JalvibexCore.getInstance().getSecureViewsTracker().getProtection(timestamp - 150, timestamp, orientation);
        if (result.type != ProtectionType.WholeScreen && !CollectionUtils.isEmpty(result.regions)) {
            rects.clear();

            for (SecureRegion region : result.regions) {
                Rect r = new Rect();
                computeRect(region, r, orientation);
                rects.add(r);
            }

            final List<Rect> partition = RectUtils.partition(rects);
            // Buffers are sized from the partition, whose count can differ from the number of
            // regions.
            ensureRectBuffers(partition.size() * 4);

            int i = 0;
            for (Rect dst : partition) {
                rectArray[i++] = dst.left;
                rectArray[i++] = dst.right;
                rectArray[i++] = dst.top;
                rectArray[i++] = dst.bottom;
            }
            rectBuffer.rewind();
            rectBuffer.put(rectArray);

            VideoUtilities.hideRects(buffer, buffer.capacity(), rectBuffer, partition.size(), rowStride, pixelStride);
        }

        return result.type;
    }

    /**
     * Maps a region from display pixels to frame pixels. bottom and right are clamped to the
     * display size minus one and to any clip edge; top moves up by topOffset but not above clipTop
     * minus that offset; left honours clipLeft unless ignoreLeftClip is set.
     */
    private void computeRect(SecureRegion region, Rect r, int orientation) {
        final Application context = JalvibexCore.getInstance().getApplication();
        final DeviceInfoProvider provider = JalvibexCore.getInstance().getDeviceInfoProvider();

        final DisplayMetrics displayMetrics = provider.getDisplayMetrics(context);
        final float actualScreenDensity = provider.getScreenDensity(context);

        int bottom = Math.min(displayMetrics.heightPixels - 1, region.bounds.bottom);
        if (region.clipBottom != null) {
            bottom = Math.min(bottom, region.clipBottom);
        }
        int right = Math.min(displayMetrics.widthPixels - 1, region.bounds.right);
        if (region.clipRight != null) {
            right = Math.min(right, region.clipRight);
        }

        final int topOffset = region.topOffset == null ? 0 : region.topOffset;
        int top = region.bounds.top - topOffset;
        if (region.clipTop != null) {
            top = Math.max(region.clipTop - topOffset, top);
        }

        int left;
        if (region.clipLeft == null || region.ignoreLeftClip) {
            left = region.bounds.left;
        } else {
            left = Math.max(region.clipLeft, region.bounds.left);
        }

        // convert to frame pixels and shift by the status bar height
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The status bar shift mirrors the crop in getLastFrame: in landscape it is added to
            // y, otherwise to x. With top 300, density 1.5 and status bar 24, r.top becomes 200 +
            // 24 = 224.
            int statusBarHeight = provider.getStatusBarHeight(context);

            r.left = Math.round((float) left / actualScreenDensity);
            r.right = Math.round((float) right / actualScreenDensity);
            r.top = Math.round((float) top / actualScreenDensity) + statusBarHeight;
            r.bottom = Math.round((float) bottom / actualScreenDensity) + statusBarHeight;
        } else {
            int statusBarHeight = provider.getStatusBarHeight(context);

            r.left = Math.round((float) left / actualScreenDensity) + statusBarHeight;
            r.right = Math.round((float) right / actualScreenDensity) + statusBarHeight;
            r.top = Math.round((float) top / actualScreenDensity);
            r.bottom = Math.round((float) bottom / actualScreenDensity);
        }
    }

    /**
     * The stored chunk records the row stride as its length, which getLastFrame uses to compute
     * padding.
     */
    private void storeLastFrame(int rowStride) {
        // The chunk wraps the encoder's last-frame buffer; orientation and the available flag go
        // to FrameState, where getLastFrame reads the orientation to choose the crop direction.
        final Application app = JalvibexCore.getInstance().getApplication();
        final int orientation = JalvibexCore.getInstance().getDeviceInfoProvider().getOrientation(app);
        final BufferChunk bufferChunk = new BufferChunk(encoder.getLastFrameBuffer(), rowStride);
        setLastFrame(bufferChunk);
        final FrameState config = JalvibexCore.getInstance().getFrameState();
        config.setAvailable(true);
        config.setOrientation(orientation);
    }

    private void resetLastFrame() {
        final FrameState config = JalvibexCore.getInstance().getFrameState();
        // The available flag is cleared before the chunk so readers of FrameState stop treating a
        // frame as available.
        config.setAvailable(false);
        setLastFrame(null);
    }

    private void setLastFrame(BufferChunk value) {
        synchronized (frameLock) {
            lastFrame = value;
        }
    }

    private void writePlaceholderFrame(long timestamp, boolean isRecording) {
        // Placeholder frames clear the stored last frame, so getLastFrame returns null until a
        // real frame is written.
        setRecording(isRecording);
        final ByteBuffer buffer = getZeroBuffer(rowStride);
        // Rewound so the encoder reads the zero frame from its start.
        buffer.rewind();
        encoder.encodeFrame(buffer, timestamp * 1000);
        resetLastFrame();
    }

    /**
     * A real frame clears the recording flag and becomes the frame returned by getLastFrame.
     */
    private void writeFrame(long timestamp, ByteBuffer buffer, int rowStride) {
        setRecording(false);
        encoder.encodeFrame(buffer, timestamp * 1000);
        storeLastFrame(rowStride);
    }

    private boolean hasNoFragment() {
        return fragmentStartTime == -1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ImageListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            final JalvibexCore core = JalvibexCore.getInstance();
            final RecordingSettings recordingSettings = core.getRecordingSettings();

            synchronized (lock) {
                if (!running) {
                    return;
                }

                Image image = null;

                try {
                    image = imageReader.acquireLatestImage();

                    if (image != null) {
                        final Image.Plane[] planes = image.getPlanes();

                        // Only the first image sets the capacity that startNewFragment passes to
                        // the encoder.
                        if (bufferCapacity == 0) {
                            bufferCapacity = planes[0].getBuffer().capacity();
                        }

                        rowStride = planes[0].getRowStride();

                        long timestamp = System.currentTimeMillis();

                        // change fragment if necessary
                        boolean isFirst = hasNoFragment();
                        // A fragment is due when none is open or its duration has elapsed: with 10
                        // s fragments started at 1,000 ms, a frame at 11,000 ms opens a new one.
                        boolean isNewFragment = isFirst || timestamp - fragmentStartTime >= recordingSettings.getFragmentDuration() * 1000L;

                        if (isNewFragment) {
                            timestamp = startNewFragment(timestamp);
                        }

                        // Rotation is used to detect changes; the coarser orientation drives
                        // privacy mapping and FrameState.
                        final int orientation = core.getDeviceInfoProvider().getRotation(core.getApplication());
                        final int deviceOrientation = core.getDeviceInfoProvider().getOrientation(core.getApplication());

                        final boolean orientationChanged = updateOrientation(orientation);

                        // placeholder frames are written for a while after an orientation change
                        final boolean afterOrientationChange = orientationChanged || timestamp - lastPlaceholderTime < 700;

                        // if placeholder frames should be written
                        final boolean placeholder = core.isPaused() || afterOrientationChange;

                        if (placeholder) {
                            // Any held frame and active skip conditions are dropped, since the
                            // placeholder replaces them.
                            frameSkipper.reset();

                            // Only the frame that detects the change moves lastPlaceholderTime, so
                            // the 700 ms window counts from the rotation itself.
                            if (orientationChanged) {
                                // override timestamp
                                lastPlaceholderTime = timestamp;
                            }

                            // The recording flag is true only when rotation caused the
                            // placeholder; pausing alone passes false.
                            writePlaceholderFrame(timestamp, afterOrientationChange);
                            return;
                        } else {
                            final ByteBuffer buffer = planes[0].getBuffer();

                            // A true result means privacy conditions hold: the frame was redacted
                            // and held inside FrameSkipper rather than encoded now.
                            if (frameSkipper.processPlane(planes[0], orientationChanged, timestamp, deviceOrientation, isNewFragment)) {
                                // A new fragment needs a starting frame: a placeholder for the
                                // session's first fragment or when the encoder has no last frame,
                                // otherwise the encoder's last frame is encoded again.
                                final boolean placeholderRequired = isFirst || (isNewFragment && !encoder.hasLastFrame());

                                if (placeholderRequired) {
                                    writePlaceholderFrame(timestamp, true);
                                } else if (isNewFragment) {
                                    // write last frame for new fragment
                                    encoder.encodeFrame(encoder.getLastFrameBuffer(), timestamp * 1000);
                                }
                            } else {
                                final ProtectionType redactionResult = hideSensitiveRects(buffer, planes[0].getRowStride(), planes[0].getPixelStride(), timestamp, deviceOrientation);

                                if (redactionResult == ProtectionType.WholeScreen) {
                                    frameSkipper.reset();

                                    writePlaceholderFrame(timestamp, true);
                                } else {
                                    // A true result means the frame arrived too soon and is held
                                    // or dropped; false lets it through to the encoder.
                                    if (!frameSkipper.handleFrequencyFrame(timestamp, buffer, isNewFragment)) {
                                        frameSkipper.reset();
                                        writeFrame(timestamp, buffer, planes[0].getRowStride());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    JalvibexLog.error(LOG_TAG, "onImageAvailable() failed", e);
                } finally {
                    // Closing the image returns its buffer to the reader; without it the three
                    // slots would fill up and acquiring would fail.
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }
    }

    /**
     * FramesFrequency means a frame is held because it came within 33 ms of the last written one;
     * Privacy means frames are held while skip conditions are active.
     */
    private enum SkipMode {
        FramesFrequency, Privacy
    }

    /**
     * Holds at most one frame in heldFrame and writes it later from skippedFrameRunnable. The
     * conditions are evaluated per frame by processPlane, rechecked every 100 ms while any stay
     * active, and rechecked on activity resume or stop; once none remain the held frame is flushed
     * 100 ms later.
     */
    private class FrameSkipper {
        private final List<Condition> strategies = new ArrayList<>();
        private final HashSet<Condition> activeStrategies = new HashSet<>();
        /**
         * Latest time a flush has been scheduled for; scheduleSkipped only moves it later.
         */
        private long writeDeadline;
        /**
         * True when the held frame must be written as a placeholder because the whole screen was
         * protected.
         */
        private boolean placeholder;
        /**
         * Whether a skip Start event is outstanding, so Start and End are emitted only on
         * transitions.
         */
        private volatile boolean skipping;
        private ByteBuffer heldFrame;
        /**
         * Timestamp of the held frame, used when it is finally written.
         */
        private long lastTimestamp;
        private volatile boolean scheduled;
        private SkipMode mode;
        /**
         * Timestamp of the last frame that passed the frequency check or was flushed.
         */
        private long lastPassedTimestamp;

        FrameSkipper() {
            strategies.add(new CountCondition());
            strategies.add(new WindowFocusCondition());
            strategies.add(new NotOnlyDialogCloseCondition());
            strategies.add(new RecentForegroundCondition());
            strategies.add(new DialogClosedCondition());
            strategies.add(new PressTimingCondition());
            strategies.add(new DelayedEventCondition());
            strategies.add(new ThresholdCondition());
            strategies.add(new EventWindowCondition());
        }

        /**
         * Caps output at about 30 frames per second. A frame within 33 ms of the last passed one
         * is held and a flush scheduled 33 ms later; further early frames in the same mode are
         * dropped. With the last passed at 1,000 ms, a frame at 1,020 is held and one at 1,040
         * dropped. New fragments bypass the cap.
         */
        boolean handleFrequencyFrame(long timestamp, ByteBuffer buffer, boolean isNewFragment) {
            final long delta = timestamp - lastPassedTimestamp;
            if (!isNewFragment && (delta < 33)) {
                if (mode != SkipMode.FramesFrequency) {
                    lastTimestamp = timestamp;
                    copyBuffer(buffer);
                    scheduleSkipped(33);
                    mode = SkipMode.FramesFrequency;
                }

                return true;
            }

            lastPassedTimestamp = timestamp;
            return false;
        }

        /**
         * Evaluates every condition; when any holds, the frame is redacted and held, mode becomes
         * Privacy and the 100 ms recheck is rearmed. Skip Start or End events are emitted only
         * when the active state flips.
         */
        boolean processPlane(Image.Plane plane, boolean isOrientationChanged, long timestamp, int orientation, boolean isNewFragment) {
            boolean active = updateStrategies(JalvibexCore.getInstance().getSecureViewsTracker(), isOrientationChanged, isNewFragment);
            if (active) {
                // A frame held for frequency is flushed synchronously before switching to Privacy
                // mode. The caller already holds lock, and Java monitors are reentrant, so the
                // runnable's synchronized (lock) does not block here. Its posted run is removed,
                // so it does not fire again later.
                if (mode == SkipMode.FramesFrequency && scheduled) {
                    synchronized (handler) {
                        handler.removeCallbacks(skippedFrameRunnable);
                    }
                    skippedFrameRunnable.run();
                }
                captureRegion(plane, timestamp, orientation);
                mode = SkipMode.Privacy;
            }
            if (skipping != active) {
                final SkipFrameEvent.Type type = active ? SkipFrameEvent.Type.Start : SkipFrameEvent.Type.End;
                JalvibexCore.getInstance().getEventsTracker().add(new SkipFrameEvent(timestamp, type));
            }
            if (active) {
                synchronized (handler) {
                    handler.removeCallbacks(checkStrategiesRunnable);
                    handler.postDelayed(checkStrategiesRunnable, 100);
                }
            }
            skipping = active;
            return active;
        }

        /**
         * Drops the pending flush and rechecks when one was scheduled, clears active conditions,
         * emits an End event if skipping was on and clears the mode. heldFrame keeps its memory
         * for reuse but is not written.
         */
        void reset() {
            if (scheduled) {
                synchronized (handler) {
                    handler.removeCallbacks(skippedFrameRunnable);
                    handler.removeCallbacks(checkStrategiesRunnable);
                }
                scheduled = false;
                writeDeadline = 0;
            }
            activeStrategies.clear();
            if (skipping) {
                skipping = false;
                JalvibexCore.getInstance().getEventsTracker().add(new SkipFrameEvent(System.currentTimeMillis(), SkipFrameEvent.Type.End));
            }
            mode = null;
        }

        public boolean isScheduled() {
            return scheduled;
        }

        /**
         * Every condition is evaluated without short-circuit, so activeStrategies ends up holding
         * exactly those that triggered for this frame.
         */
        private boolean updateStrategies(SecureViewsTracker eventsInfo, boolean isOrientationChanged, boolean isNewFragment) {
            boolean active = false;
            for (Condition s : strategies) {
                if (s.shouldTrigger(JalvibexCore.getInstance().getTouchEventStorage(), eventsInfo, isNewFragment, isOrientationChanged)) {
                    activeStrategies.add(s);
                    active = true;
                } else {
                    activeStrategies.remove(s);
                }
            }
            return active;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void captureRegion(Image.Plane plane, long timestamp, int orientation) {
            lastTimestamp = timestamp;
            if (hideSensitiveRects(plane.getBuffer(), plane.getRowStride(), plane.getPixelStride(), timestamp, orientation) == ProtectionType.WholeScreen) {
                placeholder = true;
            } else {
                copyBuffer(plane.getBuffer());
            }
        }

        /**
         * The held buffer is allocated once at the first frame's capacity; both buffers are
         * rewound so the copy covers the whole frame. A copy marks the held frame as real.
         */
        private void copyBuffer(ByteBuffer buffer) {
            placeholder = false;
            if (heldFrame == null) {
                heldFrame = ByteBuffer.allocateDirect(buffer.capacity());
            }
            buffer.rewind();
            heldFrame.rewind();
            heldFrame.put(buffer);
        }

        /**
         * Only extends the deadline: with a flush due at 1,100 ms, a call at 1,050 ms with 33 ms
         * (1,083) is ignored, while one at 1,080 ms (1,113) reposts the runnable.
         */
        private void scheduleSkipped(long delay) {
            final long newDeadline = System.currentTimeMillis() + delay;
            if (newDeadline > writeDeadline) {
                writeDeadline = newDeadline;
                synchronized (handler) {
                    handler.removeCallbacks(skippedFrameRunnable);
                    handler.postDelayed(skippedFrameRunnable, delay);
                }
                scheduled = true;
            }
        }

        /**
         * Writes the held frame at its own timestamp, opening a new fragment first if one is due,
         * as a placeholder or as a real frame that also resets the frequency clock. Afterwards the
         * schedule is cleared, a Privacy episode ends with a skip End event and a cancelled
         * recheck, and the mode is reset.
         */
        private Runnable skippedFrameRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (!running) {
                            return;
                        }

                        final RecordingSettings recordingSettings = JalvibexCore.getInstance().getRecordingSettings();

                        final boolean isNewFragment = hasNoFragment() || (lastTimestamp - fragmentStartTime >= recordingSettings.getFragmentDuration() * 1000L);
                        if (isNewFragment) {
                            lastTimestamp = startNewFragment(lastTimestamp);
                        }
                        if (placeholder) {
                            writePlaceholderFrame(lastTimestamp, true);
                        } else {
                            writeFrame(lastTimestamp, heldFrame, rowStride);
                            lastPassedTimestamp = lastTimestamp;
                        }
                        JalvibexLog.debug(LOG_TAG, "skippedFrameRunnable executed with timestamp: " + lastTimestamp + "; isPlaceholder: " + placeholder);
                    }
                    scheduled = false;
                    if (mode == SkipMode.Privacy) {
                        JalvibexCore.getInstance().getEventsTracker().add(new SkipFrameEvent(lastTimestamp, SkipFrameEvent.Type.End));
                        synchronized (handler) {
                            handler.removeCallbacks(checkStrategiesRunnable);
                        }
                    }
                    mode = null;
                } catch (Exception | OutOfMemoryError e) {
                    JalvibexLog.error(LOG_TAG, "skippedFrameRunnable failed", e, Scope.Fragment);
                }
            }
        };

        /**
         * Posted 100 ms after each frame with active conditions; errors are logged so the handler
         * thread keeps running.
         */
        private Runnable checkStrategiesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkStrategies(false);
                } catch (Exception | OutOfMemoryError e) {
                    JalvibexLog.error(LOG_TAG, "Failed to check strategies.", e, Scope.Generation);
                }
            }
        };

        /**
         * Re-evaluates only the active conditions, with no new fragment and no rotation, and
         * removes those that no longer trigger. A forced check keeps non-retryable conditions
         * without asking them. When none remain, the held frame is flushed 100 ms later.
         */
        private void checkStrategies(boolean forced) {
            if (activeStrategies.isEmpty()) {
                return;
            }
            final JalvibexCore core = JalvibexCore.getInstance();
            Iterator<Condition> iter = activeStrategies.iterator();
            while (iter.hasNext()) {
                final Condition condition = iter.next();
                if (forced && !condition.isRetryable()) {
                    continue;
                }

                if (condition.shouldTrigger(core.getTouchEventStorage(), core.getSecureViewsTracker(), false, false)) {
                    continue;
                }
                iter.remove();
            }

            if (activeStrategies.isEmpty()) {
                scheduleSkipped(100);
            }
        }

        /**
         * Forced recheck run on the handler thread after activity lifecycle events.
         */
        private Runnable activityRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkStrategies(true);
                } catch (Exception | OutOfMemoryError e) {
                    JalvibexLog.error(LOG_TAG, "Failed to handle activity lifecycle event.", e, Scope.Generation);
                }
            }
        };

        /**
         * Posts to handler instead of checking directly so the check runs on the capture thread.
         */
        ActivityLifecycleAdapter lifecycleListener = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (handler) {
                    handler.post(activityRunnable);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (handler) {
                    handler.post(activityRunnable);
                }
            }
        };
    }

    /**
     * Drives event-only fragments on the core's scheduled executor. Its methods synchronize on the
     * switcher, so a scheduled switch and stop() cannot interleave.
     */
    private class FragmentSwitcher {
        private ScheduledFuture<?> scheduledTask;
        private String currentPath;

        /**
         * Idempotent while a task exists. The first switch runs at once, then every fragment
         * duration in seconds.
         */
        synchronized void start() {
            if (scheduledTask != null) {
                return;
            }

            final long fragmentIntervalSec = (JalvibexCore.getInstance().getRecordingSettings().getFragmentDuration());

            scheduledTask = JalvibexCore.getInstance().getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    switchFragment(true);
                }
            }, 0, fragmentIntervalSec, TimeUnit.SECONDS);
        }

        /**
         * The final switch runs while the task is still set, so the last fragment's duration is
         * recorded and the tracker fragment closed before cancelling.
         */
        synchronized void stop() {
            switchFragment(false);
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                scheduledTask = null;
            }
        }

        private synchronized void switchFragment(boolean create) {
            try {
                // A null task means start() has not run or stop() has completed, so nothing is
                // written.
                if (scheduledTask == null) {
                    return;
                }

                long timestamp = System.currentTimeMillis();
                final boolean isFirst = hasNoFragment();

                // Shares fragmentStartTime with the video path to compute the finished fragment's
                // duration.
                if (!isFirst) {
                    final long duration = timestamp - fragmentStartTime;
                    VideoInfoItem existingItem = videoInfos.get(currentPath);

                    if (existingItem == null) {
                        JalvibexLog.warning(LOG_TAG, "Didn't find VideoInfoItem for path [" + currentPath + "] in updateVideoInfoItem() method. durationMs = " + duration);
                    } else {
                        existingItem.DurationMs = duration;
                    }

                    videoInfos.put(currentPath, existingItem);
                }

                JalvibexCore core = JalvibexCore.getInstance();

                // Opens a new fragment with HasVideo false and creates a file at its path; without
                // create only the tracker fragment is closed.
                if (create) {
                    final String generationId = core.getRecordingSettings().getGenerationId();
                    currentPath = core.getResourceStore().createFragmentPath(timestamp, generationId, true);
                    core.getEventsTracker().startFragment(currentPath, timestamp, isFirst);
                    videoInfos.put(currentPath, new VideoInfoItem(timestamp, false, core.getRecordingSettings().getOrientation()));
                    IoUtils.createFile(new File(currentPath), true);
                    fragmentStartTime = timestamp;
                } else {
                    core.getEventsTracker().closeFragment(timestamp);
                }
            } catch (Exception | OutOfMemoryError e) {
                JalvibexLog.error(LOG_TAG, "switchFragment() failed", e, Scope.Generation);
            }
        }
    }

    /**
     * Notified once start() resolves: right away in event-only mode or after handleActivityResult.
     */
    public interface StateListener {
        void onStateChanged();
    }
}
