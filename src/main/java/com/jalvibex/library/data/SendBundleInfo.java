package com.jalvibex.library.data;

import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.ScreenshotAttrs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a generation reports, as saved when the report was made: its kind and severity, the crash
 * if it is one, the recorded fragments, and why it has no video or what its screenshot is.
 */
public class SendBundleInfo implements Serializable {
    public Report.Type Type;
    public Report.Severity Severity;
    public CrashInfo CrashInfo;
    public CompositeVideoInfo VideoInfo;
    public NoVideoReason NoVideoReason;
    public ScreenshotAttrs ScreenshotAttrs;

    /**
     * The issue for this report, without the credentials and the time, which the sender adds.
     */
    public CreateIssueRequest toCreateIssueRequest() {
        CreateIssueRequest request = new CreateIssueRequest();
        request.type = Type.toString();
        request.severity = Severity.toString();
        if (CrashInfo != null) {
            request.signatures = new ArrayList<String>(CrashInfo.signatures);
        }
        return request;
    }
}
