package com.jalvibex.library.encode.mediacodec;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class VideoUtilities {
    private VideoUtilities() {
    }

    /**
     * Paints count rects black (all bytes 0, as the capture's placeholder frames) in a frame of
     * rows rowStride bytes apart. The rects are packed as left, right, top, bottom, in pixels,
     * their right and bottom included; what lies outside the frame is left out.
     */
    public static void hideRects(ByteBuffer buffer, int capacity, IntBuffer rects, int count, int rowStride, int pixelStride) {
        for (int i = 0; i < count; i++) {
            int left = Math.max(0, rects.get(i * 4));
            int right = rects.get(i * 4 + 1);
            int top = Math.max(0, rects.get(i * 4 + 2));
            int bottom = rects.get(i * 4 + 3);
            for (int y = top; y <= bottom; y++) {
                int end = Math.min(capacity, Math.min(y * rowStride + (right + 1) * pixelStride, (y + 1) * rowStride));
                for (int position = y * rowStride + left * pixelStride; position < end; position++) {
                    buffer.put(position, (byte) 0);
                }
            }
        }
    }
}
