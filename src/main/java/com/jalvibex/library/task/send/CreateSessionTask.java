/*
 * Requests a server session on a background thread, sending the stored access token so an existing
 * session can be reused, and writes the outcome back to the core's session store. The request
 * carries the app token, the previous access token (empty when none is stored) and the
 * environment. A successful body replaces the stored session. Error code 14019 instead stores a
 * session marked invalid and tags the exception as an invalid app token. Failures are returned
 * inside the result rather than thrown, and onPostExecute logs them.
 */
package com.jalvibex.library.task.send;

import android.os.AsyncTask;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.TaskException;
import com.jalvibex.library.send.SendManager;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.JalvibexLog;

import retrofit2.Response;

public class CreateSessionTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {
    private static final String LOG_TAG = "CreateSessionTask";

    /**
     * Set once by the constructor and sent as app_token on the request.
     */
    private String appToken;


    public CreateSessionTask(String appToken) {
        this.appToken = appToken;
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
        try {
            JalvibexCore core = JalvibexCore.getInstance();
            CreateSessionResponse sessionResponse = core.getSessionStore().getSession();
            // Stays empty when nothing is stored or the stored session has no result, so a first
            // request sends an empty access token.
            String accessToken = "";

            if (sessionResponse != null && sessionResponse.result != null) {
                accessToken = sessionResponse.result.access_token;
            }

            CreateSessionRequest sessionRequest = new CreateSessionRequest();
            sessionRequest.app_token = appToken;
            sessionRequest.access_token = accessToken;
            sessionRequest.environment = core.getEnvironment(core.getApplication());

            Response<CreateSessionResponse> response = SendManager.getInstance().getRetrofit().create(JalvibexService.class).createSession(sessionRequest).execute();
            // Short-circuit order matters: the body is read only after isSuccessful() is true, and
            // a 2xx body with ok false or a non-null error still counts as failure.
            if (!response.isSuccessful() || !response.body().ok || response.body().error != null) {
                // An unsuccessful response has no body, only an error body.
                com.jalvibex.library.serverapi.data.Error error = response.body() != null ? response.body().error : null;
                TaskException exception = new TaskException("CreateSessionTask failed with error: " + (error != null ? error : response));
                // Replacing the stored session with one marked invalid lets later readers of the
                // session store see that this app token was rejected.
                if (error != null && error.code == 14019) {
                    exception.withErrorType(TaskException.ErrorType.InvalidAppToken);
                    core.getSessionStore().setSession(new CreateSessionResponse().withIsInvalid(true));
                }

                return new AsyncTaskResult<Boolean>(exception);
            } else {
                core.getSessionStore().setSession(response.body());
            }

            return new AsyncTaskResult<Boolean>(true);

        } catch (Exception | OutOfMemoryError e) {
            return new AsyncTaskResult<Boolean>(e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Boolean> result) {
        logResult(result);
    }

    /**
     * Logs only failed results; a successful result produces no output.
     */
    protected void logResult(AsyncTaskResult<Boolean> result) {
        super.onPostExecute(result);
        if (result.hasError()) {
            JalvibexLog.error(LOG_TAG, "CreateSessionTask failed", result.getError(), Scope.Generation);
        }
    }
}
