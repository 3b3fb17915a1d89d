package com.jalvibex.library.attachment;

/**
 * A file of the host's own that goes into a report's bundle: a name for the manifest, a file name
 * (or none, then the bundle names it) and its content.
 */
public class Attachment {
    private final String name;
    private final String fileName;
    private final byte[] content;

    public Attachment(String name, String fileName, byte[] content) {
        this.name = name;
        this.fileName = fileName;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getFileName(String defaultName) {
        return fileName != null ? fileName : defaultName;
    }

    byte[] getContent() {
        return content;
    }
}
