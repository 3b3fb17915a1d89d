package com.jalvibex.library.attachment;

import java.util.List;

/**
 * The host's hook for files of its own in a report's bundle (see SendManager.setAttachmentsProvider).
 */
public interface ReportAttachmentsProvider {
    List<Attachment> getAttachments(Report report);
}
