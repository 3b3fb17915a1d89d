/*
 * Pairs a ByteBuffer with a separately passed int length; both fields are final and set once by
 * the constructor.
 */
package com.jalvibex.library.capture;

import java.nio.ByteBuffer;

class BufferChunk {
    final ByteBuffer buffer;
    final int length;

    public BufferChunk(ByteBuffer buffer, int length) {
        this.buffer = buffer;
        this.length = length;
    }
}
