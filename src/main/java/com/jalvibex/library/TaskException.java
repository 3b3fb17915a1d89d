package com.jalvibex.library;

/**
 * A send task's failure, with the kind of failure when the task knows it.
 */
public class TaskException extends Exception {
    public enum ErrorType {
        InvalidAppToken,
        NetworkUnavailable,
        SessionNotInitialized
    }

    private ErrorType errorType;

    public TaskException(String message) {
        super(message);
    }

    public TaskException withErrorType(ErrorType errorType) {
        this.errorType = errorType;
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + (errorType == null ? "" : " (" + errorType + ")");
    }
}
