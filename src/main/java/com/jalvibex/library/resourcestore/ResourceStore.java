package com.jalvibex.library.resourcestore;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.RecordingSettings;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.io.FileUtils;

/**
 * The library's generations, one directory each, named by the generation's number. The current
 * generation is the one being recorded: its fragments (in the video location, named by their
 * start times), their video info and its events. A report closes it, and it waits there, with its
 * send state, report, issue request and bundle files, until it has been sent. The bundle's files
 * are named as its manifest lists them.
 */
public class ResourceStore {
    private static final String TAG = "ResourceStore";

    private final File rootDir;
    private int currentGeneration = 1;

    private PersistentCompositeVideoInfo videoInfo;

    /**
     * The current generation is the newest one, unless that one is closed: then the one after it.
     */
    public ResourceStore(File rootDir) {
        this.rootDir = rootDir;
        String[] names = rootDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+")) {
                int generation = Integer.parseInt(name);
                currentGeneration = Math.max(currentGeneration, file(generation, "generation.ser").exists() ? generation + 1 : generation);
            }
        }
    }

    public synchronized int getCurrentGeneration() {
        return currentGeneration;
    }

    /**
     * The fragments of the current generation.
     */
    public synchronized PersistentCompositeVideoInfo getVideoInfo() {
        if (videoInfo == null) {
            videoInfo = PersistentCompositeVideoInfo.load(file(currentGeneration, "video_info.ser"));
        }
        return videoInfo;
    }

    /**
     * The file of a fragment of the generation that starts at timestamp, named by it. With
     * removeOld, the generation's fragments that no report of a later time can need (older than
     * its video time and two fragments) are removed.
     */
    public String createFragmentPath(long timestamp, String generationId, boolean removeOld) {
        RecordingSettings settings = JalvibexCore.getInstance().getRecordingSettings();
        if (removeOld) {
            removeFragments(generationId, timestamp - (settings.getReproStepsVideoTime() + 2L * settings.getFragmentDuration()) * 1000, true);
        }
        File dir = new File(new File(rootDir, generationId), settings.getVideoLocation());
        dir.mkdirs();
        return new File(dir, timestamp + ".mp4").getPath();
    }

    /**
     * Deletes the generation's fragments that started before beforeMs and, with forget, their
     * items in the current generation's video info.
     */
    public void removeFragments(String generationId, long beforeMs, boolean forget) {
        File dir = new File(new File(rootDir, generationId), JalvibexCore.getInstance().getRecordingSettings().getVideoLocation());
        File[] fragments = dir.listFiles();
        for (File fragment : fragments == null ? new File[0] : fragments) {
            if (Long.parseLong(fragment.getName().replace(".mp4", "")) < beforeMs && fragment.delete() && forget) {
                getVideoInfo().put(fragment.getPath(), null);
            }
        }
    }

    /**
     * Saves the report as the current generation, ready for its bundle, and starts the next
     * generation. The report is saved before the state, so a generation is never found without it.
     */
    public synchronized GenerationInfo closeGeneration(SendBundleInfo info) throws IOException {
        GenerationInfo generation = new GenerationInfo();
        generation.Generation = currentGeneration++;
        videoInfo = null;
        generation.StorageType = StorageType.Internal;
        generation.BundleState = GenerationInfo.State.FormBundle;
        IoUtils.writeObject(file(generation.Generation, "report.ser"), info);
        saveGenerationInfo(generation);
        return generation;
    }

    public void saveGenerationInfo(GenerationInfo generation) throws IOException {
        IoUtils.writeObject(file(generation.Generation, "generation.ser"), generation);
    }

    /**
     * The generations waiting to be sent, oldest first.
     */
    public List<GenerationInfo> loadGenerations() {
        TreeMap<Integer, GenerationInfo> generations = new TreeMap<Integer, GenerationInfo>();
        File[] dirs = rootDir.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File state = new File(dir, "generation.ser");
            if (state.exists()) {
                try {
                    GenerationInfo generation = (GenerationInfo) IoUtils.readObject(state);
                    generations.put(generation.Generation, generation);
                } catch (IOException ex) {
                    JalvibexLog.error(TAG, "Failed to load generation " + dir.getName(), ex, Scope.Generation);
                }
            }
        }
        return new ArrayList<GenerationInfo>(generations.values());
    }

    /**
     * The app's own files need no acquiring, so there is nothing to wait for.
     */
    public ScheduledFuture<?> getStorageFuture() {
        return null;
    }

    /**
     * Nothing to release for the app's own files.
     */
    public void releaseStorage(StorageType storageType) {
    }

    public SendBundleInfo loadSendBundleInfo(int generation, StorageType storageType) throws IOException {
        return (SendBundleInfo) IoUtils.readObject(file(generation, "report.ser"));
    }

    public void saveCreateIssueRequest(int generation, StorageType storageType, CreateIssueRequest request) throws IOException {
        IoUtils.writeObject(file(generation, "request.ser"), request);
    }

    public CreateIssueRequest loadCreateIssueRequest(int generation, StorageType storageType) throws IOException {
        return (CreateIssueRequest) IoUtils.readObject(file(generation, "request.ser"));
    }

    /**
     * The generation's recorded fragments in the order they were recorded (their names are their
     * start times).
     */
    public String[] getVideoSegmentFiles(int generation, String location) {
        String[] names = file(generation, location).list();
        if (names == null) {
            return new String[0];
        }

        Arrays.sort(names);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = path(generation, location + File.separator + names[i]);
        }
        return paths;
    }

    public void deleteRecordedVideo(int generation, String location) {
        FileUtils.deleteQuietly(file(generation, location));
    }

    public boolean deleteGeneration(int generation) {
        FileUtils.deleteQuietly(file(generation, ""));
        return !file(generation, "").exists();
    }

    public boolean hasScreenshot(int generation, StorageType storageType) {
        return file(generation, getScreenshotFileName()).exists();
    }

    /**
     * The file of a generation's recorded events of one kind (see events.holder.EventsHolder).
     */
    public File getRecordedEventsFile(int generation, String kind) {
        return file(generation, "events" + File.separator + kind);
    }

    public String getVideoFilePath(int generation, StorageType storageType) {
        return path(generation, getVideoFileName(JalvibexCore.getInstance().getRecordingSettings().getVideoLocation()));
    }

    public String getBundleFilePath(int generation, StorageType storageType) {
        return path(generation, "bundle.zip");
    }

    public String getAttachmentsDir(int generation, StorageType storageType) {
        return path(generation, "attachments");
    }

    public String getManifestFilePath(int generation, StorageType storageType) {
        return path(generation, "manifest.json");
    }

    public String getSystemTracesFilePath(int generation, StorageType storageType) {
        return path(generation, getSystemTracesFileName());
    }

    public String getUserTracesFilePath(int generation, StorageType storageType) {
        return path(generation, getUserTracesFileName());
    }

    public String getSystemEventsFilePath(int generation, StorageType storageType) {
        return path(generation, getSystemEventsFileName());
    }

    public String getTouchesFilePath(int generation, StorageType storageType) {
        return path(generation, getTouchesFileName());
    }

    public String getUserEventsFilePath(int generation, StorageType storageType) {
        return path(generation, getUserEventsFileName());
    }

    public String getLogsFilePath(int generation, StorageType storageType) {
        return path(generation, getLogsFileName());
    }

    public String getNetworkEventsFilePath(int generation, StorageType storageType) {
        return path(generation, getNetworkEventsFileName());
    }

    public String getAllEventsFilePath(int generation, StorageType storageType) {
        return path(generation, "all_events.json");
    }

    public String getApiEventsFilePath(int generation, StorageType storageType) {
        return path(generation, "api_events.json");
    }

    public String getCrashInfoFilePath(int generation, StorageType storageType) {
        return path(generation, getCrashFileName());
    }

    public String getScreenshotFilePath(int generation, StorageType storageType) {
        return path(generation, getScreenshotFileName());
    }

    public static String getVideoFileName(String location) {
        return location + ".mp4";
    }

    public static String getScreenshotFileName() {
        return "screenshot.png";
    }

    public static String getTouchesFileName() {
        return "touches.json";
    }

    public static String getSystemTracesFileName() {
        return "system_traces.json";
    }

    public static String getUserTracesFileName() {
        return "user_traces.json";
    }

    public static String getSystemEventsFileName() {
        return "system_events.json";
    }

    public static String getUserEventsFileName() {
        return "user_events.json";
    }

    public static String getLogsFileName() {
        return "logs.txt";
    }

    public static String getInternalLogsFileName() {
        return "internal_logs.txt";
    }

    public static String getNetworkEventsFileName() {
        return "network_events.json";
    }

    public static String getCrashFileName() {
        return "crash.json";
    }

    private File file(int generation, String name) {
        return new File(new File(rootDir, String.valueOf(generation)), name);
    }

    private String path(int generation, String name) {
        return file(generation, name).getPath();
    }
}
