package com.jalvibex.library.attachment;

import com.jalvibex.library.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Writes the host's attachments into a directory, to be zipped under one directory of the bundle.
 */
public final class AttachmentsPacker {
    public static class PackedAttachment {
        public final ZipUtils.Entry entry;
        public final Attachment attachment;

        PackedAttachment(ZipUtils.Entry entry, Attachment attachment) {
            this.entry = entry;
            this.attachment = attachment;
        }
    }

    private AttachmentsPacker() {
    }

    /**
     * An attachment without a file name is named by its index, as the manifest names it:
     * attachment_0, attachment_1 and so on.
     */
    public static ArrayList<PackedAttachment> pack(List<Attachment> attachments, String baseDir, String archiveDir) throws IOException {
        ArrayList<PackedAttachment> packed = new ArrayList<PackedAttachment>();
        if (attachments == null) {
            return packed;
        }

        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            File file = new File(baseDir, attachment.getFileName(MessageFormat.format("attachment_{0}", i)));
            FileUtils.writeByteArrayToFile(file, attachment.getContent());

            ZipUtils.Entry entry = new ZipUtils.Entry(file.getPath());
            entry.archiveDir = archiveDir;
            packed.add(new PackedAttachment(entry, attachment));
        }
        return packed;
    }
}
