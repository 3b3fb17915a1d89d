package com.jalvibex.library;

/**
 * The screen capture cannot record video, for want of an encoder that takes its frames.
 */
public class CaptureException extends Exception {
    public CaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
