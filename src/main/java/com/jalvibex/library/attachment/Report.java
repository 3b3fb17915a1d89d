package com.jalvibex.library.attachment;

/**
 * The report a bundle is formed for, as the host's attachments provider sees it.
 */
public class Report {
    public enum Type {
        Bug,
        Crash
    }

    /**
     * A crash ends the app, so it is critical.
     */
    public enum Severity {
        Critical
    }

    public final Type type;
    public final Severity severity;

    public Report(Type type, Severity severity) {
        this.type = type;
        this.severity = severity;
    }
}
