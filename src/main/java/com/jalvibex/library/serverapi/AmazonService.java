package com.jalvibex.library.serverapi;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a bundle to the storage endpoint that the server gave for its issue, as the "file" field
 * of a form POST.
 */
public class AmazonService {
    /**
     * contentType is the file's media type, or empty for none. Only the response's status is
     * used, so the response comes back closed.
     */
    public Response uploadBundle(OkHttpClient client, String endpoint, File bundleFile, String contentType) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", bundleFile.getName(), RequestBody.create(MediaType.parse(contentType), bundleFile))
                .build();
        Response response = client.newCall(new Request.Builder().url(endpoint).post(body).build()).execute();
        response.close();
        return response;
    }
}
