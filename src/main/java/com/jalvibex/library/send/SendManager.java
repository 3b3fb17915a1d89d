package com.jalvibex.library.send;

import android.os.AsyncTask;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.converter.JsonConverterFactory;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.task.send.CreateSessionTask;
import com.jalvibex.library.task.send.PrepareAndSendBundleTask;
import com.jalvibex.library.util.JalvibexLog;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Sends the generations waiting in the resource store to the library's server: opens a session
 * for the app token, then forms, announces and uploads each generation's bundle, and keeps each
 * generation's send state, so that what fails (no network, for one) is taken up again at the next
 * start.
 */
public class SendManager implements SendListener {
    private static final String TAG = "SendManager";
    /**
     * The library's server. stubs/hosts points this name at the stub server.
     */
    private static final String BASE_URL = "http://api.jalvibex.example/v1/";

    private final String appToken;
    private final Retrofit retrofit;
    private volatile CreateSessionTask sessionTask;

    public SendManager(String appToken) {
        this.appToken = appToken;
        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(new JsonConverterFactory())
                .build();
    }

    public static SendManager getInstance() {
        return JalvibexCore.getInstance().getSendManager();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * The task that opens or renews the session of the current run; get() waits for it.
     */
    public AsyncTask<Void, Void, AsyncTaskResult<Boolean>> getSessionFuture() {
        return sessionTask;
    }

    /**
     * The session task runs on the pool and the bundle task on the serial executor: the bundle task
     * waits for the session, so the two must not share a thread.
     */
    public void sendWaiting() {
        JalvibexCore core = JalvibexCore.getInstance();
        List<GenerationInfo> waiting = core.getResourceStore().loadGenerations();
        if (waiting.isEmpty()) {
            return;
        }

        sessionTask = new CreateSessionTask(appToken);
        sessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        PrepareAndSendBundleTask task = new PrepareAndSendBundleTask(appToken, waiting);
        task.setListener(this);
        task.setAttachmentsProvider(core.getLaunchOptions().getAttachmentsProvider());
        task.execute();
    }

    /**
     * A complete generation has no files left to keep its state in.
     */
    @Override
    public void onStateChanged(GenerationInfo generation) {
        if (generation.BundleState == GenerationInfo.State.Complete) {
            return;
        }

        try {
            JalvibexCore.getInstance().getResourceStore().saveGenerationInfo(generation);
        } catch (IOException ex) {
            JalvibexLog.error(TAG, "Failed to save the state of generation " + generation.Generation, ex, Scope.Generation);
        }
    }

    @Override
    public void onError(GenerationInfo generation, SendBundleInfo info, Throwable error) {
        JalvibexLog.warning(TAG, "Generation " + generation.Generation + " in " + generation.BundleState
                + " waits for the next start: " + error, Scope.Generation);
    }
}
