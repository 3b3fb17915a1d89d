package com.jalvibex.library.task;

/**
 * What a background task gives back: its result, or the error that ended it.
 */
public class AsyncTaskResult<T> {
    private final T result;
    private final Throwable error;

    public AsyncTaskResult(T result) {
        this.result = result;
        this.error = null;
    }

    public AsyncTaskResult(Throwable error) {
        this.result = null;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}
