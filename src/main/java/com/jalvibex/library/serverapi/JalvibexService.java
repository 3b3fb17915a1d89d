package com.jalvibex.library.serverapi;

import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The library's server (base URL in send.SendManager): sessions for an app token, and issues, whose
 * answer says where to upload the issue's bundle.
 */
public interface JalvibexService {
    @POST("sessions")
    Call<CreateSessionResponse> createSession(@Body CreateSessionRequest request);

    @POST("issues")
    Call<CreateIssueResponse> createIssueStep1(@Body CreateIssueRequest request);
}
