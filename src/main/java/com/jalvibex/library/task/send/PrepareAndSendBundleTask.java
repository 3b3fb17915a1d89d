/*
 * Drives each recorded generation through a send pipeline on an AsyncTask worker thread:
 * FormBundle, then CreateIssue, UploadBundle, Cleanup and finally Complete. For a generation still
 * forming its bundle, it waits for storage and merges and trims the video. It then builds and
 * saves the issue request, writes the manifest and event files and zips them into one bundle. It
 * then checks the network, obtains the session prepared through SendManager, posts the issue,
 * uploads the bundle to the returned endpoint, releases storage and deletes the generation's
 * files. State changes and errors go to the optional SendListener. A failure in one generation
 * does not stop the loop, and the last thrown failure becomes the task result.
 */
package com.jalvibex.library.task.send;

import android.os.AsyncTask;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.RecordingSettings;
import com.jalvibex.library.TaskException;
import com.jalvibex.library.attachment.AttachmentsPacker;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.events.holder.EventsHolder;
import com.jalvibex.library.json.JsonStringifier;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.send.SendListener;
import com.jalvibex.library.send.SendManager;
import com.jalvibex.library.serverapi.AmazonService;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.LoadStatus;
import com.jalvibex.library.serverapi.data.LogAttrs;
import com.jalvibex.library.serverapi.data.Manifest;
import com.jalvibex.library.serverapi.data.Stream;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.ZipUtils;
import com.jalvibex.library.video.VideoEditor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import retrofit2.Response;

public class PrepareAndSendBundleTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {
    private static final String LOG_TAG = "PrepareAndSendBundleTask";

    /**
     * Shared formatter pinned to UTC by the static block below, and buildIssueRequest appends a
     * literal "Z". For example, timestamp 0 formats as "1970-01-01T00:00:00.000" and becomes
     * "1970-01-01T00:00:00.000Z".
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.UK);

    /**
     * Optional. When null, packageFiles zips no custom attachments and the manifest lists none.
     */
    private ReportAttachmentsProvider attachmentsProvider;
    /**
     * Processed in list order. Each element is mutated in place (BundleState,
     * CreateIssueResponse), so callers holding the same objects see the progress.
     */
    private List<GenerationInfo> generations;
    private String appToken;
    /**
     * Optional. Every call is guarded by a null check, so the task runs the same with no listener.
     */
    private SendListener listener;
    private VideoEditor videoEditor = new VideoEditor();

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The attachments provider and listener are read on the worker thread, so set them before
     * execute() for them to take effect.
     */
    public PrepareAndSendBundleTask(String appToken, List<GenerationInfo> generations) {
        this.appToken = appToken;
        this.generations = generations;
    }

    public void setAttachmentsProvider(ReportAttachmentsProvider attachmentsProvider) {
        this.attachmentsProvider = attachmentsProvider;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
        return processGenerations();
    }

    /**
     * Returns true when no generation threw. If any threw, it returns an error result holding the
     * last throwable, because each catch overwrites result. It returns false at once when the
     * stored session is flagged invalid, leaving the remaining generations untouched and without
     * listener calls.
     */
    protected AsyncTaskResult<Boolean> processGenerations() {
        AsyncTaskResult<Boolean> result = null;

        CreateIssueRequest request = null;
        // Kept across iterations, so the session is looked up once and reused for every later
        // generation in this run.
        CreateSessionResponse sessionResponse = null;

        for (GenerationInfo gi : generations) {
            SendBundleInfo sbi = null;
            JalvibexCore core;
            ResourceStore store;
            try {
                // SaveData generations are skipped without notifying the listener.
                if (gi.BundleState == GenerationInfo.State.SaveData) {
                    // Not ready to be sent yet; skipped without notifying the listener.
                    continue;
                }

                core = JalvibexCore.getInstance();
                store = core.getResourceStore();
                // Reset for each generation so a request built for the previous generation is
                // never sent for this one. When it stays null, it is loaded from the store further
                // down.
                request = null;

                if (gi.BundleState == GenerationInfo.State.FormBundle) {
                    // wait for acquiring storage
                    ScheduledFuture<?> future = core.getResourceStore().getStorageFuture();
                    // Blocks until the storage future completes. An exception from get() lands in
                    // the catch below and is reported for this generation.
                    if (future != null) {
                        future.get();
                    }

                    sbi = store.loadSendBundleInfo(gi.Generation, gi.StorageType);

                    // The merge must come first: its timestamp sets created_on in
                    // buildIssueRequest, and its start and end times bound every event file
                    // written by packageFiles.
                    VideoEditor.MergeResult mergeResult = mergeVideo(gi, sbi.VideoInfo);
                    request = buildIssueRequest(mergeResult, sbi);
                    // Saved before packaging, so a later run that finds this generation at
                    // CreateIssue or UploadBundle can reload it with loadCreateIssueRequest.
                    store.saveCreateIssueRequest(gi.Generation, gi.StorageType, request);
                    packageFiles(sbi, mergeResult, gi.Generation, gi.StorageType, request);

                    String location = core.getRecordingSettings().getVideoLocation();
                    // Recorded video is deleted only after packageFiles has zipped the bundle.
                    store.deleteRecordedVideo(gi.Generation, location);
                    gi.BundleState = GenerationInfo.State.CreateIssue;

                    if (listener != null) {
                        listener.onStateChanged(gi);
                    }
                }

                if (!GenerationInfo.State.isSendingFinished(gi.BundleState)) {
                    // With no network, the listener gets NetworkUnavailable and the loop moves on.
                    // BundleState is left unchanged, so a later run resumes from the same step.
                    if (core.getDeviceInfoProvider().getNetworkReachability(core.getApplication()) == DeviceInfoProvider.NetworkReachability.NotReachable) {
                        TaskException exception = new TaskException("Network is unavailable").withErrorType(TaskException.ErrorType.NetworkUnavailable);
                        if (listener != null) {
                            listener.onError(gi, null, exception);
                        }
                        continue;
                    }

                    // Waits for the session future held by SendManager, then reads the session
                    // store. If there is still no result, only this generation reports
                    // SessionNotInitialized, and the next iteration tries again because
                    // sessionResponse is still null.
                    if (sessionResponse == null || sessionResponse.result == null) {
                        SendManager.getInstance().getSessionFuture().get();
                        sessionResponse = core.getSessionStore().getSession();
                        if (sessionResponse == null || sessionResponse.result == null) {
                            TaskException exception = new TaskException("Failed to initialize session.").withErrorType(TaskException.ErrorType.SessionNotInitialized);
                            if (listener != null) {
                                listener.onError(gi, null, exception);
                            }
                            continue;
                        } else if (sessionResponse.result.isInvalid) {
                            return new AsyncTaskResult<>(false);
                        }
                    }

                    // Generations that resume past FormBundle have no request built in this run,
                    // so the one saved at the FormBundle step is loaded.
                    if (request == null) {
                        request = store.loadCreateIssueRequest(gi.Generation, gi.StorageType);
                    }

                    // The access token is applied at send time from the current session, not from
                    // what was saved with the request.
                    applyCredentials(request, sessionResponse.result.access_token, appToken);

                    createIssue(request, gi);
                }

                // Deletion only runs at Cleanup. If deleteGeneration returns false, the state
                // stays Cleanup and no Complete notification is sent.
                if (gi.BundleState == GenerationInfo.State.Cleanup && store.deleteGeneration(gi.Generation)) {
                    gi.BundleState = GenerationInfo.State.Complete;
                    if (listener != null) {
                        listener.onStateChanged(gi);
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught per generation, so even an Error only fails this generation.
                // The loop continues with the next one.
                result = notifyFailure(e, gi, sbi);
            }
        }

        if (result == null) {
            result = new AsyncTaskResult<>(true);
        }

        return result;
    }

    /**
     * Merges the recorded segments into the generation's video file, keeping only the configured
     * repro-steps length. The setting is multiplied by 1000 (30 becomes 30000) before being passed
     * as the trim length. If merging throws, the exception is logged and trimFromStart is used
     * instead. An exception from that fallback propagates to processGenerations.
     */
    private VideoEditor.MergeResult mergeVideo(GenerationInfo gi, CompositeVideoInfo videoInfo) {
        final RecordingSettings settings = JalvibexCore.getInstance().getRecordingSettings();
        long neededVideoTimeForReproSteps = settings.getReproStepsVideoTime() * 1000L;
        final ResourceStore store = JalvibexCore.getInstance().getResourceStore();
        String destinationVideoFile = store.getVideoFilePath(gi.Generation, gi.StorageType);
        String[] trimmerVideoFiles = store.getVideoSegmentFiles(gi.Generation, settings.getVideoLocation());

        VideoEditor.MergeResult mergeResult = null;
        try {
            mergeResult = videoEditor.mergeAndTrimFromStart(trimmerVideoFiles, destinationVideoFile, neededVideoTimeForReproSteps, videoInfo);
        } catch (Exception e) {
            JalvibexLog.error(LOG_TAG, "Failed to perform VideoEditor.mergeAndTrimFromStart() method", e, Scope.Generation);
            mergeResult = videoEditor.trimFromStart(trimmerVideoFiles, neededVideoTimeForReproSteps, videoInfo);
        }

        return mergeResult;
    }

    /**
     * Reports the failure to the listener along with whatever SendBundleInfo was loaded (null if
     * the failure came before loading), then wraps it as the task's error result.
     */
    private AsyncTaskResult<Boolean> notifyFailure(Throwable throwable, GenerationInfo gi, SendBundleInfo sbi) {
        if (listener != null) {
            listener.onError(gi, sbi, throwable);
        }

        return new AsyncTaskResult<>(throwable);
    }

    /**
     * Runs up to two steps in one call. At CreateIssue it posts step 1. On success it stores the
     * response and moves to UploadBundle, then falls straight through to the upload below. At
     * UploadBundle, a run that resumes there uploads directly.
     */
    private void createIssue(CreateIssueRequest request, GenerationInfo gi) throws IOException, TaskException {
        JalvibexService jalvibexService = SendManager.getInstance().getRetrofit().create(JalvibexService.class);

        if (gi.BundleState == GenerationInfo.State.CreateIssue) {
            Response<CreateIssueResponse> response = jalvibexService.createIssueStep1(request).execute();
            if (!response.isSuccessful() || !response.body().ok || response.body().error != null) {
                // handleIssueError either moves the generation to Cleanup, leaves it at
                // CreateIssue, or throws a TaskException that processGenerations reports.
                handleIssueError(gi, request, response);
                return;
            }

            gi.CreateIssueResponse = response.body();
            if(!StringUtils.isNullOrEmpty(gi.CreateIssueResponse.result.endpoint)) {
                JalvibexLog.info(LOG_TAG, "Endpoint for generation " + gi.Generation + " is " + gi.CreateIssueResponse.result.endpoint);
                gi.BundleState = GenerationInfo.State.UploadBundle;
                if (listener != null) {
                    listener.onStateChanged(gi);
                }
            }
            else {
                // With no endpoint, the state stays CreateIssue, so step 1 is posted again on a
                // later run.
                JalvibexLog.warning(LOG_TAG, "Endpoint is null or empty in response " + gi.CreateIssueResponse, Scope.Generation);
                return;
            }
        }

        if (gi.BundleState == GenerationInfo.State.UploadBundle) {
            ResourceStore store = JalvibexCore.getInstance().getResourceStore();
            File bundleFile = new File(store.getBundleFilePath(gi.Generation, gi.StorageType));
            LoadStatus loadStatus = LoadStatus.Failed;
            IOException error = null;

            // A fresh client for the upload, allowing modern TLS or cleartext connections, with
            // 60-second connect, read and write timeouts.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            AmazonService amazonService = new AmazonService();
            try {
                // A non-2xx upload response counts as Failed with error still null. Only an
                // IOException fills error.
                loadStatus = (amazonService.uploadBundle(okHttpClient, gi.CreateIssueResponse.result.endpoint, bundleFile, "")
                        .isSuccessful() ? LoadStatus.Completed : LoadStatus.Failed);
            } catch (IOException ioException) {
                loadStatus = LoadStatus.Failed;
                error = ioException;
            }

            // When NotifyServerOnBundleUploadError is false, the listener gets the error (null for
            // an HTTP failure) and the state stays UploadBundle for a retry. When it is true, the
            // failure is only logged and the code carries on as if the upload succeeded.
            if (loadStatus == LoadStatus.Failed) {
                if (!gi.NotifyServerOnBundleUploadError) {
                    if (listener != null) {
                        listener.onError(gi, null, error);
                    }

                    return;
                } else {
                    JalvibexLog.error(LOG_TAG, "Loading to Amazon failed", error, Scope.Generation);
                }
            }

            JalvibexLog.info(LOG_TAG, MessageFormat.format("Loaded bundleFile ( {0} B) for generation {1} to {2}",
                    bundleFile.length(), gi.Generation, gi.CreateIssueResponse.result.endpoint));

            // Storage is released before moving to Cleanup, whether the upload succeeded or a
            // failure was tolerated above.
            JalvibexCore.getInstance().getResourceStore().releaseStorage(gi.StorageType);
            gi.BundleState = GenerationInfo.State.Cleanup;
            if (listener != null) {
                listener.onStateChanged(gi);
            }
        }
    }

    /**
     * Maps server error codes to outcomes. 12003 (drop the issue) and 12004 (drop the crash, with
     * its signatures passed to the crash handler) both move the generation to Cleanup. 14002
     * clears the stored session, reports SessionNotInitialized and leaves the state unchanged. Any
     * other case, including a null error, throws a TaskException built by buildErrorMessage.
     */
    private void handleIssueError(GenerationInfo gi, CreateIssueRequest request, Response<CreateIssueResponse> response) throws TaskException {
        boolean shouldNotify = true;

        // An unsuccessful response has no body, only an error body.
        com.jalvibex.library.serverapi.data.Error error = response.body() != null ? response.body().error : null;
        if (error != null && error.code == 12003) {
            JalvibexLog.info(LOG_TAG, "Server asked not upload and drop the issue");
        } else if (error != null && error.code == 12004) {
            JalvibexLog.info(LOG_TAG, "Server asked not upload and drop the crash");

            JalvibexCore.getInstance().getCrashHandler().addSignatures(request.signatures);
        } else if (error != null && error.code == 14002) {
            // Clearing the store means the next lookup of the session store gets null.
            JalvibexCore.getInstance().getSessionStore().setSession(null);
            shouldNotify = false;

            if (listener != null) {
                listener.onError(gi, null, new TaskException("Session not found.").withErrorType(TaskException.ErrorType.SessionNotInitialized));
            }
        } else {
            throw new TaskException(buildErrorMessage(response, error));
        }

        // shouldNotify is false only in the 14002 branch, so only that branch skips the Cleanup
        // transition.
        if (shouldNotify) {
            gi.CreateIssueResponse = response.body();
            gi.BundleState = GenerationInfo.State.Cleanup;
            if (listener != null) {
                listener.onStateChanged(gi);
            }
        }
    }

    /**
     * Combines the parsed error and the raw error body. For example, an error E plus an error body
     * "x" gives "PrepareAndSendBundleTask failed with error: [E" + line separator + "error body:
     * x]". If reading the error body throws IOException, the message keeps whatever was already
     * appended.
     */
    private String buildErrorMessage(Response<?> response, com.jalvibex.library.serverapi.data.Error error) {
        StringBuilder sb = new StringBuilder();
        if (error != null) {
            sb.append(error);
            sb.append(StringUtils.getLineSeparator());
        }

        try {
            if (response.errorBody() != null) {
                sb.append("error body: ");
                sb.append(response.errorBody().string());
            }
        } catch (IOException ignore) {}

        return "PrepareAndSendBundleTask failed with error: [" + sb.toString() + "]";
    }

    /**
     * Overwrites environment, access_token and app_token on the request just before sending, so
     * these fields always reflect the current core state and session.
     */
    private void applyCredentials(CreateIssueRequest request, String accessToken, String appToken) {
        JalvibexCore core = JalvibexCore.getInstance();
        request.environment = core.getEnvironment(core.getApplication());
        request.access_token = accessToken;
        request.app_token = appToken;
    }

    /**
     * Converts the bundle info to a request and stamps created_on from the merge timestamp. When
     * that timestamp is 0 and the report is a crash, the crash's own timestamp is used instead. A
     * bug report with timestamp 0 keeps it and gets "1970-01-01T00:00:00.000Z".
     */
    private CreateIssueRequest buildIssueRequest(VideoEditor.MergeResult mergeResult, SendBundleInfo sbi) {
        CreateIssueRequest request = sbi.toCreateIssueRequest();
        request.app_token = appToken;

        long timestamp = mergeResult.timestamp;
        if (timestamp == 0 && sbi.Type == Report.Type.Crash) {
            timestamp = sbi.CrashInfo.timestamp;
        }
        request.created_on = DATE_FORMAT.format(new Date(timestamp)) + "Z";

        return request;
    }

    /**
     * Writes every file the bundle needs, then zips them into the bundle path in one pass.
     * Attachments are packed first, then the manifest. Each event, trace, log and network file is
     * written for the window between the merge start and end times. The all-events text is also
     * scanned to set has_jalvibex_error on the request. The video, crash info and screenshot are
     * added only when present.
     */
    private void packageFiles(SendBundleInfo info, VideoEditor.MergeResult mergeResult, int generation, StorageType storageType,
                              CreateIssueRequest request) throws IOException {
        ResourceStore resourceStore = JalvibexCore.getInstance().getResourceStore();
        EventsHolder eventsHolder = JalvibexCore.getInstance().getEventsHolder();
        List<ZipUtils.Entry> filesToPackage = new ArrayList<>();
        ArrayList<AttachmentsPacker.PackedAttachment> attachments = null;

        if (attachmentsProvider != null) {
            Report report = new Report(info.Type, info.Severity);
            String attachmentsBaseDir = resourceStore.getAttachmentsDir(generation, storageType);
            // Attachments are packed under the "attachments" directory of the archive, and the
            // returned entries go first in the zip list.
            attachments = AttachmentsPacker.pack(attachmentsProvider.getAttachments(report), attachmentsBaseDir, "attachments");

            for (AttachmentsPacker.PackedAttachment attachment : attachments) {
                filesToPackage.add(attachment.entry);
            }
        }

        // Checked once so that the manifest's screenshot stream and the zip entry for the
        // screenshot always agree.
        boolean screenshotAvailable = resourceStore.hasScreenshot(generation, storageType);

        // write manifest
        Manifest manifest = buildManifest(info, mergeResult, attachments, screenshotAvailable);
        String manifestStringRepresentation = JsonStringifier.stringify(manifest.toJsonObject());
        FileUtils.write(new File(resourceStore.getManifestFilePath(generation, storageType)), manifestStringRepresentation, Charset.defaultCharset(), false);

        // write system traces
        String traceSystemFile = resourceStore.getSystemTracesFilePath(generation, storageType);
        eventsHolder.writeSystemTraces(generation, mergeResult.startTime, mergeResult.endTime, traceSystemFile);

        // write user traces
        String traceUserFile = resourceStore.getUserTracesFilePath(generation, storageType);
        eventsHolder.writeUserTraces(generation, mergeResult.startTime, mergeResult.endTime, traceUserFile);

        // write system events
        String sysEventsFile = resourceStore.getSystemEventsFilePath(generation, storageType);
        eventsHolder.writeSystemEvents(generation, mergeResult.startTime, mergeResult.endTime, sysEventsFile);

        // write touch events
        String touchesFile = resourceStore.getTouchesFilePath(generation, storageType);
        eventsHolder.writeTouches(generation, mergeResult.startTime, mergeResult.endTime, touchesFile);

        // write user events
        String userEventsFile = resourceStore.getUserEventsFilePath(generation, storageType);
        eventsHolder.writeUserEvents(generation, mergeResult.startTime, mergeResult.endTime, userEventsFile);

        // write network api events
        String networkEventsFile = resourceStore.getNetworkEventsFilePath(generation, storageType);
        eventsHolder.writeNetworkEvents(generation, mergeResult.startTime, mergeResult.endTime, networkEventsFile);

        // write all events
        String content = eventsHolder.getAllEvents(generation, mergeResult.startTime, mergeResult.endTime);
        // Sets has_jalvibex_error on the request passed in by processGenerations.
        request.has_jalvibex_error = containsError(content);
        FileUtils.write(new File(resourceStore.getAllEventsFilePath(generation, storageType)), content, Charset.defaultCharset(), false);

        // write the log records
        String logsFile = resourceStore.getLogsFilePath(generation, storageType);
        eventsHolder.writeLogs(generation, mergeResult.startTime, mergeResult.endTime, logsFile);

        // write all Api's events
        String apiEventsFile = resourceStore.getApiEventsFilePath(generation, storageType);
        eventsHolder.writeApiEvents(generation, mergeResult.startTime, mergeResult.endTime, apiEventsFile);

        filesToPackage.addAll(CollectionUtils.asList(
                new ZipUtils.Entry[] {
                        new ZipUtils.Entry(resourceStore.getManifestFilePath(generation, storageType)),
                        new ZipUtils.Entry(traceSystemFile),
                        new ZipUtils.Entry(traceUserFile),
                        new ZipUtils.Entry(sysEventsFile),
                        new ZipUtils.Entry(touchesFile),
                        new ZipUtils.Entry(userEventsFile),
                        new ZipUtils.Entry(networkEventsFile),
                        new ZipUtils.Entry(resourceStore.getAllEventsFilePath(generation, storageType)),
                        new ZipUtils.Entry(apiEventsFile),
                        new ZipUtils.Entry(logsFile)
                }
        ));

        // The merged video file is zipped only when the merge reported a video.
        if(mergeResult.hasVideo){
            filesToPackage.add(new ZipUtils.Entry(resourceStore.getVideoFilePath(generation, storageType)));
        }

        // Crash info is written and zipped only for non-Bug reports that carry CrashInfo.
        if (info.Type != Report.Type.Bug && info.CrashInfo != null) {
            String crashInfo = JsonStringifier.stringify(info.CrashInfo.toJsonObject());
            FileUtils.write(new File(resourceStore.getCrashInfoFilePath(generation, storageType)), crashInfo, Charset.defaultCharset(), false);
            filesToPackage.add(new ZipUtils.Entry(resourceStore.getCrashInfoFilePath(generation, storageType)));
        }

        if (screenshotAvailable) {
            filesToPackage.add(new ZipUtils.Entry(resourceStore.getScreenshotFilePath(generation, storageType)));
        }

        ZipUtils.Entry[] filesToPackageArray = filesToPackage.toArray(new ZipUtils.Entry[filesToPackage.size()]);
        // The zip is written to the bundle path that createIssue later reads for the upload.
        ZipUtils.zip(filesToPackageArray, resourceStore.getBundleFilePath(generation, storageType));
    }

    /**
     * Case-insensitive substring check on the combined events text: "NullPointerException" or
     * "ERROR" both return true. Null content returns false.
     */
    private static boolean containsError(String content) {
        if (content == null)
            return false;

        content = content.toLowerCase(Locale.ENGLISH);
        return content.contains("exception")
                || content.contains("error");
    }

    /**
     * Describes the bundle's contents for the server. It sets version 1 and the bundle id taken
     * from the video info. It adds a video stream or, when there is none, the no-video reason;
     * then a screenshot stream if one exists, one stream per custom attachment, and eight fixed
     * streams. A crash stream is added for non-Bug reports. time comes from the merge result.
     */
    private Manifest buildManifest(SendBundleInfo info, VideoEditor.MergeResult mergeResult, ArrayList<AttachmentsPacker.PackedAttachment> attachments, boolean screenshotAvailable) {
        Manifest manifest = new Manifest();
        manifest.version = 1;
        manifest.id = info.VideoInfo.getBundleId();
        manifest.files = new ArrayList<>();

        final RecordingSettings settings = JalvibexCore.getInstance().getRecordingSettings();
        if (mergeResult.hasVideo) {
            Stream video = new Stream();
            video.name = "Video";
            video.type = Stream.Type.Video.toString();
            video.video_attrs = settings.getVideoAttrs();
            video.filename = ResourceStore.getVideoFileName(JalvibexCore.getInstance().getRecordingSettings().getVideoLocation());
            manifest.files.add(video);
        } else {
            // Only reached when the merge produced no video; NoVideoReason is expected to be set
            // in that case.
            manifest.no_video_reason = info.NoVideoReason.toString();
        }

        if (screenshotAvailable) {
            Stream screenshot = new Stream();
            screenshot.name = "Screenshot";
            screenshot.type = Stream.Type.Screenshot.toString();
            screenshot.filename = ResourceStore.getScreenshotFileName();
            screenshot.attrs = info.ScreenshotAttrs;

            manifest.files.add(screenshot);
        }

        if(!CollectionUtils.isNullOrEmpty(attachments)) {
            for (int i = 0; i < attachments.size(); i++) {
                AttachmentsPacker.PackedAttachment attachment = attachments.get(i);
                Stream customAttachment = new Stream();
                customAttachment.name = attachment.attachment.getName();
                customAttachment.type = Stream.Type.CustomAttachment.toString();

                // The index gives the default name, e.g. the first attachment gets "attachment_0"
                // and the third "attachment_2". The name is passed to getFileName and joined with
                // the entry's archive directory.
                String fileName = MessageFormat.format("attachment_{0}", i);
                String filePath = FilenameUtils.concat(attachment.entry.archiveDir, attachment.attachment.getFileName(fileName));
                customAttachment.filename = filePath;

                manifest.files.add(customAttachment);
            }
        }

        Stream touches = new Stream();
        touches.name = "Touches";
        touches.type = Stream.Type.Touch.toString();
        touches.filename = ResourceStore.getTouchesFileName();

        Stream systemTraces = new Stream();
        systemTraces.name = "System Traces";
        systemTraces.type = Stream.Type.Traces.toString();
        systemTraces.filename = ResourceStore.getSystemTracesFileName();

        Stream userTraces = new Stream();
        userTraces.name = "User Traces";
        userTraces.type = Stream.Type.Traces.toString();
        userTraces.filename = ResourceStore.getUserTracesFileName();

        Stream systemEvents = new Stream();
        systemEvents.name = "System Events";
        systemEvents.type = Stream.Type.Events.toString();
        systemEvents.filename = ResourceStore.getSystemEventsFileName();

        Stream userEvents = new Stream();
        userEvents.name = "User Events";
        userEvents.type = Stream.Type.Events.toString();
        userEvents.filename = ResourceStore.getUserEventsFileName();

        Stream logs = new Stream();
        logs.name = "Logs";
        logs.type = Stream.Type.Log.toString();
        logs.log_attrs = new LogAttrs().withFormat("logcat");
        logs.filename = ResourceStore.getLogsFileName();

        Stream internalLogs = new Stream();
        internalLogs.name = "Internal Logs";
        internalLogs.type = Stream.Type.InternalLog.toString();
        internalLogs.filename = ResourceStore.getInternalLogsFileName();

        Stream networkEvents = new Stream();
        networkEvents.name = "Network Events";
        networkEvents.type = Stream.Type.Network.toString();
        networkEvents.filename = ResourceStore.getNetworkEventsFileName();

        manifest.files.add(touches);
        manifest.files.add(systemTraces);
        manifest.files.add(userTraces);
        manifest.files.add(systemEvents);
        manifest.files.add(userEvents);
        manifest.files.add(logs);
        manifest.files.add(internalLogs);
        manifest.files.add(networkEvents);

        // The crash stream depends only on the report type, not on whether CrashInfo was present.
        if (info.Type != Report.Type.Bug) {
            Stream crashStream = new Stream();
            crashStream.name = "Crash";
            crashStream.type = Stream.Type.Crash.toString();
            crashStream.filename = ResourceStore.getCrashFileName();
            manifest.files.add(crashStream);
        }

        manifest.time = mergeResult.getTime();

        return manifest;
    }
}
